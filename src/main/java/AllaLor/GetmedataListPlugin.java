/*
 * Limits the list to records whose jrx_usercode user id is the current user's id whenever the
 * opening form passes a me parameter. Unlike the other me checks in this package, this one does
 * not test the parameter's value.
 */
package AllaLor;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;

public class GetmedataListPlugin extends AllaLor_2 {

    public void setFilter(SetFilterEvent e) {

        long userId = UserServiceHelper.getCurrentUserId();

        String me = (String) this.getView().getFormShowParameter().getCustomParam("me");
        // Any value of me turns the filter on. Without the parameter, every record stays listed.
        if (me != null && me != "" ) {
            List<QFilter> filterArrayList = e.getQFilters();
            filterArrayList.add(new QFilter("jrx_usercode.id", "=", userId));
        }

    }
}
