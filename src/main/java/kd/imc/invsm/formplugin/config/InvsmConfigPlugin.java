/*
 * Edits the API limit settings, stored as a single invsm_apiconfig_setting record with the fixed
 * id 1. When the form is created, the record's disposelimit and detaillimit are copied into the
 * model. The "apisave" item on the "apiconfigtool" toolbar checks permission, then saves both
 * limits in a transaction and pushes them to ApiConfig.
 */
package kd.imc.invsm.formplugin.config;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.ApiConfig;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.PropertieUtil;

public class InvsmConfigPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        loadApiConfig();
    }

    private void loadApiConfig() {
        // Id 1 is the only settings record read or written by this form, so a missing record
        // leaves the model fields at their defaults.
        QFilter filter = new QFilter("id", "=", 1);
        DynamicObject apiConfig = QueryServiceHelper.queryOne("invsm_apiconfig_setting", PropertieUtil.getAllPropertiesSplitByComma("invsm_apiconfig_setting"), filter.toArray());
        if (null != apiConfig) {
            getModel().setValue("disposelimit", apiConfig.get("disposelimit"));
            getModel().setValue("detaillimit", apiConfig.get("detaillimit"));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("apisave".equals(key)) {
            PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_SAVE);
            apiConfigSave();
        }
    }

    /**
     * Locks on this plugin instance, so concurrent saves through the same instance run one at a
     * time.
     */
    private synchronized void apiConfigSave() {
        String disposelimit = Objects.toString(getModel().getValue("disposelimit"), "");
        String detaillimit = Objects.toString(getModel().getValue("detaillimit"), "");
        // A blank field falls back to 500 for disposelimit and 50000 for detaillimit. A
        // non-numeric value makes Integer.parseInt throw before the transaction starts, so nothing
        // is saved.
        int disposeLimit = StringUtils.isBlank(disposelimit) ? 500 : Integer.parseInt(disposelimit);
        int detailLimit = StringUtils.isBlank(detaillimit) ? 50000 : Integer.parseInt(detaillimit);
        QFilter filter = new QFilter("id", "=", 1);
        DynamicObject apiConfig = QueryServiceHelper.queryOne("invsm_apiconfig_setting", "id", filter.toArray());
        // When no record exists, a new one is created with id 1 so that later loads and saves find
        // it.
        if (null == apiConfig) {
            apiConfig = BusinessDataServiceHelper.newDynamicObject("invsm_apiconfig_setting");
            apiConfig.set("id", 1);
        } else {
            apiConfig = BusinessDataServiceHelper.loadSingle(apiConfig.get("id"), "invsm_apiconfig_setting");
        }

        // All failures inside the block are caught, the transaction is marked for rollback, and an
        // error notice is shown instead of propagating.
        try (TXHandle tx = TX.required()) {
            try {
                apiConfig.set("disposelimit", disposeLimit);
                apiConfig.set("detaillimit", detailLimit);
                ImcSaveServiceHelper.save(apiConfig);
                // 更新接口限制配置
                ApiConfig.setApiConfigLimit(disposeLimit, detailLimit);
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "InvsmConfigPlugin_0", "imc-invsm-formplugin"), 2000);
            } catch (Throwable e) {
                tx.markRollback();
                this.getView().showErrorNotification(ResManager.loadKDString("保存失败,系统异常,请重试！", "InvsmConfigPlugin_1", "imc-invsm-formplugin"));
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Registering the "apiconfigtool" toolbar is what makes itemClick receive "apisave".
        addItemClickListeners("apiconfigtool");
    }
}
