// Stand-in for the kd.bos platform class ORM: turns an in-memory data set into plain objects.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ORM {
    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** One DynamicObject per row of the data set, keyed by field name. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        Field[] fields = dataSet.getRowMeta().getFields();
        DynamicObjectType type = new DynamicObjectType("dataset");
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject obj = new DynamicObject(type);
            for (int i = 0; i < fields.length; i++) {
                obj.set(fields[i].getName(), row.get(i));
            }
            out.add(obj);
        }
        return out;
    }
}
