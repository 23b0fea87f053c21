// Stand-in for the library's row-to-bean copy: fields matched by name without underscores, case ignored.
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtil {

    public static <T> T dynamicObject2Bean(Class<T> type, DynamicObject object) {
        try {
            T bean = type.newInstance();
            for (String name : object.getPropertyNames()) {
                Object value = object.get(name);
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equalsIgnoreCase(name.replace("_", "")) && value != null) {
                        field.setAccessible(true);
                        field.set(bean, field.getType() == String.class ? value.toString() : value);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
