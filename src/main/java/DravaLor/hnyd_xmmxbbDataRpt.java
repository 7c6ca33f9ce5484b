/*
 * Builds a report data set from general-ledger balances in gl_balance, tying each balance to
 * project and department values through gl_assist and gl_assist_bd, and for some rows adds jrx_rt
 * totals read from jrx_rtd documents. query first turns the report filters into month strings and
 * id lists, then runs three joined balance queries: two are unioned into balanceresults and one
 * stands alone as glfybalanceresults. Those rows are grouped and summed in memory, and each group
 * that passes its checks becomes one six-field row appended to coll, the collection behind the
 * returned data set. Class, project and department filters are then applied to that data set as
 * expression strings.
 */
package DravaLor;

import java.sql.Timestamp;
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
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Report data plugin whose single query method does all the work; it keeps no fields, so each call
 * starts from fresh local state.
 */
public class hnyd_xmmxbbDataRpt extends AbstractReportListDataPlugin  {


    /**
     * Returns the report rows; the same empty data set is returned early when a chosen start or
     * end month has no matching bd_period record.
     */
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {

        // Each filter item is matched by property name; names not listed in the switch are
        // ignored.
        List<FilterItemInfo> filters = param.getFilter().getFilterItems();
        // Comma-joined primary keys of the chosen projects, later pasted into an "in (...)"
        // expression; it stays null when nothing is chosen.
        String jrx_xmhselect = null;
        String jrx_bmselect = null;
        String jrx_classselect = null;
        // Begin and end months are held as "yyyy-MM-01 00:00:00" strings, a form both the
        // period-number trimming and Timestamp.valueOf accept.
        String jrx_beginnyselect = null;
        String jrx_endnyselect = null;
        // String forms of the chosen project and department keys, used as values for the QFilter
        // "in" conditions.
        List<String> projectidList = new ArrayList<>();
        List<String> deptidList = new ArrayList<>();

        for (FilterItemInfo filterItem : filters) {
            switch (filterItem.getPropName()) {
                case "jrx_xmhselect":
                    // A null or empty selection leaves both jrx_xmhselect and projectidList
                    // untouched, so no project restriction is applied anywhere.
                    DynamicObjectCollection jrx_xmhselects = filterItem.getValue() == null ? null : (DynamicObjectCollection) filterItem.getValue();
                    if (jrx_xmhselects == null || jrx_xmhselects.isEmpty()) {
                        break;
                    }
                    for (DynamicObject jrx_xmhselectobj : jrx_xmhselects) {
                        // Each key is appended with a trailing comma, and the first pass starts
                        // from "" rather than null; for keys 11 and 12 the string grows to
                        // "11,12,".
                        jrx_xmhselect = (StringUtils.isNotEmpty(jrx_xmhselect) ? jrx_xmhselect : "") + jrx_xmhselectobj.getPkValue() + ",";
                        projectidList.add(String.valueOf(jrx_xmhselectobj.getPkValue()));
                    }
                    // Cuts off the last comma, so "11,12," becomes "11,12". This is only reached
                    // when at least one key was appended.
                    jrx_xmhselect = jrx_xmhselect.substring(0, jrx_xmhselect.length() - 1);
                    break;
                case "jrx_bmselect":
                    DynamicObjectCollection jrx_bmselects = filterItem.getValue() == null ? null : (DynamicObjectCollection) filterItem.getValue();
                    if (jrx_bmselects == null || jrx_bmselects.isEmpty()) {
                        break;
                    }
                    for (DynamicObject jrx_bmselectobj : jrx_bmselects) {
                        // Built the same way as the project string; for keys 5 and 7 it ends as
                        // "5,7".
                        jrx_bmselect = (StringUtils.isNotEmpty(jrx_bmselect) ? jrx_bmselect : "") + jrx_bmselectobj.getPkValue() + ",";
                        deptidList.add(String.valueOf(jrx_bmselectobj.getPkValue()));
                    }
                    jrx_bmselect = jrx_bmselect.substring(0, jrx_bmselect.length() - 1);
                    break;
                case "jrx_beginnyselect":
                    // Any day in the chosen month is moved to the first of that month at midnight,
                    // so a date formatted as yyyy-MM gets "-01 00:00:00" appended.
                    jrx_beginnyselect = filterItem.getDate() == null ? null : (new SimpleDateFormat("yyyy-MM").format(filterItem.getDate()) + "-01 00:00:00");
                    break;
                case "jrx_endnyselect":
                    jrx_endnyselect = filterItem.getDate() == null ? null : (new SimpleDateFormat("yyyy-MM").format(filterItem.getDate()) + "-01 00:00:00");
                    break;
                case "jrx_classselect":
                    // Kept only when the filter has a value; it is matched exactly against the
                    // jrx_classs column at the end.
                    jrx_classselect = filterItem.getValue() == null ? null : filterItem.getString();
                    break;
            }
        }

        // Backing rows for the report, one Object[] per row laid out in fieldNames order. It is
        // empty when the data set is built and is filled further down.
        Collection<Object[]> coll = new ArrayList<Object[]>();

        // Six output columns; every row added later must fill all six slots with values of the
        // matching DataType.
        final String[] fieldNames = { "jrx_xmh", "jrx_xmmc", "jrx_ssbm","jrx_classs", "jrx_rt", "jrx_fpcb"};
        final DataType[] dataTypes = {
                DataType.LongType,
                DataType.StringType,
                DataType.LongType,
                DataType.StringType,
                DataType.DoubleType,
                DataType.DoubleType
        };

        // Names and types are paired by position, so jrx_xmh and jrx_ssbm are longs while jrx_rt
        // and jrx_fpcb are doubles.
        final RowMeta rowMeta = RowMetaFactory.createRowMeta(fieldNames, dataTypes);

        final CollectionInput inputs = new CollectionInput(rowMeta,coll);
        // The early returns below hand back this data set while coll is still empty.
        DataSet RptDataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[] { inputs });

