/*
 * When a workflow task notifies, loads the jrx_monthlytask record keyed by the process business
 * key, appends one jrx_entryentity row recording the task's assignee, a result label and the zh_CN
 * audit message, then saves the record.
 */
package ValteMex;

import CommonUtils.JsonUtils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.constants.WFTaskResultEnum;
import kd.bos.workflow.engine.extitf.ValteMex_2;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 说明 流程月报计划审批
 */
public class MonthlyPlanWorkflowPlugin implements ValteMex_2 {

    @Override
    public void notify(AgentExecution e) {
        ValteMex_2.super.notify(e);
        String businessKey = e.getBusinessKey();
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(businessKey, "jrx_monthlytask");
        DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("jrx_entryentity");
        DynamicObjectType entryentityType = entryentity.getDynamicObjectType();
        // The row is built from the collection's own type so it carries the entry's fields.
        DynamicObject row = new DynamicObject(entryentityType);
        AgentTask currentTask = e.getCurrentTask();
        String auditNumber = (String) e.getCurrentTaskResult(WFTaskResultEnum.auditNumber);
        Long assigneeId = currentTask.getAssigneeId();
        row.set("jrx_spr", assigneeId);
        String comment = "";
        // Only "Consent" and "Reject" set jrx_spjg; any other audit number leaves it unset.
        if ("Consent".equals(auditNumber)) {
            row.set("jrx_spjg", "同意");
        } else if ("Reject".equals(auditNumber)) {
            row.set("jrx_spjg", "驳回");
        }
        try {
            // The audit message is parsed as a JSON map keyed by locale, e.g. {"zh_CN":"ok"}
            // yields comment "ok".
            Map map = JsonUtils.parseJson2Map(e.getCurrentTaskResult(WFTaskResultEnum.auditMessage).toString());
            if (ObjectUtils.isNotEmpty(map) && ObjectUtils.isNotEmpty(map.get("zh_CN"))) {
                comment = map.get("zh_CN").toString();
            }
            // A missing or empty zh_CN value stores "".
            row.set("jrx_spyj", comment);
            entryentity.add(row);
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any parse or save failure is rethrown unchecked, keeping only its message.
            throw new RuntimeException(e1.getMessage());
        }
    }
}
