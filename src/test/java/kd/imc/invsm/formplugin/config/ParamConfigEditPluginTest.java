/*
 * Tests the parameter config form's two sections. The tax-control cloud section (deploy, url,
 * accountid, btn_init, btn_un_init) is stored as bdm_ismc_config, and the mobile cloud section
 * (move_cloud_* fields, btn_init_move) as bdm_ismc_config_move. Each test opens the form with init
 * granted. initIsmc picks the public deploy and clicks init, and unInit clicks un-init and answers
 * both confirms Yes. The flags ismcneedauth and move_cloud_ismcneedauth read "0" once a section is
 * initialized and "1" before, and tests check them along with the ImcConfigUtil cache and which
 * fields are enabled.
 */
package kd.imc.invsm.formplugin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.invsm.formplugin.FormTestBase;
import kd.imc.ismc.dim.TenantRegister;

public class ParamConfigEditPluginTest extends FormTestBase {

    /**
     * Pairs of field and valid value, in the order the mobile-cloud test fills them. The phone
     * value is a valid 11-digit number.
     */
    private static final String[][] MOVE_FIELDS = {{"move_cloud_url", "https://imac.test/"}, {"move_cloud_accountid", "a1"},
            {"move_cloud_tenantname", "Co"}, {"move_cloud_open3app", "app"}, {"move_cloud_open3app_pwd", "pwd"},
            {"move_cloud_open3app_user", "13800138000"}};

    private FormView form;

    @Before
    public void openForm() {
        grant("invsm_param_config", "init");
        form = FormView.open("invsm_param_config");
    }

    /**
     * The public deploy fills url and accountid, so clicking init right away passes the
     * required-field checks.
     */
    private void initIsmc() {
        form.edit("deploy", "imc_deploy_public");
        form.click("btn_init");
    }

    /**
     * Un-init asks two questions before it acts. A third confirm, offering a forced un-init,
     * appears only when the cloud refuses.
     */
    private void unInit() {
        form.click("btn_un_init");
        form.answer(MessageBoxResult.Yes);
        form.answer(MessageBoxResult.Yes);
    }

    private Object value(String key) {
        return form.getModel().getValue(key);
    }

    @Test
    public void openLoadsStoredConfigAndLocksInitializedSections() {
        // Rows are saved and then the form is reopened, because the form opened in @Before saw an
        // empty store.
        save("invsm_param_configuration", "config_type", "bdm_ismc_config", "config_key", "bdm_ismc_config_url", "config_value", "https://ismc.test");
        save("invsm_param_configuration", "config_type", "bdm_ismc_config", "config_key", "bdm_ismc_config_accountid", "config_value", "a1");
        save("invsm_param_configuration", "config_type", "bdm_ismc_config_move", "config_key", "bdm_ismc_config_move_cloud_url", "config_value", "https://imac.test");
        save("invsm_param_configuration", "config_type", "bdm_ismc_config_move", "config_key", "bdm_ismc_config_move_cloud_secret", "config_value", "s");
        form = FormView.open("invsm_param_config");
        // imcappid shows the context tenant id. The tax section loads as initialized, with url
        // disabled, while the mobile section stays uninitialized and editable despite its url and
        // secret rows.
        assertEquals("tenant_1", value("imcappid"));
        assertEquals("https://ismc.test", value("url"));
        assertEquals("https://imac.test", value("move_cloud_url"));
        assertEquals("0", value("ismcneedauth"));
        assertFalse(form.isEnabled("url"));
        assertEquals("1", value("move_cloud_ismcneedauth"));
        assertTrue(form.isEnabled("move_cloud_url"));
    }

    @Test
    public void deployTypeFillsClearsOrProbesThePrivateService() {
        // The public deploy fills fixed url and account values, and clearing the deploy clears
        // url.
        form.edit("deploy", "imc_deploy_public");
        assertEquals("https://ismc.example.com/", value("url"));
        assertEquals("ismc_public", value("accountid"));
        form.edit("deploy_imac", "imac_deploy_public");
        assertEquals("imac_public", value("move_cloud_accountid"));
        form.edit("deploy", null);
        assertNull(value("url"));

        // The private deploy takes url from the client context path and accountid from the context
        // account, disables url and asks nothing.
        form.edit("deploy", "imc_deploy_private");
        assertEquals("http://localhost:8080/ierp/", value("url"));
        assertEquals("acct_1", value("accountid"));
        assertFalse(form.isEnabled("url"));
        assertNull(form.getConfirmMessage());

        form.edit("deploy", null);
        // With TenantRegister registered as null, the same choice leaves url empty and shows a
        // confirm instead.
        DispatchServiceHelper.register("ismc", "dim", "TenantRegister", null);
        form.edit("deploy", "imc_deploy_private");
        assertNull(value("url"));
        assertNotNull(form.getConfirmMessage());
    }

