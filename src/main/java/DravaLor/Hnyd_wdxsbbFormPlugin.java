/*
 * Opens a report row's attachment from the report list. registerListener subscribes this plugin to
 * hyperlink clicks on the control reportlistap. hyperLinkClick acts only on the jrx_attachment
 * column: it reads that row's stored url and opens it after the file server address taken from the
 * attachment.fileserver system property.
 */
package DravaLor;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class Hnyd_wdxsbbFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

    // 注册监听器
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        if ("jrx_attachment".equals(event.getFieldName())) {

            ReportList reportList = this.getControl("reportlistap");
            DynamicObject rowData = reportList.getReportModel().getRowData(event.getRowIndex());
            String url = rowData.get(event.getFieldName()).toString();
            // The cell value is appended after the shortened server address read from this
            // property.
            String sysURL= System.getProperty("attachment.fileserver");
            StringBuilder URLBuilder = new StringBuilder();
            // 去掉文件服务器地址的前8个字符后拼接附件路径
            String newSysURL = sysURL.substring(8);
            URLBuilder.append(newSysURL).append(url);
            String URL = URLBuilder.toString();
            getView().openUrl(URL);
        }

    }



}
