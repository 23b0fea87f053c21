// Stand-in for the platform's form view: builds a form from its metadata, runs its plug-in's events and takes the user's actions.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.FormModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListView;
import kd.bos.metadata.Metadata;

public class FormView {

    private final FormShowParameter parameter;
    private final FormView parent;
    protected final JSONObject metadata;
    protected final AbstractFormPlugin plugin;
    private FormModel model;
    private final Set<String> listened = new HashSet<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private String confirmMessage;
    private String confirmCallBackId;

    protected FormView(FormShowParameter parameter, JSONObject metadata, FormView parent) {
        this.parameter = parameter;
        this.metadata = metadata;
        this.parent = parent;
        try {
            plugin = metadata == null ? null : (AbstractFormPlugin) Class.forName(metadata.getString("plugin")).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        model = new FormModel(plugin);
    }

    public static FormView open(String formId) {
        return show(new FormShowParameter(formId), null);
    }

    private static FormView show(FormShowParameter parameter, FormView parent) {
        JSONObject metadata = Metadata.load(parameter.getFormId());
        FormView view = metadata != null && metadata.containsKey("entity")
                ? new ListView(parameter, metadata, parent) : new FormView(parameter, metadata, parent);
        if (view.plugin != null) {
            view.plugin.setView(view);
            view.fire(() -> {
                view.plugin.registerListener(new EventObject(view));
                view.plugin.afterCreateNewData(new EventObject(view));
                if (view instanceof ListView) {
                    ((ListView) view).refresh();
                }
            });
        }
        return view;
    }

    protected void fire(Runnable event) {
        try {
            event.run();
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
        }
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public FormModel getModel() {
        return model;
    }

    public String getEntityId() {
        return metadata.containsKey("entity") ? metadata.getString("entity") : parameter.getFormId();
    }

    public Control getControl(String key) {
        if (metadata == null) {
            return null;
        }
        if (metadata.getJSONArray("buttons").contains(key)) {
            return new Button(key, this);
        }
        return metadata.getJSONArray("fields").contains(key) ? new Control(key, this) : null;
    }

    public void listen(String... keys) {
        listened.addAll(Arrays.asList(keys));
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public void showTipNotification(String message) {
        notifications.add("tip:" + message);
    }

    /**
     * This stub ignores the duration, which the platform uses for how long the tip stays shown.
     */
    public void showTipNotification(String message, int duration) {
        showTipNotification(message);
    }

    public void showSuccessNotification(String message) {
        notifications.add("success:" + message);
    }

    public void showSuccessNotification(String message, int duration) {
        showSuccessNotification(message);
    }

    public void showErrorNotification(String message) {
        notifications.add("error:" + message);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    /**
     * This stub only records the message and callback id and shows no dialog, ignoring the detail,
     * options, type and button names that the platform's confirm box uses.
     */
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        confirmMessage = message;
        confirmCallBackId = listener.getCallBackId();
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public void showForm(FormShowParameter parameter) {
        children.add(show(parameter, this));
    }

    public List<FormView> getChildren() {
        return children;
    }

    public void close() {
        parent.children.remove(this);
        if (parameter.getCloseCallBackId() != null) {
            parent.fire(() -> parent.plugin.closedCallBack(new ClosedCallBackEvent()));
        }
    }

    public void invokeOperation(String operation) {
        // Only "refresh" does anything in this stub, and other operations such as "save" are
        // ignored, unlike the platform, which runs the named operation.
        if ("refresh".equals(operation)) {
            model = new FormModel(plugin);
            plugin.afterCreateNewData(new EventObject(this));
        }
    }

    public void edit(String key, Object value) {
        fire(() -> model.setValue(key, value));
    }

    public void click(String key) {
        JSONObject toolbars = metadata.getJSONObject("toolbars");
        for (String toolbar : toolbars.keySet()) {
            if (toolbars.getJSONArray(toolbar).contains(key)) {
                if (listened.contains(toolbar)) {
                    fire(() -> plugin.itemClick(new ItemClickEvent(key)));
                }
                return;
            }
        }
        if (listened.contains(key)) {
            fire(() -> plugin.click(new EventObject(getControl(key))));
        }
    }

    public void answer(MessageBoxResult result) {
        String callBackId = confirmCallBackId;
        confirmMessage = null;
        confirmCallBackId = null;
        fire(() -> plugin.confirmCallBack(new MessageBoxClosedEvent(callBackId, result)));
    }
}
