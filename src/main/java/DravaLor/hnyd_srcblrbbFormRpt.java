/*
 * Checks the date range of a report query before it runs, and turns the report list's cells into
 * links that open a cost detail report. Registering as the list's hyperlink listener is what
 * routes clicks to hyperLinkClick. That method builds a new query from the current filters plus
 * the clicked row's project, department and the cost name of the clicked column. It then hands the
 * query to showDetailReportForm, which opens it in a new tab. The date filter keys are shared
 * between the query check and the click handling.
 */
package DravaLor;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 重写报表查询条件校验，并设置超链接
 *
 * */

public class hnyd_srcblrbbFormRpt extends AbstractReportFormPlugin implements HyperLinkClickListener  {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without adding this plugin as a listener on the list control, cell clicks would never
        // reach hyperLinkClick.
        ReportList reportlist = this.getControl("reportlistap");
        reportlist.addHyperClickListener(this);
    }
    /**
     * Form id of the detail report that showDetailReportForm opens.
     */
    public static String KEY_RPT_DETAIL = "jrx_fymxb";
    /**
     * Filter keys of the period start and end dates; hyperLinkClick reads the same names again
     * when it builds the detail query.
     */
    private static String KEY_YEAR_BEGIN_SEARCH = "jrx_startdateselect";
    private static String KEY_YEAR_END_SEARCH = "jrx_enddateselect";

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        Date yearBeginDate = filterInfo.getDate(KEY_YEAR_BEGIN_SEARCH);
        Date yearEndDate = filterInfo.getDate(KEY_YEAR_END_SEARCH);
        // after() is strict, so equal dates pass, and a range with either date empty also passes.
        // For example, a start on the 10th with an end on the 5th is rejected.
        if(yearBeginDate != null
                && yearEndDate != null
                && yearBeginDate.after(yearEndDate)){
            // Both date fields are cleared so the user must pick a new range; returning false
            // stops the query from running.
            getModel().setValue(KEY_YEAR_BEGIN_SEARCH,null);
            getModel().setValue(KEY_YEAR_END_SEARCH,null);
            getView().showTipNotification("查询期间截止日期应不早于查询期间开始日期!");
            return false;
        }
        return true;
    }
    public void hyperLinkClick(HyperLinkClickEvent e) {
        String fieldName = e.getFieldName();
        DynamicObject selectData = e.getRowData();

        // When no row backs the clicked cell, only a tip is shown and no detail report opens.
        if(selectData == null){
            this.getView().showTipNotification(ResManager.loadKDString("请选择您要查看的数据！", "SaleShipFormRpt_1", "kded-dw-wh", new Object[0]));

        }else{
            ReportQueryParam param = new ReportQueryParam();
            FilterInfo filterInfo = param.getFilter();
            // The filter items of the query now shown are copied in first, so every filter the
            // user set carries over to the detail report.
            filterInfo.getFilterItems().addAll(this.getQueryParam().getFilter().getFilterItems());

            //将报表参数传参到表单
            Object xmhid = selectData.getDynamicObject("jrx_xmh") == null ? null : selectData.getDynamicObject("jrx_xmh").getPkValue();
            // These items go into a copy of this report's FilterInfo, so the detail report gets the
            // current filters plus the clicked row's project, department and cost name, and this
            // report's own filter stays as it was for the next click.
            filterInfo.addFilterItem("jrx_xmhselect",xmhid);
            Object bmid = selectData.getDynamicObject("jrx_ssbm") == null ? null : selectData.getDynamicObject("jrx_ssbm").getPkValue();
            filterInfo.addFilterItem("jrx_bmselect",bmid);
            // The start date is passed on from this report's own filter, when it has one.
            Object jrx_startdateselect = filterInfo.getDate("jrx_startdateselect");
            filterInfo.addFilterItem("jrx_startdateselect",jrx_startdateselect);
            Object jrx_enddateselect = filterInfo.getDate("jrx_enddateselect");
            filterInfo.addFilterItem("jrx_enddateselect",jrx_enddateselect);
            // Each amount column maps to its cost name, so a click on jrx_clf sends 差旅费 as the
            // cost-name filter; a column not in this chain leaves the name empty.
            String fymc = "";
            if(fieldName.equals("jrx_srhj")){
                fymc = "收入";
            } else if(fieldName.equals("jrx_wbcb")){
                fymc = "外包成本";
            } else if(fieldName.equals("jrx_wgcb")){
                fymc = "外购成本";
            } else if(fieldName.equals("jrx_zgxc")){
                fymc = "职工薪酬";
            } else if(fieldName.equals("jrx_clf")){
                fymc = "差旅费";
            } else if(fieldName.equals("jrx_hyf")){
                fymc = "会议费";
            } else if(fieldName.equals("jrx_ywzdf")){
                fymc = "业务招待费";
            } else if(fieldName.equals("jrx_ysf")){
                fymc = "运输费";
            } else if(fieldName.equals("jrx_jtf")){
                fymc = "交通费";
            } else if(fieldName.equals("jrx_bgf")){
                fymc = "办公费";
            } else if(fieldName.equals("jrx_xlf")){
                fymc = "修理费";
            } else if(fieldName.equals("jrx_zlf")){
                fymc = "租赁费";
            } else if(fieldName.equals("jrx_wlxh")){
                fymc = "物料消耗";
            } else if(fieldName.equals("jrx_dzyhptx")){
                fymc = "低值易耗品摊销";
            } else if(fieldName.equals("jrx_bxf")){
                fymc = "保险费";
            } else if(fieldName.equals("jrx_ssf")){
                fymc = "诉讼费";
            } else if(fieldName.equals("jrx_jcf")){
                fymc = "检测费";
            } else if(fieldName.equals("jrx_lwwb")){
                fymc = "劳务外包";
            } else if(fieldName.equals("jrx_qt")){
                fymc = "其他";
            } else if(fieldName.equals("jrx_sdrqf")){
                fymc = "水电燃气费";
            } else if(fieldName.equals("jrx_gdzczjf")){
                fymc = "固定资产折旧费";
            } else if(fieldName.equals("jrx_wxzctx")){
                fymc = "无形资产摊销";
            } else if(fieldName.equals("jrx_cqdtfytx")){
                fymc = "长期待摊费用摊销";
            } else if(fieldName.equals("jrx_syqzczj")){
                fymc = "使用权资产折旧";
            } else if(fieldName.equals("jrx_qnf")){
                fymc = "取暖费";
            } else if(fieldName.equals("jrx_wyf")){
                fymc = "物业费";
            }
            filterInfo.addFilterItem("jrx_fymcselect",fymc);
            //打开费用明细报表
            this.showDetailReportForm(param);
        }

    }

    /**
     * Opens the detail report in a new main tab with the given query, so this report stays open in
     * its own tab.
     */
    private void showDetailReportForm(ReportQueryParam queryParam) {
        ReportShowParameter report = new ReportShowParameter();
        report.setFormId(KEY_RPT_DETAIL);//要显示的报表ID
        report.getOpenStyle().setShowType(ShowType.MainNewTabPage);//在新开标签页中打开
        report.setQueryParam(queryParam);//设置查询数据
        // The tab caption is loaded through ResManager so it can be localised.
        report.setCaption(ResManager.loadKDString("费用明细表", "SaleShipFormRpt_1", "kded-dw-wh", new Object[0]));//新开标签的标签页标题
        this.getView().showForm(report);//显示报表
    }
}
