/*
 * Limits a list to the row whose id equals the current user's id, but only when the opening form
 * passes the custom parameter me with the value annualleave. With any other value, or with no
 * parameter, this code adds no filter.
 */
package AllaLor;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;

public class GetannualleaveListPlugin extends AllaLor_2 {


    public void setFilter(SetFilterEvent e){
        long userId = UserServiceHelper.getCurrentUserId();
        String me= (String) this.getView().getFormShowParameter().getCustomParam("me");
        if (me!=null&&me!=""&&me.equals("annualleave")) {
            List<QFilter> filterArrayList = e.getQFilters();
            // The condition is appended to the event's existing filter list, so it narrows the
            // list together with any filters already there.
            filterArrayList.add(new QFilter("id", "=", userId));
        }

    }
}
