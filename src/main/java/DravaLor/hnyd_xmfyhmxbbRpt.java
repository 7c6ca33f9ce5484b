/*
 * Builds a report data set from jrx_xmcbfp: it reads the report's filter items into strings, turns
 * each non-empty one into a QFilter, queries entry-level project, month, expense item and amount
 * fields, and returns amounts summed per distinct project id, project name, month and expense
 * item.
 */
package DravaLor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class hnyd_xmfyhmxbbRpt extends AbstractReportListDataPlugin {
	 
    /**
     * The second parameter is never read; the result depends only on the filter items in
     * queryParam.
     */
    @Override
    public DataSet query( ReportQueryParam queryParam,  Object o) throws Throwable {
		List<FilterItemInfo> filters =  queryParam.getFilter().getFilterItems();
		String jrx_xmlbselect = null; 
		String jrx_xmhselect = null; 
		String jrx_xmmcselect = null; 
		String jrx_fyxselect = null; 
		String jrx_startdateselect = null; 
		String jrx_enddateselect = null; 
		// Only the six property names below are read and others fall through the switch; a
		// repeated name overwrites the earlier value.
		for (FilterItemInfo filterItem : filters) {
			switch (filterItem.getPropName()) {
			case ("jrx_xmlbselect"):
				jrx_xmlbselect =  filterItem.getValue() == null ? null : filterItem.getValue().toString();
				break; 
			case ("jrx_xmhselect"):
				// Reference filters keep the primary key as text, so the query matches the related
				// object's id rather than its display text.
				jrx_xmhselect =  filterItem.getValue() == null ? null : String.valueOf(((DynamicObject) filterItem.getValue()).getPkValue());
				break; 
			case ("jrx_xmmcselect"):
				jrx_xmmcselect =  filterItem.getValue() == null ? null : filterItem.getValue().toString();
				break; 
			case ("jrx_fyxselect"):
				jrx_fyxselect =  filterItem.getValue() == null ? null : String.valueOf(((DynamicObject) filterItem.getValue()).getPkValue());
				break; 
			case ("jrx_startdateselect"):
				// Dates are cut to day precision in yyyy-MM-dd text; a null date leaves that bound
				// unset.
				jrx_startdateselect =  filterItem.getDate() == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(filterItem.getDate());
				break; 
			case ("jrx_enddateselect"):
				jrx_enddateselect =  filterItem.getDate() == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(filterItem.getDate());
				break; 
			}
		}
		
        List<QFilter> searchFilterList = new ArrayList<>(); // 初始化过滤条件
        // Only the two exact category texts below add a condition; any other non-empty value
        // leaves the category unrestricted.
        if (StringUtils.isNotEmpty(jrx_xmlbselect)){
            //对按投资类资本化的限定条件
            if (jrx_xmlbselect.equalsIgnoreCase("投资类资本化")) {
                searchFilterList.add(new QFilter("entryentity.jrx_fyleix","=","投资类资本化"));
            }
             //对按科研类资本化的限定条件
             if (jrx_xmlbselect.equalsIgnoreCase("科研类资本化")) {
                searchFilterList.add(new QFilter("entryentity.jrx_fyleix","=","科研类资本化"));
            }
        }
        if (StringUtils.isNotEmpty(jrx_xmhselect)){
            //对项目号的限定条件
             searchFilterList.add(new QFilter("entryentity.jrx_xm1.id","=",jrx_xmhselect));
        }

        // The text is wrapped in % on both sides, so any name containing it matches, e.g. input ab
        // becomes %ab%.
        if (StringUtils.isNotEmpty(jrx_xmmcselect)){
            //对项目名称的限定条件
             searchFilterList.add(new QFilter("entryentity.jrx_xm1.name","like","%"+jrx_xmmcselect+"%"));
        }
        if (StringUtils.isNotEmpty(jrx_fyxselect)){
            //对费用项的限定条件
             searchFilterList.add(new QFilter("entryentity.jrx_fyx.id","=",jrx_fyxselect));
        }
        // Both bounds are inclusive and either may be set alone, giving an open-ended range.
        if (StringUtils.isNotEmpty(jrx_startdateselect)) {
             //对年月的时间低值限定
             searchFilterList.add(new QFilter("jrx_ny", ">=", jrx_startdateselect));
        }
        if (StringUtils.isNotEmpty(jrx_enddateselect)) {
             //对年月的时间高值限定
             searchFilterList.add(new QFilter("jrx_ny", "<=", jrx_enddateselect));
        }
        // Columns are aliased to the names used by the grouping; the conditions go in as one
        // array, empty when no filter was set.
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(),"jrx_xmcbfp","entryentity.jrx_xm1.id jrx_xmh,entryentity.jrx_xm1.name jrx_xmmc,jrx_ny jrx_xmjsrq,entryentity.jrx_fyx.id jrx_fyx,entryentity.jrx_je jrx_je",searchFilterList.toArray(new QFilter[0]),null);
        //将数据根据项目号，项目名称，确认收入期，费用项 信息分类汇总。
        DataSet resultds = ds.copy().groupBy(new String[]{"jrx_xmh","jrx_xmmc","jrx_xmjsrq","jrx_fyx"}).sum("jrx_je").finish();
        // Grouping runs on ds.copy(), and ds is closed only after that result exists. Two rows
        // sharing project, month and expense item with amounts 100 and 50 come out as one row with
        // jrx_je 150.
        ds.close();
		return resultds;
    }
}
