// Stand-in for the kd.bos platform: one filter field of a report query and its value.
package kd.bos.entity.report;

import java.util.Date;

public class FilterItemInfo {
    private final String propName;
    private final Object value;

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public Date getDate() {
        return (Date) value;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }
}
