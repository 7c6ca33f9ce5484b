/*
 * Adds two toolbar actions to a bill list: one opens a modal form that generates bills and reports
 * back through a close callback, and the other exports the selected audited bills as an Excel
 * voucher file. For export, each selected bill whose project has class A is matched against
 * general-ledger balances for its period. Revenue balances under 6001 tagged with the project are
 * found first, then cost balances under 5001 tagged with the project, a department and optionally
 * a business type. Each cost balance yields a debit row and a credit row with the same amount,
 * appended after a fixed header row. The workbook is written in memory, uploaded to the attachment
 * file service and opened through a download URL.
 */
package AllaLor;

import IxviZa.CrrcExcelExportModel;
import IxviZa.ExcelExportHandler;
import IxviZa.ExcelRowBaseData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 描述: 结转其他项目成本单据列表页面插件
 */
public class Jrx_jzqtxmcbListPlugins extends AllaLor_2
{
    /**
     * Hooks the toolbar before the base registration runs, so clicks on its items reach itemClick
     * below.
     */
    @Override
    public void registerListener(EventObject e) {

        this.addItemClickListeners("tbmian");
        super.registerListener(e);
    }

    /**
     * Dispatches toolbar clicks by item key; the export branch returns early on each of its own
     * paths, while the form-opening branch and any other key fall through to the base handler at
     * the end.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {

        String name = evt.getItemKey();
        if ("jrx_jzqtxmcb".equals(name)){
            // Opens the form modally with jzcblx set to 1; the close callback id zdjz is what
            // closedCallBack matches to read the form's result.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("jrx_zdjz");
            showParameter.setCustomParam("jzcblx","1");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack closeCallBack = new CloseCallBack(this, "zdjz");
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);

        }
        if ("jrx_export".equals(name)){
            // The list control billlistap supplies both the selected rows and the entity name used
            // for the query below.
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            String entityName = billList.getBillFormId();

            if (selectedRows.size() > 0) {

                // Distinct primary keys of the selection; a row selected twice adds its key once,
                // and the cast means the keys are expected to be Long values.
                List<Long> idList = new ArrayList<>();
                for (ListSelectedRow row : selectedRows) {

                    if (!idList.contains(row.getPrimaryKeyValue())) {
                        idList.add((Long)row.getPrimaryKeyValue());
                    }
                }
                //自动生成记账凭证
                QFilter qFilter = new QFilter("id", "in", idList);
                // Of the selected fields, only billstatus, jrx_yearmon and projectid are read
                // below; a key with no matching bill simply returns no row.
                DynamicObjectCollection dynamicObjectCollection =
                        QueryServiceHelper.query(entityName,
                                "billno,billstatus,jrx_yearmon,jrx_project.id as projectid,jrx_project.number as projectnumber,jrx_project.jrx_org.id as deptid,jrx_protype",
                                qFilter.toArray());
                // Keeps the bills whose status is not C, ignoring case; only the size of this
                // collection is checked, as a gate.
                DynamicObjectCollection fshdynamicObjectCollection = dynamicObjectCollection.stream().filter((entry) -> {
                    String billstatus = String.valueOf(entry.get("billstatus"));
                    return !billstatus.equalsIgnoreCase("C");
                }).collect(Collectors.toCollection(DynamicObjectCollection::new));
                // This stops when none of the selected ids returned a row, or when any selected
                // bill is not yet audited.
                if (dynamicObjectCollection.size() <= 0 || fshdynamicObjectCollection.size() > 0) {
                    //不满足条件的单据数据不允许导出
                    this.getView().showTipNotification("选择的单据数据不对，请重新选择！");

                    // The base handler still runs before the export ends, matching the other exit
                    // paths of this branch.
                    super.itemClick(evt);
                    return;
                }
                // The first element is the column header row, so the workbook always has at least
                // this row, even when no bill yields voucher lines.
                List<ExcelRowBaseData<CrrcExcelExportModel>> list = new ArrayList<>();
                list.add(new ExcelRowBaseData<>(new CrrcExcelExportModel("摘要", "科目编码", "借方原币金额", "借方金额", "贷方原币金额", "贷方金额", "原币币种", "汇率", "银行账户","银行账户号码" ,"部门","部门名称" ,"职员","职员名称" ,"项目","项目名称" ,"供应商","供应商名称" ,"业务类型","业务类型名称" ,"税率" ,"参股公司","参股公司名称","使用权资产类型","使用权资产类型名称","福利费核算项目","福利费核算项目名称","税费类型","税费类型名称" ,"证券户" ,"证券户名称","客户","客户名称" ,"资产类型","资产类型名称" ,"品种","品种名称" ,"楼号","楼号名称" ,"房号","房号名称" ,"车位号","车位号名称")));
                // Walks the queried bills, not the raw selection, so each bill found is processed
                // once.
                for (int i = 0; i < dynamicObjectCollection.size(); ++i) {
                    QFilter xmbhFilter = new QFilter("id", "=", Long.parseLong(dynamicObjectCollection.get(i).get("projectid").toString()));
                    QFilter[] xmxxFilters = new QFilter[]{xmbhFilter};
                    // Only jrx_class of the project is read; bills whose project class is not A,
                    // ignoring case, add no rows.
                    DynamicObject xmxxresult = QueryServiceHelper.queryOne("jrx_projectinfo", "id,number,jrx_class", xmxxFilters);
                    if (xmxxresult.get("jrx_class").toString().equalsIgnoreCase("A")){
                        //查询6001科目贷方余额
                        List<QFilter> srcbbalanceFilterList = new ArrayList<>();
                        //帐簿年月
                        Date years = dynamicObjectCollection.get(i).getDate("jrx_yearmon");
                        //获得年月
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(years);
                        int year = cal.get(Calendar.YEAR);
                        // 获取月份，0表示1月份
                        int month = cal.get(Calendar.MONTH)+1;
                        // Builds the period number as year followed by a two-digit month: Calendar
                        // month index 0 becomes 1 and is padded to 01, while index 11 becomes 12
                        // and stays 12.
                        String yearmonth = String.valueOf(year)+(month<10?("0"+month):month);
                        // The period whose number equals that string supplies the id that filters
                        // both balance queries in this block.
                        DynamicObject periodObj =
                                QueryServiceHelper.queryOne("bd_period","id",
                                        new QFilter("number","=",yearmonth).toArray());

                        srcbbalanceFilterList.add(new QFilter("period","=",periodObj.getLong("id")));
                        srcbbalanceFilterList.add(new QFilter("account.number","like","6001%"));
                        srcbbalanceFilterList.add(new QFilter("creditfor","!=",0));
                        srcbbalanceFilterList.add(new QFilter("accounttable.number","=","0001"));
                        // Revenue balances of the bill's period in account table 0001 under
                        // accounts starting with 6001, with a nonzero credit amount.
                        DataSet srcbbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance","gl_balance",
                                "account.number as account," + "assgrp," +
                                        "debitfor,creditfor", srcbbalanceFilterList.toArray(new QFilter[0]), null);

                        // All assist group ids, unfiltered; this set bridges a balance's assgrp to
                        // the hg key of the assist detail rows joined next.
                        DataSet srcbgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist","gl_assist",
                                "id as gl_assistid", null, null);
                        List<QFilter> srcbgl_assist_bdxmSetFilterList = new ArrayList<>();
                        srcbgl_assist_bdxmSetFilterList.add(new QFilter("asstype", "=", "f000023"));
                        srcbgl_assist_bdxmSetFilterList.add(new QFilter("assval", "=", dynamicObjectCollection.get(i).get("projectid").toString()));
                        // Assist detail rows of type f000023 whose value equals this bill's
                        // project id, so only balances tagged with that project survive the joins.
                        DataSet srcbgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm","gl_assist_bd",
                                "hg as gl_assist_bdxmhid," + "assval as assvalxmhid", srcbgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);

                        // Inner join: balances whose assgrp has no assist group row are dropped.
                        DataSet srcbfinish1 =
                                srcbbalanceSet.join(srcbgl_assistSet,
                                                JoinType.INNER).on("assgrp", "gl_assistid").select("account,assgrp,debitfor,creditfor".split(","),
                                                "gl_assistid".split(",")).finish();
                        // Second inner join keeps only the balances whose assist group carries
                        // this project, so the result is this project's revenue in the period.
                        DataSet srcbfinish2 =
                                srcbfinish1.join(srcbgl_assist_bdxmSet,
                                                JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid").select("account,assgrp,debitfor,creditfor,gl_assistid".split(","),
                                                "gl_assist_bdxmhid,assvalxmhid".split(",")).finish();



                        // The joined rows are read into a collection first, and the five data sets
                        // are closed only afterwards.
                        DynamicObjectCollection srcbbalanceresults = ORM.create().toPlainDynamicObjectCollection(srcbfinish2);


                        srcbbalanceSet.close();
                        srcbgl_assistSet.close();
                        srcbgl_assist_bdxmSet.close();
                        srcbfinish1.close();
                        srcbfinish2.close();



                        // Cost rows are looked up only when the project has revenue in the period;
                        // otherwise the bill adds nothing to the export.
                        if (srcbbalanceresults.size() > 0){
                            //项目成本科目借方发生额排除500123、500124，只取5001科目
                            List<QFilter> sccbbalanceFilterList = new ArrayList<>();

                            // Cost balances under accounts starting with 5001 other than 500123
                            // and 500124, with a nonzero debit amount, in the same period and
                            // account table.
                            sccbbalanceFilterList.add(new QFilter("account.number","like","5001%"));
                            sccbbalanceFilterList.add(new QFilter("account.number","!=","500123"));
                            sccbbalanceFilterList.add(new QFilter("account.number","!=","500124"));
                            sccbbalanceFilterList.add(new QFilter("debitfor","!=",0));
                            sccbbalanceFilterList.add(new QFilter("period","=",periodObj.getLong("id")));
                            sccbbalanceFilterList.add(new QFilter("accounttable.number","=","0001"));
                            DataSet sccbbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance",
                                    "account.number as account," + "assgrp," +
                                            "debitfor,creditfor", sccbbalanceFilterList.toArray(new QFilter[0]), null);

                            DataSet sccbgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist",
                                    "id as gl_assistid", null, null);
                            List<QFilter> sccbgl_assist_bdxmSetFilterList = new ArrayList<>();
                            // The project and department assist filters match the revenue block.
                            // The business type set below is filtered only by asstype.
                            sccbgl_assist_bdxmSetFilterList.add(new QFilter("asstype", "=", "f000023"));
                            sccbgl_assist_bdxmSetFilterList.add(new QFilter("assval", "=", dynamicObjectCollection.get(i).get("projectid").toString()));
                            // Same project restriction as the revenue query, keyed on this bill's
                            // project id.
                            DataSet sccbgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm", "gl_assist_bd",
                                    "hg as gl_assist_bdxmhid," + "assval as assvalxmhid", sccbgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);
                            List<QFilter> sccbgl_assist_bdbmSetFilterList = new ArrayList<>();
                            sccbgl_assist_bdbmSetFilterList.add(new QFilter("asstype", "=", "f000009"));
                            // Department entries (type f000009) with no value filter; the inner
                            // join below keeps only cost balances whose assist group has a
                            // department.
                            DataSet sccbgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm", "gl_assist_bd",
                                    "hg as gl_assist_bdbmid," + "assval as assvalbmid", sccbgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);
                            QFilter[] sccbgl_assist_bdywlxFilters =
                                    new QFilter[]{new QFilter("asstype", "=", "f000012")};
                            // Business type entries (type f000012), joined with a left join below
                            // so balances without a business type are kept with null type columns.
                            DataSet sccbgl_assist_bdywlxSet =
                                    QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx"
                                            , "gl_assist_bd", "hg as gl_assist_bdywlxid," + "assval as assvalywlxid"
                                            ,sccbgl_assist_bdywlxFilters, null);


                            DataSet sccbfinish1 =
                                    sccbbalanceSet.join(sccbgl_assistSet,
                                                    JoinType.INNER).on("assgrp", "gl_assistid").select("account,assgrp,debitfor,creditfor".split(","),
                                                    "gl_assistid".split(",")).finish();
                            DataSet sccbfinish2 =
                                    sccbfinish1.join(sccbgl_assist_bdxmSet,
                                                    JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid").select("account,assgrp,debitfor,creditfor,gl_assistid".split(","),
                                                    "gl_assist_bdxmhid,assvalxmhid".split(",")).finish();
                            DataSet sccbfinish3 =
                                    sccbfinish2.join(sccbgl_assist_bdbmSet,
                                                    JoinType.INNER).on("gl_assistid", "gl_assist_bdbmid").select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","),
                                                    "gl_assist_bdbmid,assvalbmid".split(",")).finish();
                            // Left join: a cost balance with no business type entry still yields
                            // one row, with gl_assist_bdywlxid and assvalywlxid left null.
                            DataSet sccbfinish4 =
                                    sccbfinish3.join(sccbgl_assist_bdywlxSet,
                                                    JoinType.LEFT).on("gl_assistid", "gl_assist_bdywlxid").select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid".split(","),
                                                    "gl_assist_bdywlxid,assvalywlxid".split(",")).finish();
                            // Each row carries the cost account, its debit amount, the department
                            // value assvalbmid and the business type value assvalywlxid used to
                            // fill the voucher rows.
                            DynamicObjectCollection sccbbalanceresults = ORM.create().toPlainDynamicObjectCollection(sccbfinish4);


                            // All nine data sets are closed once their rows are in
                            // sccbbalanceresults.
                            sccbbalanceSet.close();
                            sccbgl_assistSet.close();
                            sccbgl_assist_bdxmSet.close();
                            sccbgl_assist_bdbmSet.close();
                            sccbgl_assist_bdywlxSet.close();
                            sccbfinish1.close();
                            sccbfinish2.close();
                            sccbfinish3.close();
                            sccbfinish4.close();

                            //按科目分组汇总贷方金额
                            if (sccbbalanceresults.size() > 0){
                                // Groups the revenue rows by account number and sums their credit;
                                // for example, two 600101 rows crediting 100 and 50 give one key
                                // 600101 with 150, and a row without an account falls under the
                                // empty key. The number of keys chooses between the two branches
                                // below.
                                Map<String, Double> groupbysrcbbalanceresults = srcbbalanceresults.stream().collect(Collectors.groupingBy((entry) -> {
                                    return entry.get("account") == null ? "" : String.valueOf(entry.get("account"));
                                }, Collectors.summingDouble((entryentity) -> {
                                    return Double.parseDouble(entryentity.get("creditfor").toString());
                                })));
                                // Exactly one revenue account: the debit account of each pair is
                                // derived from that account number.
                                if (groupbysrcbbalanceresults.size() == 1){

                                    // The lambda below needs an effectively final copy of the loop
                                    // index.
                                    int finalI = i;
                                    // With a single map entry this body runs once, with account
                                    // set to the only revenue account number.
                                    groupbysrcbbalanceresults.forEach((account, creditforsum) -> {
                                        for (DynamicObject sccbbalanceresult : sccbbalanceresults) {
                                            // k = 0 writes the debit row and k = 1 the credit row,
                                            // so N cost rows give 2N voucher rows.
                                            for (int k = 0; k < 2; k++) {

                                                CrrcExcelExportModel wbentity = new CrrcExcelExportModel();
                                                String zy = "结转";
                                                // Looks up the project's correspondence record with
                                                // status C on every pass; when none is found, the
                                                // summary has no number and the project columns stay
                                                // empty.
                                                QFilter xmbmFilter = new QFilter("jrx_projectnumber.id", "=",
                                                        dynamicObjectCollection.get(finalI).get("projectid").toString());
                                                QFilter statusFilter =
                                                        new QFilter("status", "=", "C");
                                                QFilter[] xmbmFilters = new QFilter[]{xmbmFilter, statusFilter};
                                                DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name", xmbmFilters);
                                                if ( easresult != null){
                                                    zy = zy + easresult.getString("number");
                                                }
                                                // The summary is the fixed prefix, the
                                                // correspondence number when found, then the fixed
                                                // suffix.
                                                zy = zy + "项目生产成本至主营业务成本";
                                                wbentity.setDesc(zy);
                                                wbentity.setYbbz("CNY");
                                                wbentity.setHlv("1.00");
                                                if (easresult != null){
                                                    wbentity.setProjectno(easresult.getString("number"));
                                                    wbentity.setProjectname(easresult.getString("name"));
                                                }

                                                //部门编码



                                                QFilter bmbmFilter = new QFilter("jrx_deptnumber.id", "=",
                                                        sccbbalanceresult.getString("assvalbmid"));

                                                // The department lookup reuses the status filter, so
                                                // only a department correspondence with status C
                                                // fills the department columns.
                                                QFilter[] bmbmFilters = new QFilter[]{bmbmFilter, statusFilter};
                                                DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name", bmbmFilters);
                                                if (easresult1 != null){
                                                    wbentity.setBm(easresult1.getString("number"));
                                                    wbentity.setBmname(easresult1.getString("name"));
                                                }
                                                //业务类型
                                                if(sccbbalanceresult.getString("assvalywlxid") == null || sccbbalanceresult.getString("assvalywlxid").equals("")){

                                                }else {
                                                    // Business type columns are filled only when the
                                                    // left join supplied a value that matches an
                                                    // assistant data record.
                                                    QFilter fzFilter = new QFilter("id", "=",
                                                            sccbbalanceresult.getString("assvalywlxid"));
                                                    DynamicObject fzresult =
                                                            QueryServiceHelper.queryOne("bos_assistantdata_detail", "number,name", new QFilter[]{fzFilter});

                                                    if (fzresult != null){
                                                        wbentity.setYwlxno(fzresult.getString("number"));
                                                        wbentity.setYwlxname(fzresult.getString("name"));

                                                    }

                                                }
                                                // 偶数行为借方，奇数行为贷方
                                                if(k % 2 == 0 ){
                                                    //借方
                                                    wbentity.setJfje(String.format("%.2f",sccbbalanceresult.get("debitfor")));
                                                    // %.2f pads the amount to two decimals, for example
                                                    // 1234.5 becomes 1234.50; both debit amount columns
                                                    // get the same value, in line with the CNY currency
                                                    // and rate 1.00 set above.
                                                    wbentity.setJfybje(String.format("%.2f",sccbbalanceresult.get("debitfor")));
                                                    // Maps the revenue account to a cost account: 600101
                                                    // to 640101, 600102 to 640102 and 600103 to 640103;
                                                    // any other revenue account leaves the debit row's
                                                    // account code unset.
                                                    if(account.equalsIgnoreCase("600101") ){
                                                        wbentity.setKmno("640101");
                                                    }
                                                    if(account.equalsIgnoreCase("600102") ){
                                                        wbentity.setKmno("640102");
                                                    }
                                                    if(account.equalsIgnoreCase("600103") ){
                                                        wbentity.setKmno("640103");
                                                    }
                                                }else{
                                                    //贷方
                                                    wbentity.setDfje(String.format("%.2f",sccbbalanceresult.get("debitfor")));
                                                    wbentity.setDfybje(String.format("%.2f",sccbbalanceresult.get("debitfor")));
                                                    // The credit side uses the cost balance's own
                                                    // account and the same debit amount, so each pair of
                                                    // rows balances.
                                                    wbentity.setKmno(sccbbalanceresult.getString("account"));
                                                }
                                                ExcelRowBaseData<CrrcExcelExportModel> row = new ExcelRowBaseData<>(wbentity);
                                                list.add(row);
                                            }
                                        }
                                    });
                                }

                                // More than one revenue account: the pairs are built the same way,
                                // but the debit account is fixed.
                                if (groupbysrcbbalanceresults.size() > 1){

                                    // Not inside a lambda, so the loop index i is used directly.
                                    for (DynamicObject sccbbalanceresult : sccbbalanceresults) {
                                        for (int k = 0; k < 2; k++) {

                                            CrrcExcelExportModel wbentity = new CrrcExcelExportModel();
                                            String zy = "结转";
                                            QFilter xmbmFilter = new QFilter("jrx_projectnumber.id", "=",
                                                    dynamicObjectCollection.get(i).get("projectid").toString());
                                            QFilter statusFilter =
                                                    new QFilter("status", "=", "C");
                                            QFilter[] xmbmFilters = new QFilter[]{xmbmFilter, statusFilter};
                                            DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name", xmbmFilters);
                                            if ( easresult != null){
                                                zy = zy + easresult.getString("number");
                                            }
                                            zy = zy + "项目生产成本至主营业务成本";
                                            wbentity.setDesc(zy);
                                            wbentity.setYbbz("CNY");
                                            wbentity.setHlv("1.00");
                                            if (easresult != null){
                                                wbentity.setProjectno(easresult.getString("number"));
                                                wbentity.setProjectname(easresult.getString("name"));
                                            }

                                            //部门编码



                                            QFilter bmbmFilter = new QFilter("jrx_deptnumber.id", "=",
                                                    sccbbalanceresult.getString("assvalbmid"));

                                            QFilter[] bmbmFilters = new QFilter[]{bmbmFilter, statusFilter};
                                            DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name", bmbmFilters);
                                            if (easresult1 != null){
                                                wbentity.setBm(easresult1.getString("number"));
                                                wbentity.setBmname(easresult1.getString("name"));
                                            }
                                            //业务类型
                                            if(sccbbalanceresult.getString("assvalywlxid") == null || sccbbalanceresult.getString("assvalywlxid").equals("")){

                                            }else {
                                                QFilter fzFilter = new QFilter("id", "=",
                                                        sccbbalanceresult.getString("assvalywlxid"));
                                                DynamicObject fzresult =
                                                        QueryServiceHelper.queryOne("bos_assistantdata_detail", "number,name", new QFilter[]{fzFilter});

                                                if (fzresult != null){
                                                    wbentity.setYwlxno(fzresult.getString("number"));
                                                    wbentity.setYwlxname(fzresult.getString("name"));

                                                }

                                            }
                                            // 偶数行为借方，奇数行为贷方
                                            if(k % 2 == 0 ){
                                                //借方
                                                wbentity.setJfje(String.format("%.2f",sccbbalanceresult.get("debitfor")));
                                                wbentity.setJfybje(String.format("%.2f",sccbbalanceresult.get("debitfor")));
                                                // With several revenue accounts there is no single
                                                // account to map from, and the debit row always goes
                                                // to 640103.
                                                wbentity.setKmno("640103");

                                            }else{
                                                //贷方
                                                wbentity.setDfje(String.format("%.2f",sccbbalanceresult.get("debitfor")));
                                                wbentity.setDfybje(String.format("%.2f",sccbbalanceresult.get("debitfor")));
                                                wbentity.setKmno(sccbbalanceresult.getString("account"));
                                            }
                                            ExcelRowBaseData<CrrcExcelExportModel> row = new ExcelRowBaseData<>(wbentity);
                                            list.add(row);
                                        }
                                    }
                                }


                            }


                        }
                    }

                }

                // One fixed file name per export, stored under /jzqtxmcbpz/ in the attachment
                // service.
                String fileName = "结转其他项目成本凭证.xlsx";
                String filePath = String.format("%s%s", "/jzqtxmcbpz/", fileName);
                // In-memory buffer; the cast when reading it back relies on it being a
                // ByteArrayOutputStream.
                OutputStream os = new ByteArrayOutputStream();

                // A failed write shows a tip, and nothing is uploaded or offered for download.
                try {
                    new ExcelExportHandler<CrrcExcelExportModel>().write(os, fileName, list, CrrcExcelExportModel.class);
                } catch (IllegalAccessException | IOException e) {
                    e.printStackTrace();
                    this.getView().showTipNotification("凭证文件生成失败，请重新导出！");
                    super.itemClick(evt);
                    return;
                }

                // The finished workbook bytes become the input stream handed to the upload.
                InputStream is = new ByteArrayInputStream(((ByteArrayOutputStream)os).toByteArray());
                FileService fs = FileServiceFactory.getAttachmentFileService();
                // The path returned by the upload, not filePath, is what the download URL uses.
                String path = fs.upload(new FileItem(fileName, filePath, is));
                // Opens the download through the client's context path, so the browser receives
                // the uploaded workbook.
                this.getView().openUrl(RequestContext.get().getClientFullContextPath() + "/attachment/download.do?path=" + path);
                super.itemClick(evt);
                return;
            }
            // Reached only when nothing is selected in the list.
            this.getView().showTipNotification("请选择要执行导出的单据！");

        }
        // Reached for the form-opening key, for any other key and after the empty-selection tip.
        super.itemClick(evt);
    }


    /**
     * Handles the result of the modal form opened with callback id zdjz, then passes every
     * callback on to the base class.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // A form closed without return data is ignored, and so is any other callback id.
        if (e.getActionId().equals("zdjz") && e.getReturnData() != null){
            Map<String, Object> map = (Map)e.getReturnData();
            // The unboxing cast expects the returned num entry to be an Integer.
            int num = (int) map.get("num");
            // Zero or a negative count shows no message and leaves the list unrefreshed.
            if (num > 0){
                this.getView().showSuccessNotification("生成结转其他项目成本单据: '" + num + "'张，结转外包外购成本成功！");
                //刷新界面数据
                this.getView().updateView();
            }


        }

        // Runs for every callback, matched or not, so base handling is kept.
        super.closedCallBack(e);
    }


}
