/*
 * Builds a profit report per project and department from general-ledger balances. The method reads
 * the user's filter items, then queries balances on accounts beginning 6001 or 5001 and links them
 * through assist entries to projects. Each project that passes its checks is queried again and
 * split by department. For each department it sums revenue, cost and expense accounts, derives
 * totals, profit and a margin string, and adds customer, market type and product data from an
 * approved project record. The rows go into a collection wrapped by the returned data set, are
 * trimmed by the remaining filters, and are sorted by profit from high to low.
 */
package DravaLor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Has no fields, so each call to query starts from the filter values alone.
 */
public class hnyd_srcblrbbDataRpt extends AbstractReportListDataPlugin {
	
	/**
	 * Turns the filter items into query conditions and two id lists, builds the report rows in
	 * coll, and returns a data set over coll that is filtered and sorted.
	 */
	@Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
        // 报表的过滤条件集合，包含用户录入及选择的过滤条件（如果已定制个性方案，会包含方案预置的条件）、界面配置的固定条件
        FilterInfo filter = param.getFilter();
        // 通过 filter.getFilterItems() 可得到已定义过滤方案对应的默认过滤值
        List<FilterItemInfo> filters = filter.getFilterItems();
        // Comma-joined primary keys of the chosen projects, such as "11,12". It is only tested for
        // emptiness; projectidList carries the keys into the query.
        String jrx_xmhselect = null;
        // Comma-joined department keys, spliced as they are into the data set filter expression at
        // the end.
        String jrx_bmselect = null;
        // Customer names in single quotes, such as "'A','B'". It only gates the customer filter,
        // which matches against khmcList.
        String jrx_khselect = null;
        // Raw market-type filter string. After trimming it gates the market-type filter together
        // with jrx_scflids.
        String jrx_scflselect = null;
        String jrx_scflids = null;
        // Comma-joined product keys, spliced into the data set filter expression at the end.
        String jrx_cpgsselect = null;
        // Dates are kept as 19-character "yyyy-MM-dd 00:00:00" strings, which the period lookups
        // later cut down to a period number.
        String jrx_startdateselect = null;
        String jrx_enddateselect = null;
        // The lists hold keys and names as strings so that contains checks can compare them with
        // String.valueOf results.
        List<String> projectidList = new ArrayList<>();
        List<String> deptidList = new ArrayList<>();
        List<String> khmcList = new ArrayList<>();
        List<String> scflList = new ArrayList<>();
        List<String> cpgsList = new ArrayList<>();

