// Stand-in for the kd.bos platform class DynamicObject: an in-memory, map-backed data entity
// whose typed getters convert loosely and whose references resolve through the stand-in store.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.DataStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /** Stand-in only: the names of the properties set on this object, in the order first set. */
    public Set<String> getPropertyNames() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object v = scalar(get(name));
        if (v == null || v instanceof String) {
            return (String) v;
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public long getLong(String name) {
        BigDecimal n = DataStore.toNumber(scalar(get(name)));
        return n == null ? 0L : n.longValue();
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal n = DataStore.toNumber(scalar(get(name)));
        return n == null ? BigDecimal.ZERO : n;
    }

    public boolean getBoolean(String name) {
        Boolean b = DataStore.toBoolean(scalar(get(name)));
        return b != null && b;
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        Long millis = DataStore.toMillis(v);
        return millis == null ? null : new Date(millis);
    }

    /** A DynamicObject value as is; a stored pk (number or numeric text) gives a copy of that stored record or row. */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        return v == null || v instanceof DynamicObjectCollection ? null : DataStore.find(v);
    }

    /** The entry collection of that name, created empty (typed with the name) on first use. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
        values.put(name, rows);
        return rows;
    }

    private static Object scalar(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
