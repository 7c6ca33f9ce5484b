/*
 * Builds period-end carry-forward bills from a dialog. The opener passes a type code, the user
 * picks a month, and pressing OK queries general-ledger balances joined to their auxiliary
 * project, department and business-type values, along with vouchers, projects, contracts and
 * approvals. Type 1 builds revenue and cost rows per A-class project. Type 0 computes outsourced
 * and purchased cost shares per A-class project. Type 3 covers projects settled in the month, and
 * type 2 turns qualifying vouchers into bills. afterCreateNewData must store the type code before
 * click runs. When any bill results, all are saved in one batch, their count goes back to the
 * opener and the dialog closes.
 */
package TaltaRen;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * Holds no fields, so every value lives in the form model or in locals of click. Each button press
 * reruns all of its queries from scratch.
 */
public class Jrx_zdjzFormPlugin extends AbstractFormPlugin {
	/**
	 * Subscribes to the btnok control so its presses reach click; without this registration the
	 * generation code never runs.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("btnok");
	}

	/**
	 * Runs once the new form data exists. click later compares jrx_jzcblx with the codes 0, 1, 2
	 * and 3, so the opener must pass one of those strings for any branch to run.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();//获取上级参数
		Object text = formShowParameter.getCustomParam("jzcblx");//获取上级参数的文本值
		this.getModel().setValue("jrx_jzcblx", text);
	}

	/**
	 * Only the btnok key is handled. The four branches are separate if blocks tested against one
	 * string, so at most one runs per press. Each branch collects bills in a local list. Only when
	 * that list is not empty does it save, return the count and close; with an empty list the
	 * dialog stays open without a message.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The event source is cast to Control to read its key, which is how btnok is told apart
		// from other clicked controls.
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), "btnok")) {
			// toString is called on the field value, so the type field has to hold a value before
			// the button is used.
			String jzcblx = this.getModel().getValue("jrx_jzcblx").toString();
			if (StringUtils.equals(jzcblx, "1")) {//主营业务收入结转
				List<QFilter> srcbbalanceFilterList = new ArrayList<QFilter>();
				// A new formatter is made in each branch, so no formatter state is shared between
				// presses.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				// Appending the first day at midnight gives the yyyy-MM-dd HH:mm:ss form that
				// Timestamp.valueOf parses; the same string later fills the bill's month field.
				String jrx_nyselect = sdf.format((Date) this.getModel().getValue("jrx_ny"))+"-01 00:00:00";
				// The period number is cut from the 19-character string: delete(7, 19) keeps
				// YYYY-MM and delete(4, 5) drops the dash, giving YYYYMM. Its id is read at once,
				// so one bd_period row with that number is expected.
				DynamicObject periodObj = QueryServiceHelper.queryOne("bd_period", "id",
						new QFilter("number", QCP.equals, new StringBuffer(jrx_nyselect).delete(7, 19).delete(4, 5).toString()).toArray());
				// Balance rows are limited to the chosen period, revenue accounts under 6001 with
				// a nonzero credit, and account table 0001.
				srcbbalanceFilterList.add(new QFilter("period", QCP.equals, periodObj.getLong("id")));
				srcbbalanceFilterList.add(new QFilter("account.number", QCP.like, "6001%"));
				srcbbalanceFilterList.add(new QFilter("creditfor", QCP.not_equals, 0));
				srcbbalanceFilterList.add(new QFilter("accounttable.number", QCP.equals, "0001"));
				// Account id rather than account number is selected here, so the grouping keys and
				// the jrx_account values written below are account ids.
				DataSet srcbbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance",
						"account.id as account,assgrp,debitfor,creditfor", srcbbalanceFilterList.toArray(new QFilter[0]), null);
				// All auxiliary groups are loaded unfiltered; the inner join on assgrp below keeps
				// only balance rows that carry a group.
				DataSet srcbgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist",
						"id as gl_assistid", null, null);
				List<QFilter> srcbgl_assist_bdxmSetFilterList = new ArrayList<QFilter>();
				// Each gl_assist_bd query selects one auxiliary type code and renames hg and
				// assval, so the joins below can attach project, department and business type as
				// separate columns.
				srcbgl_assist_bdxmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000023"));
				DataSet srcbgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm",
						"gl_assist_bd", "hg as gl_assist_bdxmhid,assval as assvalxmhid",
						srcbgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);
				List<QFilter> srcbgl_assist_bdbmSetFilterList = new ArrayList<QFilter>();
				srcbgl_assist_bdbmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000009"));
				DataSet srcbgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm",
						"gl_assist_bd", "hg as gl_assist_bdbmid,assval as assvalbmid",
						srcbgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);
				QFilter[] srcbgl_assist_bdywlxFilters = new QFilter[] { new QFilter("asstype", QCP.equals, "f000012") };
				DataSet srcbgl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx",
						"gl_assist_bd", "hg as gl_assist_bdywlxid,assval as assvalywlxid", srcbgl_assist_bdywlxFilters, null);
				// Project and department joins are inner, so a balance row is dropped unless its
				// group holds both values. The business-type join is left, so rows without one
				// keep a null assvalywlxid, which is later grouped under an empty key.
				DataSet srcbfinish1 = srcbbalanceSet.join(srcbgl_assistSet, JoinType.INNER).on("assgrp", "gl_assistid")
						.select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(",")).finish();// 账户余额对辅助核算
				DataSet srcbfinish2 = srcbfinish1.join(srcbgl_assist_bdxmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid")
						.select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdxmhid,assvalxmhid".split(",")).finish();// 辅助核算对辅助核算项目
				DataSet srcbfinish3 = srcbfinish2.join(srcbgl_assist_bdbmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdbmid")
						.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","),
								"gl_assist_bdbmid,assvalbmid".split(","))
						.finish();// 辅助核算项目对辅助核算部门
				DataSet srcbfinish4 = srcbfinish3.join(srcbgl_assist_bdywlxSet, JoinType.LEFT).on("gl_assistid", "gl_assist_bdywlxid")
						.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid".split(","),
								"gl_assist_bdywlxid,assvalywlxid".split(","))
						.finish();// 辅助核算部门对辅助核算业务类型
				// The result is copied into a plain collection before any data set is closed,
				// because the conversion reads finish4 and the chain behind it.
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

				// With no qualifying balance rows the user gets a notification and no bill is
				// built.
				if (srcbbalanceresults.size() > 0) {//当传入数据不为空
					// One timestamp is taken before the loop, so every bill of this press gets the
					// same creation and carry-forward time.
					Date createtime = new Date();
					List<DynamicObject> wks = new ArrayList<DynamicObject>();
					// Credit is summed per project id, so a project appears once however many
					// accounts, departments or business types it has rows for.
					Map<String, Double> groupbysrcbbalanceresults = srcbbalanceresults.stream()
							.collect(Collectors.groupingBy(
									entry -> entry.get("assvalxmhid") == null ? "" : String.valueOf(entry.get("assvalxmhid")),
									Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("creditfor").toString()))));//按照项目分组并计算贷方金额
					groupbysrcbbalanceresults.forEach((assvalxmhid, creditforsum) -> {
						// Each project key is parsed as a long for the lookup. The jrx_class of
						// the result is then read directly, so every project id in the balances
						// needs a jrx_projectinfo record.
						QFilter xmbhFilter = new QFilter("id", "=", Long.parseLong(assvalxmhid));//项目表关联
						QFilter[] xmxxFilters = { xmbhFilter };
						DynamicObject xmxxresult = QueryServiceHelper.queryOne("jrx_projectinfo", "id,number,jrx_class", xmxxFilters);//查询项目表对应的编号
						// A project passes when its summed credit is at least 0.01 in absolute
						// value and its class is A in any letter case. For example, a total of
						// 0.004 is skipped, while -0.02 passes.
						if (!(creditforsum < 0.01 && creditforsum > -0.01) && (xmxxresult.get("jrx_class").toString().equalsIgnoreCase("A"))) {//大于+-0.01且为A类项目的才进入
							// One bill is created per passing project. Revenue rows go into its
							// entry collection first, and cost rows are added after them.
							DynamicObject demand = BusinessDataServiceHelper.newDynamicObject("jrx_jzqtxmcb");//新增待结转其他项目成本结转单			
							demand.set("billstatus", "A");//单据状态-保存
							demand.set("jrx_yearmon", Timestamp.valueOf(jrx_nyselect));//月份
							// The project is set from the string key, which is the project id as
							// text.
							demand.set("jrx_project", assvalxmhid);//项目
							demand.set("creator", UserServiceHelper.getCurrentUserId());//制单人
							demand.set("createtime", createtime);//制单日期
							demand.set("jrx_jzdate", createtime);//结转日期
							// Rows of this project are picked by comparing the string form of each
							// row's project id with the key, ignoring case. This reproduces the
							// grouping key used above.
							DynamicObjectCollection xmglsrcbbalanceresults = srcbbalanceresults.stream().filter(
									entry -> String.valueOf(entry.get("assvalxmhid")).equalsIgnoreCase(assvalxmhid)).collect(Collectors.toCollection(DynamicObjectCollection::new));
							// Grouping nests account id, then department id, then business-type
							// id, with each null mapped to an empty string. Credit is summed at
							// the innermost level, and each leaf becomes at most one entry row.
							Map<String, Map<String, Map<String, Double>>> groupbybmywlxsrcbbalanceresults1 = xmglsrcbbalanceresults.stream()
									.collect(Collectors.groupingBy(
											entry -> entry.get("account") == null ? "" : String.valueOf(entry.get("account")),
											Collectors.groupingBy(
													entry -> entry.get("assvalbmid") == null ? "" : String.valueOf(entry.get("assvalbmid")),
													Collectors.groupingBy(
															entry -> entry.get("assvalywlxid") == null ? "" : String.valueOf(entry.get("assvalywlxid")),
															Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("creditfor").toString()))))));// 按照科目部门业务类型分组计算贷方金额
							// The counter is shared by both loops that fill this bill, so cost
							// rows continue the numbering after revenue rows. An AtomicInteger is
							// used because lambdas cannot assign a local int.
							AtomicInteger seq = new AtomicInteger(0);
							groupbybmywlxsrcbbalanceresults1.forEach((account, map1) -> {
								map1.forEach((assvalbmid, map2) -> {
									map2.forEach((assvalywlxid, creditfor) -> {
										// Leaves whose sum lies strictly between -0.01 and 0.01
										// give no row. With three kept leaves the rows get seq 1,
										// 2 and 3, since seq is read as the counter plus one
										// before the counter is incremented.
										if (!(creditfor < 0.01 && creditfor > -0.01)) {
											DynamicObject entry = demand.getDynamicObjectCollection("entryentity").addNew();
											entry.set("seq", (seq.get() + 1));//序号
											entry.set("jrx_account", account);//科目
											entry.set("jrx_amount", creditfor);//金额
											entry.set("jrx_dept", assvalbmid);//部门
											entry.set("jrx_ywlx", assvalywlxid);//业务类型	
											seq.incrementAndGet();
										}
									});
								});
							});
							//成本结转数据
							List<QFilter> sccbbalanceFilterList = new ArrayList<QFilter>();
							// Cost rows take the month's 5001 accounts other than 500123 and 500124
							// with a nonzero debit, and their amounts come from debitfor.
							sccbbalanceFilterList.add(new QFilter("period", QCP.equals, periodObj.getLong("id")));
							sccbbalanceFilterList.add(new QFilter("account.number", QCP.like, "5001%"));
							sccbbalanceFilterList.add(new QFilter("account.number", QCP.not_equals, "500123"));
							sccbbalanceFilterList.add(new QFilter("account.number", QCP.not_equals, "500124"));
							sccbbalanceFilterList.add(new QFilter("debitfor", QCP.not_equals, 0));
							sccbbalanceFilterList.add(new QFilter("accounttable.number", QCP.equals, "0001"));
							// The cost query runs once per passing project and reuses the revenue
							// query's data set names. It narrows to the project through the assval
							// filter below rather than in the balance filter.
							DataSet sccbbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance",
									"account.id as account,assgrp,debitfor,creditfor", sccbbalanceFilterList.toArray(new QFilter[0]), null);
							DataSet sccbgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist",
									"id as gl_assistid", null, null);
							List<QFilter> sccbgl_assist_bdxmSetFilterList = new ArrayList<QFilter>();
							sccbgl_assist_bdxmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000023"));
							// Limiting project auxiliary rows to this project's id makes the inner
							// join below discard cost rows of every other project.
							sccbgl_assist_bdxmSetFilterList.add(new QFilter("assval", QCP.equals, assvalxmhid));
							DataSet sccbgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm",
									"gl_assist_bd", "hg as gl_assist_bdxmhid,assval as assvalxmhid",
									sccbgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);
							List<QFilter> sccbgl_assist_bdbmSetFilterList = new ArrayList<QFilter>();
							sccbgl_assist_bdbmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000009"));
							DataSet sccbgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm",
									"gl_assist_bd", "hg as gl_assist_bdbmid,assval as assvalbmid",
									sccbgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);
							QFilter[] sccbgl_assist_bdywlxFilters = new QFilter[] { new QFilter("asstype", QCP.equals, "f000012") };
							DataSet sccbgl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx",
									"gl_assist_bd", "hg as gl_assist_bdywlxid,assval as assvalywlxid", sccbgl_assist_bdywlxFilters, null);
							// The same join chain as the revenue side applies: project and
							// department are required, and business type is optional.
							DataSet sccbfinish1 = sccbbalanceSet.join(sccbgl_assistSet, JoinType.INNER).on("assgrp", "gl_assistid")
									.select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(",")).finish();// 账户余额对辅助核算
							DataSet sccbfinish2 = sccbfinish1.join(sccbgl_assist_bdxmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdxmhid,assvalxmhid".split(",")).finish();// 辅助核算对辅助核算项目
							DataSet sccbfinish3 = sccbfinish2.join(sccbgl_assist_bdbmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdbmid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","),
											"gl_assist_bdbmid,assvalbmid".split(","))
									.finish();// 辅助核算项目对辅助核算部门
							DataSet sccbfinish4 = sccbfinish3.join(sccbgl_assist_bdywlxSet, JoinType.LEFT).on("gl_assistid", "gl_assist_bdywlxid")
									.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid".split(","),
											"gl_assist_bdywlxid,assvalywlxid".split(","))
									.finish();// 辅助核算部门对辅助核算业务类型
							// The data is materialised before the nine data sets are closed, for
							// the same reason as on the revenue side.
							DynamicObjectCollection sccbbalanceresults = ORM.create().toPlainDynamicObjectCollection(sccbfinish4);
							sccbbalanceSet.close();
							sccbgl_assistSet.close();
							sccbgl_assist_bdxmSet.close();
							sccbgl_assist_bdbmSet.close();
							sccbgl_assist_bdywlxSet.close();
							sccbfinish1.close();
							sccbfinish2.close();
							sccbfinish3.close();
							sccbfinish4.close();

							// When no cost rows exist, the bill keeps only its revenue rows and is
							// still queued.
							if (sccbbalanceresults.size() > 0) {//当传入数据不为空
								// The three-level grouping mirrors the revenue side but sums
								// debit, matching the nonzero-debit filter of the cost query.
								Map<String, Map<String, Map<String, Double>>> groupbybmywlxsccbbalanceresults = sccbbalanceresults.stream()
										.collect(Collectors.groupingBy(
												entry -> entry.get("account") == null ? "" : String.valueOf(entry.get("account")),
												Collectors.groupingBy(
														entry -> entry.get("assvalbmid") == null ? "" : String.valueOf(entry.get("assvalbmid")),
														Collectors.groupingBy(
																entry -> entry.get("assvalywlxid") == null ? "" : String.valueOf(entry.get("assvalywlxid")),
																Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("debitfor").toString()))))));// 按照科目部门业务类型分组计算借方金额
								groupbybmywlxsccbbalanceresults.forEach((account, map1) -> {
									map1.forEach((assvalbmid, map2) -> {
										map2.forEach((assvalywlxid, debitfor) -> {
											// The same 0.01 threshold applies, and seq carries on
											// from the last revenue row. For example, after two
											// revenue rows the first cost row gets 3.
											if (!(debitfor < 0.01 && debitfor > -0.01)) {
												DynamicObject entry = demand.getDynamicObjectCollection("entryentity").addNew();
												entry.set("seq", (seq.get() + 1));//序号
												entry.set("jrx_account", account);//科目
												entry.set("jrx_amount", debitfor);//金额
												entry.set("jrx_dept", assvalbmid);//部门
												entry.set("jrx_ywlx", assvalywlxid);//业务类型	
											    seq.incrementAndGet();
											}
										});
									});
								});
							}
							// Each passing project adds exactly one bill here, whether or not cost
							// rows were found.
							wks.add(demand);
						}
					});
					if (!wks.isEmpty()) {
						// All bills are saved in one saveOperate call. The num entry then carries
						// the bill count back to the view that opened this dialog.
						SaveServiceHelper.saveOperate("jrx_jzqtxmcb", wks.toArray(new DynamicObject[0]), null);//保存单据
						Map<String, Object> map = new HashMap<>();//将单据总数返回到单据列表界面
						map.put("num", wks.size());
						this.getView().returnDataToParent(map);
						this.getView().close();//关闭界面
					}
				} else {
					this.getView().showTipNotification("当月不存在主营业务收入科目贷方发生额凭证数据，请确认！");//界面提示
				}
			}
			// Type 0 works per A-class project with month revenue rows. It takes invoiced revenue
			// as a share of contract value, applies that share to budgeted cost, and subtracts
			// what was already carried forward.
			if (StringUtils.equals(jzcblx, "0")) {//外包外购成本结转
				List<QFilter> srcbbalanceFilterList = new ArrayList<QFilter>();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String jrx_nyselect = sdf.format((Date) this.getModel().getValue("jrx_ny"))+"-01 00:00:00";
				DynamicObject periodObj = QueryServiceHelper.queryOne("bd_period", "id",
						new QFilter("number", QCP.equals, new StringBuffer(jrx_nyselect).delete(7, 19).delete(4, 5).toString()).toArray());
				srcbbalanceFilterList.add(new QFilter("period", QCP.equals, periodObj.getLong("id")));
				srcbbalanceFilterList.add(new QFilter("account.number", QCP.like, "6001%"));
				srcbbalanceFilterList.add(new QFilter("creditfor", QCP.not_equals, 0));
				srcbbalanceFilterList.add(new QFilter("accounttable.number", QCP.equals, "0001"));
				// Account number is selected and only the project auxiliary type is joined,
				// because this query only finds which projects have revenue in the month.
				DataSet srcbbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance",
						"account.number as account,assgrp,debitfor,creditfor", srcbbalanceFilterList.toArray(new QFilter[0]), null);
				DataSet srcbgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist",
						"id as gl_assistid", null, null);
				List<QFilter> srcbgl_assist_bdxmSetFilterList = new ArrayList<QFilter>();
				srcbgl_assist_bdxmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000023"));
				DataSet srcbgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm",
						"gl_assist_bd", "hg as gl_assist_bdxmhid,assval as assvalxmhid",
						srcbgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);
				DataSet srcbfinish1 = srcbbalanceSet.join(srcbgl_assistSet, JoinType.INNER).on("assgrp", "gl_assistid")
						.select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(",")).finish();// 账户余额对辅助核算
				DataSet srcbfinish2 = srcbfinish1.join(srcbgl_assist_bdxmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid")
						.select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdxmhid,assvalxmhid".split(",")).finish();// 辅助核算对辅助核算项目
				// The two-step join result is materialised before its five data sets are closed.
				DynamicObjectCollection srcbbalanceresults = ORM.create().toPlainDynamicObjectCollection(srcbfinish2);
				srcbbalanceSet.close();
				srcbgl_assistSet.close();
				srcbgl_assist_bdxmSet.close();
				srcbfinish1.close();
				srcbfinish2.close();

				// The message matches type 1 because both branches start from the same month
				// revenue query.
				if (srcbbalanceresults.size() > 0) {//当传入数据不为空
					Date createtime = new Date();
					List<DynamicObject> wks = new ArrayList<DynamicObject>();
					Map<String, Double> groupbysrcbbalanceresults = srcbbalanceresults.stream()
							.collect(Collectors.groupingBy(
									entry -> entry.get("assvalxmhid") == null ? "" : String.valueOf(entry.get("assvalxmhid")),
									Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("creditfor").toString()))));//按照项目分组并计算贷方金额
					// Only the project key is read in the loop body; the summed credit does not
					// decide whether a bill is made.
					groupbysrcbbalanceresults.forEach((assvalxmhid, creditfor) -> {
						QFilter xmbhFilter = new QFilter("id", "=", Long.parseLong(assvalxmhid));//项目表关联
						QFilter[] xmxxFilters = { xmbhFilter };
						DynamicObject xmxxresult = QueryServiceHelper.queryOne("jrx_projectinfo", "id,number,jrx_class", xmxxFilters);//查询项目表对应的编号
						// Projects whose class is not A, compared ignoring case, are skipped
						// without a bill.
						if (xmxxresult.get("jrx_class").toString().equalsIgnoreCase("A")) {//A类项目才生成数据
							//收入科目数据
							List<String> idList1 = new ArrayList<String>();
							idList1.add("600101");
							idList1.add("600102");
							idList1.add("600103");
							// Cumulative revenue reads accounts 600101, 600102 and 600103 with no
							// period filter. Balance rows from every period for this project are
							// therefore summed.
							QFilter accountFilter1 = new QFilter("account.number", QCP.in, idList1.toArray(new String[0]));
							QFilter accounttableFilter1 = new QFilter("accounttable.number", QCP.equals, "0001");
							QFilter[] balanceFilters1 = new QFilter[] { accountFilter1.and(accounttableFilter1) };
							DataSet balanceSet1 = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor", balanceFilters1, null);
							DataSet gl_assistSet1 = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist", "id as gl_assistid", null, null);
							// Project auxiliary rows are limited to this project's id, so the
							// inner join keeps only this project's balance rows.
							QFilter[] gl_assist_bdxmFilters1 = new QFilter[] { new QFilter("asstype", "=", "f000023").and(new QFilter("assval", "=", xmxxresult.get("id").toString())) };
							DataSet gl_assist_bdxmSet1 = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm", "gl_assist_bd", "hg as gl_assist_bdxmhid",
									gl_assist_bdxmFilters1, null);
							DataSet finish11 = balanceSet1.join(gl_assistSet1, JoinType.INNER).on("assgrp", "gl_assistid").select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(",")).finish();// 账户余额对辅助核算
							DataSet finish22 = finish11.join(gl_assist_bdxmSet1, JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid").select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdxmhid".split(",")).finish();// 辅助核算对辅助核算项目
							DynamicObjectCollection balanceresults1 = ORM.create().toPlainDynamicObjectCollection(finish22);
							balanceSet1.close();
							gl_assistSet1.close();
							gl_assist_bdxmSet1.close();
							finish11.close();
							finish22.close();
							double ykpwg=0;
							//已开票未结转 外购金额
							QFilter xmhFilter=new QFilter("jrx_project.number","=",xmxxresult.get("number").toString());
							// Historical rows for the project are summed field by field, so
							// several rows add up; with none, each historical part is 0.
							DynamicObjectCollection financialhistorydataresults=QueryServiceHelper.query("jrx_financialhistorydata", "jrx_project.id as jrx_xmhid,jrx_beforeyearwgamount,jrx_beforeyearwbamount,jrx_forwardwbamount,jrx_forwardwgamount", new QFilter[] {xmhFilter});
							double jrx_beforeyearwgamount=0;
							jrx_beforeyearwgamount=financialhistorydataresults.stream().collect(Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("jrx_beforeyearwgamount").toString())));
							double pzljdfwgje=0;
							// Credit on 600101 plus 600102 is added to the prior-year purchased
							// amount. For example, 300 + 500 with a historical 200 gives ykpwg
							// 1000.
							pzljdfwgje=balanceresults1.stream().filter(a -> a.getString("account").equals("600101") || a.getString("account").equals("600102")).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
							ykpwg=jrx_beforeyearwgamount+pzljdfwgje;//已开票未结转 外购金额
							//已开票未结转 外包金额
							double ykpwb=0;
							double jrx_beforeyearwbamount=0;
							jrx_beforeyearwbamount=financialhistorydataresults.stream().collect(Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("jrx_beforeyearwbamount").toString())));
							double pzljdfwbje=0;
							// The outsourced counterpart uses account 600103 only, plus the
							// prior-year outsourced amount.
							pzljdfwbje=balanceresults1.stream().filter(a -> a.getString("account").equals("600103")).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
							ykpwb=jrx_beforeyearwbamount+pzljdfwbje;//已开票未结转 外包金额
							
							//已结转金额
							List<String> idList = new ArrayList<String>();
							idList.add("500123");
							idList.add("500124");
							// Carried-forward amounts come from credits on 500123 and 500124,
							// again across all periods for this project.
							QFilter accountFilter = new QFilter("account.number", QCP.in, idList.toArray(new String[0]));
							QFilter accounttableFilter = new QFilter("accounttable.number", QCP.equals, "0001");
							QFilter[] balanceFilters = new QFilter[] { accountFilter.and(accounttableFilter) };
							DataSet balanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor", balanceFilters, null);
							DataSet gl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist", "id as gl_assistid", null, null);
							QFilter[] gl_assist_bdxmFilters = new QFilter[] { new QFilter("asstype", "=", "f000023").and(new QFilter("assval", "=", xmxxresult.get("id").toString())) };
							DataSet gl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm", "gl_assist_bd", "hg as gl_assist_bdxmhid",
									gl_assist_bdxmFilters, null);
							DataSet finish1 = balanceSet.join(gl_assistSet, JoinType.INNER).on("assgrp", "gl_assistid").select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(",")).finish();// 账户余额对辅助核算
							DataSet finish2 = finish1.join(gl_assist_bdxmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid").select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdxmhid".split(",")).finish();// 辅助核算对辅助核算项目
							DynamicObjectCollection balanceresults = ORM.create().toPlainDynamicObjectCollection(finish2);
							balanceSet.close();
							gl_assistSet.close();
							gl_assist_bdxmSet.close();
							finish1.close();
							finish2.close();
							double yjzwbje=0;
							double yjzpzljwbje=0;
							// Credit on 500123 counts as already carried-forward outsourced cost
							// and is added to the historical forwarded outsourced amount.
							yjzpzljwbje=balanceresults.stream().filter(a -> a.getString("account").equals("500123")).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
							double jrx_beforeyearyjzwbamount=0;
							jrx_beforeyearyjzwbamount=financialhistorydataresults.stream().collect(Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("jrx_forwardwbamount").toString())));
							yjzwbje=yjzpzljwbje+jrx_beforeyearyjzwbamount;//累计已结转外包金额
							
							//已结转外购金额
							double yjzwgje=0;
							double yjzpzljwgje=0;
							// Credit on 500124 counts as already carried-forward purchased cost
							// and is added to the historical forwarded purchased amount.
							yjzpzljwgje=balanceresults.stream().filter(a -> a.getString("account").equals("500124")).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
							double jrx_beforeyearyjzwgamount=0;
							jrx_beforeyearyjzwgamount=financialhistorydataresults.stream().collect(Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("jrx_forwardwgamount").toString())));
							yjzwgje=yjzpzljwgje+jrx_beforeyearyjzwgamount;//累计已结转外购金额
							//合同信息及不含税金额
							QFilter flFilter=new QFilter("jrx_csort.number","=","01");
							QFilter bhFilter=new QFilter("jrx_projectno.number","=",xmxxresult.get("number").toString());
							QFilter[] htFilters=new QFilter[] {flFilter.and(bhFilter)};
							// Category 01 contracts of this project are read with one row per tax
							// line. Each row carries the rate id, the rate number and the amount
							// without tax.
							DynamicObjectCollection srlhtresults=QueryServiceHelper.query("jrx_contractinfo", "number,jrx_csnotax,jrx_contracttax.jrx_taxrate.id as taxid,jrx_contracttax.jrx_taxrate.number as jrx_taxrate,jrx_contracttax.jrx_sumnotax as jrx_sumnotax", htFilters);
							double htis13=0;
							// Tax lines whose rate number is exactly V13 sum into htis13, the base
							// for the purchased share. All other lines, including any without a
							// rate, sum into htnotis13 for the outsourced share.
							htis13=srlhtresults.stream().filter(a -> "V13".equals(a.getString("jrx_taxrate"))).mapToDouble(a -> Double.parseDouble(a.getString("jrx_sumnotax"))).sum();
							double htnotis13=0;
							htnotis13=srlhtresults.stream().filter(a -> !"V13".equals(a.getString("jrx_taxrate"))).mapToDouble(a -> Double.parseDouble(a.getString("jrx_sumnotax"))).sum();
							//外包成本和商品成本（含外购材料费）
							double cgyswb=0;
							double cgyswg=0;
			        		// Budget costs come from audited approvals flagged newest for the
			        		// project, limited to the two subject names checked below.
			        		QFilter xmbhFilter1= new QFilter("jrx_projectno", QCP.equals, xmxxresult.get("number").toString()); 
			        		QFilter statusFilter1= new QFilter("billstatus", QCP.equals, "C");//审核的单据
			        		QFilter subjectNameFilter=new QFilter("jrx_projectbudget.jrx_subject.name",QCP.equals,"商品成本（含外购材料费）");
			        		QFilter subjectNameFilter1=new QFilter("jrx_projectbudget.jrx_subject.name",QCP.equals,"外包成本");
			        		QFilter isNew=new QFilter("jrx_newest",QCP.equals,true);
			        		QFilter[] srFilters = new QFilter[]{subjectNameFilter.or(subjectNameFilter1).and(xmbhFilter1).and(statusFilter1).and(isNew)};
			        		DynamicObjectCollection srlxResult1= QueryServiceHelper.query("jrx_projectapproval", "jrx_projectbudget.jrx_subject.name as subjectname,jrx_projectbudget.jrx_salescost as jrx_salescost", srFilters);
			        		// Each matching row overwrites the value rather than adding to it, so
			        		// if several rows share a subject name the last one returned is kept.
			        		for (int k=0;k<srlxResult1.size();k++ ) {
			        			if("外包成本".equals(srlxResult1.get(k).getString("subjectname"))){
			        				cgyswb=Double.parseDouble(srlxResult1.get(k).getString("jrx_salescost"));
			        			}
			        			if("商品成本（含外购材料费）".equals(srlxResult1.get(k).getString("subjectname"))){
			        				cgyswg=Double.parseDouble(srlxResult1.get(k).getString("jrx_salescost"));
			        			}
			        		}
			        		//外包本期结转外包成本
			        		double bqjzwbcb=0;
			        		// The formula is ykpwb / htnotis13 * cgyswb - yjzwbje. For example, 50
			        		// / 200 * 120 - 10 gives 20. Without non-V13 contract value the amount
			        		// stays 0, so no division by zero occurs.
			        		if(htnotis13>0) {
			        			bqjzwbcb=ykpwb/htnotis13*cgyswb-yjzwbje;
			        		}
			        		//外购本期结转外购成本
			        		double bqjzwgcb=0;
			        		// The V13 total is the base here. For example, ykpwg 1000, htis13 4000
			        		// and cgyswg 800 with 150 already carried give 1000 / 4000 * 800 - 150
			        		// = 50.
			        		if(htis13>0) {
			        			bqjzwgcb=ykpwg/htis13*cgyswg-yjzwgje;
			        		}
			        		
			        		//外包、外购本期结转成本各自为零或不小于一分钱，且不同时为零时生成单据
			        		if((bqjzwbcb>=0.01&&bqjzwgcb>=0.01) || (bqjzwbcb>=0.01&&bqjzwgcb==0)
			        				|| (bqjzwbcb==0&&bqjzwgcb>=0.01) || (bqjzwbcb<=-0.01&&bqjzwgcb<=-0.01)
			        				|| (bqjzwbcb<=-0.01&&bqjzwgcb==0) || (bqjzwbcb==0&&bqjzwgcb<=-0.01)
			        				|| (bqjzwbcb<=-0.01&&bqjzwgcb>=0.01) || (bqjzwbcb>=0.01&&bqjzwgcb<=-0.01)) {
			        			DynamicObject demand = BusinessDataServiceHelper.newDynamicObject("jrx_zdjzwbwgcb");//新增外包外购成本结转单			
			        			demand.set("billstatus", "A");//单据状态-保存
			        			demand.set("jrx_ny", Timestamp.valueOf(jrx_nyselect));//年月
			        			// The project id comes from the project record here, while types 1
			        			// and 3 use the string key from the balance grouping.
			        			demand.set("jrx_xm", xmxxresult.get("id"));//项目
			        			demand.set("jrx_cgyswbje", cgyswb);//外包成本
			        			demand.set("jrx_cgyswgje", cgyswg);//商品成本（含外购材料费）
			        			demand.set("jrx_ykpwbje", ykpwb);//已开票未结转外包金额
			        			demand.set("jrx_ykpwgje", ykpwg);//已开票未结转外购金额
			        			demand.set("jrx_yjzwbje", yjzwbje);//累计已结转外包金额
			        			demand.set("jrx_yjzwgje", yjzwgje);//累计已结转外购金额
			        			demand.set("jrx_bqjzwbcb", bqjzwbcb);//本期结转外包成本
			        			demand.set("jrx_bqjzwgcb", bqjzwgcb);//本期结转外购成本
			        			demand.set("creator", UserServiceHelper.getCurrentUserId());//制单人
			        			demand.set("createtime", createtime);//制单日期
			        			demand.set("jrx_jzdate", createtime);//结转日期
			        			// Contract rows are copied one per tax line, numbered from 1. Each
			        			// records the contract number, the untaxed amount and the tax rate
			        			// id.
			        			int seq =1;
			        			for(DynamicObject dy:srlhtresults) {
			        				DynamicObject entry=demand.getDynamicObjectCollection("jrx_entryentity1").addNew();
			        				entry.set("seq", seq);	
			        				entry.set("jrx_htno", dy.get("number"));	
			        				entry.set("jrx_htje", dy.get("jrx_sumnotax"));	
			        				entry.set("jrx_sl", dy.get("taxid"));	
			        				seq++;
			        			}
			        			// At most one bill is queued per project, and only after the
			        			// amount check above succeeds.
			        			wks.add(demand);
			        		}
						}
					});
					if (!wks.isEmpty()) {
						// Bills from every passing project are saved together once the loop ends.
						SaveServiceHelper.saveOperate("jrx_zdjzwbwgcb", wks.toArray(new DynamicObject[0]), null);//保存单据
						Map<String, Object> map = new HashMap<>();//将单据总数返回到单据列表界面
						map.put("num", wks.size());
						this.getView().returnDataToParent(map);
						this.getView().close();//关闭界面
					}
				} else {
					this.getView().showTipNotification("当月不存在主营业务收入科目贷方发生额凭证数据，请确认！");//界面提示
				}
			}
			// Type 3 starts from projects whose final-settlement time lies in the chosen month.
			if (StringUtils.equals(jzcblx, "3")) {//项目决算结转
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String jrx_nyselect = sdf.format((Date) this.getModel().getValue("jrx_ny"))+"-01 00:00:00";
				// The window runs from the first day inclusive to the first day of the next month
				// exclusive, using addMonth for the bound.
				QFilter nyFilter1 = new QFilter("jrx_juesuantime", QCP.large_equals, Timestamp.valueOf(jrx_nyselect));//当月月初
				QFilter nyFilter2 = new QFilter("jrx_juesuantime", QCP.less_than, addMonth(Timestamp.valueOf(jrx_nyselect)));//下个月月初
				DynamicObjectCollection xmjsresults = QueryServiceHelper.query("jrx_projectinfo", "id,jrx_juesuantime", new QFilter[] { nyFilter1,nyFilter2});//查询项目决算结转项目数据
				if (xmjsresults.size() > 0) {
					Date createtime = new Date();
					List<DynamicObject> wks = new ArrayList<DynamicObject>();
					// Each settled project is handled on its own. Its payable and production-cost
					// rows are unioned and, if both sides are nonzero, turned into one bill.
					for (int i = 0; i < xmjsresults.size(); i++) {
						List<QFilter> nextbalanceFilterList = new ArrayList<QFilter>();
						// Payable rows take accounts under 220201 with nonzero credit across all
						// periods. Both account id and number are selected; the number feeds the
						// per-family totals below.
						nextbalanceFilterList.add(new QFilter("account.number", QCP.like, "220201%"));
						nextbalanceFilterList.add(new QFilter("creditfor", QCP.not_equals, 0));
						nextbalanceFilterList.add(new QFilter("accounttable.number", QCP.equals, "0001"));
						DataSet nextbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance", "account.id as account,account.number as accountnumber,assgrp,debitfor,creditfor", nextbalanceFilterList.toArray(new QFilter[0]),null);
						DataSet nextgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist", "id as gl_assistid", null, null);
						List<QFilter> nextgl_assist_bdxmSetFilterList = new ArrayList<QFilter>();
						// 获取辅助表
						nextgl_assist_bdxmSetFilterList
								.add(new QFilter("assval", QCP.equals, xmjsresults.get(i).getString("id")));
						nextgl_assist_bdxmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000023"));
						DataSet nextgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm",
								"gl_assist_bd", "hg as gl_assist_bdxmhid,assval as assvalxmhid",
								nextgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);
						List<QFilter> nextgl_assist_bdbmSetFilterList = new ArrayList<QFilter>();
						// 查询所有的辅助核算部门
						nextgl_assist_bdbmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000009"));
						DataSet nextgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm",
								"gl_assist_bd", "hg as gl_assist_bdbmid,assval as assvalbmid",
								nextgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);
						List<QFilter> nextgl_assist_bdywlxSetFilterList = new ArrayList<QFilter>();

						// 根据业务类型名称查询辅助核算业务类型
						List<String> ywlxnameList=new ArrayList<String>();
						List<String> ywlxidList=new ArrayList<String>();
						ywlxnameList.add("原材料");
						ywlxnameList.add("生产成本-原材料");
						ywlxnameList.add("生产成本-外部委托成本");
						QFilter fzFilter=new QFilter("name",QCP.in,ywlxnameList);
						DynamicObjectCollection fzresults=QueryServiceHelper.query("bos_assistantdata_detail", "id", new QFilter[] {fzFilter});
						if(fzresults.size()>0) {
							for(int j=0;j<fzresults.size();j++) {
								ywlxidList.add(fzresults.get(j).getString("id"));
							}
						}
						nextgl_assist_bdywlxSetFilterList.add(new QFilter("assval", QCP.in, ywlxidList));
						nextgl_assist_bdywlxSetFilterList.add(new QFilter("asstype", QCP.equals, "f000012"));
						DataSet gl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx",
								"gl_assist_bd", "hg as gl_assist_bdywlxid,assval as assvalywlxid",
								nextgl_assist_bdywlxSetFilterList.toArray(new QFilter[0]), null);

						DataSet nextfinish = nextbalanceSet.join(
								nextgl_assistSet, JoinType.INNER).on("assgrp", "gl_assistid")
								.select("account,accountnumber,assgrp,debitfor,creditfor".split(","),
										"gl_assistid".split(","))
								.finish();// 账户余额对辅助核算
						DataSet nextfinish1 = nextfinish.join(nextgl_assist_bdxmSet, JoinType.INNER)
								.on("gl_assistid", "gl_assist_bdxmhid")
								.select("account,accountnumber,assgrp,debitfor,creditfor,gl_assistid".split(","),
										"gl_assist_bdxmhid,assvalxmhid".split(","))
								.finish();// 辅助核算对辅助核算项目
						DataSet nextfinish2 = nextfinish1.join(nextgl_assist_bdbmSet, JoinType.INNER)
								.on("gl_assistid", "gl_assist_bdbmid")
								.select("account,accountnumber,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","),
										"gl_assist_bdbmid,assvalbmid".split(","))
								.finish();// 辅助核算项目对辅助核算部门
						// Unlike the production-cost half, this join is inner, so payable rows
						// lacking a listed business type are left out.
						DataSet nextfinish3 = nextfinish2.join(gl_assist_bdywlxSet, JoinType.INNER)
								.on("gl_assistid", "gl_assist_bdywlxid")
								.select("account,accountnumber,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid".split(","),
										"gl_assist_bdywlxid,assvalywlxid".split(","))
								.finish();// 辅助核算部门对辅助核算业务类型
						
						List<QFilter> srcbbalanceFilterList = new ArrayList<QFilter>();
						// The production-cost half takes 500123 or 500124 rows with nonzero
						// credit. It is limited to this project through the assval filter below.
						srcbbalanceFilterList.add(new QFilter("account.number",QCP.like,"500123").or(new QFilter("account.number",QCP.like,"500124")));
						srcbbalanceFilterList.add(new QFilter("creditfor", QCP.not_equals, 0));
						srcbbalanceFilterList.add(new QFilter("accounttable.number", QCP.equals, "0001"));
						DataSet srcbbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance",
								"account.id as account,account.number as accountnumber,assgrp,debitfor,creditfor", srcbbalanceFilterList.toArray(new QFilter[0]), null);
						DataSet srcbgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist",
								"id as gl_assistid", null, null);
						List<QFilter> srcbgl_assist_bdxmSetFilterList = new ArrayList<QFilter>();
						srcbgl_assist_bdxmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000023"));
						srcbgl_assist_bdxmSetFilterList.add(new QFilter("assval", QCP.equals, xmjsresults.get(i).getString("id")));
						DataSet srcbgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm",
								"gl_assist_bd", "hg as gl_assist_bdxmhid,assval as assvalxmhid",
								srcbgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);
						List<QFilter> srcbgl_assist_bdbmSetFilterList = new ArrayList<QFilter>();
						srcbgl_assist_bdbmSetFilterList.add(new QFilter("asstype", QCP.equals, "f000009"));
						DataSet srcbgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm",
								"gl_assist_bd", "hg as gl_assist_bdbmid,assval as assvalbmid",
								srcbgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);
						QFilter[] srcbgl_assist_bdywlxFilters = new QFilter[] { new QFilter("asstype", QCP.equals, "f000012") };
						DataSet srcbgl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx",
								"gl_assist_bd", "hg as gl_assist_bdywlxid,assval as assvalywlxid", srcbgl_assist_bdywlxFilters, null);
						DataSet srcbfinish1 = srcbbalanceSet.join(srcbgl_assistSet, JoinType.INNER).on("assgrp", "gl_assistid")
								.select("account,accountnumber,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(",")).finish();// 账户余额对辅助核算
						DataSet srcbfinish2 = srcbfinish1.join(srcbgl_assist_bdxmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdxmhid")
								.select("account,accountnumber,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdxmhid,assvalxmhid".split(",")).finish();// 辅助核算对辅助核算项目
						DataSet srcbfinish3 = srcbfinish2.join(srcbgl_assist_bdbmSet, JoinType.INNER).on("gl_assistid", "gl_assist_bdbmid")
								.select("account,accountnumber,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","),
										"gl_assist_bdbmid,assvalbmid".split(","))
								.finish();// 辅助核算项目对辅助核算部门
						// Business type is optional for production-cost rows, so the left join
						// keeps rows without one.
						DataSet srcbfinish4 = srcbfinish3.join(srcbgl_assist_bdywlxSet, JoinType.LEFT).on("gl_assistid", "gl_assist_bdywlxid")
								.select("account,accountnumber,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid".split(","),
										"gl_assist_bdywlxid,assvalywlxid".split(","))
								.finish();// 辅助核算部门对辅助核算业务类型
						// Union needs both halves to expose the same columns in the same order,
						// which the matching select lists provide.
						DataSet dataSetUnion=nextfinish3.union(srcbfinish4);
						// The union is materialised before the fifteen data sets are closed, since
						// the conversion reads all of them through the join chains.
						DynamicObjectCollection srcbbalanceresults = ORM.create().toPlainDynamicObjectCollection(dataSetUnion);
						
						srcbbalanceSet.close();
						srcbgl_assistSet.close();
						srcbgl_assist_bdxmSet.close();
						srcbgl_assist_bdbmSet.close();
						srcbgl_assist_bdywlxSet.close();
						srcbfinish1.close();
						srcbfinish2.close();
						srcbfinish3.close();
						srcbfinish4.close();
						nextbalanceSet.close();
						nextgl_assistSet.close();
						nextgl_assist_bdxmSet.close();
						nextgl_assist_bdbmSet.close();
						gl_assist_bdywlxSet.close();
						nextfinish.close();
						nextfinish1.close();
						nextfinish2.close();
						nextfinish3.close();
						dataSetUnion.close();
						
						double sccbwbwtje=0;
						// Totals per account family are found by a substring match on the account
						// number: 500123, 500124 and 220201.
						sccbwbwtje=srcbbalanceresults.stream().filter(a -> a.getString("accountnumber").contains("500123")).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
						double sccbyclje=0;
						sccbyclje=srcbbalanceresults.stream().filter(a -> a.getString("accountnumber").contains("500124")).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
						double yfzkyqrje=0;
						yfzkyqrje=srcbbalanceresults.stream().filter(a -> a.getString("accountnumber").contains("220201")).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
						// A bill needs at least one production-cost total and the payable total
						// each to reach 0.01 in absolute value. For example, outsourced 0,
						// materials 300 and payable -80 pass, while materials 300 with payable
						// 0.004 do not.
						if(!((sccbwbwtje<0.01&&sccbwbwtje>-0.01)&&(sccbyclje<0.01&&sccbyclje>-0.01))&&!((yfzkyqrje<0.01&&yfzkyqrje>-0.01))) {//生产成本与应付账款金额均不为零时才生成单据
							// This grouping spans all rows of the project, so entry rows mix
							// payable and production-cost accounts, keyed by account id.
							Map<String, Map<String, Map<String, Double>>> groupbybmywlxsrcbbalanceresults = srcbbalanceresults.stream()
									.collect(Collectors.groupingBy(
											entry -> entry.get("account") == null ? "" : String.valueOf(entry.get("account")),
											Collectors.groupingBy(
													entry -> entry.get("assvalbmid") == null ? "" : String.valueOf(entry.get("assvalbmid")),
													Collectors.groupingBy(
															entry -> entry.get("assvalywlxid") == null ? "" : String.valueOf(entry.get("assvalywlxid")),
															Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("creditfor").toString()))))));// 按照科目部门业务类型分组计算贷方金额
							// Both halves were limited to this project's id, so this map holds at
							// most one key and at most one bill is made per project.
							Map<String, Double> groupbysrcbbalanceresults = srcbbalanceresults.stream()
									.collect(Collectors.groupingBy(
											entry -> entry.get("assvalxmhid") == null ? "" : String.valueOf(entry.get("assvalxmhid")),
											Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("creditfor").toString()))));//按照项目分组并计算贷方金额
							groupbysrcbbalanceresults.forEach((assvalxmhid, creditforsum) -> {
								// A project whose credit across both halves sums to strictly
								// between -0.01 and 0.01 is dropped even after the earlier check
								// passed. For example, payable 100 with cost -100 sums to 0.
								if (!(creditforsum < 0.01 && creditforsum > -0.01)) {//去除合计的为零和小于一分钱的项目
									DynamicObject demand = BusinessDataServiceHelper.newDynamicObject("jrx_jshtzzzzgcy");//新增项目决算后发生的合同支出暂估成本			
									demand.set("billstatus","A");//单据状态-保存
									demand.set("jrx_ny", Timestamp.valueOf(jrx_nyselect));//年月
									demand.set("jrx_project",assvalxmhid);//项目
									demand.set("creator", UserServiceHelper.getCurrentUserId());//制单人
									demand.set("createtime", createtime);//制单日期
									demand.set("jrx_jzdate", createtime);//结转日期							
									// Numbering restarts at 1 for each bill.
									AtomicInteger seq = new AtomicInteger(0);
									groupbybmywlxsrcbbalanceresults.forEach((account, map1) -> {
										map1.forEach((assvalbmid, map2) -> {
											map2.forEach((assvalywlxid, creditfor) -> {
												if (!(creditfor < 0.01 && creditfor > -0.01)) {
													DynamicObject entry = demand.getDynamicObjectCollection("jrx_entryentity").addNew();
													entry.set("seq", (seq.get() + 1));//序号
													entry.set("jrx_account", account);//科目
													entry.set("jrx_amount", creditfor);//金额
													entry.set("jrx_dept", assvalbmid);//部门
													entry.set("jrx_ywlx", assvalywlxid);//业务类型	
													seq.incrementAndGet();
												}
											});
										});
									});
									
									wks.add(demand);
								}
							});
							
						}
					}
					// Bills from all settled projects in the month are saved together after the
					// loop.
					if (!wks.isEmpty()) {
						SaveServiceHelper.saveOperate("jrx_jshtzzzzgcy", wks.toArray(new DynamicObject[0]), null);//保存单据
						Map<String, Object> map = new HashMap<>();//将单据总数返回到单据列表界面
						map.put("num", wks.size());
						this.getView().returnDataToParent(map);
						this.getView().close();//关闭界面
					}
				} else {
					this.getView().showTipNotification("当月不存在已决算项目数据，请确认！");//界面提示
				}
			}
			// Type 2 uses the same month window as type 3, but on voucher booking dates.
			if (StringUtils.equals(jzcblx, "2")) {//内部增值税结转
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String jrx_nyselect = sdf.format((Date) this.getModel().getValue("jrx_ny"))+"-01 00:00:00";
				QFilter nyFilter1 = new QFilter("bookeddate", QCP.large_equals, Timestamp.valueOf(jrx_nyselect));//当月月初
				QFilter nyFilter2 = new QFilter("bookeddate", QCP.less_than, addMonth(Timestamp.valueOf(jrx_nyselect)));//下个月月初
				QFilter kmno=new QFilter("entries.account.number",QCP.equals,"220201");
				QFilter statusFilter= new QFilter("billstatus", QCP.equals, "C");
				QFilter dffseFilter = new QFilter("entries.creditlocal", QCP.not_equals, 0);
				// Only audited (status C) vouchers dated in the month with a 220201 credit entry are
				// selected; each returned row becomes at most one bill.
				DynamicObjectCollection pzresults = QueryServiceHelper.query("gl_voucher", "billno,vouchertype.id as pztype,entries.creditlocal as creditlocal", new QFilter[] { nyFilter1, nyFilter2,statusFilter,kmno,dffseFilter });//查询应付账款 已核定金额对应凭证数据
				if (pzresults.size() > 0) {
					List<DynamicObject> wks = new ArrayList<DynamicObject>();
					Date createtime = new Date();
					// A fresh query runs for each returned voucher row.
					pzresults.forEach(pz -> {
						//获取含进项转出凭证
						QFilter kmnofilter=new QFilter("entries.account.number",QCP.equals,"500123").or(new QFilter("entries.account.number",QCP.equals,"500124")).or(new QFilter("entries.account.number",QCP.equals,"1403")) ;
						QFilter jffsefilter=new QFilter("entries.debitlocal", QCP.not_equals, 0);
		        		// Matching both billno and vouchertype id ties the check to the voucher
		        		// found above rather than to any voucher that shares its number.
		        		QFilter billnofilter= new QFilter("billno", QCP.equals, pz.getString("billno"));
		        		QFilter pztypefilter=new QFilter("vouchertype.id",QCP.equals,pz.getString("pztype"));
		        		DynamicObjectCollection jftjpzresults=QueryServiceHelper.query("gl_voucher", "billno,vouchertype.id as pztype",new QFilter[] {nyFilter1,nyFilter2,kmnofilter,jffsefilter,billnofilter,pztypefilter});
		        		if(jftjpzresults.size()>0) {//出现500123 500124 1403分录 	
		        			// The bill records the voucher type and number and is marked as not
		        			// adjusted. It takes the 220201 credit of the found entry as its
		        			// amount.
		        			DynamicObject demand = BusinessDataServiceHelper.newDynamicObject("jrx_rctzzgcy");//新增转出未交增值税			
		        			demand.set("billstatus","A");//单据状态-保存
							demand.set("jrx_ny", Timestamp.valueOf(jrx_nyselect));//年月
							demand.set("jrx_pzlx", pz.get("pztype"));//凭证类型 
							demand.set("jrx_pzno", pz.get("billno"));//凭证号
							demand.set("jrx_istz", false);//是否调整
							demand.set("jrx_tzje", pz.get("creditlocal"));
							demand.set("creator", UserServiceHelper.getCurrentUserId());//制单人
							demand.set("createtime", createtime);//制单日期
							demand.set("jrx_jzdate", createtime);//结转日期
		        			wks.add(demand);
		        			}
					});
					// As in the other branches, bills are saved and the count returned only when
					// at least one voucher qualified.
					if (!wks.isEmpty()) {
						SaveServiceHelper.saveOperate("jrx_rctzzgcy", wks.toArray(new DynamicObject[0]), null);//保存单据
						Map<String, Object> map = new HashMap<>();//将单据总数返回到单据列表界面
						map.put("num", wks.size());
						this.getView().returnDataToParent(map);
						this.getView().close();//关闭界面
					}
				} else {
					this.getView().showTipNotification("选择月份不存在贷方科目为应付账款-已确认的凭证数据，请确认！");//界面提示
				}
			}
		}
	}
	
	/**
	 * Returns the same instant one calendar month later in the default time zone. Applied to a
	 * first-of-month midnight, it gives the next month's start, used as an exclusive bound.
	 * Calendar rolls the year, so the twelfth month maps to the first month of the next year.
	 */
	private Date addMonth(Date date)  
    {  
        Calendar rightNow = Calendar.getInstance();  
        rightNow.setTime(date);  
        rightNow.add(Calendar.MONTH,1);  
        return rightNow.getTime();  
    }  

}