        for (FilterItemInfo filterItem : filters) {
            switch (filterItem.getPropName()) {
                case "jrx_startdateselect" :
                	// A date of 2024-03-15 gives "2024-03-15 00:00:00". No date leaves the value
                	// null, and then no start-period filter is added.
                	jrx_startdateselect = filterItem.getDate()==null?null:new SimpleDateFormat("yyyy-MM-dd").format(filterItem.getDate())+" 00:00:00";
                    break;
                case "jrx_enddateselect" :
                	jrx_enddateselect = filterItem.getDate()==null?null:new SimpleDateFormat("yyyy-MM-dd").format(filterItem.getDate())+" 00:00:00";
                    break;
                case "jrx_xmhselect" :
                	// A null value means the field was not set, and the case is skipped.
                	DynamicObjectCollection jrx_xmhselects = filterItem.getValue() == null ? null : (DynamicObjectCollection) filterItem.getValue();
                	if(jrx_xmhselects == null) break;
                	for(DynamicObject jrx_xmhselectobj : jrx_xmhselects){
                	// Each key is appended with a trailing comma, and the last comma is trimmed
                	// after the loop. Keys 11 and 12 give "11,12," and then "11,12".
                	jrx_xmhselect = (StringUtils.isNotEmpty(jrx_xmhselect) ? jrx_xmhselect : "") + jrx_xmhselectobj.getPkValue() + ",";		//项目ID
                	projectidList.add(String.valueOf(jrx_xmhselectobj.getPkValue()));
                	}
                	jrx_xmhselect = jrx_xmhselect.substring(0,jrx_xmhselect.length()-1);
                    break;
                case "jrx_bmselect" :
                	DynamicObjectCollection jrx_bmselects = filterItem.getValue() == null ? null : (DynamicObjectCollection) filterItem.getValue();
                	if(jrx_bmselects == null) break;
                	for(DynamicObject jrx_bmselectobj : jrx_bmselects){
                	jrx_bmselect = (StringUtils.isNotEmpty(jrx_bmselect) ? jrx_bmselect : "") + jrx_bmselectobj.getPkValue() + ",";	//部门ID
                	deptidList.add(String.valueOf(jrx_bmselectobj.getPkValue()));
                	}
                	jrx_bmselect = jrx_bmselect.substring(0,jrx_bmselect.length()-1);
                    break;
                case "jrx_khselect" :
                	DynamicObjectCollection jrx_khselects = filterItem.getValue() == null ? null : (DynamicObjectCollection) filterItem.getValue();
                	if(jrx_khselects == null) break;
                	for(DynamicObject jrx_khselectobj : jrx_khselects){
                	// Names go between single quotes, while khmcList gets the bare name used in
                	// the row check at the end.
                	jrx_khselect = (StringUtils.isNotEmpty(jrx_khselect) ? jrx_khselect : "") + "'" + jrx_khselectobj.get("name") + "',";					//客户名称	
                	khmcList.add(String.valueOf(jrx_khselectobj.get("name")));
                	}
                	jrx_khselect = jrx_khselect.substring(0,jrx_khselect.length()-1);
                    break;
                case "jrx_scflselect" :
                	jrx_scflselect = filterItem.getString() == null ? null : filterItem.getString();												//行业分类
                	if(jrx_scflselect == null) break;
                	// The first and last characters are dropped before splitting on commas. For
                	// example, ",x,y," becomes "x,y", which gives the entries x and y.
                	jrx_scflselect = jrx_scflselect.substring(1,jrx_scflselect.length());
                	jrx_scflselect = jrx_scflselect.substring(0,jrx_scflselect.length()-1);
                	String[] scfls = jrx_scflselect.split(",");
                	for (String scfl : scfls){
                		scflList.add(scfl);	
                		// Builds a quoted list such as "'x','y'". It is only tested for emptiness
                		// below.
                		jrx_scflids = (StringUtils.isNotEmpty(jrx_scflids) ? jrx_scflids : "") + "'" + scfl + "',";
                	}
                	jrx_scflids = jrx_scflids.substring(0,jrx_scflids.length()-1);
                	break;
                case "jrx_cpgsselect" :
                	DynamicObjectCollection jrx_cpgsselects = filterItem.getValue() == null ? null : (DynamicObjectCollection) filterItem.getValue();		//产品归属
                	if(jrx_cpgsselects == null) break;
                	for(DynamicObject jrx_cpgsselectobj : jrx_cpgsselects){
                		// Same trailing-comma join as the project keys, with the keys also
                		// collected in cpgsList.
                		jrx_cpgsselect = (StringUtils.isNotEmpty(jrx_cpgsselect) ? jrx_cpgsselect : "") + jrx_cpgsselectobj.getPkValue() + ",";
                		cpgsList.add(String.valueOf(jrx_cpgsselectobj.getPkValue()));
                	}
                	jrx_cpgsselect = jrx_cpgsselect.substring(0,jrx_cpgsselect.length()-1);
                	break;
            }
        }
        List<QFilter> srcbbalanceFilterList = new ArrayList<>();
        //开始期间filter
        if(StringUtils.isNotEmpty(jrx_startdateselect)){
        	// The date string is turned into a period number: "2024-03-01 00:00:00" becomes
        	// "2024-03" after delete(7,19), then "202403" after delete(4,5). The filter keeps
        	// balances whose period id is at least that period's id.
        	DynamicObject startperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number","=",new StringBuffer(jrx_startdateselect).delete(7, 19).delete(4, 5).toString()).toArray());
        	srcbbalanceFilterList.add(new QFilter("period",">=",startperiodObj.getLong("id")));
        }
        //结束期间filter
        if(StringUtils.isNotEmpty(jrx_enddateselect)){
        	// Same derivation for the end date, giving an upper bound on the period id.
        	DynamicObject endperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number","=",new StringBuffer(jrx_enddateselect).delete(7, 19).delete(4, 5).toString()).toArray());
        	srcbbalanceFilterList.add(new QFilter("period","<=",endperiodObj.getLong("id")));
        }
        //默认：开始期间2023年1月
        DynamicObject srcbperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number","=",new StringBuffer("2023-01-01 00:00:00").delete(7, 19).delete(4, 5).toString()).toArray());
     	srcbbalanceFilterList.add(new QFilter("period",">=",srcbperiodObj.getLong("id")));
     	
