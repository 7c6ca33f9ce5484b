/*
 * Shows only records created by the current user when the opening form passes the custom parameter
 * me with the value vacation. Otherwise this code adds no filter.
 */
package AllaLor;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;

public class GetvacationListPlugin extends AllaLor_2 {

    public void setFilter(SetFilterEvent e){

        long userId = UserServiceHelper.getCurrentUserId();

        String me= (String) this.getView().getFormShowParameter().getCustomParam("me");
        if (me!=null&&me!=""&&me.equals("vacation")) {
            List<QFilter> filterArrayList = e.getQFilters();
            // Matching on creator.id makes the filter depend on who created the record, not on any
            // other user field of the record.
            filterArrayList.add(new QFilter("creator.id", "=", userId));
        }
    }
}
