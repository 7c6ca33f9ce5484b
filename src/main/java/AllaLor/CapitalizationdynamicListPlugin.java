/*
 * Lets the user pick a month and then opens the jrx_costsplit list for that month. propertyChanged
 * turns the chosen jrx_yeartime date into yyyy-MM text and stores it in jrx_yeartimechines. On the
 * confirm operation, afterDoOperation opens the list as a modal, filtered on jrx_yearschina. It
 * also passes the same text under the custom parameter key yeartimechines, which is the key
 * CapitalizationListPlugin reads.
 */
package AllaLor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.SyvaVo;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class CapitalizationdynamicListPlugin extends SyvaVo {


    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();

        if (operateKey.equals("confirm")) {
            // This holds the text that propertyChanged wrote, for example 2023-05.
            String yeartimechines = (String)this.getModel().getValue("jrx_yeartimechines");
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setFormId("bos_list");
            listShowParameter.setBillFormId("jrx_costsplit");
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            QFilter qFilters = new QFilter("jrx_yearschina", "=", yeartimechines);
            listShowParameter.getListFilterParameter().setFilter(qFilters);
            // The month is passed twice: once as the list filter and once as a custom parameter
            // for the plugin code of the opened list.
            listShowParameter.setCustomParam("yeartimechines", yeartimechines);
            this.getView().showForm(listShowParameter);
        }

    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if (name.equals("jrx_yeartime")) {
            Date yeartime = (Date)this.getModel().getValue("jrx_yeartime");
            // Clearing the date leaves the earlier month text in place, because only a non-null
            // date is written.
            if (yeartime != null) {
                String yearMonth = this.dateToYearMonth(yeartime);
                this.getModel().setValue("jrx_yeartimechines", yearMonth);
            }
        }

    }

    public String dateToYearMonth(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        return sf.format(date).replace("T", "");
    }
}
