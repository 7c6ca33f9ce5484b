/*
 * Checks the query conditions before the report runs: a start and an end year-month are both
 * required, and the start month may not come after the end month; on failure a tip is shown and
 * false blocks the query.
 */
package DravaLor;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class hnyd_xmmxbbFormRpt extends AbstractReportFormPlugin {
	/**
	 * 年月期间的开始 
	 * */
	private static String KEY_YEAR_BEGIN_SEARCH  = "jrx_beginnyselect";
	/**
	 * 年月期间的结束
	 * */	 
	private static String KEY_YEAR_END_SEARCH  = "jrx_endnyselect";
    @Override
	public boolean verifyQuery(ReportQueryParam queryParam) {  
		super.verifyQuery(queryParam);	
		FilterInfo filterInfo = queryParam.getFilter();
		//年月期间的开始
		Date yearBeginDate =	filterInfo.getDate(KEY_YEAR_BEGIN_SEARCH);	   
		//年月期间的结束
		Date yearEndDate =	filterInfo.getDate(KEY_YEAR_END_SEARCH);	  
		if (yearBeginDate!=null && yearEndDate!=null) {
			// yyyyMM gives six-digit integers that order like the months, so days are ignored and
			// two dates in the same month pass.
			int yearBegin = Integer.valueOf(new SimpleDateFormat("yyyyMM").format(yearBeginDate));
			int yearEnd = Integer.valueOf(new SimpleDateFormat("yyyyMM").format(yearEndDate));			 
			if (yearBegin>yearEnd){ 
				// A reversed range clears both period fields, so the user has to pick them again.
				getModel().setValue(KEY_YEAR_BEGIN_SEARCH, null);			 
				getModel().setValue(KEY_YEAR_END_SEARCH, null);	
				getView().showTipNotification("结束年月应不早于开始年月");		 
				return false;
			}
		}else{
			getView().showTipNotification("开始年月和结束年月必填");
			return false;
		}
		return true;
	}
}
