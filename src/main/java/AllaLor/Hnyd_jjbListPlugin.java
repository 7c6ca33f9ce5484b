/*
 * Imports a bonus sheet from an uploaded Excel file into one new jrx_jjb bill, and lets a calling
 * form pick an audited bill. registerListener subscribes to clicks and uploads on toolbarap, and
 * upload passes the first file URL to importEntry. importEntry reads the header row and the data
 * rows. It turns each non-zero amount cell into an entry row, looking up the user, department and
 * expense item, and saves the bill only if every lookup and amount succeeds. itemClick returns the
 * selected bill's id and jrx_mc to the parent when its status is C. afterBindData shows that
 * select button only for the jrx_fyfp page.
 */
package AllaLor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class Hnyd_jjbListPlugin  extends AllaLor_2
implements UploadListener {

    @Override
    public void registerListener(EventObject e) {

        // The click listener and the upload listener are both bound to toolbarap. Uploads with the
        // callback key jrx_importexcel are handled in upload.
        this.addItemClickListeners("toolbarap");
        Toolbar toolbar = this.getControl("toolbarap");
        toolbar.addUploadListener(this);
        super.registerListener(e);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String name = evt.getItemKey();
        if ("jrx_select".equals(name)){
            BillList billList = this.getControl("billlistap");
            Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
            // Exactly one selected bill is needed. Zero or several bills show a tip and return
            // nothing to the parent.
            if (primaryKeyValues.length == 0) {
                this.getView().showTipNotification("请选择一张奖金表");
                return;
            }

            if (primaryKeyValues.length > 1) {
                this.getView().showTipNotification("只能选择一张奖金表");
                return;
            }

            // Only jrx_mc and billstatus are read. Status C is the state the tip below calls
            // audited.
            DynamicObject data = QueryServiceHelper.queryOne("jrx_jjb", "jrx_mc,billstatus",new QFilter[]{new QFilter("id", "=", primaryKeyValues[0])});
            if ("C".equals(data.get("billstatus"))){
                Map<String,Object> map =new HashMap<>();
                map.put("id", primaryKeyValues[0]);
                map.put("jrx_mc",data.get("jrx_mc"));
                // The parent receives a map with the keys id and jrx_mc, and then this list
                // closes.
                this.getView().returnDataToParent(map);
                this.getView().close();
            }else {
                this.getView().showTipNotification("请选择状态为已审核的奖金表");
            }
        }
        if ("jrx_downloadmodel".equals(name)){
            String url = "b45782f176fc446888d5c99097dce27e";
            // The template link is the attachmentServer.url system property followed by a fixed
            // file key.
            this.getView().openUrl(System.getProperty("attachmentServer.url")+url);
        }
        super.itemClick(evt);
    }


    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        String callbackKey = evt.getCallbackKey();
        if ("jrx_importexcel".equals(callbackKey)) {
            Object[] urls = evt.getUrls();
            // Only the first uploaded file is imported. Any further files in the same event are
            // not read.
            if (urls != null && urls.length > 0)
                this.importEntry(urls[0].toString());
        }
    }
    private void importEntry(String url) {
        ExcelReader reader = new ExcelReader();
        FileService service = FileServiceFactory.getAttachmentFileService();
        List<Map<Integer, String>> list = new ArrayList<>();
        List<Map<Integer, String>> columnList = new ArrayList<>();
        // The try-with-resources closes the attachment stream after reading, also when reading
        // fails.
        try (InputStream inputStream =service.getInputStream(url)) {
            reader.read(inputStream, new SheetHandler() {
                @Override
                public void handleRow(SheetHandler.ParsedRow parsedRow) {
                    Map<Integer, String> mapData = parsedRow.getData();
                    // Row 0 is the header and goes to columnList. It maps each column index to an
                    // expense item name, which is used later to look up jrx_fyx. Every later row
                    // is a data row.
                    if(parsedRow.getRowNum()>0){
                        list.add(mapData);
                    }else{
                        columnList.add(mapData);
                    }
                }
            });
        } catch (Exception e) {
            // A read error is printed and the rows read before it are dropped, so nothing is
            // imported and the data tip below is shown.
            e.printStackTrace();
            list.clear();
        }

        List<DynamicObject> wks = new ArrayList<>();
        // Rows whose user, department, expense item or amount cannot be resolved
        List<Map<Integer, String>> badRows = new ArrayList<>();
        // An empty sheet leaves wks empty, so no bill is saved and the error tip is shown.
        if (list.size() == 0 || list == null) {
        } else {
            // One bill collects all data rows. It starts in status A and takes its jrx_mc from the
            // first column of the first data row.
            DynamicObject jjd = BusinessDataServiceHelper.newDynamicObject("jrx_jjb");
            jjd.set("billstatus","A");
            jjd.set("jrx_mc", list.get(0).get(0));
            list.forEach(map->{
                Set<Integer> keySet = map.keySet();
                Iterator<Integer> iterator = keySet.iterator();
                // Cells are read by column index: 1 is the department number, 4 is the ID card
                // number, and each index above 4 is an expense item column named in the header
                // row.
                while (iterator.hasNext()){
                    Integer key = iterator.next();
                    // columns after the fifth hold the amounts per expense item
                    if (key > 4){
                        String fyxje = map.get(key);
                        // Blank and literal 0 amounts are skipped. A person with three non-zero
                        // amount cells therefore gives three entry rows.
                        if (fyxje == null || "".equals(fyxje) || "0".equals(fyxje)){
                            continue;
                        }
                        // The entry row is added before its lookups run. If a lookup fails, the
                        // row stays in the unsaved bill, and badRows then keeps the bill from
                        // being saved.
                        DynamicObject entry =jjd.getDynamicObjectCollection("entryentity").addNew();
                        String sfz = map.get(4);
                        QFilter sfzFilter = new QFilter("idcard", "=", sfz);
                        QFilter[] sfzFilters = new QFilter[]{sfzFilter};
                        // The person is matched by idcard in bos_user. This lookup repeats for
                        // each amount cell of the same row.
                        DynamicObject ryresult = QueryServiceHelper.queryOne("bos_user", "id", sfzFilters);
                        if (ryresult == null){
                            badRows.add(map);
                            // return leaves only the lambda call for this row. The remaining rows
                            // are still read and may add more bad rows.
                            return;
                        }
                        entry.set("jrx_user", ryresult.get("id"));

                        String bmbm = map.get(1);
                        QFilter bmbmFilter = new QFilter("number", "=", bmbm);
                        QFilter[] bmFilters = new QFilter[]{bmbmFilter};
                        // The department is looked up in bos_adminorg by the number in column 1.
                        DynamicObject bmresult = QueryServiceHelper.queryOne("bos_adminorg", "id", bmFilters);
                        if (bmresult == null){
                            badRows.add(map);
                            return;
                        }
                        entry.set("jrx_bm", bmresult.get("id"));

                        // The header cell at the same index names the expense item. For example,
                        // the header of column 5 names the item for every amount in column 5.
                        String fyxName = columnList.get(0).get(key);
                        QFilter fyxFilter = new QFilter("name", "=", fyxName);
                        QFilter[] fyxFilters = new QFilter[]{fyxFilter};
                        DynamicObject fyxresult = QueryServiceHelper.queryOne("jrx_fyx", "id", fyxFilters);
                        if (fyxresult == null){
                            badRows.add(map);
                            return;
                        }
                        entry.set("jrx_fyx", fyxresult.get("id"));
                        // The amount must be plain numeric text. A value such as "1,000" makes
                        // parseDouble throw NumberFormatException, and the row counts as bad.
                        try {
                            entry.set("jrx_je", Double.parseDouble(fyxje));
                        } catch (NumberFormatException e) {
                            badRows.add(map);
                            return;
                        }
                    }
                }
            });
            // A single bad row stops the whole import; the data tip below is shown.
            if (badRows.isEmpty()){
                wks.add(jjd);
            }
        }

        if (!wks.isEmpty()) {
            // Save runs the jrx_jjb save operation with no options. wks holds at most the one
            // bill, so the count shown in the message is 1.
            SaveServiceHelper.saveOperate("jrx_jjb", wks.toArray(new DynamicObject[]{}), null);
            this.getView().showSuccessNotification("已生成奖金单: '" + wks.size() + "'张，导入数据成功！");
        } else {
            this.getView().showTipNotification("导入excel数据有误,请确认!");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The select button is hidden first and shown again only when the page parameter is
        // jrx_fyfp. Any other caller, or no parameter, leaves it hidden.
        this.getView().setVisible(false,"jrx_select");
        String page = (String) this.getView().getFormShowParameter().getCustomParam("page");
        if ("jrx_fyfp".equals(page)){
            this.getView().setVisible(true,"jrx_select");
        }
        super.afterBindData(e);
    }
}
