// Stand-in for the kd.bos platform class SaveServiceHelper: saves into the in-memory store
// (insert or replace by id, missing ids assigned on the given objects).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;

public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Saves each object under its type's name; returns the same objects, now with ids. */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            if (obj != null) {
                DataStore.save(obj.getDynamicObjectType().getName(), new DynamicObject[] {obj});
            }
        }
        return objects;
    }

    /** Saves the objects under the entity; the option (the code passes null) is not used. */
    public static Object saveOperate(String entity, DynamicObject[] objects, Object option) {
        DataStore.save(entity, objects);
        return objects;
    }
}
