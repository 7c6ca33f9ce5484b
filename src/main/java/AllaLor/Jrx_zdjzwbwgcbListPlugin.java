/*
 * Handles two toolbar items on a list of carry-over records. One item opens the automatic
 * carry-over form as a modal dialog; when that dialog closes, the plugin reports how many bills it
 * made and refreshes the list. The other item turns the selected rows into a voucher spreadsheet.
 * Each record is loaded and up to ten debit and credit lines are built from its two carry-over
 * amounts, with project, department and supplier codes looked up through mapping tables. The
 * workbook is then uploaded to the attachment file service and opened for download. Every path
 * through itemClick and closedCallBack ends by handing the event to the parent list plugin exactly
 * once.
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
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * List plugin with no fields of its own. All working data comes from the view, the checked rows
 * and the records loaded on each click, so one click never depends on an earlier one.
 */
public class Jrx_zdjzwbwgcbListPlugin extends AllaLor_2 {
    /**
     * Registers click handling for the toolbar keyed tbmian, so clicks on its items reach
     * itemClick; the parent registration still runs afterwards.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[]{"tbmian"});
        super.registerListener(e);
    }
    /**
     * Dispatches on the clicked item key. The two checks are independent ifs, and a key that
     * matches neither goes straight to the parent handler at the end of the method.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {//这个方法会在该表单的按钮被点击的时候触发执行
        //获取触发此事件的控件的标识

        String name=evt.getItemKey();

        // Opens the carry-over form and names this plugin as its close callback under the action
        // id zdjz. closedCallBack matches that same id, so the two strings must stay equal.
        if("jrx_autocarryover".equals(name))//  自动结转事件
        {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("jrx_zdjz");

            // Passes jzcblx as the integer 0 to the opened form, which can read it from its show
            // parameter as a custom parameter.
            showParameter.setCustomParam("jzcblx",0);

            // Modal shows the form as a blocking dialog; the close callback set below runs when
            // that dialog is closed.
            showParameter.getOpenStyle().setShowType(ShowType.Modal);//控制弹出式还是标签式
            //设置关闭回调
            CloseCallBack closeCallBack = new CloseCallBack(Jrx_zdjzwbwgcbListPlugin.this, "zdjz");//回调标识
            // Without this callback, the count the dialog returns would never reach closedCallBack
            // and no success message would appear.
            showParameter.setCloseCallBack(closeCallBack);
            //显示页面
            this.getView().showForm(showParameter);
        }

        // Export path: builds every row in memory, writes one workbook, uploads it and opens its
        // download link. Nothing is saved back to the records.
        if("jrx_wbexport".equals(name))//  外部结转导出事件
        {
            // The control key billlistap must match the list control on this form. The primary
            // keys of the checked rows, in the order the list returns them, drive the export.
            BillList billList= this.getControl("billlistap");//获取listap控件
            Object[] primaryKeyValues=billList.getSelectedRows().getPrimaryKeyValues();//获取选中行主键

            // With nothing selected no file is made. The parent handler still gets the event once,
            // and the return stops it from being called a second time at the end of the method.
            if(primaryKeyValues.length==0)
            {
                super.itemClick(evt);
                return;
            }

            // Row list handed to the Excel writer. Its first entry is the header, and data rows
            // follow in order of the selected keys and, within a record, in the order the lines
            // are built.
            List<ExcelRowBaseData<CrrcExcelExportModel>> list= new ArrayList<>();
            {//添加表头数据
                // The header is an ordinary model row built from 43 caption strings passed
                // positionally. It reaches the writer as the first element of the list, ahead of
                // all data rows.
                list.add(new ExcelRowBaseData<>(
                        new CrrcExcelExportModel("摘要", "科目编码", "借方原币金额", "借方金额", "贷方原币金额", "贷方金额", "原币币种", "汇率", "银行账户", "银行账户号码",
                                "部门","部门名称", "职员", "职员名称",
                                "项目","项目名称", "供应商", "供应商名称", "业务类型", "业务类型名称",
                                "税率","参股公司","参股公司名称","使用权资产类型","使用权资产类型名称",
                                "福利费核算项目","福利费核算项目名称","税费类型","税费类型名称","证券户","证券户名称",
                                "客户","客户名称","资产类型","资产类型名称","品种","品种名称","楼号","楼号名称",
                                "房号","房号名称","车位号","车位号名称")));
            }

            // Each selected key is loaded on its own. A record adds 0, 4, 6 or 10 rows, depending
            // on which of its two amounts is positive.
            for (int i = 0; i < primaryKeyValues.length; i++) {
                // toString turns the key, whatever its boxed type, into the string form passed to
                // loadSingle here.
                String pkId=primaryKeyValues[i].toString();
                // Loads the full record from jrx_zdjzwbwgcb. This includes its entry collection
                // jrx_entryentity1, which the contract lookup reads later.
                DynamicObject data=BusinessDataServiceHelper.loadSingle(pkId,"jrx_zdjzwbwgcb");
                // A key with no record behind it is skipped silently, with no row and no message.
                if(data!=null)
                {
                    // The amount is read as a string and parsed as a double, so zero or a negative
                    // value skips these four lines. The four lines carry the same amount: j 1 and
                    // 3 are debits and j 0 and 2 are credits. An amount of 250 therefore gives two
                    // debits and two credits of 250.00 each, and the group balances.
                    if(Double.valueOf(data.getString("jrx_bqjzwbcb")) > 0)//本期结转外包成本
                    {
                        // j picks the account, business type and extra codes set below. The parity
                        // test further down picks debit or credit.
                        for (int j = 0; j <4 ; j++) {
                            // A fresh model for every line, so codes set for one j never carry
                            // over into the next.
                            CrrcExcelExportModel wbentity = new CrrcExcelExportModel();

                            // The summary is built as 结转, then the client name, then 项目成本, then
                            // the mapped project number. For example, client A and mapped number
                            // P1 give 结转A项目成本P1, while a record without a project gives 结转项目成本.
                            String zy="结转";
                            if(data.getDynamicObject("jrx_xm")!=null)
                            {
                                // The client name comes from the first row of jrx_projectapproval
                                // whose project number and name both equal the record's project
                                // and whose billstatus is C. With no match, nothing is inserted
                                // between 结转 and 项目成本.
                                List<QFilter> srlxmlxFilterList=new ArrayList<>();
                                srlxmlxFilterList.add(new QFilter("jrx_projectno","=",data.getDynamicObject("jrx_xm").getString("number")));
                                srlxmlxFilterList.add(new QFilter("jrx_projectname","=",data.getDynamicObject("jrx_xm").getString("name")));
                                srlxmlxFilterList.add(new QFilter("billstatus","=","C"));
                                DynamicObjectCollection srlxmlxxxresults = QueryServiceHelper.query("jrx_projectapproval", "jrx_clientname,jrx_markettype,jrx_ascription.id jrx_ascription",
                                        srlxmlxFilterList.toArray(new QFilter[0]));
                                if(srlxmlxxxresults.size()>0)
                                {
                                    zy+=srlxmlxxxresults.get(0).getString("jrx_clientname");
                                }
                            }
                            zy+="项目成本";

                            // Appends the number mapped for the project in jrx_correspondence with
                            // status C. This query, like the approval query, is issued again for
                            // every line of the record.
                            if(data.getDynamicObject("jrx_xm")!=null)
                            {
                                String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                QFilter statusFilter = new QFilter("status", "=", "C");
                                QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                if (easresult != null) {
                                    zy+=easresult.getString("number");
                                }
                            }
                            // The same summary is set on every line of the record, because none of
                            // its inputs depend on j.
                            wbentity.setDesc(zy);

                            // Fixed currency CNY and rate 1.00, so the original-currency and local
                            // amounts below are always the same string.
                            wbentity.setYbbz("CNY");
                            wbentity.setHlv("1.00");


                            // Odd j writes the debit local and original amounts, even j the credit
                            // ones; this line leaves the other side's pair unset.
                            if(j%2!=0)
                            {
                                // %.2f prints the amount with two decimals, so 1234.5 becomes
                                // 1234.50. The field value must be numeric, such as BigDecimal or
                                // Double, for this format to apply.
                                wbentity.setJfje(String.format("%.2f",data.get("jrx_bqjzwbcb")));
                                wbentity.setJfybje(String.format("%.2f",data.get("jrx_bqjzwbcb")));
                            }
                            else{
                                wbentity.setDfje(String.format("%.2f",data.get("jrx_bqjzwbcb")));
                                wbentity.setDfybje(String.format("%.2f",data.get("jrx_bqjzwbcb")));
                            }

                            // j 0 is a credit to 500123 with business type YW0281.
                            if (j == 0) {
                                wbentity.setKmno("500123");
                                wbentity.setYwlxno("YW0281");
                                wbentity.setYwlxname("生产成本-外部委托成本");
                                // The project number maps through jrx_correspondence to the
                                // exported project code and name. It also maps through
                                // jrx_projectinfo to an organisation number, which maps through
                                // jrx_deptcorrespondence to the department code and name. Each
                                // query requires status C. A miss in jrx_projectinfo leaves the
                                // department unset, while the project mapping does not depend on
                                // it.
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    // One status filter object is shared by all three queries in
                                    // this block.
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    // jrx_org.number is aliased as number so that the organisation
                                    // number is read with getString of number.
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }
                            } else if (j == 1) {
                                // j 1 is a debit to 220202 with type YW0328. It is the only line
                                // in this group that also gets a supplier.
                                wbentity.setKmno("220202");
                                wbentity.setYwlxno("YW0328");
                                wbentity.setYwlxname("生产成本结转服务成本");
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }

                                // Fixed supplier code and name, set on this debit line only.
                                wbentity.setGysno("0155200091");
                                wbentity.setGysname("公共");
                            } else if (j == 2) {
                                // j 2 is a credit to 640103 with the same business type as j 0. No
                                // supplier is set.
                                wbentity.setKmno("640103");
                                wbentity.setYwlxno("YW0281");
                                wbentity.setYwlxname("生产成本-外部委托成本");
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }

                            } else if (j == 3) {
                                // j 3 is a debit to 500123 that mirrors the credit from j 0, so
                                // account 500123 nets to zero for the record. What remains is
                                // debit 220202 against credit 640103.
                                wbentity.setKmno("500123");
                                wbentity.setYwlxno("YW0281");
                                wbentity.setYwlxname("生产成本-外部委托成本");
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }
                            }
                            // Each line becomes one data row, appended after the rows of earlier
                            // records and earlier lines.
                            ExcelRowBaseData<CrrcExcelExportModel> row = new ExcelRowBaseData<>(wbentity);
                            list.add(row);
                        }
                    }

                    // Second group of six lines, built after the first group for the same record
                    // when this amount is positive. j 1, 3 and 5 are debits and j 0, 2 and 4 are
                    // credits. An amount of 80 therefore gives three debits and three credits of
                    // 80.00 each.
                    if(Double.valueOf(data.getString("jrx_bqjzwgcb")) > 0)//本期结转外购成本
                    {
                        // As in the first group, j picks the account and the parity test picks the
                        // side.
                        for (int j = 0; j <6 ; j++) {
                            CrrcExcelExportModel wbentity = new CrrcExcelExportModel();

                            // The summary is built exactly as in the first group, from the same
                            // approval and correspondence queries.
                            String zy="结转";
                            if(data.getDynamicObject("jrx_xm")!=null)
                            {
                                List<QFilter> srlxmlxFilterList=new ArrayList<>();
                                srlxmlxFilterList.add(new QFilter("jrx_projectno","=",data.getDynamicObject("jrx_xm").getString("number")));
                                srlxmlxFilterList.add(new QFilter("jrx_projectname","=",data.getDynamicObject("jrx_xm").getString("name")));
                                srlxmlxFilterList.add(new QFilter("billstatus","=","C"));
                                DynamicObjectCollection srlxmlxxxresults = QueryServiceHelper.query("jrx_projectapproval", "jrx_clientname,jrx_markettype,jrx_ascription.id jrx_ascription",
                                        srlxmlxFilterList.toArray(new QFilter[0]));
                                if(srlxmlxxxresults.size()>0)
                                {
                                    zy+=srlxmlxxxresults.get(0).getString("jrx_clientname");
                                }
                            }
                            zy+="项目成本";

                            if(data.getDynamicObject("jrx_xm")!=null)
                            {
                                String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                QFilter statusFilter = new QFilter("status", "=", "C");
                                QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                if (easresult != null) {
                                    zy+=easresult.getString("number");
                                }
                            }
                            wbentity.setDesc(zy);

                            wbentity.setYbbz("CNY");
                            wbentity.setHlv("1.00");


                            // Odd j is a debit and even j a credit, which makes the
                            // contract-driven line at j 4 a credit.
                            if(j%2!=0)
                            {
                                wbentity.setJfje(String.format("%.2f",data.get("jrx_bqjzwgcb")));
                                wbentity.setJfybje(String.format("%.2f",data.get("jrx_bqjzwgcb")));
                            }
                            else{
                                wbentity.setDfje(String.format("%.2f",data.get("jrx_bqjzwgcb")));
                                wbentity.setDfybje(String.format("%.2f",data.get("jrx_bqjzwgcb")));
                            }

                            // j 0 is a credit to 1403 with business type YW0336.
                            if (j == 0) {
                                wbentity.setKmno("1403");
                                wbentity.setYwlxno("YW0336");
                                wbentity.setYwlxname("原材料");
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }
                            } else if (j == 1) {
                                // j 1 is a debit to 220202 with type YW0089 and, as in the first
                                // group, the only line that carries the fixed supplier.
                                wbentity.setKmno("220202");
                                wbentity.setYwlxno("YW0089");
                                wbentity.setYwlxname("生产成本-原材料");
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }

                                // The supplier code and name are the same constants used in the
                                // first group.
                                wbentity.setGysno("0155200091");
                                wbentity.setGysname("公共");
                            } else if (j == 2) {
                                // j 2 is a credit to 500124 with type YW0089.
                                wbentity.setKmno("500124");
                                wbentity.setYwlxno("YW0089");
                                wbentity.setYwlxname("生产成本-原材料");
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }

                            }
                            else if (j == 3) {
                                // j 3 is a debit to 1403 that cancels the credit from j 0 on that
                                // account.
                                wbentity.setKmno("1403");
                                wbentity.setYwlxno("YW0336");
                                wbentity.setYwlxname("原材料");
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }

                            } else if (j == 4) {
                                // Only the first contract entry decides the account. A record
                                // without contract entries matches no contract.
                                DynamicObjectCollection ht=data.getDynamicObjectCollection("jrx_entryentity1");
                                String htno=ht.isEmpty()?"":ht.get(0).getString("jrx_htno");

                                // The contract is matched by number alone, with no status filter,
                                // unlike the mapping queries. Only the flag jrx_ismyproduct is
                                // read from it.
                                QFilter htFilter=new QFilter("number","=",htno);
                                DynamicObject htresult=QueryServiceHelper.queryOne("jrx_contractinfo","jrx_ismyproduct",new QFilter[]{htFilter});

                                // A matched contract with a true flag selects 640101; anything
                                // else, a missing contract included, selects 640102.
                                if(htresult!=null && htresult.getBoolean("jrx_ismyproduct"))
                                {
                                    wbentity.setKmno("640101");
                                }
                                else
                                {
                                    wbentity.setKmno("640102");
                                }
                                // Type YW0664 applies whichever of the two accounts was chosen
                                // above.
                                wbentity.setYwlxno("YW0664");
                                wbentity.setYwlxname("成本结转及计提");

                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }

                            }else if (j == 5) {
                                // j 5 is a debit to 500124 that cancels the credit from j 2. The
                                // group nets to a debit on 220202 against a credit on 640101 or
                                // 640102.
                                wbentity.setKmno("500124");
                                wbentity.setYwlxno("YW0089");
                                wbentity.setYwlxname("生产成本-原材料");
                                if(data.getDynamicObject("jrx_xm")!=null)
                                {
                                    String xmbm=data.getDynamicObject("jrx_xm").getString("number");
                                    QFilter xmbmFilter = new QFilter("jrx_projectnumber.number", "=", xmbm);
                                    QFilter statusFilter = new QFilter("status", "=", "C");
                                    QFilter[] xmbmFilters = {xmbmFilter,statusFilter};
                                    DynamicObject easresult = QueryServiceHelper.queryOne("jrx_correspondence", "number,name",xmbmFilters);
                                    if (easresult != null) {
                                        wbentity.setProjectno(easresult.getString("number"));
                                        wbentity.setProjectname(easresult.getString("name"));
                                    }

                                    QFilter xmbmFilter1 = new QFilter("number", "=", xmbm);
                                    QFilter[] xmbmFilters1 = {xmbmFilter1,statusFilter};
                                    DynamicObject proinfoResult = QueryServiceHelper.queryOne("jrx_projectinfo", "jrx_org.number as number",xmbmFilters1);
                                    if (proinfoResult != null) {
                                        String bmbm=proinfoResult.getString("number");
                                        QFilter bmbmFilter = new QFilter("jrx_deptnumber.number", "=", bmbm);
                                        QFilter[] bmbmFilters = {bmbmFilter,statusFilter};
                                        DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",bmbmFilters);
                                        if (easresult1 != null) {
                                            wbentity.setBm(easresult1.getString("number"));
                                            wbentity.setBmname(easresult1.getString("name"));
                                        }
                                    }
                                }
                            }

                            // Appended like the first group's lines, so a record's six lines
                            // follow its four.
                            ExcelRowBaseData<CrrcExcelExportModel> row = new ExcelRowBaseData<>(wbentity);
                            list.add(row);
                        }
                    }
                }
            }

            String fileName="";
            if("jrx_wbexport".equals(name))//  外部结转导出事件
            {
                fileName="结转外包外购成本凭证.xlsx";
            }
            else
            {
                fileName="结转外购成本凭证.xlsx";
            }

            // The stored path is the folder /jzwbwgcbpz/ joined with the file name, giving for
            // example /jzwbwgcbpz/结转外包外购成本凭证.xlsx. The download link uses the path that upload
            // returns, not this one.
            String filePath =String.format("%s%s","/jzwbwgcbpz/",fileName);
            // 创建字节输出流
            OutputStream os = new ByteArrayOutputStream();
            //数据写到excel
            try {
                // A write error shows a tip, and nothing is uploaded or offered for download.
                new ExcelExportHandler<CrrcExcelExportModel>().write(os, fileName/*excel名称*/, list, CrrcExcelExportModel.class);
            } catch (IllegalAccessException | IOException e) {
                // The stack trace goes to standard error, and the tip asks the user to export
                // again.
                e.printStackTrace();
                this.getView().showTipNotification("凭证文件生成失败，请重新导出！");
                // Hands the event to the parent once, then returns so the call at the end of the
                // method is not made a second time.
                super.itemClick(evt);
                return;
            }
            //获取新的输入流
            InputStream is = new ByteArrayInputStream(((ByteArrayOutputStream) os).toByteArray());
            // The whole workbook is held in memory and read back as a stream for the upload. The
            // path that upload returns is appended to the client context path and
            // /attachment/download.do?path= to open the file for the user.
            FileService fs = FileServiceFactory.getAttachmentFileService();
            //文件上传
            String path = fs.upload(new FileItem(fileName, filePath, is));
            //下载到前端
            this.getView().openUrl(RequestContext.get().getClientFullContextPath() + "/attachment/download.do?path=" + path);

        }

        // Reached by the dialog branch, by a successful export and by any other key, so the parent
        // sees each click once.
        super.itemClick(evt);
    }

    /**
     * Reacts only to the dialog opened with action id zdjz; every other callback passes straight
     * to the parent.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e)
    {
        if(e.getActionId().equals("zdjz"))
        {
            // Closing the dialog without return data shows nothing and does not refresh the list.
            if(e.getReturnData()!=null)
            {
                // The return data must be a map whose num entry is present as an Integer for the
                // cast and unboxing to succeed.
                Map<String, Object> map = (Map<String, Object>) e.getReturnData();
                int num= (int) map.get("num");
                // A count of zero or less gives no message and no refresh. For example, num 3 puts
                // 3 into the success message and reloads the view.
                if(num>0)
                {
                    this.getView().showSuccessNotification("生成结转外包外购成本单据: '"+num+"'张，结转外包外购成本成功！");
                    // Refreshes the view so the list reflects what the dialog produced.
                    this.getView().updateView();
                }
            }
        }
        // Always passed on, whatever the action id or return data.
        super.closedCallBack(e);
    }
}
