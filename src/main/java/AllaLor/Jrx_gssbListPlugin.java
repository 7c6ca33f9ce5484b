/*
 * Exports the entry rows of one selected jrx_gssb bill to an Excel file and opens a download link
 * for it. itemClick, registered through the tbmian toolbar, loads the bill and maps each
 * entryentity row to a GssbExcelExportModel wrapped in ExcelRowBaseData. ExcelExportHandler writes
 * these rows into an in-memory stream. The bytes are uploaded to the attachment file service under
 * /gssbpz/, and the download URL is built from the path the upload returns.
 */
package AllaLor;

import IxviZa.ExcelExportHandler;
import IxviZa.ExcelRowBaseData;
import IxviZa.GssbExcelExportModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Jrx_gssbListPlugin extends AllaLor_2 {

    @Override
    public void registerListener(EventObject e) {

        // Clicks reach itemClick only from the toolbar whose key is tbmian.
        this.addItemClickListeners("tbmian");
        super.registerListener(e);
    }

    @Override
    public  void itemClick(ItemClickEvent evt){

        String name = evt.getItemKey();
        if ("jrx_export".equals(name)){
            BillList billList = this.getControl("billlistap");
            Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
            // Export needs exactly one selected bill. Zero or several bills show a tip and produce
            // no file.
            if (primaryKeyValues.length == 0) {
                this.getView().showTipNotification("请选择一条数据!");
                return;
            }
            if (primaryKeyValues.length > 1){
                this.getView().showTipNotification("只能选择一张个税申报单据导出!");
                return;
            }
            List<ExcelRowBaseData<GssbExcelExportModel>> list = new ArrayList<ExcelRowBaseData<GssbExcelExportModel>>();
            String pkId = primaryKeyValues[0].toString();
            // The bill is loaded by its primary key converted to text, and a null result ends the
            // click without a message.
            DynamicObject data = BusinessDataServiceHelper.loadSingle(pkId, "jrx_gssb");

            if (data != null) {
                DynamicObjectCollection dc = data.getDynamicObjectCollection("entryentity");
                // A bill with no entry rows produces no file and no message.
                if (dc.size() != 0){
                    dc.forEach(ddc->{
                        GssbExcelExportModel wbentity =new GssbExcelExportModel();
                        // jrx_gh and jrx_xm are referenced objects. Their number and name fill the
                        // work number and name columns.
                        wbentity.setWorkno(ddc.getDynamicObject("jrx_gh").getString("number"));
                        wbentity.setName(ddc.getDynamicObject("jrx_xm").getString("name"));
                        // Every row gets the same fixed certificate type text, meaning ID card.
                        wbentity.setZzlx("身份证");
                        wbentity.setZzno(ddc.getString("jrx_zzhm"));
                        // The amounts are read as text with getString and copied into the model as
                        // they are.
                        wbentity.setBqsr(ddc.getString("jrx_bqsr"));
                        wbentity.setJbylbxf(ddc.getString("jrx_jbylbx"));
                        wbentity.setJbylbxf1(ddc.getString("jrx_jbylbx1"));
                        wbentity.setSybxf(ddc.getString("jrx_sybxf"));
                        wbentity.setGsbxf(ddc.getString("jrx_gsbxf"));
                        wbentity.setSybxf1(ddc.getString("jrx_sybxf1"));
                        wbentity.setZfgjj(ddc.getString("jrx_zfgjj"));

                        ExcelRowBaseData<GssbExcelExportModel> row = new ExcelRowBaseData<GssbExcelExportModel>(wbentity);
                        list.add(row);
                    });
                    String fileName = "个税申报凭证.xlsx";
                    // The path is /gssbpz/ followed by the fixed file name, so every export uses
                    // the same path.
                    String filePath = String.format("%s%s", "/gssbpz/", fileName);
                    // The workbook is built entirely in memory and then wrapped as an input stream
                    // for the upload.
                    OutputStream os = new ByteArrayOutputStream();
                    try {
                        // A write error is printed and does not stop the upload and download steps
                        // below.
                        new ExcelExportHandler<GssbExcelExportModel>().write(os, fileName, list, GssbExcelExportModel.class);
                    } catch (IllegalAccessException illegalAccessException) {
                        illegalAccessException.printStackTrace();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }

                    InputStream is = new ByteArrayInputStream(((ByteArrayOutputStream) os).toByteArray());
                    FileService fs = FileServiceFactory.getAttachmentFileService();
                    String path = fs.upload(new FileItem(fileName, filePath, is));
                    // The download URL joins the client context path,
                    // /attachment/download.do?path= and the path returned by upload.
                    this.getView().openUrl(RequestContext.get().getClientFullContextPath() + "/attachment/download.do?path=" + path);
                }
            }
        }
        // The base class handler runs after this one for every item key, including jrx_export.
        super.itemClick(evt);
    }
}
