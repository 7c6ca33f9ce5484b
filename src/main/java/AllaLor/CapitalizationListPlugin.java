/*
 * Builds the filter for a list of records and opens a cost split bill for one selected row. A
 * record is listed only if its jrx_personstatus is C, it has an entry with work type C or D, and
 * that entry's project number is in the list returned by getProjectNumber. getProjectNumber reads
 * the yeartimechines month text passed in by the opening form. It loads jrx_capitalization records
 * and keeps the numbers of projects whose jrx_succestime, formatted by dateToYearMonth, falls in
 * that month. registerListener subscribes to the tbmain toolbar so that itemClick handles the
 * jrx_baritemap button.
 */
package AllaLor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CapitalizationListPlugin extends AllaLor_2 {

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration itemClick receives no clicks from the tbmain toolbar.
        this.addItemClickListeners("tbmain");
    }

    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> customQFilters = e.getCustomQFilters();
        List<Object> projectNumber = this.getProjectNumber();
        // The three conditions are joined with and, so a record must meet each of them.
        QFilter qFilters = new QFilter("jrx_personstatus", "=", "C");
        qFilters.and("entryentity.jrx_typeofwork", "in", new String[]{"C", "D"});
        // The project numbers are queried again each time the filter is built, through
        // getProjectNumber.
        qFilters.and("entryentity.jrx_projectnumber.number", "in", projectNumber);
        customQFilters.add(qFilters);
    }

    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);
        String itemKey = e.getItemKey();
        if (itemKey.equals("jrx_baritemap")) {
            BillList billList = this.getControl("billlistap");
            Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
            // Exactly one selected row is needed. Zero rows or several rows each show a tip and
            // open nothing.
            if (primaryKeyValues.length == 0) {
                this.getView().showTipNotification("请选择一张单据拆分");
                return;
            }

            if (primaryKeyValues.length > 1) {
                this.getView().showTipNotification("只能选择一张单据拆分");
                return;
            }

            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("jrx_costsplit");
            billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The jrx_costsplit bill opens as a modal dialog in add-new status, with the selected
            // row's primary key passed as its pkId.
            billShowParameter.setStatus(OperationStatus.ADDNEW);
            billShowParameter.setPkId(primaryKeyValues[0]);
            this.getView().showForm(billShowParameter);
        }

    }

    // Collects the numbers of projects whose completion month matches the "yeartimechines" parameter
    public List<Object> getProjectNumber() {
        // years is the yyyy-MM text set as a custom parameter by the form that opened this list.
        // It is used both in the query and in the check on each record below.
        Object years = this.getView().getFormShowParameter().getCustomParam("yeartimechines");
        // Only records that have a project and a completion time are loaded, and their
        // jrx_accomplishtimechina must already equal years.
        QFilter qFilter = new QFilter("jrx_project.number", "!=", null);
        qFilter.and("jrx_accomplishtime", "!=", null);
        qFilter.and("jrx_accomplishtimechina", "=", years);
        ArrayList<Object> capitalizationNumber = new ArrayList<>();
        DynamicObject[] capitalization = BusinessDataServiceHelper.load("jrx_capitalization", "jrx_project,jrx_project.number,jrx_project.jrx_succestime,jrx_accomplishtime", qFilter.toArray());
        // Both branches return the same list, which is empty when no record is loaded.
        if (capitalization.length > 0) {
            for (DynamicObject eachCapitalization : capitalization) {
                DynamicObject project = eachCapitalization.getDynamicObject("jrx_project");
                if (project != null) {
                    Date succestime = (Date) project.get("jrx_succestime");
                    if (succestime != null) {
                        String yearMonth = this.dateToYearMonth(succestime);
                        // A record passes the query on its own month text, but it is kept only if
                        // its project's jrx_succestime is in the same month. For years 2023-05, a
                        // project with jrx_succestime 2023-05-18 is kept and one with 2023-06-01
                        // is dropped.
                        if (years.equals(yearMonth)) {
                            capitalizationNumber.add(eachCapitalization.getDynamicObject("jrx_project").get("number"));
                        }
                    }
                }
            }

            return capitalizationNumber;
        } else {
            return capitalizationNumber;
        }
    }

    public String dateToYearMonth(Date date) {
        // The pattern gives the year and the two-digit month. For example, any day in May 2023
        // becomes 2023-05, which is compared with years.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        return sf.format(date).replace("T", "");
    }
}
