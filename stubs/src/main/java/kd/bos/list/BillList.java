// Stand-in for the kd.bos platform: the grid of a list; holds the rows shown and the rows a person selected.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final String billFormId;
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public BillList(String key, String billFormId) {
        super(key);
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Host: the rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Host: shows new rows and clears the selection. */
    public void setRows(List<DynamicObject> rows) {
        this.rows = new ArrayList<>(rows);
        selectedRows.clear();
    }

    /** Host: a person selects the shown rows with these primary keys (compared as text), in this order. */
    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            DynamicObject found = null;
            for (DynamicObject row : rows) {
                if (String.valueOf(row.getPkValue()).equals(String.valueOf(pk))) {
                    found = row;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("no row with pk " + pk + " in list " + billFormId);
            }
            selectedRows.add(new ListSelectedRow(found.getPkValue()));
        }
    }
}
