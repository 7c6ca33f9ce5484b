// Stand-in for the kd.bos platform: the host driver that opens forms the way a person does (tests, example).
//
//   Host.reset();                                    // empty DataStore and files, default user
//   Host.setCurrentUser(7L, "张三");
//   FormView list = Host.open("bos_user", Collections.<String, Object>singletonMap("me", "me"));
//   list.getListRows();                              // the records the list shows
//   list.selectRows(pk); list.clickItem("tbmian", "jrx_export"); list.getOpenedUrls();
//   FormView rpt = Host.open("jrx_xmmxbb", null);
//   rpt.setValue("jrx_beginnyselect", date); boolean ran = rpt.query(); rpt.getReportRows(); rpt.getTips();
//
// open(formId, params) opens the list of formId when forms.properties has "<formId>.list.plugins",
// otherwise the form or report formId. Settings: standin.user.id / standin.user.name /
// standin.client.url (defaults 1, "admin", http://localhost:8080/ierp), standin.files.dir (FileService).
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Toolbar;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class Host {
    private static final Properties FORMS = loadForms();

    static {
        defaultUser();
    }

    private Host() {
    }

    /** Clears the data store, the stored files and the user, then sets the default user. */
    public static void reset() {
        DataStore.clear();
        FileServiceFactory.getAttachmentFileService().clear();
        defaultUser();
    }

    public static void setCurrentUser(long id, String name) {
        RequestContext.get().setCurrUserId(id);
        RequestContext.get().setUserName(name);
    }

    public static void setClientUrl(String url) {
        RequestContext.get().setClientFullContextPath(url);
    }

    /** Opens the list of formId if forms.properties has one, else the form or report formId. */
    public static FormView open(String formId, Map<String, Object> customParams) {
        FormShowParameter p;
        if (FORMS.getProperty(formId + ".list.plugins") != null) {
            ListShowParameter lp = new ListShowParameter();
            lp.setFormId("bos_list");
            lp.setBillFormId(formId);
            p = lp;
        } else {
            p = FORMS.getProperty(formId + ".data") != null ? new ReportShowParameter() : new FormShowParameter();
            p.setFormId(formId);
        }
        if (customParams != null) {
            p.getCustomParams().putAll(customParams);
        }
        return open(p);
    }

    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    static FormView open(FormShowParameter p, FormView parent) {
        FormView.Kind kind;
        String entity;
        String pluginsKey;
        if (p instanceof ListShowParameter) {
            kind = FormView.Kind.LIST;
            entity = ((ListShowParameter) p).getBillFormId();
            pluginsKey = entity + ".list.plugins";
        } else {
            boolean report = p instanceof ReportShowParameter || FORMS.getProperty(p.getFormId() + ".data") != null;
            kind = report ? FormView.Kind.REPORT : FormView.Kind.FORM;
            entity = p.getFormId();
            pluginsKey = entity + ".plugins";
        }
        FormView view = new FormView(p, parent, kind, entity);
        List<AbstractFormPlugin> plugins = view.getPlugins();
        for (String name : classNames(pluginsKey)) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) newInstance(name);
            plugin.setView(view);
            plugins.add(plugin);
        }
        if (kind == FormView.Kind.LIST) {
            // the list's own toolbar reaches every list plug-in
            Toolbar toolbar = view.getControl("toolbarap");
            for (AbstractFormPlugin plugin : plugins) {
                toolbar.addItemClickListener(plugin);
            }
        }
        EventObject e = new EventObject(view);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.registerListener(e);
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterCreateNewData(e);
        }
        if (kind == FormView.Kind.LIST) {
            view.loadList();
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterBindData(e);
        }
        if (p instanceof ReportShowParameter && ((ReportShowParameter) p).getQueryParam() != null) {
            for (FilterItemInfo item : ((ReportShowParameter) p).getQueryParam().getFilter().getFilterItems()) {
                view.setValue(item.getPropName(), basedata(entity, item.getPropName(), item.getValue()));
            }
            view.query();
        }
        return view;
    }

    /** A new instance of the report's data plug-in, or null if it names none. */
    static AbstractReportListDataPlugin newDataPlugin(String formId) {
        String name = FORMS.getProperty(formId + ".data");
        return name == null ? null : (AbstractReportListDataPlugin) newInstance(name.trim());
    }

    /** A pk set into a basedata field of formId becomes that record. */
    private static Object basedata(String formId, String field, Object value) {
        String entity = FORMS.getProperty(formId + ".basedata." + field);
        if (entity == null || value == null || value instanceof DynamicObject || value instanceof Collection) {
            return value;
        }
        return BusinessDataServiceHelper.loadSingle(value, entity.trim());
    }

    private static List<String> classNames(String key) {
        List<String> names = new ArrayList<>();
        String value = FORMS.getProperty(key);
        if (value != null) {
            for (String name : value.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    private static void defaultUser() {
        setCurrentUser(Long.getLong("standin.user.id", 1L), System.getProperty("standin.user.name", "admin"));
        setClientUrl(System.getProperty("standin.client.url", "http://localhost:8080/ierp"));
    }

    private static Properties loadForms() {
        Properties props = new Properties();
        InputStream in = Host.class.getClassLoader().getResourceAsStream("forms.properties");
        if (in == null) {
            throw new IllegalStateException("forms.properties is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return props;
    }
}
