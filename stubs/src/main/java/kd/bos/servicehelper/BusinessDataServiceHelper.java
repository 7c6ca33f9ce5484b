// Stand-in for the kd.bos platform class BusinessDataServiceHelper: new, load and loadSingle
// over the in-memory store; loaded objects are copies of the whole stored records.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    /** Copies of the whole records that match (a record matches when any of its rows does). */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = DataStore.load(entity, filters);
        return found.toArray(new DynamicObject[0]);
    }

    /** The record of the entity with that pk (a Long, a number or its text), or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        if (pk == null) {
            return null;
        }
        List<DynamicObject> found = DataStore.load(entity, new QFilter("id", "=", pk).toArray());
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = DataStore.load(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
