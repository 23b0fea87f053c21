// Stand-in for the platform's user rights: super and admin users and granted permission items.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

/**
 * Rights come only from these in-memory sets, filled by the add and grant calls, unlike the
 * platform's stored permission data.
 */
public class PermissionServiceHelper {

    private static final Set<Long> SUPER_USERS = new HashSet<>();
    private static final Set<Long> ADMIN_USERS = new HashSet<>();
    private static final Set<String> GRANTS = new HashSet<>();

    public static void addSuperUser(long userId) {
        SUPER_USERS.add(userId);
    }

    public static void addAdminUser(long userId) {
        ADMIN_USERS.add(userId);
    }

    public static void grant(long userId, String appId, String entity, String permItem) {
        GRANTS.add(userId + "/" + appId + "/" + entity + "/" + permItem);
    }

    public static void reset() {
        SUPER_USERS.clear();
        ADMIN_USERS.clear();
        GRANTS.clear();
    }

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    public static boolean isAdminUser(long userId) {
        return ADMIN_USERS.contains(userId);
    }

    public static boolean hasPermission(long userId, String appId, String entity, String permItem) {
        return GRANTS.contains(userId + "/" + appId + "/" + entity + "/" + permItem);
    }
}
