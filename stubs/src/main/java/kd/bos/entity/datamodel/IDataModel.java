// Stand-in for the kd.bos platform: a form's data model (field values).
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);
}
