// Stand-in for the kd.bos platform: base of workflow plug-ins; the engine calls notify.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface ValteMex_2 {
    default void notify(AgentExecution e) {
    }
}
