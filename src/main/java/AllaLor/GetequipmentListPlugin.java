/*
 * Shows only records whose jrx_currentuser equals the logged-in user's name, and only when the
 * opening form passes the custom parameter me with the value equipment. Otherwise this code adds
 * no filter.
 */
package AllaLor;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;

public class GetequipmentListPlugin extends AllaLor_2 {

    public void setFilter(SetFilterEvent e){
        String userName = RequestContext.get().getUserName();
        String me= (String) this.getView().getFormShowParameter().getCustomParam("me");
        if (me!=null&&me!=""&&me.equals("equipment")) {
            List<QFilter> filterArrayList = e.getQFilters();
            // The match is on the user name text taken from the request context, not on a user id.
            filterArrayList.add(new QFilter("jrx_currentuser", "=", userName));
        }
    }
}
