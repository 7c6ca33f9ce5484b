/*
 * Report data plugin whose query returns null instead of a DataSet, so it supplies no rows.
 */
package DravaLor;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;

public class XxxRpt extends AbstractReportListDataPlugin {
    public XxxRpt() {
    }
    public DataSet query(ReportQueryParam param, Object times) throws Throwable {
        return null;
    }

}