    @Test
    public void initRegistersTheTenantAndStoresTheSetup() {
        // Required-field checks run in order: url first, then the data center, which is accountid.
        form.click("btn_init");
        assertEquals("error:税控系统云地址必填", last(form));
        form.edit("url", "https://ismc.test");
        form.click("btn_init");
        assertEquals("error:税控系统云数据中心必填", last(form));

        initIsmc();
        assertEquals("success:操作成功", last(form));
        assertEquals("0", value("ismcneedauth"));
        Map<String, String> config = ImcConfigUtil.getValue("bdm_ismc_config");
        assertEquals("https://ismc.example.com", config.get("bdm_ismc_config_url"));
        assertNotNull(config.get("bdm_ismc_config_client_secret"));
        // A second init is refused with a tip once the section is initialized.
        form.click("btn_init");
        assertEquals("tip:税控系统云已初始化,请勿重复初始化", last(form));
    }

    @Test
    public void initShowsTheCloudsRefusalAndRefusedPermissionStopsIt() {
        form.edit("deploy", "imc_deploy_public");
        // Without permissions, init reports an error and stores nothing.
        PermissionServiceHelper.reset();
        form.click("btn_init");
        assertTrue(last(form).startsWith("error:No permission"));
        assertTrue(ImcConfigUtil.getValue("bdm_ismc_config").isEmpty());

        PermissionServiceHelper.addSuperUser(USER);
        // Registers tenant_1 directly, with the same request shape ParamConfigHelper sends, so
        // that the form's init is refused by the cloud. The refusal text is shown and the flag
        // stays "1".
        DispatchServiceHelper.invokeBizService("ismc", "dim", "TenantRegister", "register", "{\"tenantid\":\"tenant_1\"}");
        form.click("btn_init");
        assertEquals("error:初始化失败：Tenant already registered: tenant_1", last(form));
        assertEquals("1", value("ismcneedauth"));
    }

    @Test
    public void unInitAfterTwoConfirmsUnregistersAndRemovesTheSetup() {
        // Un-init before any init only gives a tip.
        form.click("btn_un_init");
        assertEquals("tip:未初始化，不能进行反初始化操作", last(form));
        initIsmc();
        unInit();
        assertEquals("success:反初始化成功", last(form));
        assertTrue(ImcConfigUtil.getValue("bdm_ismc_config").isEmpty());
        assertEquals("1", value("ismcneedauth"));
        // Re-initializing succeeds, which shows that un-init also released the tenant in the
        // cloud.
        initIsmc();
        assertEquals("success:操作成功", last(form));
    }

    @Test
    public void unInitIsRefusedToPlainUsersAndForcedWhenTheCloudRefuses() {
        initIsmc();
        // A plain user, with no admin rights, gets a tip and no confirm.
        PermissionServiceHelper.reset();
        form.click("btn_un_init");
        assertEquals("tip:您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", last(form));
        assertNull(form.getConfirmMessage());

        PermissionServiceHelper.addAdminUser(USER);
        // A new TenantRegister does not know tenant_1, so unregistering is refused. The setup
        // stays until the force confirm is answered Yes.
        DispatchServiceHelper.register("ismc", "dim", "TenantRegister", new TenantRegister());
        unInit();
        assertFalse(ImcConfigUtil.getValue("bdm_ismc_config").isEmpty());
        assertTrue(form.getConfirmMessage().contains("Tenant not registered"));
        form.answer(MessageBoxResult.Yes);
        assertEquals("success:反初始化成功", last(form));
        assertTrue(ImcConfigUtil.getValue("bdm_ismc_config").isEmpty());
    }

    @Test
    public void mobileCloudInitNeedsEachFieldAndKeepsThePublicKey() {
        // Each click is made while the current field is still empty and must fail with the flag
        // still "1". The field is filled only after the click.
        for (String[] field : MOVE_FIELDS) {
            form.click("btn_init_move");
            assertTrue(last(form).startsWith("error:"));
            assertEquals("1", value("move_cloud_ismcneedauth"));
            form.edit(field[0], field[1]);
        }
        // A 5-digit phone number is refused with its own message.
        form.edit("move_cloud_open3app_user", "12345");
        form.click("btn_init_move");
        assertEquals("error:手机号格式不正确", last(form));

        form.edit("move_cloud_open3app_user", "13800138000");
        form.click("btn_init_move");
        assertEquals("success:操作成功", last(form));
        assertEquals("0", value("move_cloud_ismcneedauth"));
        assertFalse(form.isEnabled("move_cloud_url"));
        // Dropping the cache makes getValue read the stored rows, which shows the setup was saved
        // and not only cached. The stored url again has no trailing slash, and the public key
        // comes from the mobile-cloud init.
        ImcConfigUtil.removeCache("bdm_ismc_config_move");
        Map<String, String> config = ImcConfigUtil.getValue("bdm_ismc_config_move");
        assertEquals("https://imac.test", config.get("bdm_ismc_config_move_cloud_url"));
        assertNotNull(config.get("bdm_ismc_config_move_cloud_public_key"));
        form.click("btn_init_move");
        assertEquals("tip:移动云已初始化,请勿重复初始化", last(form));
    }
}
