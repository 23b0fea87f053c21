/*
 * Drives the add/edit form for an app access config record. The "pkId" custom parameter decides
 * the mode: when present, afterCreateNewData loads that record into the model and locks "code";
 * when absent, the form starts blank. Clicking "btn_save" first validates the model values through
 * checkParams and throws on the first message. It then creates or updates the record in saveConfig
 * and closes the view.
 */
package kd.imc.invsm.formplugin.config;

import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.ModelUtil;

/**
 * 配置表单插件
 */
public class APPAccessConfigNewPagePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (null == customParams) {
            return;
        }
        // A missing or blank pkId means add mode, so the form keeps its new empty data.
        Object configId = customParams.get("pkId");
        if (configId == null || StringUtils.isBlank(configId.toString())) {
            return;
        }
        // Loads only the id first to confirm the record exists; the full record is loaded next
        // only if it does.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("invsm_app_access_config", "id", new QFilter("id", "=", configId).toArray());
        if (dynamicObject == null) {
            return;
        }
        dynamicObject = BusinessDataServiceHelper.loadSingle(dynamicObject.getPkValue(), "invsm_app_access_config");
        ModelUtil.setModelValueFromDynamicObject(dynamicObject, this);
        // The code is locked in edit mode; the duplicate-code check in checkParams runs only when
        // adding.
        getView().setEnable(Boolean.FALSE, "code");
    }

    @Override
    public void registerListener(EventObject e) {
        Button button = this.getControl("btn_save");
        // Registering the listener is what routes clicks on "btn_save" into click().
        button.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if ("btn_save".equals(control.getKey())) {
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            String msg = checkParams(customParams);
            if (StringUtils.isNotBlank(msg)) {
                // Throwing here aborts the click, so nothing is saved and the form stays open.
                throw new KDBizException(msg);
            }
            saveConfig();
            // Closing the form fires the list's close callback, which refreshes the config list.
            this.getView().close();
        }
    }

    /**
     * Returns the first validation message, or "" when every check passes. Blank callback URLs are
     * accepted.
     */
    private String checkParams(Map<String, Object> customParams) {
        String encryptionType = (String) getModel().getValue("encryption_type");
        String aes_pwds = (String) getModel().getValue("aes_pwds");
        String callBackUrl = (String) getModel().getValue("callback_url");
        String callBackUrlTwo = (String) getModel().getValue("callback_url_two");
        String callBackUrlThr = (String) getModel().getValue("callback_url_thr");

        // Encryption type "0" requires a 16-character alphanumeric key. For example, "abc123"
        // fails the length rule, and a 16-character key containing "-" fails the character rule.
        if ("0".equals(encryptionType)) {
            if (StringUtils.isBlank(aes_pwds)) {
                return ResManager.loadKDString("数据加密策略为AES+BASE64,请输入AES加密秘钥", "APPAccessConfigNewPagePlugin_0", "imc-invsm-formplugin");
            }
            String regxStr = "^[a-zA-Z0-9]{16}$";
            if (!aes_pwds.matches(regxStr)) {
                return ResManager.loadKDString("AES秘钥只能是16位数字、字母的组合", "APPAccessConfigNewPagePlugin_1", "imc-invsm-formplugin");
            }
        }
        String urlRegx = "^https?:\\/\\/(www)?([-A-Za-z0-9]+.){1,4}[-A-Za-z0-9]+.*";
        String ipRegx = "^https?:\\/\\/[0-9]{1,3}(.[0-9]{1,3}){3}.*";
        if (StringUtils.isNotBlank(callBackUrl) && !callBackUrl.matches(urlRegx) && !callBackUrl.matches(ipRegx)) {
            return "请输入正确的回调地址1:http(s)://***";
        }
        if (StringUtils.isNotBlank(callBackUrlTwo) && !callBackUrlTwo.matches(urlRegx) && !callBackUrlTwo.matches(ipRegx)) {
            return "请输入正确的回调地址2:http(s)://***";
        }
        if (StringUtils.isNotBlank(callBackUrlThr) && !callBackUrlThr.matches(urlRegx) && !callBackUrlThr.matches(ipRegx)) {
            return "请输入正确的回调地址3:http(s)://***";
        }
        String code = (String) getModel().getValue("code");
        QFilter qFilter = new QFilter("code", "=",code);
        DynamicObjectCollection collection = QueryServiceHelper.query("invsm_app_access_config", "id", qFilter.toArray());
        //新增要做重复校验
        if (customParams.isEmpty() && !collection.isEmpty()) {
            return String.format(ResManager.loadKDString("业务系统编码:【%s】已存在,请勿重复添加", "APPAccessConfigNewPagePlugin_4","imc-invsm-formplugin"), code);
        }

        return "";
    }

    /**
     * System codes that can never be saved as a config. The set also contains KINGDEE_FI,
     * AR_FINARBILL and AR_BUSBILL, which the callback list's resend also treats specially.
     */
    public static final ImmutableSet<String> notAllowSys = new ImmutableSet.Builder<String>().add("IMAC_QR")
            .add("KINGDEECLOUD").add("EAS").add("XKQJ")
            .add("KINGDEE_FI").add("YNZY_TOBACCO")
            .add("CQOMS").add("PMGT_BILL")
            .add("REPC_BILL").add("OCPOS_SALEORDER").add("OCPOS_SALEORDER_RETURN")
            .add("AR_FINARBILL").add("AR_BUSBILL").build();

    private void saveConfig() {
        String system = (String) getModel().getValue("code");
        // Blocked codes are rejected before any permission check or database load.
        if (notAllowSys.contains(system)) {
            throw new KDBizException(ResManager.loadKDString("不支持的系统编码", "APPAccessConfigNewPagePlugin_5", "imc-invsm-formplugin"));
        }
        Map<String, Object> map = getView().getFormShowParameter().getCustomParams();
        Object pkId = map.get("pkId");
        DynamicObject config;
        // A blank pkId creates a record that takes the creator, create time and is_valid "1";
        // otherwise the existing record is loaded and takes the modifier and modify time. Each
        // branch checks its own permission item.
        if (StringUtils.isBlank(pkId)) {
            PermissionHelper.checkPermission("invsm", "invsm_app_access_config", ImcPermItemEnum.ITEM_NEW);
            config = BusinessDataServiceHelper.newDynamicObject("invsm_app_access_config");
            config.set("creater", RequestContext.get().getUserId());
            config.set("create_time", new Date());
            config.set("is_valid", "1");
        } else {
            PermissionHelper.checkPermission("invsm", "invsm_app_access_config", ImcPermItemEnum.ITEM_EDIT);
            config = BusinessDataServiceHelper.loadSingle(pkId, "invsm_app_access_config");
            config.set("modifier", RequestContext.get().getUserId());
            config.set("modify_time", new Date());
        }
        String encryptionType = (String) getModel().getValue("encryption_type");
        // The AES key is kept only for encryption type "0"; any other type saves an empty key,
        // which clears a previously stored one.
        String aes_pwds = "0".equals(encryptionType) ? (String) getModel().getValue("aes_pwds") : "";
        config.set("code", system);
        config.set("name", getModel().getValue("name"));
        config.set("encryption_type", encryptionType);
        config.set("aes_pwds", aes_pwds);
        config.set("callback_url", getModel().getValue("callback_url"));
        config.set("callback_url_two", getModel().getValue("callback_url_two"));
        config.set("callback_url_thr", getModel().getValue("callback_url_thr"));
        config.set("remark", getModel().getValue("remark"));
        SaveServiceHelper.save(new DynamicObject[]{config});
    }

}
