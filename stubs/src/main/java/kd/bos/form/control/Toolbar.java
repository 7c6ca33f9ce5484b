// Stand-in for the kd.bos platform: a toolbar; item clicks and uploads reach the listeners added to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Toolbar extends Control {
    private final List<AbstractFormPlugin> itemClickListeners = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(AbstractFormPlugin listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }

    public void addUploadListener(UploadListener listener) {
        if (!uploadListeners.contains(listener)) {
            uploadListeners.add(listener);
        }
    }

    /** Host: a person clicks an item of this toolbar. */
    public void itemClick(String itemKey) {
        ItemClickEvent e = new ItemClickEvent(this, itemKey);
        for (AbstractFormPlugin p : new ArrayList<>(itemClickListeners)) {
            p.itemClick(e);
        }
    }

    /** Host: files were uploaded through this toolbar; urls are their stored paths. */
    public void upload(String callbackKey, Object[] urls) {
        UploadEvent e = new UploadEvent(this, callbackKey, urls);
        for (UploadListener l : new ArrayList<>(uploadListeners)) {
            l.upload(e);
        }
    }
}
