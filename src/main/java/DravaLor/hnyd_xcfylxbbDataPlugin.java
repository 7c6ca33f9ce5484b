/*
 * Builds a report that splits general-ledger balance totals into seven cost categories plus a
 * total, each with a percent share. query reads the filter items for a begin and end month,
 * departments and legal organizations, and turns the months into bd_period ids. It then runs two
 * gl_balance queries. One covers accounts matching 160401 and needs both a department entry and
 * one of seven business-type entries. The other covers five other account prefixes under account
 * table 0001 and needs only a department. The two joined sets are unioned and summed per account
 * in memory, and the sums are written as rows into the collection behind the returned data set.
 */
package DravaLor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 * Report list plugin whose query receives the page filter from the report framework; the second
 * argument is never read.
 */
public class hnyd_xcfylxbbDataPlugin extends AbstractReportListDataPlugin {
    @Override   
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        // Filter items are matched by property name, and items with any other name fall to default
        // and are ignored.
        List<FilterItemInfo> filters = reportQueryParam.getFilter().getFilterItems();
        // The month bounds stay null when the filter is unset or has no date; otherwise they hold
        // the first day of the month as yyyy-MM-01 00:00:00, from which the period number is cut
        // later.
        String jrx_beginnyselect = null;
        String jrx_endnyselect = null;
        // Department and organization choices are kept twice: as comma-joined strings, used only
        // for emptiness and substring tests, and as lists, used in the in-filters.
        String jrx_bmselect = null;
        String jrx_orgselect = null;
        List<String> deptidList = new ArrayList<>();
        List<String> orgnumberList = new ArrayList<>();
        for (FilterItemInfo filterItem : filters) {
            switch (filterItem.getPropName()) {
                case "jrx_beginnyselect": // 开始期间编码
                    jrx_beginnyselect = (filterItem.getDate() == null) ? null : new SimpleDateFormat("yyyy-MM").format(filterItem.getDate()) + "-01 00:00:00";
                    break;
                case "jrx_endnyselect": // 结束期间编码
                    jrx_endnyselect = (filterItem.getDate() == null) ? null : new SimpleDateFormat("yyyy-MM").format(filterItem.getDate()) + "-01 00:00:00";
                    break;
                case "jrx_bmselect": // 部门
                    DynamicObjectCollection jrx_bmselects  =  (filterItem.getValue() == null) ? null : (DynamicObjectCollection) filterItem.getValue();
                    // An empty or missing selection leaves jrx_bmselect null, so the department
                    // in-filters below are skipped and any department passes.
                    if(jrx_bmselects == null || jrx_bmselects.isEmpty())
                        break;
                    for(DynamicObject jrx_bmselectobj : jrx_bmselects){
                        // On the first pass the null accumulator becomes an empty string, so the
                        // joined text does not begin with the word null.
                        jrx_bmselect = (StringUtils.isNotEmpty(jrx_bmselect)) ? jrx_bmselect : "";
                        jrx_bmselect += jrx_bmselectobj.getPkValue() + ",";
                        deptidList.add(String.valueOf(jrx_bmselectobj.getPkValue()));
                    }
                    // Drops the trailing comma; the loop ran at least once, so the string is not
                    // empty here. Ids 11 and 12 give 11,12.
                    jrx_bmselect = jrx_bmselect.substring(0, jrx_bmselect.length() - 1);
                    break;
                case "jrx_orgselect": // 法人组织
                    DynamicObjectCollection jrx_orgselects  =  (filterItem.getValue() == null) ? null : (DynamicObjectCollection) filterItem.getValue();
                    if(jrx_orgselects == null || jrx_orgselects.isEmpty())
                        break;
                    for(DynamicObject jrx_orgselectobj : jrx_orgselects){
                        jrx_orgselect = (StringUtils.isNotEmpty(jrx_orgselect)) ? jrx_orgselect : "";
                        // Organizations are collected by their number field, not their primary
                        // key, since the account-table choice below tests these numbers as text.
                        jrx_orgselect += jrx_orgselectobj.get("number") + ",";
                        orgnumberList.add(String.valueOf(jrx_orgselectobj.get("number")));
                    }
                    jrx_orgselect = jrx_orgselect.substring(0, jrx_orgselect.length() - 1);
                    break;
                default:
                    break;
            }
        }


