// Stand-in for the platform's calls into other apps' services, registered by name.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * Reaches only services registered here through register, matched by method name and argument
 * count, whereas the platform dispatches without any registration.
 */
public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    public static void register(String cloud, String app, String service, Object impl) {
        SERVICES.put(cloud + "/" + app + "/" + service, impl);
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Object impl = SERVICES.get(cloud + "/" + app + "/" + service);
        if (impl == null) {
            throw new KDBizException("Service not found: " + cloud + "/" + app + "/" + service);
        }
        for (Method m : impl.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(impl, args);
                } catch (InvocationTargetException e) {
                    throw new KDBizException(e.getCause().getMessage());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDBizException("Method not found: " + service + "." + method);
    }
}
