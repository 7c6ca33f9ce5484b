// Stand-in for the kd.bos platform: the result grid of a report (last query param, columns, rows) and its hyperlinks.
package kd.bos.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final ReportListModel reportModel = new ReportListModel();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private ReportQueryParam queryParam;
    private List<AbstractReportColumn> columns = new ArrayList<>();

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        if (!hyperListeners.contains(listener)) {
            hyperListeners.add(listener);
        }
    }

    public ReportListModel getReportModel() {
        return reportModel;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    /** Host: the columns of the last query. */
    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    /** Host: the rows of the last query. */
    public List<DynamicObject> getRows() {
        return Collections.unmodifiableList(reportModel.getRows());
    }

    /** Host: shows the result of a query. */
    public void show(ReportQueryParam param, List<AbstractReportColumn> columns, List<DynamicObject> rows) {
        this.queryParam = param;
        this.columns = columns;
        reportModel.setRows(rows);
    }

    /** Host: a person clicks the cell fieldName of row rowIndex. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, rowIndex, reportModel.getRowData(rowIndex));
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(e);
        }
    }
}
