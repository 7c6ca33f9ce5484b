// Stand-in for the kd.bos platform: base of bill (and dynamic form) plug-ins.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class SyvaVo extends AbstractFormPlugin {
}
