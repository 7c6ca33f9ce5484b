// Stand-in for the kd.bos platform: keys of a workflow task's result.
package kd.bos.workflow.api.constants;

public enum WFTaskResultEnum {
    auditNumber, auditMessage
}
