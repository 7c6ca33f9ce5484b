// Stand-in for the kd.bos platform: a workflow task, filled by the engine (here a test).
package kd.bos.workflow.api;

public class AgentTask {
    private Long assigneeId;

    public Long getAssigneeId() {
        return assigneeId;
    }

    public void setAssigneeId(Long assigneeId) {
        this.assigneeId = assigneeId;
    }
}
