/*
 * Checks that MonthlyPlanWorkflowPlugin.notify, given a workflow execution for a saved
 * jrx_monthlytask bill, appends an approval row to the bill's jrx_entryentity collection. Each
 * test starts from Host.reset() with one saved user and one bill, and approve() builds the
 * execution, runs the plugin and reloads the entry rows. The assertions cover the approver
 * reference, the result text for each audit result and the zh_CN part of the JSON opinion.
 */
package ValteMex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static testsupport.TestData.entry;
import static testsupport.TestData.record;
import static testsupport.TestData.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Host;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.constants.WFTaskResultEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MonthlyPlanWorkflowPluginTest {
    private Object bill;
    private Long approver;

    @BeforeEach
    void bill() {
        Host.reset();
        approver = (Long) save("bos_user", "name", "张三");
        // The bill is saved with one entry row already in place, so the first row the plugin
        // appends is at index 1.
        bill = save(entry(record("jrx_monthlytask", "billno", "YB-01"), "jrx_entryentity", "jrx_spjg", "同意"));
    }

    private DynamicObjectCollection approve(String result, String message) {
        AgentTask task = new AgentTask();
        task.setAssigneeId(approver);
        AgentExecution e = new AgentExecution();
        // The business key is the saved bill's pk as text, and the assignee is the saved user,
        // whose name the first test reads back through jrx_spr.
        e.setBusinessKey(String.valueOf(bill));
        e.setCurrentTask(task);
        e.setCurrentTaskResult(WFTaskResultEnum.auditNumber, result);
        e.setCurrentTaskResult(WFTaskResultEnum.auditMessage, message);
        new MonthlyPlanWorkflowPlugin().notify(e);
        // Reloads the bill after notify, so the assertions see what was saved rather than an
        // object held in memory.
        return BusinessDataServiceHelper.loadSingle(bill, "jrx_monthlytask").getDynamicObjectCollection("jrx_entryentity");
    }

    @Test
    void consentAppendsApproverResultAndChineseOpinion() {
        DynamicObjectCollection rows = approve("Consent", "{\"zh_CN\":\"计划合理\",\"en_US\":\"fine\"}");
        assertEquals(2, rows.size());
        DynamicObject row = rows.get(1);
        assertEquals("张三", row.getDynamicObject("jrx_spr").getString("name"));
        assertEquals("同意", row.getString("jrx_spjg"));
        assertEquals("计划合理", row.getString("jrx_spyj"));
    }

    @Test
    void rejectOrOtherResultStillAppendsARow() {
        // The opinion JSON has no zh_CN part, and the test expects an empty opinion, not null.
        DynamicObject rejected = approve("Reject", "{\"en_US\":\"no\"}").get(1);
        assertEquals("驳回", rejected.getString("jrx_spjg"));
        assertEquals("", rejected.getString("jrx_spyj"));

        // This is a second call on the same bill, so the entry holds the original row, the
        // rejected row and this one.
        DynamicObjectCollection rows = approve("Transfer", "{\"zh_CN\":\"转交\"}");
        assertEquals(3, rows.size());
        // A result other than Consent or Reject is expected to append a row whose result field is
        // left unset.
        assertNull(rows.get(2).get("jrx_spjg"));
        assertEquals("转交", rows.get(2).getString("jrx_spyj"));
    }
}