        //本期

        List<QFilter> nextbalanceFilterList= new ArrayList<>();

        // Periods are compared by bd_period id, so the month string has to be turned into a period
        // number first.
        if (StringUtils.isNotEmpty(jrx_beginnyselect)) {//今期
            // The trim keeps the first seven characters (yyyy-MM) with delete(7,19), then drops
            // the hyphen at index 4, giving a yyyyMM number to look up in bd_period.
            DynamicObject startperiodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer(jrx_beginnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if (startperiodObj == null) {
                return RptDataSet;
            }
            // Lower bound on the balance period; the end month adds the matching upper bound, and
            // both bounds are inclusive.
            nextbalanceFilterList.add(new QFilter("period", ">=", startperiodObj.getLong("id")));
        }
        if (StringUtils.isNotEmpty(jrx_endnyselect)) {//今期
            DynamicObject endperiodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer(jrx_endnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if (endperiodObj == null) {
                return RptDataSet;
            }
            nextbalanceFilterList.add(new QFilter("period", "<=", endperiodObj.getLong("id")));
        }
        // The fixed literal is trimmed the same way into a yyyyMM period number, which sets a
        // lower bound that applies even when no start month is chosen.
        DynamicObject nextperiodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer("2023-01-01 00:00:00").delete(7,19).delete(4,5).toString()).toArray());
        // This bound and the user's start bound are both added, so the later of the two takes
        // effect.
        nextbalanceFilterList.add(new QFilter("period", ">=", nextperiodObj.getLong("id")));

