// Stand-in for the kd.bos platform: the rows of a report list.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ReportListModel {
    private List<DynamicObject> rows = new ArrayList<>();

    public DynamicObject getRowData(int index) {
        return rows.get(index);
    }

    void setRows(List<DynamicObject> rows) {
        this.rows = rows;
    }

    List<DynamicObject> getRows() {
        return rows;
    }
}
