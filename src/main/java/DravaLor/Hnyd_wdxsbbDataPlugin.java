/*
 * Builds a report from the jrx_xmwd bill and its entry lines, narrowed by up to four report
 * filters, then left-joins bd_attachment so each row carries the attachment url as jrx_attachment.
 * query reads the filter values first, turns them into QFilter conditions, then runs both queries
 * and returns the joined DataSet. getRowMetaField and getRowMeta describe the six output columns.
 * getObjectRow turns a Row into an Object array along those columns, loading the attachment record
 * by id to get its url.
 */
package DravaLor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class Hnyd_wdxsbbDataPlugin extends AbstractReportListDataPlugin {


    //表标识
    private static String BILL_XMWD = "jrx_xmwd";
    //查询项目属性的字段
    private static String[] FIELD_KEY_OF_XMWD = {"jrx_project","jrx_project.name","jrx_type","jrx_entryentity.jrx_proroot","jrx_entryentity.jrx_require","jrx_entryentity.jrx_attachment.fbasedataId.id"};
    /**
     * Aliases matched by index with FIELD_KEY_OF_XMWD; fbasedataId is only the join key and is
     * dropped from the result.
     */
    private static String[] FIELDS = {"jrx_projectno","jrx_projectname","jrx_projecttype","jrx_projectroot","jrx_require","fbasedataId"};

    @Override
    public DataSet query(ReportQueryParam param, Object objects) throws Throwable {
        //获取过滤条件
        List<FilterItemInfo> filters = param.getFilter().getFilterItems();

        String projectSearch = null;
        String projectTypeSearch = null;
        String projectRootSearch = null;
        String requireSearch = null;
        for(FilterItemInfo filter:filters){
            switch(filter.getPropName()){
                // For these three filters the selected object's primary key becomes a string, e.g.
                // key 1001 gives "1001", which is compared with the matching .id path; a null
                // value leaves the variable null and adds no condition.
                case"jrx_xm":
                    projectSearch = filter.getValue()==null?null:String.valueOf(((DynamicObject)(filter.getValue())).getPkValue());
                    break;
                case"jrx_xmlx":
                    projectTypeSearch = filter.getValue()==null?null:String.valueOf(((DynamicObject)(filter.getValue())).getPkValue());
                    break;
                case"jrx_xmjd":
                    projectRootSearch = filter.getValue()==null?null:String.valueOf(((DynamicObject)(filter.getValue())).getPkValue());
                    break;
                // The requirement filter uses the selected object's name, not its key, in a like
                // condition on jrx_require.
                case"jrx_wdyq":
                    requireSearch = filter.getValue()==null?null:String.valueOf(((DynamicObject)(filter.getValue())).get("name"));
                    break;
            }
        }
//        构建要查询的字段
        StringBuilder selectSettlementFields = new StringBuilder();
        // Yields "jrx_project AS jrx_projectno, jrx_project.name AS jrx_projectname, ..." with no
        // trailing comma; the join and the row meta refer to columns by these aliases.
        selectSettlementFields.append(FIELD_KEY_OF_XMWD[0]).append(" AS ").append(FIELDS[0]).append(", ")
                .append(FIELD_KEY_OF_XMWD[1]).append(" AS ").append(FIELDS[1]).append(", ")
                .append(FIELD_KEY_OF_XMWD[2]).append(" AS ").append(FIELDS[2]).append(", ")
                .append(FIELD_KEY_OF_XMWD[3]).append(" AS ").append(FIELDS[3]).append(", ")
                .append(FIELD_KEY_OF_XMWD[4]).append(" AS ").append(FIELDS[4]).append(", ")
                .append(FIELD_KEY_OF_XMWD[5]).append(" AS ").append(FIELDS[5])
        ;
        List<QFilter> searchFilterList = new ArrayList<>();

// 添加过滤器
        if (StringUtils.isNotEmpty(projectSearch)){searchFilterList.add(new QFilter("jrx_project.id","=",projectSearch));}
        if (StringUtils.isNotEmpty(projectTypeSearch)){searchFilterList.add(new QFilter("jrx_type.id","=",projectTypeSearch));}
        if (StringUtils.isNotEmpty(projectRootSearch)){searchFilterList.add(new QFilter("jrx_entryentity.jrx_proroot.id","=",projectRootSearch));}
        if (StringUtils.isNotEmpty(requireSearch)){searchFilterList.add(new QFilter("jrx_entryentity.jrx_require","like",requireSearch));}
        //查询单据数据，再左连接附件表取附件地址
        DataSet settlementDataSet = QueryServiceHelper.queryDataSet(
                this.getClass().getName() + BILL_XMWD, BILL_XMWD, selectSettlementFields.toString(), searchFilterList.toArray(new QFilter[0]), null
        );
        // Reads all attachment records with no filter, exposing url under the output name
        // jrx_attachment.
        DataSet attDataSet = QueryServiceHelper.queryDataSet(
                this.getClass().getName() + "bd_attachment", "bd_attachment", "id,url jrx_attachment", null, null
        );

        // A left join keeps bill rows that have no matching attachment id, leaving jrx_attachment
        // null for them; only the five bill columns and the url are kept.
        DataSet resultDataSet = settlementDataSet.leftJoin(attDataSet).on("fbasedataId", "id")
                .select(new String[]{"jrx_projectno","jrx_projectname", "jrx_projecttype","jrx_projectroot","jrx_require"}, new String[]{"jrx_attachment"})
                .finish();
        return resultDataSet;
    }

    /**
     * Six columns in display order; jrx_projectno, jrx_projecttype and jrx_projectroot carry base
     * data keys, hence LongType.
     */
    protected List<Field> getRowMetaField() {
        List<Field> field = new ArrayList<>();
        // 构建head的rowMeta
        field.add(new Field("jrx_projectno", DataType.LongType));
        field.add(new Field("jrx_projectname", DataType.StringType));
        field.add(new Field("jrx_projecttype", DataType.LongType));
        field.add(new Field("jrx_projectroot", DataType.LongType));
        field.add(new Field("jrx_require", DataType.StringType));
        field.add(new Field("jrx_attachment", DataType.StringType));

        return field;
    }

    //获取构建数据行
    private Object[] getObjectRow(Row row) {
        // A fresh RowMeta is built on each call, and each column is read from the row by its name.
        Field[] fields = this.getRowMeta().getFields();
        Object[] rowData = new Object[fields.length];
        String field = null;
        Object value = null;


        for(int i = 0; i < fields.length; ++i) {
            field = fields[i].getName();

            if(field.equals("jrx_attachment")){
                // The jrx_attachment cell is taken as an attachment id; the bd_attachment record
                // with that id is loaded and its url becomes the cell value.
                Object fBaseDataId = row.get(field);
                QFilter QFAtt = new QFilter("id","=",fBaseDataId);
                DynamicObject attData = BusinessDataServiceHelper.loadSingle("bd_attachment","id,url",
                        new QFilter[]{QFAtt});

                if(attData != null){
                    value = attData.getString("url");
                }
                rowData[i] = value;

            }else{
                value = row.get(field);
                rowData[i] = value;
            }

        }

        return rowData;
    }

    /**
     * A new field list and RowMeta are built on each call.
     */
    protected RowMeta getRowMeta() {
        List<Field> field = this.getRowMetaField();
        return new RowMeta(field.toArray(new Field[0]));
    }
}