        // Only balances whose account number starts with this prefix, that have a non-zero
        // debitfor, and that belong to account table 0001 are read.
        nextbalanceFilterList.add(new QFilter("account.number", "like", "160401%"));
        nextbalanceFilterList.add(new QFilter("debitfor", "!=", 0));
        nextbalanceFilterList.add(new QFilter("accounttable.number", "=", "0001"));
        // Returns one row per matching balance with account number, assgrp, debitfor and
        // creditfor; assgrp is the key used for the joins below.
        DataSet nextbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor",
                nextbalanceFilterList.toArray(new QFilter[0]), null);
        // Reads every gl_assist id with no filter; the inner join on assgrp keeps only the
        // balances whose group exists here.
        DataSet nextgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist", "gl_assist",
                "id as gl_assistid", null, null);

        List<QFilter> nextgl_assist_bdxmSetFilterList = new ArrayList<>();
        // The project selection narrows the gl_assist_bd rows here, so balances for projects that
        // were not chosen drop out at the join.
        if (StringUtils.isNotEmpty(jrx_xmhselect)) {
            nextgl_assist_bdxmSetFilterList.add(new QFilter("assval", "in", projectidList));
        }

        // asstype f000023 rows supply assvalxmhid, which is later read as a project id, and their
        // hg field links back to gl_assistid.
        nextgl_assist_bdxmSetFilterList.add(new QFilter("asstype", "=", "f000023"));
        DataSet nextgl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist_bdxm", "gl_assist_bd",
                "hg as gl_assist_bdxmhid,assval as assvalxmhid", nextgl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);

        List<QFilter> nextgl_assist_bdbmSetFilterList = new ArrayList<>();

        if (StringUtils.isNotEmpty(jrx_bmselect)) {
            nextgl_assist_bdbmSetFilterList.add(new QFilter("assval", "in", deptidList));
        }

        // asstype f000009 rows supply assvalbmid, which is later read as a department id.
        nextgl_assist_bdbmSetFilterList.add(new QFilter("asstype", "=", "f000009"));
        DataSet nextgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist_bdbm", "gl_assist_bd",
                "hg as gl_assist_bdbmid,assval as assvalbmid", nextgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);

        List<QFilter> nextgl_assist_bdywlxSetFilterList = new ArrayList<>();
        List<String> ywlxnumberList = new ArrayList<>();
        List<String> ywlxidList = new ArrayList<>();
        // Fixed bos_assistantdata_detail numbers; their ids limit the f000012 assistant values
        // that may appear on the first set of balances.
        ywlxnumberList.add("YW004401");
        ywlxnumberList.add("YW004402");
        ywlxnumberList.add("YW004403");
        ywlxnumberList.add("YW004404");
        ywlxnumberList.add("YW004407");
        ywlxnumberList.add("YW004408");
        ywlxnumberList.add("YW004701");
        //业务类型
        QFilter fzFilter = new QFilter("number", "in", ywlxnumberList);

        // Turns the numbers into ids. If none are found, ywlxidList stays empty and is still
        // passed to the "in" condition.
        DynamicObjectCollection fzresults = QueryServiceHelper.query("bos_assistantdata_detail", "id", new QFilter[]{fzFilter});
        if(fzresults.size() > 0){
            for(int i = 0;i < fzresults.size();i++){
                DynamicObject fzobj = fzresults.get(i);
                ywlxidList.add(fzobj.getString("id"));
            }
        }

        nextgl_assist_bdywlxSetFilterList.add(new QFilter("assval", "in", ywlxidList));
        nextgl_assist_bdywlxSetFilterList.add(new QFilter("asstype", "=", "f000012"));
        // Joins on hg only and keeps no columns, so it acts purely as a filter requiring an
        // f000012 value from ywlxidList.
        DataSet gl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist_bdywlx", "gl_assist_bd",
                "hg as gl_assist_bdywlxid,assval as assvalywlxid", nextgl_assist_bdywlxSetFilterList.toArray(new QFilter[0]), null);


        // Each join is inner, so a balance is kept only if its assist group has a project row, a
        // department row and, in this first chain, a matching f000012 row.
        DataSet nextfinish = nextbalanceSet.join(nextgl_assistSet, JoinType.INNER)
                .on("assgrp", "gl_assistid")
                .select("account,assgrp,debitfor,creditfor".split(","),
                        "gl_assistid".split(","))
                .finish();
        // A group with several f000023 rows yields one output row per match, and each copy carries
        // the same debitfor.
        DataSet nextfinish1 = nextfinish.join(nextgl_assist_bdxmSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdxmhid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid".split(","),
                        "gl_assist_bdxmhid,assvalxmhid".split(","))
                .finish();
        DataSet nextfinish2 = nextfinish1.join(nextgl_assist_bdbmSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdbmid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","),
                        "gl_assist_bdbmid,assvalbmid".split(","))
                .finish();
        // Ends with the nine columns account through assvalbmid, in the same order finish2 uses,
        // so the union below lines up.
        DataSet nextfinish3 = nextfinish2.join(gl_assist_bdywlxSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdywlxid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid,gl_assist_bdbmid,assvalbmid".split(","), new String[0])
                .finish();

        //项目费用-科目

        List<QFilter> balanceFilterList= new ArrayList<>();

        // The second chain repeats the same period lookups, each with its own early return when
        // the month has no bd_period record.
        if (StringUtils.isNotEmpty(jrx_beginnyselect)) {//今期
            DynamicObject startperiodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer(jrx_beginnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if (startperiodObj == null) {
                return RptDataSet;
            }
            balanceFilterList.add(new QFilter("period", ">=", startperiodObj.getLong("id")));
        }
        if (StringUtils.isNotEmpty(jrx_endnyselect)) {//今期
            DynamicObject endperiodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer(jrx_endnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if (endperiodObj == null) {
                return RptDataSet;
            }
            balanceFilterList.add(new QFilter("period", "<=", endperiodObj.getLong("id")));
        }
        // Repeats the fixed lower-bound lookup, giving the same yyyyMM number as in the first
        // chain.
        DynamicObject periodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer("2023-01-01 00:00:00").delete(7,19).delete(4,5).toString()).toArray());
        balanceFilterList.add(new QFilter("period", ">=", periodObj.getLong("id")));

        // One QFilter joining four account prefixes with OR; added to the list, it is ANDed with
        // the period, debitfor and account table conditions.
        balanceFilterList.add(new QFilter("account.number", "like", "500101%").
                or(new QFilter("account.number", "like", "53010101%")).
                or(new QFilter("account.number", "like", "53010201%")).
                or(new QFilter("account.number", "like", "660101%")) );
        balanceFilterList.add(new QFilter("debitfor", "!=", 0));
        balanceFilterList.add(new QFilter("accounttable.number", "=", "0001"));

        // Uses the same query name as the first chain's balance query but a different filter list.
        DataSet balanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor",
                balanceFilterList.toArray(new QFilter[0]), null);

        DataSet gl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist", "gl_assist",
                "id as gl_assistid", null, null);

        List<QFilter> gl_assist_bdxmSetFilterList = new ArrayList<>();

        if (StringUtils.isNotEmpty(jrx_xmhselect)) {
            gl_assist_bdxmSetFilterList.add(new QFilter("assval", "in", projectidList));
        }

        gl_assist_bdxmSetFilterList.add(new QFilter("asstype", "=", "f000023"));
        DataSet gl_assist_bdxmSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist_bdxm", "gl_assist_bd",
                "hg as gl_assist_bdxmhid,assval as assvalxmhid", gl_assist_bdxmSetFilterList.toArray(new QFilter[0]), null);

        List<QFilter> gl_assist_bdbmSetFilterList = new ArrayList<>();

        if (StringUtils.isNotEmpty(jrx_bmselect)) {
            gl_assist_bdbmSetFilterList.add(new QFilter("assval", "in", deptidList));
        }

        gl_assist_bdbmSetFilterList.add(new QFilter("asstype", "=", "f000009"));
        DataSet gl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist_bdbm", "gl_assist_bd",
                "hg as gl_assist_bdbmid,assval as assvalbmid", gl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);

        // Same join path as the first chain but without the f000012 step, so these balances have
        // no business-type restriction.
        DataSet finish = balanceSet.join(gl_assistSet, JoinType.INNER)
                .on("assgrp", "gl_assistid")
                .select("account,assgrp,debitfor,creditfor".split(","),
                        "gl_assistid".split(","))
                .finish();
        DataSet finish1 = finish.join(gl_assist_bdxmSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdxmhid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid".split(","),
                        "gl_assist_bdxmhid,assvalxmhid".split(","))
                .finish();
        DataSet finish2 = finish1.join(gl_assist_bdbmSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdbmid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdxmhid,assvalxmhid".split(","),
                        "gl_assist_bdbmid,assvalbmid".split(","))
                .finish();

        // Union matches columns by position; nextfinish3 and finish2 both list the nine columns in
        // the same order, and that order must be kept if either select changes.
        DataSet dataSetUnion = nextfinish3.union(finish2);

        // Loads the unioned rows into memory; the stream filters and groupings below all work on
        // this collection.
        DynamicObjectCollection balanceresults = ORM.create().toPlainDynamicObjectCollection(dataSetUnion);

        //管理费用-科目

        List<QFilter> glfybalanceFilterList= new ArrayList<>();

        // A third chain with the same period bounds, here for accounts starting with 660201.
        if (StringUtils.isNotEmpty(jrx_beginnyselect)) {//今期
            DynamicObject startperiodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer(jrx_beginnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if (startperiodObj == null) {
                return RptDataSet;
            }
            glfybalanceFilterList.add(new QFilter("period", ">=", startperiodObj.getLong("id")));
        }
        if (StringUtils.isNotEmpty(jrx_endnyselect)) {//今期
            DynamicObject endperiodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer(jrx_endnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if (endperiodObj == null) {
                return RptDataSet;
            }
            glfybalanceFilterList.add(new QFilter("period", "<=", endperiodObj.getLong("id")));
        }
        DynamicObject glfyperiodObj = QueryServiceHelper.queryOne("bd_period", "id",new QFilter("number", "=", new StringBuffer("2023-01-01 00:00:00").delete(7,19).delete(4,5).toString()).toArray());
        glfybalanceFilterList.add(new QFilter("period", ">=", glfyperiodObj.getLong("id")));

        // These balances are joined only to the department values, so they carry no assvalxmhid
        // and are grouped by department alone.
        glfybalanceFilterList.add(new QFilter("account.number", "like", "660201%"));
        glfybalanceFilterList.add(new QFilter("debitfor", "!=", 0));
        glfybalanceFilterList.add(new QFilter("accounttable.number", "=", "0001"));

        DataSet glfybalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor",
                glfybalanceFilterList.toArray(new QFilter[0]), null);

        DataSet glfygl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist", "gl_assist",
                "id as gl_assistid", null, null);

        List<QFilter> glfygl_assist_bdbmSetFilterList = new ArrayList<>();

        if (StringUtils.isNotEmpty(jrx_bmselect)) {
            glfygl_assist_bdbmSetFilterList.add(new QFilter("assval", "in", deptidList));
        }

        glfygl_assist_bdbmSetFilterList.add(new QFilter("asstype", "=", "f000009"));
        DataSet glfygl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName()+"gl_assist_bdbm", "gl_assist_bd",
                "hg as gl_assist_bdbmid,assval as assvalbmid", glfygl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);


        // With only one assist join after gl_assist, a balance needs just an f000009 row to
        // survive.
        DataSet glfyfinish = glfybalanceSet.join(glfygl_assistSet, JoinType.INNER)
                .on("assgrp", "gl_assistid")
                .select("account,assgrp,debitfor,creditfor".split(","),
                        "gl_assistid".split(","))
                .finish();
        DataSet glfyfinish2 = glfyfinish.join(glfygl_assist_bdbmSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdbmid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid".split(","),
                        "gl_assist_bdbmid,assvalbmid".split(","))
                .finish();

        // Handled apart from the union; its rows are used in the last grouping block whether or
        // not balanceresults has rows.
        DynamicObjectCollection glfybalanceresults = ORM.create().toPlainDynamicObjectCollection(glfyfinish2);

        //结果

        DynamicObjectCollection fxsbalanceresults = balanceresults.stream()
                .filter(x -> !String.valueOf(x.get("account")).contains("660101"))
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
        // Rows whose account contains 660101 go here and all others go to fxsbalanceresults, so
        // each unioned row lands in exactly one of the two lists.
        DynamicObjectCollection xsbalanceresults = balanceresults.stream()
                .filter(x -> String.valueOf(x.get("account")).contains("660101"))
                .collect(Collectors.toCollection(DynamicObjectCollection::new));

        // Both groupings below run only when the union returned rows.
        if(balanceresults.size() > 0){

            // Copied into locals assigned once, because the filter variables are assigned several
            // times and so cannot be captured by the lambdas below.
            String beginnyselect = jrx_beginnyselect;
            String endnyselect = jrx_endnyselect;

            // 按 assvalxmh 分组并计算 assvalbmid 的 debitfor 求和

            Map<String, Map<String, Double>> fxsgroupbybalanceresults = fxsbalanceresults.stream()
                    .collect(Collectors.groupingBy(
                            x -> x.get("assvalxmhid") == null ? "" : String.valueOf(x.get("assvalxmhid")),
                            Collectors.groupingBy(
                                    y -> y.get("assvalbmid") == null ? "" : String.valueOf(y.get("assvalbmid")),
                                    Collectors.summingDouble(y -> Double.parseDouble(y.get("debitfor").toString()))
                            )
                    ));

            // Outer map keyed by project id, inner map keyed by department id with summed
            // debitfor; rows (P1,D1,100), (P1,D1,50), (P1,D2,30) give {P1:{D1:150, D2:30}}, which
            // means two jrx_rtd queries.
            fxsgroupbybalanceresults.forEach((assvalxmhid, map1) -> {
                map1.forEach((assvalbmid, debitfor) -> {

                    // One jrx_rtd query per project and department pair, so the number of queries
                    // grows with the number of distinct pairs.
                    List<QFilter> searchFilterList = new ArrayList<>();

                    // The pair keys must parse as longs; both come from the assval columns the
                    // joins produced.
                    searchFilterList.add(new QFilter("entryentity.jrx_xmh.id", "=", Long.parseLong(assvalxmhid)));
                    searchFilterList.add(new QFilter("jrx_bm.id", "=", Long.parseLong(assvalbmid)));
                    // Only jrx_rtd documents with billstatus "C" whose entry jrx_ls differs from
                    // the fixed literal are counted here; the department-only branch below uses
                    // the same literal with "=".
                    searchFilterList.add(new QFilter("billstatus", "=", "C"));
                    searchFilterList.add(new QFilter("entryentity.jrx_ls", "!=", "销售"));
                    // The same yyyy-MM-01 strings are parsed into Timestamps, so jrx_ny is
                    // compared against the first day of the chosen months.
                    if (StringUtils.isNotEmpty(beginnyselect)) {
                        searchFilterList.add(new QFilter("jrx_ny", ">=", Timestamp.valueOf(beginnyselect)));
                    }

                    if (StringUtils.isNotEmpty(endnyselect)) {
                        searchFilterList.add(new QFilter("jrx_ny", "<=", Timestamp.valueOf(endnyselect)));
                    }

                    DynamicObjectCollection rtdresults = QueryServiceHelper.query("jrx_rtd",
                            "entryentity.jrx_xmh.id as jrx_xmhid,entryentity.jrx_xmh.name as jrx_xmhmc,jrx_bm.id as jrx_bmid,entryentity.jrx_xmh.jrx_class as jrx_class,entryentity.jrx_rt as jrx_rt",
                            searchFilterList.toArray(new QFilter[0]));
                    // Summing the jrx_rt field of all returned rows gives 0 when nothing matched,
                    // which then fails the check below.
                    Double jrx_rt = 0D;

                    jrx_rt = rtdresults.stream()
                            .collect(Collectors.summingDouble(y -> Double.parseDouble(y.get("jrx_rt").toString())));

                    // A row is emitted only when both the summed debitfor and the summed jrx_rt
                    // are non-zero; a pair whose debitfor nets to 0, for example 100 and -100,
                    // produces no row.
                    if(debitfor != 0D && jrx_rt != 0D && jrx_rt != 0D){
                        // The row is added to coll before its slots are filled; it is the same
                        // array object, so the values written next still end up in coll.
                        Object[] newRow = new Object[fieldNames.length];
                        coll.add(newRow);

                        // Looked up by project id to get the name and jrx_class for the row.
                        DynamicObject xmhxxObj = QueryServiceHelper.queryOne("jrx_projectinfo", "id jrx_xmh,name jrx_xmmc,jrx_org.id jrx_ssbm,number jrx_xmhbh,jrx_class",new QFilter("id", "=", Long.parseLong(assvalxmhid)).toArray());

                        newRow[0] = Long.parseLong(assvalxmhid);
                        newRow[1] = xmhxxObj.getString("jrx_xmmc");
                        // jrx_ssbm takes the balance's department value, not the project's
                        // jrx_org.
                        newRow[2] = Long.parseLong(assvalbmid);
                        newRow[3] = xmhxxObj.getString("jrx_class");
                        newRow[4] = jrx_rt;
                        newRow[5] = debitfor;
                    }
                });
            });

            // 按 assvalbmid 分组并计算 debitfor 求和

            Map<String, Double> xsgroupbybalanceresults = xsbalanceresults.stream()
                    .collect(Collectors.groupingBy(
                            y -> y.get("assvalbmid") == null ? "" : String.valueOf(y.get("assvalbmid")),
                                    Collectors.summingDouble(y -> Double.parseDouble(y.get("debitfor").toString()))
                    ));

            // One row per department for the 660101 balances; jrx_rtd is matched by department and
            // month only, with jrx_ls equal to the literal.
            xsgroupbybalanceresults.forEach((assvalbmid, debitfor) -> {

                        List<QFilter> searchFilterList = new ArrayList<>();

                        searchFilterList.add(new QFilter("jrx_bm.id", "=", Long.parseLong(assvalbmid)));
                        searchFilterList.add(new QFilter("billstatus", "=", "C"));
                        searchFilterList.add(new QFilter("entryentity.jrx_ls", "=", "销售"));
                        if (StringUtils.isNotEmpty(beginnyselect)) {
                            searchFilterList.add(new QFilter("jrx_ny", ">=", Timestamp.valueOf(beginnyselect)));
                        }

                        if (StringUtils.isNotEmpty(endnyselect)) {
                            searchFilterList.add(new QFilter("jrx_ny", "<=", Timestamp.valueOf(endnyselect)));
                        }

                        DynamicObjectCollection rtdresults = QueryServiceHelper.query("jrx_rtd",
                                "jrx_bm.id as jrx_bmid,entryentity.jrx_rt as jrx_rt",
                                searchFilterList.toArray(new QFilter[0]));
                        Double jrx_rt = 0D;

                        jrx_rt = rtdresults.stream()
                                .collect(Collectors.summingDouble(y -> Double.parseDouble(y.get("jrx_rt").toString())));

                        // Same rule as the project branch: both sums must be non-zero for a row to
                        // appear.
                        if(debitfor != 0D && jrx_rt != 0D && jrx_rt != 0D){
                            Object[] newRow = new Object[fieldNames.length];
                            coll.add(newRow);

                            // Project id 0 and an empty jrx_classs mark this as a department-level
                            // row; a project or class filter at the end will therefore remove it.
                            newRow[0] = 0L;
                            newRow[1] = "销售费用";
                            newRow[2] = Long.parseLong(assvalbmid);
                            newRow[3] = "";
                            newRow[4] = jrx_rt;
                            newRow[5] = debitfor;
                        }
                    }
            );

        }

        // 管理费用-表单
        if(glfybalanceresults.size() > 0){

            // 按 assvalbmid 分组并计算 debitfor 求和
            Map<String, Double> glfygroupbybalanceresults = glfybalanceresults.stream()
                    .collect(Collectors.groupingBy(
                            y -> y.get("assvalbmid") == null ? "" : String.valueOf(y.get("assvalbmid")),
                            Collectors.summingDouble(y -> Double.parseDouble(y.get("debitfor").toString()))
                    ));

            // Each department in the 660201 balances becomes a row holding its debitfor total,
            // with no jrx_rtd lookup.
            glfygroupbybalanceresults.forEach((assvalbmid, debitfor) -> {
                        // Only the debitfor total is checked here, because jrx_rt is fixed at 0
                        // for these rows.
                        if(debitfor != 0D){
                            Object[] newRow = new Object[fieldNames.length];
                            coll.add(newRow);

                            newRow[0] = 0L;
                            newRow[1] = "";
                            newRow[2] = Long.parseLong(assvalbmid);
                            newRow[3] = "";
                            // jrx_rt is written as 0D so the column keeps its DoubleType.
                            newRow[4] = 0D;
                            newRow[5] = debitfor;
                        }
                    }
            );

        }

        // 如果有筛选条件,加filter参数

        if (StringUtils.isNotEmpty(jrx_classselect)) {
            // The class value is quoted inside the expression, and rows with an empty jrx_classs
            // fail this match.
            RptDataSet = RptDataSet.filter("jrx_classs ='" + jrx_classselect + "'");
        }
        if (StringUtils.isNotEmpty(jrx_xmhselect)) {
            // Uses the comma-joined keys, for example "jrx_xmh in (11,12)", which drops the rows
            // with jrx_xmh 0 unless 0 is one of the chosen keys.
            RptDataSet = RptDataSet.filter("jrx_xmh in (" + jrx_xmhselect + ")");
        }
        // Rows were already narrowed by department at the gl_assist_bd stage; this repeats the
        // restriction on the finished rows through jrx_ssbm.
        if (StringUtils.isNotEmpty(jrx_bmselect)) {
            RptDataSet = RptDataSet.filter("jrx_ssbm in (" + jrx_bmselect + ")");
        }

        // If no group passed its checks, coll stays empty and so does the returned data set.
        return RptDataSet;
    }
}
