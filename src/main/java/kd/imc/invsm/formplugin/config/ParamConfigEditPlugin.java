/*
 * Backs a parameter form that sets up two remote links, the ismc cloud and the mobile cloud, whose
 * settings are stored as rows in invsm_param_configuration under a config_type. On new data and
 * after each successful setup, loadData reads the stored rows, copies each value into the control
 * named by the key minus its prefix, and sets the ismcneedauth and move_cloud_ismcneedauth flags
 * that the setup buttons check. Toolbar clicks start setup of either link or a reset of the ismc
 * link; the reset goes through two confirm dialogs whose answers return through confirmCallBack.
 * Changing a deploy field fills the matching url and account fields from stored defaults.
 */
package kd.imc.invsm.formplugin.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.message.send.SendMsg2Imac;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.RegexUtil;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.invsm.common.helper.ParamConfigHelper;

/**
 * Form plugin whose state lives in the form model fields and the stored configuration rows, not in
 * instance fields.
 */
public class ParamConfigEditPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(ParamConfigEditPlugin.class);

    /**
     * Flag value meaning a link is already set up: loadData writes it when both the url and the
     * account id are stored, and the register methods refuse to run while it is set.
     */
    private static final String ISMC_NOT_NEED_AUTH = "0";

    /**
     * Flag value meaning setup is still needed; loadData writes it when the url or the account id
     * row is missing or empty.
     */
    private static final String ISMC_NEED_AUTH = "1";
    /**
     * config_type under which the mobile cloud rows and cache entry are kept; it is also the
     * second type that loadData reads.
     */
    private static final String CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE = "bdm_ismc_config_move";

    @Override
    public void registerListener(EventObject e) {
        // Only the toolbar keyed toolbarap is wired, so itemClick only receives its buttons.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Fills the form from stored rows as soon as new data is made, so both flags are set
        // before any button is pressed.
        loadData();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();

        // Both setup buttons run PermissionHelper.checkPermission with IMC_INIT before
        // registering; the reset button does its own super user or admin check inside unInit.
        switch (key) {
            case "btn_init":

                PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INIT);

                registerIsmc();
                break;
            case "btn_un_init":
                unInit();
                break;
            case "btn_init_move":

                PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INIT);

                registerImac();
                break;
            default:
                break;
        }
    }

    private void unInit() {
        // Only a super user or an admin may reset; the same check runs again when each later
        // confirm answer comes back.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        if (!PermissionServiceHelper.isSuperUser(userId) && !PermissionServiceHelper.isAdminUser(userId)) {
            this.getView().showTipNotification(ResManager.loadKDString("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", "ParamConfigEditPlugin_0", "imc-invsm-formplugin"));
            return;
        }

        // An empty bdm_ismc_config value map means the link was never set up, so there is nothing
        // to reset.
        Map<String, String> ismcParams = ImcConfigUtil.getValue("bdm_ismc_config");
        if (CollectionUtils.isEmpty(ismcParams)) {
            this.getView().showTipNotification(ResManager.loadKDString("未初始化，不能进行反初始化操作", "ParamConfigEditPlugin_1", "imc-invsm-formplugin"));
            return;
        }

        // First of two confirms; a Yes answer reaches confirmCallBack with id btn_un_inittip,
        // which opens the second.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("btn_un_inittip");
        Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "ParamConfigEditPlugin_2", "imc-invsm-formplugin"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("继续操作", "ParamConfigEditPlugin_3", "imc-invsm-formplugin"));
        this.getView().showConfirm(ResManager.loadKDString("反初始化操作后将回到出厂设置，未初始化之前则无法继续任何开票操作。请谨慎使用！", "ParamConfigEditPlugin_4", "imc-invsm-formplugin"), "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("deploy".equals(name)) {
            // Only the first change in the change set is read.
            String deployType = (String) e.getChangeSet()[0].getNewValue();
            // Clearing the deploy type empties the address and account and unlocks the three
            // fields for hand entry.
            if (StringUtils.isBlank(deployType)) {
                this.getModel().setValue("url", "");
                this.getModel().setValue("accountid", "");
                this.getView().setEnable(Boolean.TRUE, "url", "accountid", "url_proxy");
            } else if (!"imc_deploy_private".equals(deployType)) {
                setDeployValue(deployType, "url", "accountid", "url_proxy");
            } else {
                // Private deploy points at the current server: the fields are locked and filled
                // from the current request, then the checkDeploy service is asked whether the ismc
                // cloud is deployed here.
                try {
                    this.getView().setEnable(Boolean.FALSE, "url", "accountid", "url_proxy");
                    this.getModel().setValue("url", RequestContext.get().getClientFullContextPath());
                    this.getModel().setValue("accountid", RequestContext.get().getAccountId());
                    String responseStr = (String) DispatchServiceHelper.invokeBizService("ismc", "dim", "TenantRegister", "checkDeploy", new Object[]{""});
                    if (log.isInfoEnabled()) {
                        log.info(responseStr);
                    }
                    JSONObject jsonData = JSONObject.parseObject(responseStr);
                    String errorCode = jsonData.getString("errorCode");
                    // Any code other than 0000, and any exception below, clears the fields and
                    // shows a notice with deploy as its callback id.
                    if (!"0000".equals(errorCode)) {
                        openNoDeploy();
                    }
                } catch (Exception ex) {
                    log.error(ex.getMessage(), ex);
                    openNoDeploy();
                }
            }
        } else if ("deploy_imac".equals(name)) {
            // The mobile cloud branch does nothing for the private type and never changes the lock
            // state of its fields.
            String deployType = (String) e.getChangeSet()[0].getNewValue();
            if (StringUtils.isBlank(deployType)) {
                this.getModel().setValue("move_cloud_url", "");
                this.getModel().setValue("move_cloud_accountid", "");
            } else if (!"imc_deploy_private".equals(deployType)) {
                setDeployValue(deployType, "move_cloud_url", "move_cloud_accountid", "move_cloud_url_proxy");
            }
        }

    }

    /**
     * Clears only the ismc fields; the mobile cloud fields keep their values.
     */
    private void openNoDeploy() {
        this.getModel().setValue("url", "");
        this.getModel().setValue("accountid", "");
        ViewUtil.openNormalConfirm(this, ResManager.loadKDString("检测到当前环境未部署税控系统云，请先部署税控系统云再进行初始化，或选择其他部署方式。", "ParamConfigEditPlugin_5", "imc-invsm-formplugin"), "deploy");
    }

    /**
     * Fills the three given fields from stored rows whose config_type equals deployType and whose
     * key is that type plus _url, _accountid or _proxy; for example type t fills urlKey from key
     * t_url. Rows with other keys are ignored, and fields with no matching row keep their values.
     */
    private void setDeployValue(String deployType, String urlKey, String accountIdKey, String proxyKey) {
        // Only the ismc fields are unlocked here; the mobile cloud fields keep their lock state.
        if ("url".equals(urlKey)) {
            this.getView().setEnable(Boolean.TRUE, "url", "accountid", "url_proxy");
        }

        QFilter filter = new QFilter("config_type", "=", deployType);
        DynamicObjectCollection collection = QueryServiceHelper.query("invsm_param_configuration", String.join(",", "config_key", "config_value"), filter.toArray());

        for (DynamicObject paramConfig : collection) {
            if ((deployType + "_url").equals(paramConfig.getString("config_key"))) {
                this.getModel().setValue(urlKey, paramConfig.getString("config_value"));
            }

            if ((deployType + "_accountid").equals(paramConfig.getString("config_key"))) {
                this.getModel().setValue(accountIdKey, paramConfig.getString("config_value"));
            }

            if ((deployType + "_proxy").equals(paramConfig.getString("config_key"))) {
                this.getModel().setValue(proxyKey, paramConfig.getString("config_value"));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        //断言查询结果是否为：是(Yes)
        if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
            // Cancel or any other answer ends the flow with no change.
            return;
        }
        switch (messageBoxClosedEvent.getCallBackId()) {
            case "btn_un_inittip":
                // Second confirm; its Yes returns with id btn_un_init, and only then does the
                // reset run.
                ViewUtil.openNormalConfirm(this, ResManager.loadKDString("确认反初始化操作？", "ParamConfigEditPlugin_6", "imc-invsm-formplugin"), "btn_un_init");
                break;
            case "btn_un_init":
                unInitIsmc();

                break;
            case "forceUninit":
                // forceUninit rechecks the rights and then clears the setup through
                // removeIsmcSetup directly, without calling ParamConfigHelper.unInit.
                long userId = Long.parseLong(RequestContext.get().getUserId());
                if (!PermissionServiceHelper.isSuperUser(userId) && !PermissionServiceHelper.isAdminUser(userId)) {
                    this.getView().showTipNotification(ResManager.loadKDString("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", "ParamConfigEditPlugin_0", "imc-invsm-formplugin"));
                    return;
                }

                ParamConfigHelper.removeIsmcSetup();
                this.getView().showSuccessNotification(ResManager.loadKDString("反初始化成功", "ParamConfigEditPlugin_7", "imc-invsm-formplugin"));
                // Refresh reloads the form so the flags follow the removed rows.
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    /**
     * Rechecks the rights, hands this plugin to ParamConfigHelper.unInit, and shows success and
     * refreshes only when that returns true; on false nothing is shown here.
     */
    private void unInitIsmc() {
        try {
            long userId = Long.parseLong(RequestContext.get().getUserId());
            if (!PermissionServiceHelper.isSuperUser(userId) && !PermissionServiceHelper.isAdminUser(userId)) {
                this.getView().showTipNotification(ResManager.loadKDString("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", "ParamConfigEditPlugin_0", "imc-invsm-formplugin"));
                return;
            }

            if (ParamConfigHelper.unInit(this)) {
                this.getView().showSuccessNotification(ResManager.loadKDString("反初始化成功", "ParamConfigEditPlugin_7", "imc-invsm-formplugin"));
                this.getView().invokeOperation("refresh");
            }
        } catch (Exception e) {
            // MsgException carries its own text in getErrorMsg, which is shown in place of
            // getMessage.
            if (e instanceof MsgException) {
                MsgException msgException = (MsgException) e;
                this.getView().showErrorNotification(msgException.getErrorMsg());
            } else {
                this.getView().showErrorNotification(e.getMessage());
            }
        }
    }

    private void registerIsmc() {
        // A flag of 0 means the url and account were already stored; the bdm_ismc_config cache
        // entry is dropped and a repeat notice is shown instead of registering again.
        Object ismcneedauth = this.getModel().getValue("ismcneedauth");
        if (ISMC_NOT_NEED_AUTH.equals(ismcneedauth)) {
            ImcConfigUtil.removeCache("bdm_ismc_config");
            this.getView().showTipNotification(ResManager.loadKDString("税控系统云已初始化,请勿重复初始化", "ParamConfigEditPlugin_8", "imc-invsm-formplugin"));
        } else {
            String ismcUrl = (String) this.getModel().getValue("url");
            // The url is checked before the account, so only the first blank one is reported.
            if (StringUtils.isBlank(ismcUrl)) {
                this.getView().showErrorNotification(ResManager.loadKDString("税控系统云地址必填", "ParamConfigEditPlugin_9", "imc-invsm-formplugin"));
            } else {
                Object accountid = this.getModel().getValue("accountid");
                if (StringUtils.isBlank(accountid)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("税控系统云数据中心必填", "ParamConfigEditPlugin_10", "imc-invsm-formplugin"));
                } else {
                    HashMap<String, String> params = new HashMap<>();

                    // Trailing slashes are cut one at a time, so abc// becomes abc; a url made
                    // only of slashes ends as an empty string.
                    while (ismcUrl.endsWith("/")) {
                        ismcUrl = ismcUrl.substring(0, ismcUrl.length() - 1);
                    }

                    // Keys carry the bdm_ismc_config_ prefix so that loadData can strip it back to
                    // the control keys deploy, url, url_proxy and accountid.
                    params.put("bdm_ismc_config_deploy", (String) this.getModel().getValue("deploy"));
                    params.put("bdm_ismc_config_url", ismcUrl);
                    params.put("bdm_ismc_config_url_proxy", (String) this.getModel().getValue("url_proxy"));
                    params.put("bdm_ismc_config_accountid", String.valueOf(accountid));
                    if (log.isInfoEnabled()) {
                        log.info(String.format("初始化参数：%s", JSONObject.toJSONString(params)));
                    }

                    // Either failure logs, shows the message and returns, so the flag and fields
                    // stay as they were for another try.
                    try {
                        ParamConfigHelper.initIsmcAuthInfo(params);
                    } catch (MsgException e) {
                        log.error("初始化失败" + e.getErrorCode(), e);
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("初始化失败：%s", "ParamConfigEditPlugin_21", "imc-invsm-formplugin"), e.getMessage()));
                        return;
                    } catch (Exception e) {
                        log.error("初始化失败" + e.getMessage(), e);
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("初始化失败：%s", "ParamConfigEditPlugin_21", "imc-invsm-formplugin"), e.getMessage()));
                        return;
                    }

                    // Reload runs before the flag is set, so the final setValue forces 0 whether
                    // or not loadData found both rows.
                    this.loadData();
                    this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "ParamConfigEditPlugin_12", "imc-invsm-formplugin"), 2000);
                    this.getModel().setValue("ismcneedauth", ISMC_NOT_NEED_AUTH);
                }
            }
        }
    }

    private void registerImac() {
        // Same flag rule as the ismc link, read from move_cloud_ismcneedauth; no cache entry is
        // dropped on the repeat path here.
        Object ismcneedauth = this.getModel().getValue("move_cloud_ismcneedauth");
        if (ISMC_NOT_NEED_AUTH.equals(ismcneedauth)) {
            this.getView().showTipNotification(ResManager.loadKDString("移动云已初始化,请勿重复初始化", "ParamConfigEditPlugin_13", "imc-invsm-formplugin"));
        } else {
            // Six fields are checked in order: url, account, tenant name, third party app, its
            // password and login phone; the first blank one is reported and nothing else happens.
            String moveCloudUrl = (String) this.getModel().getValue("move_cloud_url");
            if (StringUtils.isBlank(moveCloudUrl)) {
                this.getView().showErrorNotification(ResManager.loadKDString("移动云地址必填", "ParamConfigEditPlugin_14", "imc-invsm-formplugin"));
            } else {
                Object moveCloudAccountid = this.getModel().getValue("move_cloud_accountid");
                if (StringUtils.isBlank(moveCloudAccountid)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("移动云数据中心必填", "ParamConfigEditPlugin_15", "imc-invsm-formplugin"));
                } else {
                    String moveCloudTenantName = (String) this.getModel().getValue("move_cloud_tenantname");
                    if (StringUtils.isBlank(moveCloudTenantName)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("租户名称必填", "ParamConfigEditPlugin_16", "imc-invsm-formplugin"));
                    } else {
                        String moveOpen3app = (String) this.getModel().getValue("move_cloud_open3app");
                        if (StringUtils.isBlank(moveOpen3app)) {
                            this.getView().showErrorNotification(ResManager.loadKDString("第三方应用必填", "ParamConfigEditPlugin_17", "imc-invsm-formplugin"));
                        } else {
                            String move_open3app_pwd = (String) this.getModel().getValue("move_cloud_open3app_pwd");
                            if (StringUtils.isBlank(move_open3app_pwd)) {
                                this.getView().showErrorNotification(ResManager.loadKDString("第三方应用密码必填", "ParamConfigEditPlugin_18", "imc-invsm-formplugin"));
                            } else {
                                String move_user = (String) this.getModel().getValue("move_cloud_open3app_user");
                                if (StringUtils.isBlank(move_user)) {
                                    this.getView().showErrorNotification(ResManager.loadKDString("登录手机号必填", "ParamConfigEditPlugin_19", "imc-invsm-formplugin"));
                                } else {
                                    // The phone must pass RegexUtil.isMobile before anything is
                                    // cached or sent.
                                    if (RegexUtil.isMobile(move_user)) {
                                        // The old cache entry is dropped before the new map is
                                        // cached, with a timeout of 3600, ahead of the register
                                        // call.
                                        ImcConfigUtil.removeCache(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);

                                        while (moveCloudUrl.endsWith("/")) {
                                            moveCloudUrl = moveCloudUrl.substring(0, moveCloudUrl.length() - 1);
                                        }

                                        String move_cloud_proxy = (String) this.getModel().getValue("move_cloud_url_proxy");
                                        Map<String, String> paramMap = new HashMap<>(5);
                                        paramMap.put("bdm_ismc_config_move_cloud_url", moveCloudUrl);
                                        paramMap.put("bdm_ismc_config_move_cloud_accountid", String.valueOf(moveCloudAccountid));
                                        paramMap.put("bdm_ismc_config_move_cloud_appid", "YOUR_APP_ID");
                                        paramMap.put("bdm_ismc_config_move_cloud_appsecuret", "YOUR_APP_SECRET");
                                        paramMap.put("bdm_ismc_config_move_cloud_user", "imac");
                                        paramMap.put("bdm_ismc_config_move_cloud_tenantname", moveCloudTenantName);
                                        paramMap.put("bdm_ismc_config_move_cloud_open3app", moveOpen3app);
                                        paramMap.put("bdm_ismc_config_move_cloud_open3app_pwd", move_open3app_pwd);
                                        paramMap.put("bdm_ismc_config_move_cloud_open3app_user", move_user);
                                        paramMap.put("bdm_ismc_config_move_cloud_url_proxy", move_cloud_proxy);
                                        CacheHelper.put(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE, SerializationUtils.toJsonString(paramMap), 3600);
                                        MsgResponse resp = SendMsg2Imac.registerImc(paramMap);
                                        // A code other than 0000 drops the cache entry, calls
                                        // putCache for the same type, shows the remote error and
                                        // returns before any row is written.
                                        if (!"0000".equals(resp.getErrorCode())) {
                                            ImcConfigUtil.removeCache(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
                                            ImcConfigUtil.putCache(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
                                            this.getView().showTipNotification(resp.getErrorMsg());
                                            return;
                                        }

                                        // The response data must be JSON holding publicKey; it is
                                        // added to the map, the map is cached again, and the
                                        // stored rows are then replaced.
                                        JSONObject jsonObject = JSON.parseObject(resp.getRespData());
                                        paramMap.put("bdm_ismc_config_move_cloud_public_key", jsonObject.getString("publicKey"));
                                        CacheHelper.put(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE, SerializationUtils.toJsonString(paramMap), 3600);
                                        QFilter filter = new QFilter("config_type", "=", CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
                                        // All old rows of this type are deleted before the new
                                        // ones are saved, so each key ends up with a single row.
                                        DeleteServiceHelper.delete("invsm_param_configuration", new QFilter[]{filter});
                                        List<DynamicObject> list = new ArrayList<>(paramMap.size());

                                        // One row per map entry, eleven in all once the public key
                                        // is added.
                                        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                                            DynamicObject object = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
                                            object.set("config_type", CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
                                            object.set("config_key", entry.getKey());
                                            object.set("config_value", entry.getValue());
                                            list.add(object);
                                        }


                                        ImcSaveServiceHelper.save(list);
                                        if (log.isInfoEnabled()) {
                                            //日志中不输出密钥和密码
                                            Map<String, String> logMap = new HashMap<>(paramMap);
                                            logMap.remove("bdm_ismc_config_move_cloud_appsecuret");
                                            logMap.remove("bdm_ismc_config_move_cloud_open3app_pwd");
                                            log.info("配置修改：" + SerializationUtils.toJsonString(logMap));
                                        }
                                    } else {
                                        // The invalid phone branch returns, so the success notice
                                        // and flag change below are skipped.
                                        this.getView().showErrorNotification(ResManager.loadKDString("手机号格式不正确", "ParamConfigEditPlugin_20", "imc-invsm-formplugin"));
                                        return;
                                    }

                                    // Same order as the ismc setup: reload, notice, then the flag
                                    // is forced to 0.
                                    this.loadData();
                                    this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "ParamConfigEditPlugin_12", "imc-invsm-formplugin"), 2000);
                                    this.getModel().setValue("move_cloud_ismcneedauth", ISMC_NOT_NEED_AUTH);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void loadData() {
        // Order matters: the length of the first entry sets how much is cut from every key below.
        List<String> configList = new LinkedList<>();
        configList.add("bdm_ismc_config");
        configList.add(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
        // imcappid shows the tenant id of the current request.
        this.getModel().setValue("imcappid", RequestContext.get().getTenantId());

        QFilter filter = new QFilter("config_type", "in", configList);
        DynamicObjectCollection list = QueryServiceHelper.query("invsm_param_configuration", "config_key,config_value", new QFilter[]{filter});
        // bdm_ismc_config has 15 characters, so 16 are cut from every key: bdm_ismc_config_url
        // gives url and bdm_ismc_config_move_cloud_url gives move_cloud_url. Every stored key must
        // be at least 16 characters long.
        int length = configList.get(0).length() + 1;
        boolean bdmIsmcConfigUrlExist = false;
        boolean bdmIsmcConfigAccountIdExist = false;
        boolean moveCloudConfigUrlExist = false;
        boolean moveCloudConfigAccountIdExist = false;
        // Each flag turns true only when its key is present with a non-empty value; duplicate rows
        // just set it again.
        for (DynamicObject object : list) {
            String configKey = object.getString("config_key");
            String value = object.getString("config_value");
            if ("bdm_ismc_config_url".equals(configKey) && StringUtils.isNotEmpty(value)) {
                bdmIsmcConfigUrlExist = true;
            }

            if ("bdm_ismc_config_accountid".equals(configKey) && StringUtils.isNotEmpty(value)) {
                bdmIsmcConfigAccountIdExist = true;
            }

            if ("bdm_ismc_config_move_cloud_url".equals(configKey) && StringUtils.isNotEmpty(value)) {
                moveCloudConfigUrlExist = true;
            }

            if ("bdm_ismc_config_move_cloud_accountid".equals(configKey) && StringUtils.isNotEmpty(value)) {
                moveCloudConfigAccountIdExist = true;
            }

            // Stripped names with no control on the form are skipped, so stored keys such as the
            // public key are kept without being shown.
            String controlKey = configKey.substring(length);
            Control control = this.getView().getControl(controlKey);
            if (control != null) {
                this.getModel().setValue(controlKey, value);
            }
        }

        // Both the url and the account must be non-empty for the link to count as set up, and only
        // then are its fields locked.
        if (bdmIsmcConfigAccountIdExist && bdmIsmcConfigUrlExist) {
            this.getView().setEnable(Boolean.FALSE, "url", "accountid", "url_proxy");
            this.getModel().setValue("ismcneedauth", ISMC_NOT_NEED_AUTH);
        } else {
            this.getView().setEnable(Boolean.TRUE, "url", "accountid", "url_proxy");
            this.getModel().setValue("ismcneedauth", ISMC_NEED_AUTH);
        }

        if (moveCloudConfigAccountIdExist && moveCloudConfigUrlExist) {
            this.getView().setEnable(Boolean.FALSE, "move_cloud_url", "move_cloud_accountid", "move_cloud_url_proxy");
            this.getModel().setValue("move_cloud_ismcneedauth", ISMC_NOT_NEED_AUTH);
        } else {
            // The mobile cloud fields are not unlocked here; they keep whatever lock state they
            // had.
            this.getModel().setValue("move_cloud_ismcneedauth", ISMC_NEED_AUTH);
        }

    }
}
