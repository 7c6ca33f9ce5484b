/*
 * Filters a user list by the me custom parameter. The value me keeps only the current user's own
 * row, and the value subordinate keeps users who have an entry row whose superior is the current
 * user. Any other value, or no parameter, adds no filter.
 */
package AllaLor;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;

public class GetmeuserListPlugin extends AllaLor_2 {

    public void setFilter(SetFilterEvent e) {
        long userId = UserServiceHelper.getCurrentUserId();
        String me = (String) this.getView().getFormShowParameter().getCustomParam("me");
        if (me != null && me != "") {
            if (me.equals("me")) {
                List<QFilter> filterArrayList = e.getQFilters();
                filterArrayList.add(new QFilter("id", "=", userId));
            }
            if (me.equals("subordinate")) {
                List<QFilter> filterArrayList = e.getQFilters();
                // This selects users who have at least one entryentity row whose superior id is
                // the current user's id.
                filterArrayList.add(new QFilter("entryentity.superior.id", "in", userId));
            }
        }
    }
}
