// Stand-in for the kd.bos platform: base of report columns.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
