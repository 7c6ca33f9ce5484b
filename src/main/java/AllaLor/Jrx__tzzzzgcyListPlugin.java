/*
 * Adds two toolbar actions to a bill list, plus a callback for the dialog that one of them opens.
 * One action opens a modal form with a fixed custom parameter. When that form closes with a
 * positive count, the count is reported and the list is refreshed. The export action reads the
 * selected bills. For each bill it compares credit totals from general-ledger balances, grouped by
 * assistant dimensions: entries under 220201 accounts, split by business type, against accounts
 * 500123 and 500124. Each difference of at least 0.01 becomes a block of balanced voucher rows,
 * and all rows go into one Excel file that is uploaded and opened for download.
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
 * Holds no fields; each handler works only on locals, so separate clicks share no data.
 */
public class Jrx__tzzzzgcyListPlugin extends AllaLor_2 {
	/**
	 * Registers the toolbar before delegating to the base class, so clicks on items of the
	 * "tbmian" toolbar reach itemClick below.
	 */
	@Override
	public void registerListener(EventObject e) {
		// 增加事件绑定
		this.addItemClickListeners(new String[] { "tbmian" });
		super.registerListener(e);
	}
	/**
	 * Dispatches on the clicked item key. The two keys are checked by separate ifs, and any other
	 * key falls straight through to the base handler at the end.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		String name = evt.getItemKey();
		if ("jrx_tzzzzgcy".equals(name)) {
			// The action id "zdjz" given to the close callback is what closedCallBack matches in
			// order to read this dialog's result.
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("jrx_zdjz");
			showParameter.setCustomParam("jzcblx","3");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			CloseCallBack closeCallBack = new CloseCallBack(this, "zdjz");
			showParameter.setCloseCallBack(closeCallBack);
			getView().showForm(showParameter);
		}
		if ("jrx_export".equals(name)) {
			// The bill list control supplies both the selection and the entity name used for the
			// query, so the query reads the same bill type the user sees.
			BillList billList = this.getControl("billlistap");// 这里的billlist指标识控件的编码
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();// 获取选中行的集合
			String entityName = billList.getBillFormId();// 获取选中单据的实体名
			// 如果没选中行 就提示用户
			if (selectedRows.size() > 0) {
				// Collects distinct primary keys. The contains check drops a bill selected twice,
				// and the cast throws ClassCastException if a key is not a Long.
				List<Long> idList = new ArrayList<>();
				for (ListSelectedRow row : selectedRows) {
					if (!idList.contains(row.getPrimaryKeyValue())) {
						idList.add((Long) row.getPrimaryKeyValue());
					}
				}
				// Filter on the collected ids; bills that no longer exist simply do not come back
				// from the query.
				QFilter qFilter = new QFilter("id", "in", idList);
				//获取列表信息
				DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(entityName, "billno,billstatus,jrx_project.id as projectid,jrx_project.number as projectnumber,jrx_project.jrx_org.id as deptid,jrx_protype,jrx_ysje,jrx_sjzchtljje", qFilter.toArray());
				// Keeps the bills whose status is not "C". String.valueOf turns a null status into
				// "null", so such a bill also counts as not audited and blocks the export.
				DynamicObjectCollection fshdynamicObjectCollection = dynamicObjectCollection.stream().filter(entry -> !String.valueOf(entry.get("billstatus")).equalsIgnoreCase("C")).collect(Collectors.toCollection(DynamicObjectCollection::new));
					// Only audited bills the query actually returns are exported. An empty result,
					// or any selected bill not yet audited, shows a tip instead of producing a file.
					if(dynamicObjectCollection.size()>0 && fshdynamicObjectCollection.size()==0){	
						//主体信息
						List<ExcelRowBaseData<CrrcExcelExportModel>> list = new ArrayList<>();
						
						// The first row is the header. It is added even when no bill yields a
						// difference, in which case the file holds only this row.
						list.add(new ExcelRowBaseData<>(new CrrcExcelExportModel("摘要", "科目编码", "借方原币金额", "借方金额",
								"贷方原币金额", "贷方金额", "原币币种", "汇率", "银行账户","银行账户号码","部门","部门名称","职员","职员名称","项目","项目名称", "供应商","供应商名称", "业务类型", "业务类型名称",
								"税率", "参股公司", "参股公司名称", "使用权资产类型", "使用权资产类型名称", "福利费核算项目", "福利费核算项目名称", "税费类型", "税费类型名称", "证券户",
								"证券户名称", "客户", "客户名称", "资产类型", "资产类型名称", "品种", "品种名称", "楼号", "楼号名称", "房号", "房号名称", "车位号", "车位号名称")));
	
						// 遍历对象集合 每遍历一次，获取一行数据
						for (int i = 0; i < dynamicObjectCollection.size(); i++) {
							// The query sets, joins and sums below are rebuilt for each bill. Only
							// the project filter changes between bills, so every bill is compared
							// with its own project's balances.
							List<QFilter> nextbalanceFilterList = new ArrayList<QFilter>();
							// Payable side: balances whose account number starts with 220201, with
							// a non-zero original-currency credit, in the account table numbered
							// 0001.
							nextbalanceFilterList.add(new QFilter("account.number","like","220201%"));
							nextbalanceFilterList.add(new QFilter("creditfor","!=",0));
							nextbalanceFilterList.add(new QFilter("accounttable.number","=","0001"));
							DataSet nextbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor", nextbalanceFilterList.toArray(new QFilter[0]), null);
								
							// All assistant grouping ids, unfiltered. The inner join with it drops
							// balances whose assgrp has no grouping record.
							DataSet nextgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist", "id as gl_assistid",null, null); 
							
							//项目
							List<QFilter> nextgl_assist_bdxmSetFilterList = new ArrayList<QFilter>();
							// Grouping entries of type f000023 whose value is this bill's project
							// id. The inner join with them keeps only balances tied to that
							// project.
							nextgl_assist_bdxmSetFilterList.add(new QFilter("assval","=",dynamicObjectCollection.get(i).get("projectid").toString()));
							nextgl_assist_bdxmSetFilterList.add(new QFilter("asstype","=","f000023"));
							DataSet nextgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm", "gl_assist_bd", "hg as gl_assist_bdxmhid,assval as assvalxmhid", nextgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null); 
								
							//部门
							List<QFilter> nextgl_assist_bdbmSetFilterList = new ArrayList<QFilter>();
							// Type f000009 entries with no value filter, so the inner join only
							// requires that the grouping has some such entry. A grouping with
							// several matching entries is repeated once per entry, and its credit
							// is summed that many times.
							nextgl_assist_bdbmSetFilterList.add(new QFilter("asstype","=","f000009"));
							DataSet nextgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm", "gl_assist_bd", "hg as gl_assist_bdbmid,assval as assvalbmid", nextgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null); 
							
							//业务类型
							List<QFilter> nextgl_assist_bdywlxSetFilterList = new ArrayList<QFilter>();
							// Resolves the three business-type names to assistant data ids. Only
							// groupings whose f000012 entry points at one of these ids survive the
							// later inner join.
							List<String> ywlxnameList = new ArrayList<String>();
							List<String> ywlxidList = new ArrayList<String>();
							ywlxnameList.add("原材料");
							ywlxnameList.add("生产成本-原材料");
							ywlxnameList.add("生产成本-外部委托成本");
							QFilter ywlxFilter = new QFilter("name","in",ywlxnameList);
							DynamicObjectCollection ywlxresults = QueryServiceHelper.query("bos_assistantdata_detail", "id", new QFilter[]{ywlxFilter});
							if(ywlxresults.size()>0) {
								for(int j=0;j<ywlxresults.size();j++) {
									ywlxidList.add(ywlxresults.get(j).getString("id"));
								}
							}
							nextgl_assist_bdywlxSetFilterList.add(new QFilter("assval","in",ywlxidList));
							nextgl_assist_bdywlxSetFilterList.add(new QFilter("asstype","=","f000012"));
							DataSet gl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx", "gl_assist_bd", "hg as gl_assist_bdywlxid,assval as assvalywlxid", nextgl_assist_bdywlxSetFilterList.toArray(new QFilter[0]), null); 
							
							// Every assistant data detail, used only to turn the business-type id
							// back into its name for the split further down.
							DataSet ywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "ywlx", "bos_assistantdata_detail", "id as ywlxid,name as ywlxname", null, null); 
		
							
							
		
							// Each join keeps the named left columns and adds the listed right
							// columns, so later joins and the sums can read the ids and values
							// picked up earlier.
							DataSet nextfinish = nextbalanceSet.join(nextgl_assistSet, JoinType.INNER)
									.on("assgrp", "gl_assistid")
									.select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(","))
									.finish();
							
							DataSet nextfinish1 = nextfinish.join(nextgl_assist_bdxmSet, JoinType.INNER)
									.on("gl_assistid", "gl_assist_bdxmhid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdxmhid,assvalxmhid".split(",")).finish();
							DataSet nextfinish2 = nextfinish1.join(nextgl_assist_bdbmSet, JoinType.INNER)
									.on("gl_assistid", "gl_assist_bdbmid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","), "gl_assist_bdbmid,assvalbmid".split(",")).finish();
							DataSet nextfinish3 = nextfinish2.join(gl_assist_bdywlxSet, JoinType.INNER)
									.on("gl_assistid", "gl_assist_bdywlxid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid".split(","), "gl_assist_bdywlxid,assvalywlxid".split(",")).finish();
		
							// After this join, each row's ywlxname is one of the three names
							// looked up above, because the id came from that lookup.
							DataSet nextfinish4 = nextfinish3.join(ywlxSet, JoinType.INNER)
									.on("assvalywlxid", "ywlxid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid,gl_assist_bdywlxid,assvalywlxid".split(","), "ywlxid,ywlxname".split(","))
									.finish();
							// The joined set is copied into a plain collection before the sets are
							// closed, so the rows stay readable afterwards.
							DynamicObjectCollection nextbalanceresults = ORM.create().toPlainDynamicObjectCollection(nextfinish4);
							nextbalanceSet.close();
							nextgl_assistSet.close();
							nextgl_assist_bdxmSet.close();
							nextgl_assist_bdbmSet.close();
							gl_assist_bdywlxSet.close();
							ywlxSet.close();
							
							nextfinish.close();
							nextfinish1.close();
							nextfinish2.close();
							nextfinish3.close();
							nextfinish4.close();
		
						
							List<QFilter> srcbbalanceFilterList = new ArrayList<QFilter>();
							// Cost side: balances whose account number matches 500123 or 500124,
							// with a non-zero credit, in the same account table. Project and
							// department are joined as on the payable side.
							srcbbalanceFilterList.add(new QFilter("account.number","like","500123").or(new QFilter("account.number","like","500124")));
							srcbbalanceFilterList.add(new QFilter("creditfor","!=",0));
							srcbbalanceFilterList.add(new QFilter("accounttable.number","=","0001"));
							DataSet srcbbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor", srcbbalanceFilterList.toArray(new QFilter[0]), null);
								
							DataSet srcbgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist", "id as gl_assistid",null, null); 
							
							//项目
							List<QFilter> srcbgl_assist_bdxmSetFilterList = new ArrayList<QFilter>();
							srcbgl_assist_bdxmSetFilterList.add(new QFilter("asstype","=","f000023"));
							srcbgl_assist_bdxmSetFilterList.add(new QFilter("assval","=",dynamicObjectCollection.get(i).get("projectid").toString()));
							DataSet srcbgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm", "gl_assist_bd", "hg as gl_assist_bdxmhid,assval as assvalxmhid", srcbgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null); 
								
							//部门
							List<QFilter> srcbgl_assist_bdbmSetFilterList = new ArrayList<QFilter>();
							srcbgl_assist_bdbmSetFilterList.add(new QFilter("asstype","=","f000009"));
							DataSet srcbgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm", "gl_assist_bd", "hg as gl_assist_bdbmid,assval as assvalbmid", srcbgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null); 
							
							//业务类型
							QFilter[] srcbgl_assist_bdywlxFilters = { new QFilter("asstype", "=", "f000012") };
							// Business-type entries with no value filter. They are attached by a
							// left join below, so balances without a business type are kept and
							// this side is not narrowed by type.
							DataSet srcbgl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx", "gl_assist_bd", "hg as gl_assist_bdywlxid,assval as assvalywlxid", srcbgl_assist_bdywlxFilters, null);
							
							
		
							DataSet srcbfinish1 = srcbbalanceSet.join(srcbgl_assistSet, JoinType.INNER)
									.on("assgrp", "gl_assistid")
									.select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(","))
									.finish();
									
							DataSet srcbfinish2 = srcbfinish1.join(srcbgl_assist_bdxmSet, JoinType.INNER)
									.on("gl_assistid", "gl_assist_bdxmhid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdxmhid,assvalxmhid".split(",")).finish();
							DataSet srcbfinish3 = srcbfinish2.join(srcbgl_assist_bdbmSet, JoinType.INNER)
									.on("gl_assistid", "gl_assist_bdbmid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","), "gl_assist_bdbmid,assvalbmid".split(",")).finish();
							DataSet srcbfinish4 = srcbfinish3.join(srcbgl_assist_bdywlxSet, JoinType.LEFT)
									.on("gl_assistid", "gl_assist_bdywlxid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid".split(","), "gl_assist_bdywlxid,assvalywlxid".split(","))
									.finish();
		
		
							// Same copy-then-close order as on the payable side.
							DynamicObjectCollection srcbbalanceresults = ORM.create().toPlainDynamicObjectCollection(srcbfinish4);
							srcbbalanceSet.close();
							srcbgl_assistSet.close();
							srcbgl_assist_bdxmSet.close();
							srcbgl_assist_bdbmSet.close();
							srcbgl_assist_bdywlxSet.close();
		
							
							srcbfinish1.close();
							srcbfinish2.close();
							srcbfinish3.close();
							srcbfinish4.close();
							
							
							// The account must equal 500123 or 500124 exactly; rows whose account
							// number is longer are counted in neither total.
							DynamicObjectCollection srcbyclA1balanceresults = srcbbalanceresults.stream().filter(entry -> String.valueOf(entry.get("account")).equalsIgnoreCase("500123")).collect(Collectors.toCollection(DynamicObjectCollection::new));
							DynamicObjectCollection srcbyclA2balanceresults = srcbbalanceresults.stream().filter(entry -> String.valueOf(entry.get("account")).equalsIgnoreCase("500124")).collect(Collectors.toCollection(DynamicObjectCollection::new));

							// B1 holds payable rows of the entrusted-cost type. B2 holds the rest,
							// which after the joins means the two raw-material types.
							DynamicObjectCollection zgB1balanceresults = nextbalanceresults.stream().filter(entry -> String.valueOf(entry.get("ywlxname")).equalsIgnoreCase("生产成本-外部委托成本")).collect(Collectors.toCollection(DynamicObjectCollection::new));
							DynamicObjectCollection zgB2balanceresults = nextbalanceresults.stream().filter(entry -> !String.valueOf(entry.get("ywlxname")).equalsIgnoreCase("生产成本-外部委托成本")).collect(Collectors.toCollection(DynamicObjectCollection::new));

							//SUM求和
							double wbA1 = 0;
							// Each total is the sum of the credit strings parsed as doubles, and
							// an empty group gives 0. wbA1 is compared with wbB1, and wgA2 with
							// wgB2.
							wbA1 = srcbyclA1balanceresults.stream().mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum(); 
							double wgA2 = 0;
							wgA2 = srcbyclA2balanceresults.stream().mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum(); 
							double wbB1 = 0;
							wbB1 = zgB1balanceresults.stream().mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum(); 
							double wgB2 = 0;
							wgB2 = zgB2balanceresults.stream().mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum(); 

							
							//委拨和暂估
							if (wbB1 - wbA1 >= 0.01 || wbB1 - wbA1 <= -0.01) {
								// Runs when the entrusted-cost difference is at least 0.01 either
								// way. For example, wbB1 = 1000.00 and wbA1 = 950.50 give 49.50,
								// while a difference of 0.004 writes nothing. The rows alternate
								// debit and credit, so two debits and two credits of the same
								// amount balance.
								for (int k = 0; k < 4; k++) {
									CrrcExcelExportModel wbentity = new CrrcExcelExportModel();
									String zy = "";
									String Projectno = "";
									String Projectname = "";
									// The lookups depend only on the bill, so every row of a block
									// gets the same description, project and department.
									QFilter xmbmFilter = new QFilter("jrx_projectnumber.id", "=", dynamicObjectCollection.get(i).get("projectid").toString());
									QFilter statusFilter = new QFilter("status","=","C");
									QFilter[] xmbmFilters = new QFilter[] { xmbmFilter,statusFilter};
									// 取数
									DynamicObjectCollection easresults = QueryServiceHelper.query("jrx_correspondence", "number,name", xmbmFilters);
									//赋值
									if(easresults.size()==1) {
										// Project number and name are filled only when exactly one
										// audited mapping exists. With none or several, they stay
										// empty and the description is the fixed text alone.
										Projectno = easresults.get(0).getString("number");
										Projectname = easresults.get(0).getString("name");
									}
									zy = Projectno+"项目决算后调整最终暂估差异";
									wbentity.setDesc(zy);
									wbentity.setYbbz("CNY");
									wbentity.setHlv("1.00");
									wbentity.setProjectno(Projectno);
									wbentity.setProjectname(Projectname);
									QFilter xmbhFilter = new QFilter("id","=",Long.parseLong(dynamicObjectCollection.get(i).get("projectid").toString()));
									QFilter[] xmxxFilters = new QFilter[] { xmbhFilter};
									DynamicObject xmxxresult = QueryServiceHelper
												.queryOne("jrx_projectinfo", "jrx_org.id as jrx_org",xmxxFilters);
									// Department fields stay empty if the project or its audited
									// department mapping is missing.
									if(xmxxresult!=null) {
										QFilter bmbmFilter = new QFilter("jrx_deptnumber.id", "=", xmxxresult.getString("jrx_org"));
										QFilter[] bmbmFilters = new QFilter[] { bmbmFilter,statusFilter};
										DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name", bmbmFilters);
										//赋值
										if(easresult1!=null) {
											wbentity.setBm(easresult1.getString("number"));
											wbentity.setBmname(easresult1.getString("name"));
										}
									}
									// Even k is a debit and odd k is a credit. The signed
									// difference is written as is, so wbB1 = 900.00 and wbA1 =
									// 950.50 put -50.50 on every row.
									if(k%2==0) {
										wbentity.setJfje(String.format("%.2f", wbB1-wbA1));
										wbentity.setJfybje(String.format("%.2f", wbB1-wbA1));
									}
									else {
										wbentity.setDfje(String.format("%.2f", wbB1-wbA1));
										wbentity.setDfybje(String.format("%.2f", wbB1-wbA1));
									}
									// Accounts in order: 640103 debit, 500123 credit, 500123
									// debit, 220202 credit. Only the last row also gets the fixed
									// supplier fields.
									if(k==0) {
										wbentity.setKmno("640103");
										wbentity.setYwlxno("YW0281");
										wbentity.setYwlxname("生产成本-外部委托成本");
									}
									else if(k==1) {
										wbentity.setKmno("500123");
										wbentity.setYwlxno("YW0281");
										wbentity.setYwlxname("生产成本-外部委托成本");
									}
									else if(k==2) {
										wbentity.setKmno("500123");
										wbentity.setYwlxno("YW0281");
										wbentity.setYwlxname("生产成本-外部委托成本");
									}
									else if(k==3) {
										wbentity.setKmno("220202");
										wbentity.setYwlxno("YW0328");
										wbentity.setYwlxname("生产成本结转服务成本");
										wbentity.setGysno("0155200091");
										wbentity.setGysname("公共");
									}
									ExcelRowBaseData<CrrcExcelExportModel> row = new ExcelRowBaseData<CrrcExcelExportModel>(wbentity);
									list.add(row);
								}
							}
							
							//原材料和暂估
							if (wgB2 - wgA2 >= 0.01 || wgB2 - wgA2 <= -0.01) {
								// Raw-material block: same threshold and lookups, using the wgB2 -
								// wgA2 difference, written over six rows, three debits and three
								// credits.
								for (int k = 0; k < 6; k++) {
									CrrcExcelExportModel wbentity = new CrrcExcelExportModel();
									String zy = "";
									String Projectno = "";
									String Projectname = "";
									QFilter xmbmFilter = new QFilter("jrx_projectnumber.id", "=", dynamicObjectCollection.get(i).get("projectid").toString());
									QFilter statusFilter = new QFilter("status","=","C");
									QFilter[] xmbmFilters = new QFilter[] { xmbmFilter,statusFilter};
									// 取数
									DynamicObjectCollection easresults = QueryServiceHelper.query("jrx_correspondence", "number,name", xmbmFilters);
									//赋值
									if(easresults.size()==1) {
										Projectno = easresults.get(0).getString("number");
										Projectname = easresults.get(0).getString("name");
									}
									zy = Projectno+"项目决算后调整最终暂估差异";
									wbentity.setDesc(zy);
									wbentity.setYbbz("CNY");
									wbentity.setHlv("1.00");
									wbentity.setProjectno(Projectno);
									wbentity.setProjectname(Projectname);
									QFilter xmbhFilter = new QFilter("id","=",Long.parseLong(dynamicObjectCollection.get(i).get("projectid").toString()));
									QFilter[] xmxxFilters = new QFilter[] { xmbhFilter};
									DynamicObject xmxxresult = QueryServiceHelper
												.queryOne("jrx_projectinfo", "jrx_org.id as jrx_org",xmxxFilters);
									if(xmxxresult!=null) {
										QFilter bmbmFilter = new QFilter("jrx_deptnumber.id", "=", xmxxresult.getString("jrx_org"));
										QFilter[] bmbmFilters = new QFilter[] { bmbmFilter,statusFilter};
										DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name", bmbmFilters);
										//赋值
										if(easresult1!=null) {
											wbentity.setBm(easresult1.getString("number"));
											wbentity.setBmname(easresult1.getString("name"));
										}
									}
												
									if(k%2==0) {
										wbentity.setJfje(String.format("%.2f", wgB2-wgA2));
										wbentity.setJfybje(String.format("%.2f", wgB2-wgA2));
									}
									else {
										wbentity.setDfje(String.format("%.2f", wgB2-wgA2));
										wbentity.setDfybje(String.format("%.2f", wgB2-wgA2));
									}
									// Accounts in order: 640102 debit, 500124 credit, 500124
									// debit, 1403 credit, 1403 debit, 220202 credit. Only the
									// final row carries the supplier fields.
									if(k==0) {
										wbentity.setKmno("640102");
										wbentity.setYwlxno("YW0664");
										wbentity.setYwlxname("成本结转及计提");
									}
									else if(k==1) {
										wbentity.setKmno("500124");
										wbentity.setYwlxno("YW0089");
										wbentity.setYwlxname("生产成本-原材料");
									}
									else if(k==2) {
										wbentity.setKmno("500124");
										wbentity.setYwlxno("YW0089");
										wbentity.setYwlxname("生产成本-原材料");
									}
									else if(k==3) {
										wbentity.setKmno("1403");
										wbentity.setYwlxno("YW0336");
										wbentity.setYwlxname("原材料");
									}
									else if(k==4) {
										wbentity.setKmno("1403");
										wbentity.setYwlxno("YW0336");
										wbentity.setYwlxname("原材料");
									}
									else if(k==5) {
										wbentity.setKmno("220202");
										wbentity.setYwlxno("YW0089");
										wbentity.setYwlxname("生产成本-原材料");
										wbentity.setGysno("0155200091");
										wbentity.setGysname("公共");
									}
								
									ExcelRowBaseData<CrrcExcelExportModel> row = new ExcelRowBaseData<CrrcExcelExportModel>(wbentity);
									list.add(row);
																
								}
							}
						}	
	
	
						// The upload path is built from a fixed folder and this fixed name, so
						// every export uses the same path.
						String fileName = "决算后调整最终暂估差异凭证.xlsx";
						String filePath = String.format("%s%s", "/" + "jshtzzzzgcypz"+ "/", fileName);
						OutputStream os = new ByteArrayOutputStream();
						// A write failure shows a tip, and nothing is uploaded or offered for
						// download.
						try {
							// The whole workbook is written into memory first, and the upload
							// happens only after the write succeeds.
							new ExcelExportHandler<>().write(os, fileName, list, CrrcExcelExportModel.class);
						} catch (IllegalAccessException | IOException e1) {
							e1.printStackTrace();
							getView().showTipNotification("凭证文件生成失败，请重新导出！");
							// Calls the base handler before returning, because the return skips
							// the call at the end of the method.
							super.itemClick(evt);
							return;
						}
						InputStream is = new ByteArrayInputStream(((ByteArrayOutputStream) os).toByteArray());
						FileService fs = FileServiceFactory.getAttachmentFileService();
						// The download URL points at the path returned by the upload, not at
						// filePath.
						String path = fs.upload(new FileItem(fileName, filePath, is));
						this.getView().openUrl(RequestContext.get().getClientFullContextPath()+"/attachment/download.do?path="+ path);
					}
					else{
						getView().showTipNotification("选择的单据数据不对，请重新选择！");
					}
			} else {
				// Reached when nothing is selected; no query runs.
				getView().showTipNotification("请选择要执行导出的单据！");
			}
		}
		// Runs for every click except the failed-write case, which has already called it.
		super.itemClick(evt);
	}

	/**
	 * Handles the dialog opened for "jrx_tzzzzgcy"; other action ids pass straight to the base
	 * class.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if (e.getActionId().equals("zdjz")){
			//获取对话框返回的值
			if (e.getReturnData()!=null){
				// The dialog is expected to return a map. The cast to int throws if "num" is
				// missing or is not an Integer.
				Map<String, Object> map =(Map<String, Object> ) e.getReturnData();
				int num =(int) map.get("num");
				// A count of zero or less shows nothing and leaves the list unchanged. A positive
				// count refreshes the view so the new bills appear.
				if (num>0) {
					this.getView()
						.showSuccessNotification("生成决算后调整最终暂估差异单据: '" + num + "'张，决算后调整最终暂估差异计算成功！");
					this.getView().updateView();
				}
			}
			
		}
		super.closedCallBack(e);
	}
}
