// Stand-in for the kd.bos platform: hears uploads of a control.
package kd.bos.form.control.events;

public interface UploadListener {
    default void upload(UploadEvent e) {
    }
}
