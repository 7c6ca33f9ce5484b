// Stand-in for the kd.bos platform: an open form as a person sees it. Plug-ins use it as their IFormView;
// tests use its steps (setValue, click, clickItem, ...) and reads (getTips, getListRows, ...).
package kd.bos.standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AllaLor_2;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView implements IFormView {
    enum Kind { FORM, LIST, REPORT }

    private final FormShowParameter parameter;
    private final FormView parent;
    private final Kind kind;
    private final String entity;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final IDataModel model = new IDataModel() {
        @Override
        public Object getValue(String key) {
            return values.get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            Object old = values.put(key, value);
            if (!Objects.equals(old, value)) {
                PropertyChangedArgs e = new PropertyChangedArgs(this, key);
                for (AbstractFormPlugin p : plugins) {
                    p.propertyChanged(e);
                }
            }
        }
    };
    private final List<String> tips = new ArrayList<>();
    private final List<String> successMessages = new ArrayList<>();
    private final List<String> openedUrls = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private Object returnedData;
    private boolean closed;

    FormView(FormShowParameter parameter, FormView parent, Kind kind, String entity) {
        this.parameter = parameter;
        this.parent = parent;
        this.kind = kind;
        this.entity = entity;
    }

    List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    // ---- IFormView: what plug-ins call

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            if ("billlistap".equals(key)) {
                c = new BillList(key, entity);
            } else if ("reportlistap".equals(key)) {
                c = new ReportList(key);
            } else if (key.startsWith("tb") || key.startsWith("toolbar")) {
                c = new Toolbar(key);
            } else {
                c = new Control(key);
            }
            controls.put(key, c);
        }
        return (T) c;
    }

    @Override
    public void showTipNotification(String message) {
        // In this stub a tip is only added to the list that getTips returns, while the platform
        // shows it to the user as a notification in the client.
        tips.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        // In this stub the message is only recorded for getSuccessMessages, while the platform
        // shows it to the user as a success notification.
        successMessages.add(message);
    }

    @Override
    public void openUrl(String url) {
        // In this stub the URL is only recorded for getOpenedUrls, while the platform opens it in
        // the user's browser.
        openedUrls.add(url);
    }

    @Override
    public void showForm(FormShowParameter p) {
        shownForms.add(Host.open(p, this));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        CloseCallBack cb = parameter.getCloseCallBack();
        if (cb != null && cb.getPlugin() != null) {
            cb.getPlugin().closedCallBack(new ClosedCallBackEvent(this, cb.getActionId(), returnedData));
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // In this stub visibility is only stored for isVisible and no control is actually shown or
        // hidden, while the platform hides or shows those controls in the client.
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void updateView() {
        // In this stub updateView reloads only a list's rows and does nothing for forms and
        // reports, while the platform refreshes what the client displays.
        if (kind == Kind.LIST) {
            loadList();
        }
    }

    // ---- a person's steps

    public Object getValue(String field) {
        return model.getValue(field);
    }

    public void setValue(String field, Object value) {
        model.setValue(field, value);
    }

    public void click(String buttonKey) {
        getControl(buttonKey).click();
    }

    public void clickItem(String toolbarKey, String itemKey) {
        Toolbar toolbar = getControl(toolbarKey);
        toolbar.itemClick(itemKey);
    }

    public void doOperation(String operateKey) {
        AfterDoOperationEventArgs e = new AfterDoOperationEventArgs(this, operateKey);
        for (AbstractFormPlugin p : plugins) {
            p.afterDoOperation(e);
        }
    }

    /** Selects the shown list rows with these primary keys. */
    public void selectRows(Object... pks) {
        billList().select(pks);
    }

    /** Stores the file under /upload/ in the file service and fires upload; returns the stored path. */
    public String upload(String toolbarKey, String callbackKey, String fileName, byte[] content) {
        String path = FileServiceFactory.getAttachmentFileService()
                .upload(new FileItem(fileName, "/upload/" + fileName, new ByteArrayInputStream(content)));
        Toolbar toolbar = getControl(toolbarKey);
        toolbar.upload(callbackKey, new Object[]{path});
        return path;
    }

    /** Runs the report query from the filter fields set; false if a form plug-in's verifyQuery stopped it. */
    public boolean query() {
        if (kind != Kind.REPORT) {
            throw new IllegalStateException(parameter.getFormId() + " is not a report");
        }
        ReportQueryParam param = new ReportQueryParam();
        for (Map.Entry<String, Object> v : values.entrySet()) {
            param.getFilter().addFilterItem(v.getKey(), v.getValue());
        }
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractReportFormPlugin && !((AbstractReportFormPlugin) p).verifyQuery(param)) {
                return false;
            }
        }
        List<AbstractReportColumn> columns = new ArrayList<>();
        List<DynamicObject> rows = new ArrayList<>();
        AbstractReportListDataPlugin data = Host.newDataPlugin(entity);
        if (data != null) {
            data.setQueryParam(param);
            try {
                DataSet ds = data.query(param, null);
                if (ds != null) {
                    Field[] fields = ds.getRowMeta().getFields();
                    for (Field f : fields) {
                        ReportColumn c = new ReportColumn();
                        c.setFieldKey(f.getName());
                        c.setCaption(new LocaleString(f.getName()));
                        columns.add(c);
                    }
                    DynamicObjectType type = new DynamicObjectType(entity);
                    for (Iterator<Row> it = ds.iterator(); it.hasNext(); ) {
                        Row row = it.next();
                        DynamicObject o = new DynamicObject(type);
                        for (Field f : fields) {
                            o.set(f.getName(), row.get(f.getName()));
                        }
                        rows.add(o);
                    }
                }
                columns = data.getColumns(columns);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
        reportList().show(param, columns, rows);
        return true;
    }

    public void clickHyperLink(String fieldName, int rowIndex) {
        reportList().hyperLinkClick(fieldName, rowIndex);
    }

    // ---- what a person sees

    public List<String> getTips() {
        return tips;
    }

    public List<String> getSuccessMessages() {
        return successMessages;
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    /** The forms this one showed, each with its show parameter (getFormShowParameter). */
    public List<FormView> getShownForms() {
        return shownForms;
    }

    public FormView getParent() {
        return parent;
    }

    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    public List<DynamicObject> getListRows() {
        return billList().getRows();
    }

    public List<DynamicObject> getReportRows() {
        return reportList().getRows();
    }

    /** Field key to caption, in column order, of the last query. */
    public Map<String, String> getColumnCaptions() {
        Map<String, String> captions = new LinkedHashMap<>();
        for (AbstractReportColumn c : reportList().getColumns()) {
            if (c instanceof ReportColumn) {
                ReportColumn rc = (ReportColumn) c;
                captions.put(rc.getFieldKey(), rc.getCaption() == null ? null : rc.getCaption().getLocaleValue());
            }
        }
        return captions;
    }

    // ---- host internals

    void loadList() {
        List<QFilter> filters = new ArrayList<>();
        QFilter listFilter = ((ListShowParameter) parameter).getListFilterParameter().getFilter();
        if (listFilter != null) {
            filters.add(listFilter);
        }
        SetFilterEvent e = new SetFilterEvent(this, filters);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AllaLor_2) {
                ((AllaLor_2) p).setFilter(e);
            }
        }
        List<QFilter> all = new ArrayList<>(e.getQFilters());
        all.addAll(e.getCustomQFilters());
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, "id", all.toArray(new QFilter[0]));
        billList().setRows(Arrays.asList(rows));
    }

    private BillList billList() {
        if (kind != Kind.LIST) {
            throw new IllegalStateException(parameter.getFormId() + " is not a list");
        }
        return getControl("billlistap");
    }

    private ReportList reportList() {
        return getControl("reportlistap");
    }
}
