// Stand-in for the kd.bos platform: a control on a form, identified by its key; a click reaches its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final String key;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(AbstractFormPlugin listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** Host: a person clicks this control. */
    public void click() {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : new ArrayList<>(clickListeners)) {
            p.click(e);
        }
    }
}
