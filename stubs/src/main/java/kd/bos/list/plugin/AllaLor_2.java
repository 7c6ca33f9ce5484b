// Stand-in for the kd.bos platform: base of list plug-ins; setFilter runs before the list loads its rows.
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AllaLor_2 extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }
}
