/*
 * Builds a report from the jrx_gssb bill and its entry rows. query turns the report filters into a
 * month range and into department and employee id lists, then selects thirteen columns under fixed
 * aliases. It copies every row through getObjectRow into a list, which becomes a new in-memory
 * DataSet built with getRowMeta. The field names in getRowMeta decide which row values are read
 * and in what order. The source DataSet is closed once the rows are copied, even if copying fails.
 */
package DravaLor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class Jrx_gscxbbDataPlugin extends AbstractReportListDataPlugin {
    //表标识
    private static String BILL_GSSB = "jrx_gssb";
    //查询单据属性的字段
    private static String[] FIELD_KEY_OF_GSSB = {"jrx_ny", "entryentity.jrx_gh", "entryentity.jrx_xm", "entryentity.jrx_bm",
            "entryentity.jrx_zzlx", "entryentity.jrx_zzhm", "entryentity.jrx_bqsr", "entryentity.jrx_jbylbx",
            "entryentity.jrx_jbylbx1", "entryentity.jrx_sybxf", "entryentity.jrx_gsbxf",
            "entryentity.jrx_sybxf1", "entryentity.jrx_zfgjj"};

    /**
     * Aliases paired by index with FIELD_KEY_OF_GSSB; entryentity.jrx_bm comes out as jrx_dept,
     * the name the row meta uses.
     */
    private static String[] FIELDS = {"jrx_ny", "jrx_gh", "jrx_xm", "jrx_dept", "jrx_zzlx",
            "jrx_zzhm", "jrx_bqsr", "jrx_jbylbx", "jrx_jbylbx1", "jrx_sybxf", "jrx_gsbxf", "jrx_sybxf1", "jrx_zfgjj"};

    /**
     * Start and end month are both inclusive bounds on jrx_ny and each is optional, so a one-sided
     * range results when only one is set; empty department or employee lists add no condition.
     */
    @Override
    public DataSet query(ReportQueryParam param, Object objects) throws Throwable {
        //获取过滤条件
        List<FilterItemInfo> filters = param.getFilter().getFilterItems();

        List  deptIds= new ArrayList();
        List  userIds= new ArrayList();

        Date beginYearMonth = null;
        Date endYearMonth = null;
        for(FilterItemInfo filter:filters){
            switch(filter.getPropName()){
                case"jrx_ksny":
                     beginYearMonth = filter.getDate()==null?null:filter.getDate();
                    break;
                case"jrx_jsny":
                     endYearMonth = filter.getDate()==null?null:filter.getDate();
                    break;
                // Department and employee filters are multi-select collections; the id of each
                // selected object is collected so that one in condition matches any of them.
                case"jrx_bm":
                    if(filter.getValue()!= null) {
                        DynamicObjectCollection  DyCom = (DynamicObjectCollection) filter.getValue();
                        for(int i=0;i<DyCom.size();i++){
                            long deptId = DyCom.get(i).getLong("id");
                            deptIds.add(deptId);
                        }
                    }
                    break;
                case"jrx_yg":
                    if(filter.getValue()!= null) {
                        DynamicObjectCollection  DyCom = (DynamicObjectCollection) filter.getValue();
                        for(int i=0;i<DyCom.size();i++){
                            long userId = DyCom.get(i).getLong("id");
                            userIds.add(userId);
                        }
                    }
                    break;
            }
        }
        //构建要查询的字段
        StringBuilder selectSettlementFields = new StringBuilder();
        // Produces "jrx_ny AS jrx_ny, entryentity.jrx_gh AS jrx_gh, ..." with no trailing comma;
        // the aliases must match the row meta names because getObjectRow reads columns by those
        // names.
        selectSettlementFields.append(FIELD_KEY_OF_GSSB[0]).append(" AS ").append(FIELDS[0]).append(", ")
                .append(FIELD_KEY_OF_GSSB[1]).append(" AS ").append(FIELDS[1]).append(", ")
                .append(FIELD_KEY_OF_GSSB[2]).append(" AS ").append(FIELDS[2]).append(", ")
                .append(FIELD_KEY_OF_GSSB[3]).append(" AS ").append(FIELDS[3]).append(", ")
                .append(FIELD_KEY_OF_GSSB[4]).append(" AS ").append(FIELDS[4]).append(", ")
                .append(FIELD_KEY_OF_GSSB[5]).append(" AS ").append(FIELDS[5]).append(", ")
                .append(FIELD_KEY_OF_GSSB[6]).append(" AS ").append(FIELDS[6]).append(", ")
                .append(FIELD_KEY_OF_GSSB[7]).append(" AS ").append(FIELDS[7]).append(", ")
                .append(FIELD_KEY_OF_GSSB[8]).append(" AS ").append(FIELDS[8]).append(", ")
                .append(FIELD_KEY_OF_GSSB[9]).append(" AS ").append(FIELDS[9]).append(", ")
                .append(FIELD_KEY_OF_GSSB[10]).append(" AS ").append(FIELDS[10]).append(", ")
                .append(FIELD_KEY_OF_GSSB[11]).append(" AS ").append(FIELDS[11]).append(", ")
                .append(FIELD_KEY_OF_GSSB[12]).append(" AS ").append(FIELDS[12])
        ;

        List<QFilter> searchFilterList = new ArrayList<>();

        // 添加过滤器
        if(beginYearMonth!=null){searchFilterList.add(new QFilter("jrx_ny", ">=", beginYearMonth));}
        if(endYearMonth!=null){searchFilterList.add(new QFilter("jrx_ny", "<=", endYearMonth));}
        if(deptIds.size()!=0){searchFilterList.add(new QFilter("entryentity.jrx_bm.id", "in", deptIds));}
        if(userIds.size()!=0){ searchFilterList.add(new QFilter("entryentity.jrx_xm.id", "in" ,userIds));}
        //查询单据数据
        DataSet settlementDataSet = QueryServiceHelper.queryDataSet(
                this.getClass().getName() + BILL_GSSB, BILL_GSSB, selectSettlementFields.toString(), searchFilterList.toArray(new QFilter[0]), null
        );

        // Rows are copied into memory so the query DataSet can be closed here; the finally block
        // closes it even when getObjectRow throws.
        Iterator<Row> rowIterator = settlementDataSet.iterator();
        List<Object[]> dataList = new ArrayList<>();

        try {
            while(rowIterator.hasNext()) {
                Row row = rowIterator.next();
                Object[] objectRow = this.getObjectRow(row);
                dataList.add(objectRow);
            }
        } finally {
            settlementDataSet.close();
        }
        // Each Object array has one slot per row meta field, in the same order, which is how
        // createDataSet pairs it with the RowMeta.
        return Algo.create("jrx_gssb-report").createDataSet(dataList.iterator(), this.getRowMeta());

    }

    private Object[] getObjectRow(Row row) {
        // Builds a fresh RowMeta for every row and walks its fields in order, reading each one
        // from the query row by alias.
        Field[] fields = this.getRowMeta().getFields();
        Object[] rowData = new Object[fields.length];
        String field = null;
        Object value = null;

        for(int i = 0; i < fields.length; ++i) {
            field = fields[i].getName();

            // jrx_ny is cut to the first seven characters of its string form, which is why the row
            // meta declares it StringType; it is the first field, so value is still null when ny
            // is null and a missing month stays null.
            if(field.equals("jrx_ny")){
                // 年月只保留前7位
                Object ny = row.get(field);
                if(ny!=null){
                    value = ny.toString().substring(0,7);
                }
                rowData[i] = value;

            }else{
                // Every other column is copied as is, keeping the type the query returned.
                value = row.get(field);
                rowData[i] = value;
            }

        }

        return rowData;

    }


    protected RowMeta getRowMeta() {
        List<Field> field = this.getRowMetaField();
        return new RowMeta(field.toArray(new Field[0]));
    }

    /**
     * Declares the thirteen output columns in the order of FIELDS; the amounts use DoubleType,
     * while jrx_gh, jrx_xm and jrx_dept are LongType.
     */
    protected List<Field> getRowMetaField() {

        List<Field> field = new ArrayList<>();
        // 构建head的rowMeta
        field.add(new Field("jrx_ny", DataType.StringType));
        field.add(new Field("jrx_gh", DataType.LongType));
        field.add(new Field("jrx_xm", DataType.LongType));
        field.add(new Field("jrx_dept", DataType.LongType));
        field.add(new Field("jrx_zzlx", DataType.StringType));
        field.add(new Field("jrx_zzhm", DataType.StringType));
        field.add(new Field("jrx_bqsr", DataType.DoubleType));
        field.add(new Field("jrx_jbylbx", DataType.DoubleType));
        field.add(new Field("jrx_jbylbx1", DataType.DoubleType));
        field.add(new Field("jrx_sybxf", DataType.DoubleType));
        field.add(new Field("jrx_gsbxf", DataType.DoubleType));
        field.add(new Field("jrx_sybxf1", DataType.DoubleType));
        field.add(new Field("jrx_zfgjj", DataType.DoubleType));
        return field;
    }

}
