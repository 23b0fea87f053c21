// Stand-in for the library's cache: in memory, each entry expiring after its seconds.
package kd.imc.bdm.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheHelper {

    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    public static void put(String key, String value, int seconds) {
        CACHE.put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000L});
    }

    public static String get(String key) {
        Object[] entry = CACHE.get(key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            CACHE.remove(key);
            return null;
        }
        return (String) entry[0];
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