     	//科目编码：6001、5001，日期：2023年起
     	srcbbalanceFilterList.add(new QFilter("account.number","like","6001%").or(new QFilter("account.number","like","5001%")));
     	// Rows with a zero credit amount are dropped. Every sum below adds only creditfor.
     	srcbbalanceFilterList.add(new QFilter("creditfor","!=",0));
     	srcbbalanceFilterList.add(new QFilter("accounttable.number","=","0001"));	//科目表：0001
     
        //科目余额表
     	DataSet srcbbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance","gl_balance",
				"account.number as account,assgrp,debitfor,creditfor", srcbbalanceFilterList.toArray(new QFilter[0]), null);
     	// Reads only the ids of every assist group, to link a balance row's assgrp to the group's
     	// entries.
     	DataSet srcbgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist","gl_assist",
				"id as gl_assistid", null, null);
     	List<QFilter> srcbgl_assist_bdxmSetFilterList = new ArrayList<>();
     	// Restricts the project entries to the chosen projects only when a project was picked.
     	// Otherwise every project is considered.
     	if(StringUtils.isNotEmpty(jrx_xmhselect)){														
     		srcbgl_assist_bdxmSetFilterList.add(new QFilter("assval","in",projectidList));
     	}
     	// Same assist type that the per-project query below labels as project accounting.
     	srcbgl_assist_bdxmSetFilterList.add(new QFilter("asstype","=","f000023"));
     	DataSet srcbgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm","gl_assist_bd",
				"hg as gl_assist_bdxmhid,assval as assvalxmhid", srcbgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);
     	
     	// The inner join keeps only balance rows whose assgrp matches an assist group id.
     	DataSet srcbfinish1 = srcbbalanceSet.join(srcbgl_assistSet, JoinType.INNER)
				.on("assgrp", "gl_assistid")
				.select("account,assgrp,debitfor,creditfor".split(","),
						"gl_assistid".split(",")).finish();
     	// The second inner join keeps rows whose group has a project-type entry and adds that
     	// entry's project id as assvalxmhid. A group with several such entries yields one row per
     	// entry.
     	DataSet srcbfinish2 = srcbfinish1.join(srcbgl_assist_bdxmSet, JoinType.INNER)
				.on("gl_assistid", "gl_assist_bdxmhid")
				.select("account,assgrp,debitfor,creditfor,gl_assistid".split(","),
						"gl_assist_bdxmhid,assvalxmhid".split(",")).finish();
     	DynamicObjectCollection srcbbalanceresults = ORM.create().toPlainDynamicObjectCollection(srcbfinish2);
        Collection<Object[]> coll = new ArrayList<>();
        // 39 columns. The position of each name must match dataTypes and the index used in newRow
        // below.
        String[] fieldNames = {
				"jrx_xmh", "jrx_xmmc", "jrx_ssbm", "jrx_srhj","jrx_wbcb", 
				"jrx_wgcb", "jrx_zgxc", "jrx_clf", "jrx_hyf","jrx_ywzdf",
				"jrx_ysf", "jrx_jtf", "jrx_bgf", "jrx_xlf","jrx_zlf",
				"jrx_wlxh", "jrx_dzyhptx", "jrx_bxf", "jrx_ssf","jrx_jcf",
				"jrx_lwwb", "jrx_qt", "jrx_sdrqf", "jrx_gdzczjf","jrx_wxzctx",
				"jrx_cqdtfytx", "jrx_syqzczj", "jrx_qnf", "jrx_wyf","jrx_kkfyhj",
				"jrx_gdfyhj", "jrx_fyhj", "jrx_cbhj", "jrx_lr","jrx_khmc",
				"jrx_scfl", "jrx_cpgs", "jrx_lrlbfb", "jrx_wbwgcbhj"
			};
        // Parallel to fieldNames: index 36 (product) is a Long id, index 37 is the margin text,
        // and index 38 is the outsourced-plus-contract cost sum.
        DataType[] dataTypes = {
				DataType.LongType, DataType.StringType, DataType.LongType, DataType.DoubleType, DataType.DoubleType,
				DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType,
				DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType,
				DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType,
				DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType,
				DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType,
				DataType.DoubleType, DataType.DoubleType, DataType.DoubleType, DataType.DoubleType,
				DataType.StringType, DataType.StringType, DataType.LongType,DataType.StringType,DataType.DoubleType
				};
        RowMeta rowMeta = RowMetaFactory.createRowMeta(fieldNames, dataTypes);
        // RptDataSet is built over coll before any rows exist. The rows are added and pruned
        // below, and the last two filters act on the data set.
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        DataSet RptDataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
        // With no matching balances, coll stays empty and an empty, sorted data set is returned.
        if(srcbbalanceresults.size()>0){
			// Credit amounts are summed per project id. Rows for project 7 with 100.0 and -40.0
			// give the entry "7" mapped to 60.0.
			Map<String, Double> groupbysrcbbalanceresults = srcbbalanceresults.stream()
				.collect(Collectors.groupingBy(entry -> entry.get("assvalxmhid")==null?"":String.valueOf(entry.get("assvalxmhid")), //按项目分组
						Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("creditfor").toString())) //creditfor表示求和的字段
				));
		// Copied because the start and end strings are assigned more than once and so cannot be
		// captured by the lambda below.
		String jrx_startdate = jrx_startdateselect;
		String jrx_enddate = jrx_enddateselect;
		// Each project found in the balances is handled independently and may add one row per
		// department.
		groupbysrcbbalanceresults.forEach((assvalxmhid,creditforsum) ->{
        	//项目信息
        	QFilter xmbhFilter = new QFilter("id", "=", Long.parseLong(assvalxmhid));	//项目ID
        	QFilter[] xmxxFilters = new QFilter[] { xmbhFilter };
	        DynamicObject xmxxresult = QueryServiceHelper.queryOne("jrx_projectinfo",
	        	"id jrx_xmh,name jrx_xmmc,jrx_org.id jrx_ssbm,number jrx_xmhbh,jrx_class", xmxxFilters);//项目号、项目名称、所属部门 编号、所属类型
        	// Skips a project that has no jrx_projectinfo record, a net credit sum between -0.01
        	// and 0.01 (0.005 is skipped, -0.02 is kept), or a jrx_class other than "A" in any
        	// letter case.
        	if(xmxxresult == null || (creditforsum < 0.01 && creditforsum > -0.01) || !xmxxresult.get("jrx_class").toString().equalsIgnoreCase("A")) return;
        	//科目编码：6001、5001，日期：2023年起
    		List<QFilter> balanceFilterList = new ArrayList<>();
    		//开始期间filter
    		if(StringUtils.isNotEmpty(jrx_startdate)){
	        	// Rebuilds the same period, account, credit and table filters as above, but
	        	// without the outer project-key restriction.
	        	DynamicObject startperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number","=",new StringBuffer(jrx_startdate).delete(7, 19).delete(4, 5).toString()).toArray());
	        	balanceFilterList.add(new QFilter("period",">=",startperiodObj.getLong("id")));
    		}
    		//结束期间filter
    		if(StringUtils.isNotEmpty(jrx_enddate)){
	        	DynamicObject endperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number","=",new StringBuffer(jrx_enddate).delete(7, 19).delete(4, 5).toString()).toArray());
	        	balanceFilterList.add(new QFilter("period","<=",endperiodObj.getLong("id")));
    		}
    		//默认：开始期间2023年1月
    		DynamicObject periodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number","=",new StringBuffer("2023-01-01 00:00:00").delete(7, 19).delete(4, 5).toString()).toArray());
    		balanceFilterList.add(new QFilter("period",">=",periodObj.getLong("id")));
        	balanceFilterList.add(new QFilter("account.number","like","6001%").or(new QFilter("account.number","like","5001%")));
        	balanceFilterList.add(new QFilter("creditfor","!=",0));
        	balanceFilterList.add(new QFilter("accounttable.number","=","0001"));	//科目表：0001
        	//科目余额表
        	DataSet balanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance","gl_balance",
        			"account.number as account,assgrp,debitfor,creditfor", balanceFilterList.toArray(new QFilter[0]), null);
        	// All assist group ids again, as the bridge from assgrp to the group's entries.
        	DataSet gl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist","gl_assist",
    				"id as gl_assistid", null, null);
        	//项目核算
        	QFilter[] gl_assist_bdxmFilters = new QFilter[] { 
        			new QFilter("asstype", "=", "f000023").and(new QFilter("assval","=",xmxxresult.getLong("jrx_xmh"))) };
        	DataSet gl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdxm","gl_assist_bd",
    				"hg as gl_assist_bdxmhid", gl_assist_bdxmFilters, null);
        	//部门核算
        	QFilter[] gl_assist_bdbmFilters = new QFilter[] { 
        			new QFilter("asstype", "=", "f000009")};
        	DataSet gl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm","gl_assist_bd",
    				"hg as gl_assist_bdbmid,assval as assvalbmid", gl_assist_bdbmFilters, null);
        	
        	// The first join keeps balance rows that have an assist group.
        	DataSet finish = balanceSet.join(gl_assistSet, JoinType.INNER)
    				.on("assgrp", "gl_assistid")
    				.select("account,assgrp,debitfor,creditfor".split(","),
    						"gl_assistid".split(",")).finish();
        	// The second join keeps those whose group holds an entry for this project.
        	DataSet finish1 = finish.join(gl_assist_bdxmSet, JoinType.INNER)
    				.on("gl_assistid", "gl_assist_bdxmhid")
    				.select("account,assgrp,debitfor,creditfor,gl_assistid".split(","),
    						"gl_assist_bdxmhid".split(",")).finish();
        	// The third join keeps only groups that also hold a department entry. A group with two
        	// department entries duplicates its balance rows, once per department.
        	DataSet finish2 = finish1.join(gl_assist_bdbmSet, JoinType.INNER)
    				.on("gl_assistid", "gl_assist_bdbmid")
    				.select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid".split(","),
    						"gl_assist_bdbmid,assvalbmid".split(",")).finish();
        	
        	DynamicObjectCollection balanceresults = ORM.create().toPlainDynamicObjectCollection(finish2);
		
        	if (balanceresults.size() > 0){
        		// Groups by department id. Only the keys are used, because each amount below is
        		// summed again per account.
        		Map<String, Double> groupbybalanceresults = balanceresults.stream()
        			.collect(Collectors.groupingBy(entry -> entry.get("assvalbmid")==null?"":String.valueOf(entry.get("assvalbmid")), //按部门分组
        					Collectors.summingDouble(entryentity -> Double.parseDouble(entryentity.get("creditfor").toString())) //creditfor表示求和的字段
        			));
        		// Builds one report row per department of this project.
        		groupbybalanceresults.forEach((assvalbmid,creditfor) ->{
	        	double srljje = 0;
        		//业务收入6001发生额
	        	srljje = balanceresults.stream().filter(a -> a.getString("account").contains("6001")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
        		//成本：500123、500124、500101
        		double wbcbljje = 0;
	        	// Substring match again: an account "50012301" counts toward the "500123" cost.
	        	wbcbljje = balanceresults.stream().filter(a -> a.getString("account").contains("500123")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double wgcbljje = 0;
	        	wgcbljje = balanceresults.stream().filter(a -> a.getString("account").contains("500124")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double zgxcljje = 0;
	        	zgxcljje = balanceresults.stream().filter(a -> a.getString("account").contains("500101")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	//计入jrx_kkfyhj的费用
	        	double clfljje = 0;
	        	// Each expense is the credit sum of rows whose account contains the code and whose
	        	// department matches the current key.
	        	clfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500102")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double hyfljje = 0;
	        	hyfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500104")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double ywzdfljje = 0;
	        	ywzdfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500105")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double ysfljje = 0;
	        	ysfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500106")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double jtfljje = 0;
	        	jtfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500107")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double bgfljje = 0;
	        	bgfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500108")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double xlfljje = 0;
	        	xlfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500111")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double znfljje = 0;
	        	znfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500112")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double wlxhljje = 0;
	        	wlxhljje = balanceresults.stream().filter(a -> a.getString("account").contains("500113")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double dzyhptxljje = 0;
	        	dzyhptxljje = balanceresults.stream().filter(a -> a.getString("account").contains("500115")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double bxfljje = 0;
	        	bxfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500116")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double ssfljje = 0;
	        	ssfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500119")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double jcfljje = 0;
	        	jcfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500127")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double lwwbljje = 0;
	        	lwwbljje = balanceresults.stream().filter(a -> a.getString("account").contains("500128")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double qtljje = 0;
	        	qtljje = balanceresults.stream().filter(a -> a.getString("account").contains("500199")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	//计入jrx_gdfyhj的费用
	        	double sdrqfljje = 0;
	        	// These seven sums make up jrx_gdfyhj.
	        	sdrqfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500109")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double gdzczjfljje = 0;
	        	gdzczjfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500110")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double wxzctxljje = 0;
	        	wxzctxljje = balanceresults.stream().filter(a -> a.getString("account").contains("500114")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double cqdtfytxljje = 0;
	        	cqdtfytxljje = balanceresults.stream().filter(a -> a.getString("account").contains("500117")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double syqzczjljje = 0;
	        	syqzczjljje = balanceresults.stream().filter(a -> a.getString("account").contains("500118")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double qnfljje = 0;
	        	qnfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500120")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	double wyfljje = 0;
	        	wyfljje = balanceresults.stream().filter(a -> a.getString("account").contains("500125")).filter(a -> a.getString("assvalbmid").equals(assvalbmid)).mapToDouble(a -> Double.parseDouble(a.getString("creditfor"))).sum();
	        	
	        	//成本字段
	        	double jrx_srhj = srljje;
	        	double jrx_wbcb = wbcbljje;
	        	double jrx_wgcb = wgcbljje;
	        	double jrx_zgxc = zgxcljje;
	        	double jrx_clf = clfljje;
	        	double jrx_hyf = hyfljje;
	        	double jrx_ywzdf = ywzdfljje;
	        	double jrx_ysf = ysfljje;
	        	double jrx_jtf = jtfljje;
	        	double jrx_bgf = bgfljje;
	        	double jrx_xlf = xlfljje;
	        	double jrx_zlf = znfljje;
	        	double jrx_wlxh = wlxhljje;
	        	double jrx_dzyhptx = dzyhptxljje;
	        	double jrx_bxf = bxfljje;
	        	double jrx_ssf = ssfljje;
	        	double jrx_jcf = jcfljje;
	        	double jrx_lwwb = lwwbljje;
	        	double jrx_qt = qtljje;
	        	double jrx_sdrqf = sdrqfljje;
	        	double jrx_gdzczjf = gdzczjfljje;
	        	double jrx_wxzctx = wxzctxljje;
	        	double jrx_cqdtfytx = cqdtfytxljje;
	        	double jrx_syqzczj = syqzczjljje;
	        	double jrx_qnf = qnfljje;
	        	double jrx_wyf = wyfljje;
	        	// Sum of the fifteen expenses from jrx_clf through jrx_qt.
	        	double jrx_kkfyhj = jrx_clf + jrx_hyf + jrx_ywzdf + jrx_ysf + jrx_jtf + jrx_bgf + jrx_xlf + jrx_zlf + jrx_wlxh + jrx_dzyhptx + jrx_bxf + jrx_ssf + jrx_jcf + jrx_lwwb + jrx_qt;
	        	// Sum of the seven expenses from jrx_sdrqf through jrx_wyf.
	        	double jrx_gdfyhj = jrx_sdrqf + jrx_gdzczjf + jrx_wxzctx + jrx_cqdtfytx + jrx_syqzczj + jrx_qnf + jrx_wyf;
	        	double jrx_fyhj = jrx_kkfyhj + jrx_gdfyhj;
	        	// Total cost is the three cost sums plus all expenses. Profit is revenue minus
	        	// this total.
	        	double jrx_cbhj = jrx_wbcb + jrx_wgcb + jrx_zgxc + jrx_fyhj;
	        	double jrx_lr = jrx_srhj - jrx_cbhj;
	        	String jrx_lrlbfb = "";
	        	if(jrx_srhj > 0){
	        		// Percent rounded to two places. Revenue 300 and profit 100 give 100/300*10000
	        		// = 3333.33, which rounds to 3333, then becomes 33.33, giving "33.33%". With
	        		// revenue of zero or less, the text stays empty.
	        		jrx_lrlbfb = String.valueOf(Math.round(jrx_lr/jrx_srhj*100*100)/100.0) + '%';
	        	}
	        	double jrx_wbwgcbhj = jrx_wbcb + jrx_wgcb;
	        	//封装数据
	        	Object[] newRow = new Object[fieldNames.length];	
	        	// The array is added to coll before it is filled. Later writes still show because
	        	// coll holds the same array.
	        	coll.add(newRow);
	        	newRow[0] = xmxxresult.getLong("jrx_xmh");			//项目号id
	        	newRow[1] = xmxxresult.getString("jrx_xmmc");		//项目名称
	        	// The department comes from the assist entry, not from the jrx_ssbm read from
	        	// jrx_projectinfo.
	        	newRow[2] = Long.parseLong(assvalbmid);				//所属部门ID
	        	newRow[3] = jrx_srhj;
        		newRow[4] = jrx_wbcb;
        		newRow[5] = jrx_wgcb;
        		newRow[6] = jrx_zgxc;
        		newRow[7] = jrx_clf;
        		newRow[8] = jrx_hyf;
        		newRow[9] = jrx_ywzdf;
        		newRow[10] = jrx_ysf;
        		newRow[11] = jrx_jtf;
        		newRow[12] = jrx_bgf;
        		newRow[13] = jrx_xlf;
        		newRow[14] = jrx_zlf;
        		newRow[15] = jrx_wlxh;
        		newRow[16] = jrx_dzyhptx;
        		newRow[17] = jrx_bxf;
        		newRow[18] = jrx_ssf;
        		newRow[19] = jrx_jcf;
        		newRow[20] = jrx_lwwb;
        		newRow[21] = jrx_qt;
        		newRow[22] = jrx_sdrqf;
        		newRow[23] = jrx_gdzczjf;
        		newRow[24] = jrx_wxzctx;
        		newRow[25] = jrx_cqdtfytx;
        		newRow[26] = jrx_syqzczj;
        		newRow[27] = jrx_qnf;
        		newRow[28] = jrx_wyf;
        		newRow[29] = jrx_kkfyhj;
        		newRow[30] = jrx_gdfyhj;
        		newRow[31] = jrx_fyhj;
        		newRow[32] = jrx_cbhj;
        		newRow[33] = jrx_lr;
	        	/*项目立项*/
        		List<QFilter> srlxmlxFilterList = new ArrayList<>();
        		// An approval matches on both project number and project name, and only approvals
        		// with billstatus "C" count.
        		srlxmlxFilterList.add(new QFilter("jrx_projectno","=",xmxxresult.getString("jrx_xmhbh")));
        		srlxmlxFilterList.add(new QFilter("jrx_projectname","=",xmxxresult.getString("jrx_xmmc")));
        		srlxmlxFilterList.add(new QFilter("billstatus","=","C"));
        		DynamicObjectCollection srlxmlxxxresults = QueryServiceHelper.query("jrx_projectapproval","jrx_clientname,jrx_markettype,jrx_ascription.id jrx_ascription",srlxmlxFilterList.toArray(new QFilter[0]));
        		// Only the first matching approval is used. When none matches, indexes 34 to 36
        		// stay null.
        		if(srlxmlxxxresults.size() > 0){
        			newRow[34] = srlxmlxxxresults.get(0).getString("jrx_clientname");			//客户名称
        			newRow[35] = srlxmlxxxresults.get(0).getString("jrx_markettype");			//市场分类
        			newRow[36] = srlxmlxxxresults.get(0).getLong("jrx_ascription");				//产品归属
        		}
        		newRow[37] = jrx_lrlbfb;
        		newRow[38] = jrx_wbwgcbhj;
	        	});
        }
		});
             
     	}
        //客户名称
     	if(StringUtils.isNotEmpty(jrx_khselect)){
        	// Keeps rows whose customer name is one of the chosen names. Rows with no customer
        	// name are dropped.
        	coll.removeIf(row -> !khmcList.contains(row[34]));
        }
        //所属行业
        if(StringUtils.isNotEmpty(jrx_scflselect) && StringUtils.isNotEmpty(jrx_scflids)){
        	// Keeps rows whose market type equals one of the trimmed, split entries exactly.
        	coll.removeIf(row -> !scflList.contains(row[35]));
        }
        //产品归属
        if(StringUtils.isNotEmpty(jrx_cpgsselect)){
        	// The keys go straight into the expression, such as "jrx_cpgs in (5,6)", matched
        	// against the product id at index 36.
        	RptDataSet = RptDataSet.filter("jrx_cpgs in ("+jrx_cpgsselect+")");
        }
        //所属部门
        if(StringUtils.isNotEmpty(jrx_bmselect)){
        	// Matches against the assist-entry department id stored at index 2.
        	RptDataSet = RptDataSet.filter("jrx_ssbm in ("+jrx_bmselect+")");
        }
        
        // Sorted last, so that the order covers only the rows left after all filters.
        RptDataSet = RptDataSet.orderBy(new String[]{"jrx_lr DESC"});		//按利润降序
        
        // The returned data set reads from coll as it stands after the pruning above.
        return RptDataSet;
    }

}
