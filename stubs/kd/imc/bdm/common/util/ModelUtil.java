// Stand-in for the library's row-to-form copy: the fields that the form has.
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ModelUtil {

    public static void setModelValueFromDynamicObject(DynamicObject object, AbstractFormPlugin plugin) {
        for (String name : object.getPropertyNames()) {
            if (plugin.getView().getControl(name) != null) {
                plugin.getModel().setValue(name, object.get(name));
            }
        }
    }
}
