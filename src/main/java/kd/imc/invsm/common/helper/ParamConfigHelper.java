/*
 * Keeps the tax-control cloud setup, stored as invsm_param_configuration rows of type
 * bdm_ismc_config, in step with the tenant's registration in the cloud. Init and un-init both call
 * invokeTenantRegister, which calls the TenantRegister biz service through DispatchServiceHelper
 * and throws MsgException on any errorCode other than "0000", so their storage changes happen only
 * after the cloud accepts. After rows are written or deleted, the ImcConfigUtil cache for the type
 * is refilled or dropped so that readers of the cache see the new setup. removeIsmcSetup deletes
 * without calling the cloud at all.
 */
package kd.imc.invsm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * 税控系统云初始化与反初始化
 */
public class ParamConfigHelper {

    /**
     * Serves as the config_type of every row this helper writes or deletes, and as the prefix of
     * keys taken from the cloud's reply.
     */
    private static final String CONFIG_TYPE = "bdm_ismc_config";

    /**
     * Registers the tenant with the tax-control cloud, then replaces the stored bdm_ismc_config
     * rows with the params and what the cloud returns. A refusal throws MsgException.
     */
    public static void initIsmcAuthInfo(Map<String, String> params) {
        // Builds the request from a copy so that the added tenantid does not go into params, which
        // are stored below. A tenantid already in params is overwritten by the context's.
        JSONObject request = new JSONObject(new HashMap<>(params));
        request.put("tenantid", RequestContext.get().getTenantId());
        JSONObject response = invokeTenantRegister("register", request.toJSONString());
        // Starts from the params as given, without tenantid, and then adds each field of the
        // reply's data under a prefixed key. For example, a data field "client_secret" is stored
        // as "bdm_ismc_config_client_secret", the key the init test reads back.
        Map<String, String> config = new HashMap<>(params);
        JSONObject data = response.getJSONObject("data");
        // When the reply has no data object, only the params are stored.
        if (data != null) {
            data.forEach((key, value) -> config.put(CONFIG_TYPE + "_" + key, String.valueOf(value)));
        }
        // Deletes every row of the type before inserting, so keys from an earlier init that are
        // missing from this one do not survive.
        DeleteServiceHelper.delete("invsm_param_configuration", new QFilter("config_type", "=", CONFIG_TYPE).toArray());
        List<DynamicObject> list = new ArrayList<>(config.size());
        for (Map.Entry<String, String> entry : config.entrySet()) {
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
            object.set("config_type", CONFIG_TYPE);
            object.set("config_key", entry.getKey());
            object.set("config_value", entry.getValue());
            list.add(object);
        }
        // The cache is filled by type name alone, after the save, so it reflects the rows just
        // written.
        ImcSaveServiceHelper.save(list);
        ImcConfigUtil.putCache(CONFIG_TYPE);
    }

    /**
     * Un-registers the tenant and removes the setup. When the cloud refuses, offers the forced
     * un-init and returns false.
     */
    public static boolean unInit(AbstractFormPlugin plugin) {
        try {
            // For unRegister the parameter is the bare tenant id, not a JSON object.
            invokeTenantRegister("unRegister", RequestContext.get().getTenantId());
        } catch (MsgException e) {
            // Shows the cloud's errorMsg inside the question and tags the confirm "forceUninit".
            // The stored rows stay in place because removeIsmcSetup is not reached, and the test
            // checks that the cache is still filled.
            ViewUtil.openNormalConfirm(plugin, String.format(ResManager.loadKDString("税控系统云反初始化失败：%s，是否强制反初始化？", "ParamConfigHelper_0", "imc-invsm-common"), e.getErrorMsg()), "forceUninit");
            return false;
        }
        removeIsmcSetup();
        return true;
    }

    /**
     * Drops the rows and the cache without asking the cloud.
     */
    public static void removeIsmcSetup() {
        DeleteServiceHelper.delete("invsm_param_configuration", new QFilter("config_type", "=", CONFIG_TYPE).toArray());
        ImcConfigUtil.removeCache(CONFIG_TYPE);
    }

    private static JSONObject invokeTenantRegister(String method, String param) {
        // The single string parameter goes in a one-element argument array, and the reply comes
        // back as a JSON string.
        String responseStr = (String) DispatchServiceHelper.invokeBizService("ismc", "dim", "TenantRegister", method, new Object[]{param});
        JSONObject response = JSON.parseObject(responseStr);
        // Writing the literal first also treats a reply with no errorCode as a refusal.
        if (!"0000".equals(response.getString("errorCode"))) {
            throw new MsgException(response.getString("errorCode"), response.getString("errorMsg"));
        }
        return response;
    }
}
