// Stand-in for the platform's form data model: field values; a change fires propertyChanged.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormModel {

    private final Map<String, Object> values = new HashMap<>();
    private final AbstractFormPlugin plugin;

    public FormModel(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        Object newValue = "".equals(value) ? null : value;
        Object oldValue = values.put(key, newValue);
        if (!Objects.equals(oldValue, newValue) && plugin != null) {
            plugin.propertyChanged(new PropertyChangedArgs(key, newValue));
        }
    }
}
