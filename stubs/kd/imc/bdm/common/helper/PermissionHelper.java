// Stand-in for the library's permission check: the current user needs the item, super users pass.
package kd.imc.bdm.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

public class PermissionHelper {

    public static void checkPermission(AbstractFormPlugin plugin, ImcPermItemEnum item) {
        checkPermission("invsm", plugin.getView().getEntityId(), item);
    }

    public static void checkPermission(String appId, String entity, ImcPermItemEnum item) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        if (!PermissionServiceHelper.isSuperUser(userId)
                && !PermissionServiceHelper.hasPermission(userId, appId, entity, item.getPermItem())) {
            throw new KDBizException("No permission: " + item.getPermItem() + " on " + entity);
        }
    }
}
