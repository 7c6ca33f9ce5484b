/*
 * Always limits the list to records that have a jrx_entryentity row whose jrx_userinfo is the
 * current user. No custom parameter is checked.
 */
package AllaLor;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;

public class GetovertimeListPlugin extends AllaLor_2  {

    public void setFilter(SetFilterEvent e) {

        long userId = UserServiceHelper.getCurrentUserId();
        List<QFilter> filterArrayList = e.getQFilters();
        filterArrayList.add(new QFilter("jrx_entryentity.jrx_userinfo.id", "in", userId));

    }

}
