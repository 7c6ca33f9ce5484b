// Stand-in for the kd.bos platform: the filter of a report query, one item per filter field.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    /** The value of the first item with this name, or null. */
    public Object getValue(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item.getValue();
            }
        }
        return null;
    }

    public Date getDate(String propName) {
        return (Date) getValue(propName);
    }
}
