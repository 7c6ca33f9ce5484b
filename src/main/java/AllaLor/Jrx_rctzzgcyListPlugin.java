/*
 * Adds two toolbar actions to the jrx_rctzzgcy list. The jrx_rctz action opens the jrx_zdjz form
 * modally. Through the rctz close callback, it reports how many records that form produced and
 * refreshes the list. The export action walks the selected records and finds each one's audited
 * gl_voucher credit on account 220201, then the gl_balance closing balance on 220202 for the same
 * organisation, month, department and project. The smaller amount becomes a negated debit row and
 * credit row; the record is saved with jrx_istz set, and all rows are written to an Excel file,
 * uploaded and opened for download.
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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class Jrx_rctzzgcyListPlugin extends AllaLor_2 {
	@Override
	public void itemClick(ItemClickEvent evt) {
		// The two item keys are checked independently, and super.itemClick runs at the end unless
		// the export branch returns early.
		String name = evt.getItemKey();
		if("jrx_rctz".equals(name)) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("jrx_zdjz"); //动态表单标识
			showParameter.setCustomParam("jzcblx", 2);
			showParameter.getOpenStyle().setShowType(ShowType.Modal); // 以模态方式打开表单
			// The action id rctz is the key closedCallBack checks to pick out this form's return
			// data.
			CloseCallBack closeCallBack = new CloseCallBack(this, "rctz");
			showParameter.setCloseCallBack(closeCallBack); // 设置关闭回调方法参数
			this.getView().showForm(showParameter);
		}
		if("jrx_exportexcel".equals(name)) {
			BillList billList = this.getControl("billlistap");
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();
			// There is one key per selected row; with nothing selected, no file is made and no
			// message is shown.
			Object[] keyId = selectedRows.getPrimaryKeyValues();
			if (keyId.length != 0) {
			// The first entry holds the column titles, so the list starts with one element and a
			// file is produced only once it grows past one.
			List<ExcelRowBaseData<CrrcExcelExportModel>> list = new ArrayList<>();
			list.add(new ExcelRowBaseData<>(new CrrcExcelExportModel("摘要","科目编码","借方原币金额","借方金额",
					"贷方原币金额","贷方金额","原币币种","汇率","银行账户","银行账户号码"
					,"部门","部门名称","职员","职员名称","项目","项目名称","供应商","供应商名称"
					,"业务类型","业务类型名称","税率","参股公司","参股公司名称","使用权资产类型","使用权资产类型名称"
					,"福利费核算项目","福利费核算项目名称","税费类型","税费类型名称","证券户","证券户名称","客户","客户名称"
					,"资产类型","资产类型名称","品种","品种名称","楼号","楼号名称","房号","房号名称","车位号","车位号名称")));
			// A record whose voucher, balance or debit lookup finds nothing adds no rows and is
			// not saved.
			for(int i = 0; i<keyId.length;i++) {
				String pkId = keyId[i].toString();
				DynamicObject data = BusinessDataServiceHelper.loadSingle(pkId, "jrx_rctzzgcy");
				if(null == data) {
					continue;
				}
				// jrx_pzlx is read without a null check. Its id and jrx_pzno identify the voucher,
				// together with the month.
				String pzlxId = data.getDynamicObject("jrx_pzlx").getString("id");
				String pzno = data.getString("jrx_pzno");
				// Any value inside a month becomes that month's first day at 00:00:00, in the text
				// form Timestamp.valueOf accepts.
				String jrx_nyselect = (new SimpleDateFormat("yyyy-MM")).format((Date) data.get("jrx_ny")) + "-01 00:00:00";
				QFilter nyFilter1 = new QFilter("bookeddate", ">=", Timestamp.valueOf(jrx_nyselect)); // 记账日期开始时间
				// With addMonth, the range is half-open: from the start of the month up to, but
				// not including, the start of the next month.
				QFilter nyFilter2 = new QFilter("bookeddate", "<",  addMonth(Timestamp.valueOf(jrx_nyselect))); // 记账日期结束时间
				QFilter kmnoFilter = new QFilter("entries.account.number", "=",  "220201");// 科目编码
				QFilter pzlxFilter = new QFilter("vouchertype.id", "=", pzlxId);// 凭证类型
				QFilter pznoFilter = new QFilter("billno", "=", pzno);// 凭证号
				QFilter statusFilter = new QFilter("billstatus", "=", "C");// 已审核
				// queryOne yields at most one row, so the credit, assist group and org of only one
				// matching 220201 entry feed everything below.
				DynamicObject pzresults = QueryServiceHelper.queryOne("gl_voucher", "entries.creditlocal as creditlocal,entries.assgrp as assgrp,org",
						new QFilter[] { nyFilter1,nyFilter2 ,statusFilter,kmnoFilter,pzlxFilter,pznoFilter });
				if(null != pzresults) {
					// Credit B is converted to double for the comparison and two-decimal
					// formatting further down.
					double yfzkB = pzresults.getBigDecimal("creditlocal").doubleValue();//应付暂估B金额
					// The gl_assist_bd rows whose hg equals the entry's assist group carry one
					// value per assist type; project, department and business type are read here.
					QFilter fidFilter = new QFilter("hg", "=", pzresults.get("assgrp"));// 辅助项fid
					QFilter xmTypeFilter = new QFilter("asstype", "=", "f000023");//项目类型
					DynamicObject xmResult = QueryServiceHelper.queryOne("gl_assist_bd", "assval",
							new QFilter[] { fidFilter,xmTypeFilter });
					// This return and the two below end the whole export. No file is produced and
					// super.itemClick is skipped, but records handled earlier in the loop stay
					// saved with jrx_istz set.
					if(xmResult == null) {
						 this.getView().showTipNotification("该凭证不存在关联项目,请确认!");
						 return;
					}
					String xmId = xmResult.getString("assval");
					
					QFilter bmTypeFilter = new QFilter("asstype", "=", "f000009");//部门类型
					DynamicObject bmResult = QueryServiceHelper.queryOne("gl_assist_bd", "assval",
							new QFilter[] { fidFilter,bmTypeFilter });
					if(bmResult == null) {
						 this.getView().showTipNotification("该凭证不存在关联部门,请确认!");
						 return;
					}
					String bmId = bmResult.getString("assval");
					
					QFilter ywlxTypeFilter = new QFilter("asstype", "=", "f000012");//业务类型类型
					DynamicObject ywlxResult = QueryServiceHelper.queryOne("gl_assist_bd", "assval",
							new QFilter[] { fidFilter,ywlxTypeFilter });
					if(ywlxResult == null) {
						 this.getView().showTipNotification("该凭证不存在关联业务类型,请确认!");
						 return;
					}
					String ywlxId = ywlxResult.getString("assval");	
					
					QFilter accountFilter = new QFilter("account.number", "=", "220202");//科目:220202
					// Only the balance of the voucher's organisation in the record's month.
					QFilter periodFilter = new QFilter("period.number", "=", new SimpleDateFormat("yyyyMM").format((Date) data.get("jrx_ny")));
					QFilter[] balanceFilters = new QFilter[] { accountFilter, periodFilter, new QFilter("org", "=", pzresults.get("org")) };
					// Each DataSet gets its own algorithm key, built from the class name plus a
					// suffix.
					DataSet balanceSet = QueryServiceHelper.queryDataSet(
							this.getClass().getName() + "balance", "gl_balance",
							"account.number as account,assgrp,endlocal", balanceFilters, null);
					// All gl_assist ids are read without a filter; the first inner join keeps only
					// balance rows whose assist group exists there.
					DataSet gl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist",
							"gl_assist", "id as gl_assistid", null, null);
					// These three sets list the assist groups that contain the voucher's
					// department, its project and its business type.
					QFilter[] gl_assist_bdbmFilters = new QFilter[] {
							new QFilter("asstype", "=", "f000009").and(new QFilter("assval", "=", bmId)) };
					DataSet gl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm",
							"gl_assist_bd", "hg as gl_assist_bdbmid",gl_assist_bdbmFilters, null);
					QFilter[] gl_assist_bdxmFilters = new QFilter[] {
							new QFilter("asstype", "=", "f000023").and(new QFilter("assval", "=", xmId)) };
					DataSet gl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm",
							"gl_assist_bd", "hg as gl_assist_bdxmhid",gl_assist_bdxmFilters, null);
					QFilter[] gl_assist_bdywlxFilters = new QFilter[] {
							new QFilter("asstype", "=", "f000012").and(new QFilter("assval", "=", ywlxId)) };
					DataSet gl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx",
							"gl_assist_bd", "hg as gl_assist_bdywlxid,assval as ywlxassval",gl_assist_bdywlxFilters, null);
					DataSet set = balanceSet.join(gl_assistSet, JoinType.INNER).on("assgrp", "gl_assistid").
							select("account,assgrp,endlocal".split( ","), 
									"gl_assistid".split(",")).finish();
					// The department and project inner joins keep only balances whose assist group
					// contains both of the voucher's values.
					set = set.join(gl_assist_bdbmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdbmid").
							select("account,assgrp,endlocal,gl_assistid".split( ","), 
									"gl_assist_bdbmid".split(",")).finish();
					set = set.join(gl_assist_bdxmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid").
							select("account,assgrp,endlocal,gl_assistid,gl_assist_bdbmid".split( ","), 
									"gl_assist_bdxmhid".split(",")).finish();
					// The business-type join is a left join, so it adds columns but removes no
					// rows.
					set = set.join(gl_assist_bdywlxSet, JoinType.LEFT).on("gl_assistid", "gl_assist_bdywlxid").
							select("account,assgrp,endlocal,gl_assistid,gl_assist_bdbmid,gl_assist_bdxmhid".split( ","), 
									"gl_assist_bdywlxid,ywlxassval".split(",")).finish();
					 DynamicObjectCollection balanceresults = ORM.create().toPlainDynamicObjectCollection(set);
					if(balanceresults.size()!=0) {
					// Only the first joined row is used as balance A; if several assist groups
					// match, the rest are ignored.
					double yfzkA = balanceresults.get(0).getBigDecimal("endlocal").doubleValue();//应付暂估A金额
					// The voucher is looked up again by number, type and month, without the status
					// and 220201 filters. The lookup wants a non-zero local debit on one of these
					// accounts, and that entry's account becomes the debit row's account.
					QFilter kmnofilter = new QFilter("entries.account.number","=","500123").or(
							new QFilter("entries.account.number","=","500124")).or(new QFilter("entries.account.number","=","1403"));//1403,500123,500124
					QFilter jffsefilter = new QFilter("entries.debitlocal","!=", 0);//借方金额不为0
					QFilter billnofilter = new QFilter("billno","=", pzno);//凭证号
					QFilter pztypefilter = new QFilter("vouchertype.id","=", pzlxId);//凭证类型
					DynamicObject jftjpzresults = QueryServiceHelper.queryOne("gl_voucher", "entries.account.number as account",
							new QFilter[] { nyFilter1, nyFilter2,kmnofilter,jffsefilter,billnofilter,pztypefilter});
					// A voucher without such a debit line adds no rows and is not marked as adjusted.
					if(null != jftjpzresults) {
					// The record is saved as adjusted before its rows are built, whether or not
					// the file is produced later.
					data.set("jrx_istz", true);
					SaveServiceHelper.saveOperate("jrx_rctzzgcy", new DynamicObject[] { data }, null);
					// j 0 builds the debit row and j 1 the credit row on 220202; both use the same
					// amount.
					for(int j = 0; j<2;j++) {
						CrrcExcelExportModel wbentity = new CrrcExcelExportModel();
						String zy = "调整";
						String srhtProjectno = "";//收入合同项目编码
						String srhtProjectname = "";//收入合同项目名称
						String zchtProjectno = "";//暂估合同项目编码
						String zchtProjectname = "";//暂估合同项目名称
						// None of these mapping lookups depend on j, so both rows get the same
						// department, business type and project results.
						QFilter xmbmFilter = new QFilter("jrx_projectnumber.id", "=", xmId);
						QFilter xmdygxstatusFilter = new QFilter("status", "=", "C");
						QFilter srhtFilter = new QFilter("jrx_httype", "=", "B");//收入合同
						QFilter zchtFilter = new QFilter("jrx_httype", "=", "A");//暂估合同
						QFilter[] srhtxmbmFilters = new QFilter[] { xmbmFilter, xmdygxstatusFilter,srhtFilter };
						DynamicObjectCollection srhteasresults = QueryServiceHelper.query("jrx_correspondence", "number,name",
								srhtxmbmFilters);
						// A mapping is used only when exactly one approved record matches; zero or
						// several leave the code and name empty.
						if (srhteasresults.size() == 1) {
							srhtProjectno = srhteasresults.get(0).getString("number");
							srhtProjectname = srhteasresults.get(0).getString("name");
						}
						QFilter[] zchtxmbmFilters = new QFilter[] { xmbmFilter, xmdygxstatusFilter,zchtFilter };
						DynamicObjectCollection zchteasresults = QueryServiceHelper.query("jrx_correspondence", "number,name",
								zchtxmbmFilters);
						if (zchteasresults.size() == 1) {
							zchtProjectno = zchteasresults.get(0).getString("number");
							zchtProjectname = zchteasresults.get(0).getString("name");
						}
						// Without a unique income-contract mapping, the summary is just 调整应付账款暂估.
						zy += srhtProjectno+"应付账款暂估";
						wbentity.setDesc(zy);
						wbentity.setYbbz("CNY");
						wbentity.setHlv("1.00");
						QFilter bmbmFilter = new QFilter("jrx_deptnumber.id", "=", bmId);
						QFilter[] bmbmFilters = new QFilter[] { bmbmFilter, xmdygxstatusFilter };
						DynamicObject easresult1 = QueryServiceHelper.queryOne("jrx_deptcorrespondence", "number,name",
								bmbmFilters);
						if (easresult1 != null) {
							wbentity.setBm(easresult1.getString("number"));
							wbentity.setBmname(easresult1.getString("name"));
						}
						QFilter fzFilter = new QFilter("id", "=", ywlxId);
						DynamicObject fzresult = QueryServiceHelper.queryOne("bos_assistantdata_detail", "number,name",
								new QFilter[] { fzFilter });
						if (fzresult != null) {
							wbentity.setYwlxno(fzresult.getString("number"));
							wbentity.setYwlxname(fzresult.getString("name"));
						}
						// The account is copied from the matched debit entry, compared
						// case-insensitively against the three accounts the query filtered on.
						if(j==0) {
							if(jftjpzresults.getString("account").equalsIgnoreCase("500124")) {
								wbentity.setKmno("500124");
							}else if(jftjpzresults.getString("account").equalsIgnoreCase("1403")){
								wbentity.setKmno("1403");
							}else if(jftjpzresults.getString("account").equalsIgnoreCase("500123")){
								wbentity.setKmno("500123");
							}
							// The amount is the smaller of A and B, negated and rounded to two
							// places. A 1200.50 and B 1000 give -1000.00; A 800 and B 1000 give
							// -800.00; equal values give the same result either way.
							if(yfzkA>=yfzkB) {
								wbentity.setJfje(String.format("%.2f", -yfzkB));//借方金额
								wbentity.setJfybje(String.format("%.2f", -yfzkB));//借方原币金额
							}else {
								wbentity.setJfje(String.format("%.2f", -yfzkA));//借方金额
								wbentity.setJfybje(String.format("%.2f", -yfzkA));//借方原币金额
							}
							// The debit row carries the type A contract mapping, and the credit
							// row below carries the type B mapping.
							wbentity.setProjectno(zchtProjectno);
							wbentity.setProjectname(zchtProjectname);
						}else {
							wbentity.setKmno("220202");
							if(yfzkA>=yfzkB) {
								wbentity.setDfje(String.format("%.2f", -yfzkB));//贷方金额
								wbentity.setDfybje(String.format("%.2f", -yfzkB));//贷方原币金额
							}else {
								wbentity.setDfje(String.format("%.2f", -yfzkA));//贷方金额
								wbentity.setDfybje(String.format("%.2f", -yfzkA));//贷方原币金额
							}
							wbentity.setProjectno(srhtProjectno);
							wbentity.setProjectname(srhtProjectname);
							// Every credit row names the same fixed supplier code and name.
							wbentity.setGysno("0155200091");
							wbentity.setGysname("公共");
						}
						ExcelRowBaseData<CrrcExcelExportModel> row = new ExcelRowBaseData<>(
								wbentity);
						list.add(row);
					}
					}
					}
					
					// The datasets are opened after the three early returns above, so those exits
					// leave none open; on this path they are closed once the rows are built.
					balanceSet.close();
					gl_assistSet.close();
					gl_assist_bdbmSet.close();
					gl_assist_bdxmSet.close();
					gl_assist_bdywlxSet.close();
					set.close();
					
				}		
			}
			// A size above one means at least one data row follows the titles; otherwise nothing
			// is written and no message appears.
			if(list.size()>1) {
				String fileName = "日常调整暂估差异凭证.xlsx";
				// Every export uses the same name and folder. The download link uses the path
				// returned by upload, not filePath.
				String filePath = String.format("%s%s", "/rctzzgcypz/", fileName);
				OutputStream os = new ByteArrayOutputStream();
				try {
					new ExcelExportHandler<CrrcExcelExportModel>().write(os, fileName, list, CrrcExcelExportModel.class);
				} catch (IllegalAccessException | IOException e) {
					e.printStackTrace();
					// A failed write is shown, and nothing is uploaded or offered for download.
					this.getView().showTipNotification("凭证文件生成失败，请重新导出！");
					return;
				}
				// The whole workbook is held in memory, and the byte array is re-read as the
				// upload stream.
				InputStream is = new ByteArrayInputStream(((ByteArrayOutputStream) os).toByteArray());
				FileService fs = FileServiceFactory.getAttachmentFileService();
				String path = fs.upload(new FileItem(fileName, filePath, is));
				// The link joins the client's context path, the attachment download endpoint and
				// the stored path.
				this.getView().openUrl(RequestContext.get().getClientFullContextPath() + "/attachment/download.do?path="+path);
			}
			}
		}	
		super.itemClick(evt);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Only the rctz callback is handled here; every callback still reaches the superclass
		// afterwards.
		if (e.getActionId().equals("rctz")) {
			if (e.getReturnData() != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) e.getReturnData();
				// The return map must hold an Integer under num, or the cast and unboxing throw. A
				// value of zero gives no message and no refresh.
				int num = (int) map.get("num");
				if(num>0) {
					this.getView().showSuccessNotification("生成日常调整暂估差异单据: '"+num+"'张！");
					this.getView().updateView();
				}	
			}
		}		
		super.closedCallBack(e);
	}
	
	/**
       * 时间加一个月
       */
   private Date addMonth(Date date) {
   // Calendar.add rolls the year over, so a December start yields January of the next year. The
   // caller passes a Timestamp and gets back a plain Date, used as the exclusive upper bound.
   Calendar rightNow = Calendar.getInstance();
   rightNow.setTime(date);
   rightNow.add(Calendar.MONTH, 1);//月份加1
   return rightNow.getTime();
   }
}
