// Stand-in for the kd.bos platform: a workflow execution, filled by the engine (here a test) before notify.
package kd.bos.workflow.api;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.workflow.api.constants.WFTaskResultEnum;

public class AgentExecution {
    private String businessKey;
    private AgentTask currentTask;
    private final Map<WFTaskResultEnum, Object> taskResult = new EnumMap<>(WFTaskResultEnum.class);

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public AgentTask getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(AgentTask currentTask) {
        this.currentTask = currentTask;
    }

    public Object getCurrentTaskResult(WFTaskResultEnum key) {
        return taskResult.get(key);
    }

    public void setCurrentTaskResult(WFTaskResultEnum key, Object value) {
        taskResult.put(key, value);
    }
}