        // coll backs the report data set; result rows are appended to it only at the end, after
        // RptDataSet has been created over it.
        Collection<Object[]> coll = new ArrayList<>();
        // Output columns are a category label, an amount as a double, and a share as a
        // preformatted percent string.
        String[] fieldNames = new String[]{"jrx_fylx","jrx_je","jrx_zb"};
        DataType[] dataTypes = new DataType[]{DataType.StringType,DataType.DoubleType,DataType.StringType};
        RowMeta rowMeta = RowMetaFactory.createRowMeta(fieldNames, dataTypes);
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        // This data set is also returned early when a chosen month has no matching period, and in
        // that case the report has no rows.
        DataSet RptDataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});


        List<QFilter> nextbalanceFilterList = new ArrayList<>();
        if(StringUtils.isNotEmpty(jrx_beginnyselect)){
            // The stored text yyyy-MM-01 00:00:00 has 19 characters; deleting 7 to 19 leaves
            // yyyy-MM, and deleting index 4 drops the hyphen, giving yyyyMM as the bd_period
            // number.
            DynamicObject startperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number",
                    "=",new StringBuffer(jrx_beginnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if(startperiodObj == null)
                return RptDataSet;
            // The range is applied on period id rather than number, and both ends are inclusive.
            QFilter beginperiodFilter = new QFilter("period", ">=", startperiodObj.getLong("id"));
            nextbalanceFilterList.add(beginperiodFilter);
        }
        if(StringUtils.isNotEmpty(jrx_endnyselect)){
            DynamicObject endperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number",
                    "=",new StringBuffer(jrx_endnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if(endperiodObj == null)
                return RptDataSet;
            QFilter endperiodFilter = new QFilter("period", "<=", endperiodObj.getLong("id"));
            nextbalanceFilterList.add(endperiodFilter);
        }
        // Only this first branch reads accounts matching 160401; none of the second branch's
        // prefixes include it.
        nextbalanceFilterList.add(new QFilter("account.number","like","160401%"));
        // An account-table filter is added only when departments are chosen and exactly one
        // organization is chosen. The table is picked by a substring test on that organization's
        // number, and if neither text matches, no account-table filter applies.
        if(StringUtils.isNotEmpty(jrx_bmselect) && orgnumberList.size() == 1){
            if (jrx_orgselect.contains("IAM-0001-XXJS"))
                nextbalanceFilterList.add(new QFilter("accounttable.number", "=", "0001"));
            else if(jrx_orgselect.contains("Org-00002"))
                nextbalanceFilterList.add(new QFilter("accounttable.number", "=", "0002"));
        }
        // Each balance row carries its assistant group id in assgrp, which links it to gl_assist
        // in the joins below.
        DataSet nextbalanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor", nextbalanceFilterList.toArray(new QFilter[0]), null);

        // All gl_assist ids are read without a filter; the inner join keeps only groups that a
        // balance row refers to.
        DataSet nextgl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist", "id as gl_assistid",  null, null);

        List<QFilter> nextgl_assist_bdbmSetFilterList = new ArrayList<>();
        if(StringUtils.isNotEmpty(jrx_bmselect)){
            // With no department chosen, every entry of asstype f000009 is kept, so a balance
            // still needs some department entry to survive the join.
            nextgl_assist_bdbmSetFilterList.add(new QFilter("assval", "in", deptidList));
        }
        nextgl_assist_bdbmSetFilterList.add(new QFilter("asstype", "=", "f000009"));
        //获取gl_assist_bd表中辅助核算项为部门的辅助核算分录ID和部门
        DataSet nextgl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm", "gl_assist_bd", "hg as gl_assist_bdbmid,assval as assvalbmid", nextgl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);

        List<QFilter> nextgl_assist_bdywlxSetFilterList = new ArrayList<>();
        List<String> ywlxnumberList = new ArrayList<>();
        List<String> ywlxidList = new ArrayList<>();
        // These business-type numbers gate the first branch; they are resolved to
        // bos_assistantdata_detail ids because the assval filter below compares ids.
        ywlxnumberList.add("YW004401");
        ywlxnumberList.add("YW004402");
        ywlxnumberList.add("YW004403");
        ywlxnumberList.add("YW004404");
        ywlxnumberList.add("YW004407");
        ywlxnumberList.add("YW004408");
        ywlxnumberList.add("YW004701");
        QFilter fzFilter = new QFilter("number","in",ywlxnumberList);
        DynamicObjectCollection fzresults = QueryServiceHelper.query("bos_assistantdata_detail",
                "id", new QFilter[]{fzFilter});
        // The size check only guards the loop; an empty result leaves ywlxidList empty, and the
        // in-filter is still added below.
        if(fzresults.size() >0){
            for(int i= 0;i<fzresults.size();i++){
                ywlxidList.add(fzresults.get(i).getString("id"));
            }
        }
        nextgl_assist_bdywlxSetFilterList.add(new QFilter("assval", "in", ywlxidList));
        nextgl_assist_bdywlxSetFilterList.add(new QFilter("asstype", "=", "f000012"));
        //获取gl_assist_bd表中辅助核算项为业务类型的辅助核算分录ID
        DataSet gl_assist_bdywlxSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdywlx", "gl_assist_bd", "hg as gl_assist_bdywlxid,assval as assvalywlxid", nextgl_assist_bdywlxSetFilterList.toArray(new QFilter[0]), null);

        // 第一次关联
        DataSet nextfinish = nextbalanceSet.join(nextgl_assistSet, JoinType.INNER)
                .on("assgrp", "gl_assistid")
                .select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(",")).finish();
        // 第二次关联
        DataSet nextfinish2 = nextfinish.join(nextgl_assist_bdbmSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdbmid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdbmid,assvalbmid".split(",")).finish();
        // 第三次关联
        DataSet nextfinish3 = nextfinish2.join(gl_assist_bdywlxSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdywlxid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid,gl_assist_bdbmid,assvalbmid".split(","), new String[0]).finish();








        // The first branch is complete once its three inner joins have run. Balance joins to
        // assistant group on assgrp, then to the department entry on hg, then to a business-type
        // entry on hg with no columns taken, so the last join only drops groups without a listed
        // business type. The second branch repeats the period lookups and the first two joins for
        // other accounts.
        List<QFilter> balanceFilterList = new ArrayList<>();
        if(StringUtils.isNotEmpty(jrx_beginnyselect)){
            DynamicObject startperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number",
                    "=",new StringBuffer(jrx_beginnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if(startperiodObj == null)
                return RptDataSet;
            QFilter beginperiodFilter = new QFilter("period", ">=", startperiodObj.getLong("id"));
            balanceFilterList.add(beginperiodFilter);
        }
        if(StringUtils.isNotEmpty(jrx_endnyselect)){
            DynamicObject endperiodObj = QueryServiceHelper.queryOne("bd_period", "id", new QFilter("number",
                    "=",new StringBuffer(jrx_endnyselect).delete(7,19).delete(4,5).toString()).toArray());
            if(endperiodObj == null)
                return RptDataSet;
            QFilter endperiodFilter = new QFilter("period", "<=", endperiodObj.getLong("id"));
            balanceFilterList.add(endperiodFilter);
        }
        // One OR-combined filter over five account prefixes; these accounts need no business-type
        // entry, and the account table is fixed to 0001.
        balanceFilterList.add(new QFilter("account.number","like","500101%").or(new QFilter("account.number","like","53010101%")).
                or(new QFilter("account.number","like","53010201%")).or(new QFilter("account.number","like","660101%"))
                .or(new QFilter("account.number","like","660201%")));
        balanceFilterList.add(new QFilter("accounttable.number","=","0001"));
        DataSet balanceSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "balance", "gl_balance", "account.number as account,assgrp,debitfor,creditfor", balanceFilterList.toArray(new QFilter[0]), null);

        DataSet gl_assistSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist", "gl_assist", "id as gl_assistid",  null, null);

        List<QFilter> gl_assist_bdbmSetFilterList = new ArrayList<>();
        if(StringUtils.isNotEmpty(jrx_bmselect)){
            gl_assist_bdbmSetFilterList.add(new QFilter("assval", "in", deptidList));
        }
        // Same department filter as the first branch, rebuilt for this branch's own gl_assist_bd
        // query.
        gl_assist_bdbmSetFilterList.add(new QFilter("asstype", "=", "f000009"));
        //获取gl_assist_bd表中辅助核算项为部门的辅助核算分录ID和部门
        DataSet gl_assist_bdbmSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "gl_assist_bdbm", "gl_assist_bd", "hg as gl_assist_bdbmid,assval as assvalbmid", gl_assist_bdbmSetFilterList.toArray(new QFilter[0]), null);

        // 第一次关联
        DataSet finish = balanceSet.join(gl_assistSet, JoinType.INNER)
                .on("assgrp", "gl_assistid")
                .select("account,assgrp,debitfor,creditfor".split(","), "gl_assistid".split(",")).finish();
        // 第二次关联
        DataSet finish2 = finish.join(gl_assist_bdbmSet, JoinType.INNER)
                .on("gl_assistid", "gl_assist_bdbmid")
                .select("account,assgrp,debitfor,creditfor,gl_assistid".split(","), "gl_assist_bdbmid,assvalbmid".split(",")).finish();
        // The union lines up because both sides select the same seven columns in the same order. A
        // balance row joined to several matching department or business-type entries appears once
        // per match and is summed that many times.
        DataSet dataSetUnion = nextfinish3.union(finish2);
        // Materializes the union into plain objects so the totals below can be computed with Java
        // streams.
        DynamicObjectCollection balanceresults = ORM.create().toPlainDynamicObjectCollection(dataSetUnion);
        // With no rows, nothing is added to coll and the report comes back empty.
        if (balanceresults.size() >0){
            double cbdfje = 0.00;//成本贷方金额
            // Each total tests the account number with contains rather than a prefix match and
            // parses the amount from its string form. Account 500101 is the only one summed on
            // both sides: credit here, debit next.
            cbdfje = balanceresults.stream().filter(row -> row.getString("account").contains("500101"))
                    .mapToDouble(row -> Double.parseDouble(row.getString("creditfor"))).sum();
            double cbjfje = 0.00;
            cbjfje = balanceresults.stream().filter(row -> row.getString("account").contains("500101"))
                    .mapToDouble(row -> Double.parseDouble(row.getString("debitfor"))).sum();
            double xsfyjfje = 0.00;
            xsfyjfje = balanceresults.stream().filter(row -> row.getString("account").contains("660101"))
                    .mapToDouble(row -> Double.parseDouble(row.getString("debitfor"))).sum();
            double glfyjfje = 0.00;
            glfyjfje = balanceresults.stream().filter(row -> row.getString("account").contains("660201"))
                    .mapToDouble(row -> Double.parseDouble(row.getString("debitfor"))).sum();
            double yfzbhjfje = 0.00;
            yfzbhjfje = balanceresults.stream().filter(row -> row.getString("account").contains("53010101"))
                    .mapToDouble(row -> Double.parseDouble(row.getString("debitfor"))).sum();
            double yffyhjfje = 0.00;
            yffyhjfje = balanceresults.stream().filter(row -> row.getString("account").contains("53010201"))
                    .mapToDouble(row -> Double.parseDouble(row.getString("debitfor"))).sum();
            double zjjfje = 0.00;
            zjjfje = balanceresults.stream().filter(row -> row.getString("account").contains("160401"))
                    .mapToDouble(row -> Double.parseDouble(row.getString("debitfor"))).sum();



            // Adding cbdfje and then subtracting it leaves hj equal to the six debit totals. For
            // example, debits of 100, 20, 30, 10, 5 and 35 give hj = 200 whatever cbdfje is.
            double hj = cbdfje + cbjfje + xsfyjfje + glfyjfje + yfzbhjfje + yffyhjfje +zjjfje - cbdfje;

            Object[] newRow = new Object[fieldNames.length];
            // The row goes into coll before its fields are set; the array is held by reference, so
            // the later assignments still show in the collection.
            coll.add(newRow);
            newRow[0] = "成本";
            newRow[1] = cbdfje;
            if(hj > 0){
                // The share is rounded to two decimals: with cbdfje 25 and hj 200, 25/200 × 10000
                // = 1250, which is rounded and divided by 100 to give 12.5, printed as 12.5%. When
                // hj is zero or negative the share stays blank and no division happens.
                newRow[2] = String.valueOf(Math.round(cbdfje/hj * 100.00 *100)/100.00) + '%';
            }
            else{
                newRow[2] = "";
            }

            Object[] newRow1 = new Object[fieldNames.length];
            coll.add(newRow1);
            newRow1[0] = "在产";
            // The in-progress amount is the debit minus the credit of 500101; a debit of 100 and a
            // credit of 25 show 75, with its share taken against the same hj.
            newRow1[1] = cbjfje - cbdfje;
            if(hj > 0){
                newRow1[2] = String.valueOf(Math.round((cbjfje - cbdfje)/hj * 100.00 *100)/100.00) + '%';
            }
            else{
                newRow1[2] = "";
            }


            Object[] newRow2 = new Object[fieldNames.length];
            coll.add(newRow2);
            newRow2[0] = "销售费用";
            newRow2[1] = xsfyjfje;
            if(hj > 0){
                newRow2[2] = String.valueOf(Math.round(xsfyjfje/hj * 100.00 *100)/100.00) + '%';
            }
            else{
                newRow2[2] = "";
            }

            Object[] newRow3 = new Object[fieldNames.length];
            coll.add(newRow3);
            newRow3[0] = "管理费用";
            newRow3[1] = glfyjfje;
            if(hj > 0){
                newRow3[2] = String.valueOf(Math.round(glfyjfje/hj * 100.00 *100)/100.00) + '%';
            }
            else{
                newRow3[2] = "";
            }

            Object[] newRow4 = new Object[fieldNames.length];
            coll.add(newRow4);
            newRow4[0] = "研发-资本化";
            newRow4[1] = yfzbhjfje;
            if(hj > 0){
                newRow4[2] = String.valueOf(Math.round(yfzbhjfje/hj * 100.00 *100)/100.00) + '%';
            }
            else{
                newRow4[2] = "";
            }

            Object[] newRow5 = new Object[fieldNames.length];
            coll.add(newRow5);
            newRow5[0] = "研发-费用化";
            newRow5[1] = yffyhjfje;
            if(hj > 0){
                newRow5[2] = String.valueOf(Math.round(yffyhjfje/hj * 100.00 *100)/100.00) + '%';
            }
            else{
                newRow5[2] = "";
            }

            Object[] newRow6 = new Object[fieldNames.length];
            coll.add(newRow6);
            newRow6[0] = "在建";
            newRow6[1] = zjjfje;
            if(hj > 0){
                newRow6[2] = String.valueOf(Math.round(zjjfje/hj * 100.00 *100)/100.00) + '%';
            }
            else{
                newRow6[2] = "";
            }

            // The total row is written only when hj is positive, and its share, hj/hj, always
            // formats as 100.0%.
            if(hj > 0){
                Object[] newRow7 = new Object[fieldNames.length];
                coll.add(newRow7);
                newRow7[0] = "合计";
                newRow7[1] = hj;
                newRow7[2] = String.valueOf(Math.round(hj/hj * 100.00 *100)/100.00) + '%';
            }

        }


        // This is the same data set as the early returns; the only difference is whether rows were
        // appended to coll above.
        return RptDataSet;
    }
}
