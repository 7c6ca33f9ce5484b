// Stand-in for the kd.bos platform: base of report form plug-ins; verifyQuery may stop a query.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportList;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    /** The param of the report's last query. */
    public ReportQueryParam getQueryParam() {
        ReportList list = getControl("reportlistap");
        return list.getQueryParam();
    }
}
