/*
 * Builds a fee detail report: for each project matching the filters it collects the credit amounts
 * of voucher entries booked to one account prefix and returns them as rows of project,
 * organization, amount and month. getColumns runs first and renames the amount column to the
 * selected fee name. query reads the filter panel, loads the projects, builds an empty DataSet
 * over a shared row collection, and then calls addVoucherRows once per project to fill that
 * collection. addVoucherRows finds the assist group ids for the project (and for the department,
 * if one is chosen), then queries vouchers whose entries carry those groups.
 */
package DravaLor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 费用明细表-数据源脚本
 */
public class hnyd_fymxbbDataRpt extends AbstractReportListDataPlugin {
    /**
     * Reads the jrx_fymcselect filter and writes its value into the caption of the jrx_dtl column,
     * so the amount column shows the chosen fee name; every other column is returned unchanged.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        ReportQueryParam queryParam=this.getQueryParam();
        List<FilterItemInfo> filters=queryParam.getFilter().getFilterItems();
        // Stays empty when the filter panel has no jrx_fymcselect item, which gives the column a
        // blank caption; a present item with a null value becomes the text "null" through string
        // concatenation.
        String fyxmc="";
        for (FilterItemInfo filterItem:filters
        ) {
            // The loop does not stop at a match, so if the same property appeared twice the last
            // value would win.
            if("jrx_fymcselect".equals(filterItem.getPropName())){
                fyxmc= filterItem.getValue()+"";
            }
        }
        // 明细列标题设为所选费用名称
        for (int i = 0; i < columns.size(); i++) {
            // The cast assumes every column is a ReportColumn; any other AbstractReportColumn
            // subtype would throw ClassCastException here.
            ReportColumn rColumn = (ReportColumn) columns.get(i);
            String key = rColumn.getFieldKey();
            if("jrx_dtl".equals(key)){
                rColumn.setCaption(new LocaleString(fyxmc));
                columns.set(i, rColumn);
            }
        }
        return columns;
    }
    @Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
        List<FilterItemInfo> filters = param.getFilter().getFilterItems();
        //过滤项目获取
        String jrx_xmhselect=null;//项目号
        String jrx_bmselect=null;//部门
        String jrx_fymcselect=null;//费用名称
        String jrx_startdateselect=null;//起始期间
        String jrx_enddateselect=null;//结束期间
        // Property names outside the five cases fall through the switch and are ignored.
        for (FilterItemInfo filterItem : filters) {
            switch (filterItem.getPropName()) {
                case "jrx_xmhselect":
                    //项目号
                    jrx_xmhselect = filterItem.getValue() == null ? null : filterItem.getValue() + "";
                    if (jrx_xmhselect != null)
                        jrx_xmhselect = ((DynamicObject) filterItem.getValue()).getPkValue() + "";
                    break;
                case "jrx_bmselect":
                    //部门
                    jrx_bmselect = filterItem.getValue() == null ? null : filterItem.getValue() + "";
                    if (jrx_bmselect != null)
                        jrx_bmselect = ((DynamicObject) filterItem.getValue()).getPkValue() + "";
                    break;
                case "jrx_fymcselect":
                    //费用名称
                    jrx_fymcselect = filterItem.getValue() == null ? null : filterItem.getValue() + "";
                    break;
                case "jrx_startdateselect":
                    //起始期间
                    jrx_startdateselect = filterItem.getDate() == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(filterItem.getDate())+" 00:00:00";
                    break;
                case "jrx_enddateselect":
                    //结束期间
                    jrx_enddateselect = filterItem.getDate() == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(filterItem.getDate())+" 00:00:00";
                    break;
            }
        }
        List<QFilter> searchFilterList = new ArrayList<>();
        // Long.parseLong throws NumberFormatException if the primary key text is not a whole
        // number.
        if(StringUtils.isNotEmpty(jrx_xmhselect)){
            searchFilterList.add(new QFilter("id","=",Long.parseLong(jrx_xmhselect)));
        }
        // Only projects whose jrx_class is "A" are reported, with or without a project filter.
        searchFilterList.add(new QFilter("jrx_class","=","A"));
        Collection<Object[]> coll = new ArrayList<>();
        // 字段定义
        String[] fieldNames = new String[] { "jrx_xmh"//项目号
                , "jrx_xmmc"//项目名称
                , "jrx_ssbm"//所属组织
                , "jrx_dtl"//费用金额
                , "jrx_ny"//年月
        };
        // The types line up by position with fieldNames and with newRow[0..4] in addVoucherRows, so all
        // three must change together.
        DataType[] dataTypes = new DataType[] { DataType.LongType
                , DataType.StringType
                , DataType.LongType
                , DataType.DoubleType
                , DataType.StringType
        };
        // Column names and types are bound together here into the schema that every row array in
        // coll must follow.
        RowMeta rowMeta = RowMetaFactory.createRowMeta(fieldNames, dataTypes);
        // The DataSet is built over coll while coll is still empty. addVoucherRows later adds rows to
        // this same collection instance, so coll must not be replaced after this point.
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        // 创建DataSet
        DataSet RptDataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[] {inputs});
        // The aliases jrx_xmh, jrx_xmmc and jrx_ssbm must stay as they are, because addVoucherRows
        // reads these names from each result row.
        DynamicObjectCollection xmhxxresults=QueryServiceHelper.query("jrx_projectinfo","id jrx_xmh,name jrx_xmmc,jrx_org.id jrx_ssbm",searchFilterList.toArray(new QFilter[]{}));
        //数据源汇总集合
        if(xmhxxresults.size()>0 && jrx_fymcselect != null){
            // Each project is handled on its own; the call for project i appends that project's
            // voucher rows, so two projects with three matching entries each give six rows.
            for (int i = 0; i < xmhxxresults.size(); i++) {
                // The fee name picks the account number prefix passed to addVoucherRows; a name
                // that matches none of these branches adds no rows and leaves the DataSet empty.
                if (jrx_fymcselect.equals("收入")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "6001", "jrx_income"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("外包成本")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500123", "jrx_beforeyearwbamount"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("外购成本")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500124", "jrx_beforeyearwgamount"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("职工薪酬")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500101", "jrx_artificial"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("差旅费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500102", "jrx_travelexpense"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("会议费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500104", "jrx_conferencefee"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("业务招待费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500105", "jrx_ywzdf"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("运输费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500106", "jrx_ysf"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("交通费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500107", "jrx_carfare"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("办公费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500108", "jrx_officeexpenses"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("修理费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500111", "jrx_repaircost"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("租赁费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500112", "jrx_znf"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("物料消耗")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500113", "jrx_wlxh"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("低值易耗品摊销")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500115", "jrx_lowgoods"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("保险费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500116", "jrx_bxf"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("诉讼费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500119", "jrx_ssf"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("检测费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500127", "jrx_jcf"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("劳务外包")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500128", "jrx_lwwb"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("其他")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500199", "jrx_qt"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("水电燃气费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500109", "jrx_waterelectricitygas"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("固定资产折旧费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500110", "jrx_fixedassets"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("无形资产摊销")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500114", "jrx_intangibleassets"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("长期待摊费用摊销")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500117", "jrx_longtermdeferred"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("使用权资产折旧")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500118", "jrx_usedassets"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("取暖费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500120", "jrx_heatingcost"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                } else if (jrx_fymcselect.equals("物业费")) {
                    addVoucherRows(fieldNames, coll, xmhxxresults, i, "500125", "jrx_propertyfee"
                            , jrx_startdateselect, jrx_enddateselect, jrx_bmselect);
                }
            }
        }else{
            // No matching project, or no fee name, gives the still-empty DataSet.
            return  RptDataSet;
        }
        // Returns the DataSet whose input collection now holds every row added by the loop above.
        return  RptDataSet;
    }
    //设置凭证分录数据
    public void  addVoucherRows(String[] fieldNames,Collection<Object[]> coll,DynamicObjectCollection xmhxxresults
            ,int i,String accountnumber,String fieldName
            ,String jrx_startdateselect,String jrx_enddateselect,String jrx_bmselect
    ){
        List<QFilter> voucherFilterList = new ArrayList<>();
        // Each date bound is optional; with neither bound all dates are included.
        if(StringUtils.isNotEmpty(jrx_startdateselect)){
            voucherFilterList.add(new QFilter("bizdate",">=",Timestamp.valueOf(jrx_startdateselect)));
        }
        if(StringUtils.isNotEmpty(jrx_enddateselect)){
            voucherFilterList.add(new QFilter("bizdate","<=",Timestamp.valueOf(jrx_enddateselect)));
        }
        // The "like" match with a trailing % selects the prefix and every longer number that
        // starts with it, so "6001" also matches "600101".
        voucherFilterList.add(new QFilter("entries.account.number","like",accountnumber+"%"));
        // Finds the assist group records that carry this project's id as their value under the
        // f000023 assist type.
        QFilter[]  gl_assist_bdxmFilters=new QFilter[]{
                new QFilter("asstype","=","f000023")
                        .and(new QFilter("assval","=",xmhxxresults.get(i).getLong("jrx_xmh")))
        };
        // The hg values read here are the group ids that voucher entries store in entries.assgrp.
        DynamicObjectCollection gl_assist_bdresults=QueryServiceHelper.query("gl_assist_bd","hg as gl_assist_bdxmhid",gl_assist_bdxmFilters);
        List<Long> idList=new ArrayList<>();
        if(gl_assist_bdresults.size()>0){
            for (int j = 0; j < gl_assist_bdresults.size(); j++) {
                idList.add(gl_assist_bdresults.get(j).getLong("gl_assist_bdxmhid"));
            }
        }
        // The department lookup runs only when a department was chosen, and uses the f000009
        // assist type with the department's primary key.
        if(StringUtils.isNotEmpty(jrx_bmselect)) {
            QFilter[] gl_assist_bdbmFilters = new QFilter[]{
                    new QFilter("asstype", "=", "f000009")
                            .and(new QFilter("assval", "=", Long.parseLong(jrx_bmselect)))
            };
            DynamicObjectCollection gl_assist_bdbmresults = QueryServiceHelper.query("gl_assist_bd", "hg as gl_assist_bdxmhid", gl_assist_bdbmFilters);
            List<Long> bmidList = new ArrayList<>();
            if (gl_assist_bdbmresults.size() > 0) {
                for (int j = 0; j < gl_assist_bdbmresults.size(); j++) {
                    bmidList.add(gl_assist_bdbmresults.get(j).getLong("gl_assist_bdxmhid"));
                }
            }
            // If the department filter is also present, it becomes a second "in" filter on
            // entries.assgrp, so an entry's group must be in both lists. An empty department list
            // means the department has no entries, so no rows are added.
            if (bmidList.size() > 0) {
                voucherFilterList.add(new QFilter("entries.assgrp", "in", bmidList.toArray(new Long[]{})));
            } else {
                return;
            }
        }
        // When the project has no assist rows, it has no entries, so no rows are added.
        if(idList.size()>0){
            voucherFilterList.add(new QFilter("entries.assgrp","in",idList.toArray(new Long[]{})));
        }else{
            return;
        }
        // Entries with a zero local credit amount are left out, so every row has a non-zero
        // amount.
        voucherFilterList.add(new QFilter("entries.creditlocal","!=",0));
        // Restricts the account match to the account table numbered "0001", so the same account
        // number in another table is not counted.
        voucherFilterList.add(new QFilter("entries.account.accounttable.number","=","0001"));
        // Results are ordered by bizdate, so each project's rows are added in date order.
        DynamicObjectCollection voucherresults=QueryServiceHelper.query("gl_voucher"
                ,"entries.creditlocal as creditlocal,bizdate"
                ,voucherFilterList.toArray(new QFilter[]{})
                ,"bizdate");
        if(voucherresults.size()>0){
            for (int k = 0; k < voucherresults.size(); k++) {
                // 行对象
                Object[] newRow = new Object[fieldNames.length];
                {
                    // The array is added before its slots are filled; since coll keeps the same
                    // reference, the values set below are what the DataSet reads.
                    coll.add(newRow);
                    newRow[0] = xmhxxresults.get(i).getLong("jrx_xmh");
                    newRow[1] = xmhxxresults.get(i).getString("jrx_xmmc");
                    newRow[2] = xmhxxresults.get(i).getLong("jrx_ssbm");
                    // The amount is read as text and parsed, so a stored "1250.50" becomes 1250.5
                    // in the DoubleType column.
                    newRow[3] = Double.parseDouble(voucherresults.get(k).getString("creditlocal"));
                    // Only year and month are kept, so entries from different days of one month
                    // share the same jrx_ny value.
                    newRow[4] = new SimpleDateFormat("yyyy-MM").format(voucherresults.get(k).getDate("bizdate"));
                }
            }
        }
    }
}
