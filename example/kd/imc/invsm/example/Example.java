// The platform's part, in short: sets the context, registers other apps' services, plays a business system and runs each form's main job.
package kd.imc.invsm.example;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListView;
import kd.bos.orm.Store;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.ismc.dim.TenantRegister;
import kd.imc.sim.InvoiceWriteBackService;

/**
 * Runs the four invsm forms in turn against one shared store. Later steps rely on earlier ones:
 * the callback-log step resends to the ERP_DEMO config saved first, whose callback_url points at
 * the local server.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        // The context has to be set before any form opens. Its user id "1001" is the same user as
        // the 1001L that is granted permissions below.
        RequestContext context = RequestContext.get();
        context.setUserId("1001");
        context.setAccountId("demo_account");
        context.setTenantId("demo_tenant");
        context.setClientFullContextPath("http://localhost:8080/ierp/");
        // Each grant below matches a button clicked later: new and modify for btn_add and
        // btn_edit, save for apisave, init for the parameter buttons, callback for btn_callback.
        PermissionServiceHelper.addAdminUser(1001L);
        PermissionServiceHelper.grant(1001L, "invsm", "invsm_app_access_config", "new");
        PermissionServiceHelper.grant(1001L, "invsm", "invsm_app_access_config", "modify");
        PermissionServiceHelper.grant(1001L, "invsm", "invsm_apiconfig_setting", "save");
        PermissionServiceHelper.grant(1001L, "invsm", "invsm_callback_log", "callback");
        PermissionServiceHelper.grant(1001L, "invsm", "invsm_param_config", "init");
        // Registers the services the plug-ins reach through DispatchServiceHelper: the tenant
        // registration used by ParamConfigHelper, and two write-back services, each bound to the
        // invoice status field it updates.
        DispatchServiceHelper.register("ismc", "dim", "TenantRegister", new TenantRegister());
        DispatchServiceHelper.register("imc", "sim", "InvoiceWriteBack2OriginalBillServiceImpl", new InvoiceWriteBackService("issuewritebackstatus"));
        DispatchServiceHelper.register("imc", "sim", "InvoiceCancelWriteBack2OriginalBillServiceImpl", new InvoiceWriteBackService("abolishwritebackstatus"));

        // Port 0 lets the system pick a free port. The real port is read only after start, when
        // callbackUrl is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/callback", exchange -> {
            System.out.println("  business system got: " + new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // Status 200 with length -1 sends an accepted reply with no body. A 500 reply, as the
            // tests show, leaves a log stored as failed.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String callbackUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";

        System.out.println("== App access configs: add, then edit");
        ListView configs = (ListView) FormView.open("invsm_app_access_config_list");
        configs.click("btn_add");
        // The add dialog is the list's only child. Saving closes it, so get(0) below finds the
        // edit dialog.
        FormView dialog = configs.getChildren().get(0);
        dialog.edit("code", "ERP_DEMO");
        dialog.edit("name", "Demo ERP");
        dialog.edit("encryption_type", "1");
        dialog.edit("callback_url", callbackUrl);
        dialog.click("btn_save");
        // Selects the one row just saved, since edit requires exactly one selected row.
        configs.select(configs.getRows().get(0).getPkValue());
        configs.click("btn_edit");
        dialog = configs.getChildren().get(0);
        dialog.edit("name", "Demo ERP (edited)");
        dialog.click("btn_save");
        print(configs, Store.query("invsm_app_access_config", "code,name,callback_url,is_valid", null));

        System.out.println("== API limits: dispose limit 800, detail limit left blank");
        FormView limits = FormView.open("invsm_apiconfig_setting");
        // detaillimit is left blank. The tests show a blank limit saved as its default of 50000.
        limits.edit("disposelimit", "800");
        limits.click("apisave");
        print(limits, Store.query("invsm_apiconfig_setting", "disposelimit,detaillimit", null));

        System.out.println("== Parameters: public deploy, initialize, un-initialize; mobile cloud");
        FormView params = FormView.open("invsm_param_config");
        // Picking the public deploy fills url and accountid, which is why init needs no other
        // edits.
        params.edit("deploy", "imc_deploy_public");
        System.out.println("  url " + params.getModel().getValue("url") + ", account " + params.getModel().getValue("accountid"));
        params.click("btn_init");
        // Un-init asks two confirms, and each is printed before it is answered Yes. After the
        // second, the tenant is unregistered and the rows are removed.
        params.click("btn_un_init");
        System.out.println("  confirm: " + params.getConfirmMessage());
        params.answer(MessageBoxResult.Yes);
        System.out.println("  confirm: " + params.getConfirmMessage());
        params.answer(MessageBoxResult.Yes);
        // move_cloud_url and move_cloud_accountid are left to the deploy_imac choice.
        // btn_init_move refuses if any of its six fields is empty.
        params.edit("deploy_imac", "imac_deploy_public");
        params.edit("move_cloud_tenantname", "Demo Co");
        params.edit("move_cloud_open3app", "demo_app");
        params.edit("move_cloud_open3app_pwd", "demo_pwd");
        params.edit("move_cloud_open3app_user", "13800138000");
        params.click("btn_init_move");
        print(params, Store.query("invsm_param_configuration", "config_type,config_key", null));

        System.out.println("== Callback logs: re-send two, then open an invoice");
        DynamicObject invoice = new DynamicObject("sim_vatinvoice");
        invoice.set("invoicecode", "044001900111");
        invoice.set("invoiceno", "00000001");
        invoice.set("issuewritebackstatus", "0");
        // The AR_FINARBILL log carries the invoice's code and number. In the tests, that pairing
        // is what lets an AR log's resend write back to the invoice.
        SaveServiceHelper.save(new DynamicObject[]{invoice, log("ERP_DEMO", "invoice", "00000002"), log("AR_FINARBILL", "bill", "00000001")});
        ListView logs = (ListView) FormView.open("invsm_callback_log_list");
        logs.select(logs.getRows().get(0).getPkValue(), logs.getRows().get(1).getPkValue());
        logs.click("btn_callback");
        // In the tests, a bill log opens sim_invoice_show with the matched invoice's id, and an
        // invoice log passes business_fid as its id.
        logs.clickLink("invoiceno", logs.getRows().get(1).getPkValue());
        FormView shown = logs.getChildren().get(0);
        System.out.println("  opened " + shown.getFormShowParameter().getFormId() + " " + shown.getFormShowParameter().getCustomParams());
        print(logs, Store.query("invsm_callback_log", "business_system_code,callback_status", null));
        // Shows whether the resend moved issuewritebackstatus off "0".
        System.out.println("  invoice: " + Store.query("sim_vatinvoice", "invoiceno,issuewritebackstatus", null));
        server.stop(0);
    }

    /**
     * Status "2" is the value the tests store for a callback that no URL accepted, so these rows
     * start out as failed ones to re-send.
     */
    private static DynamicObject log(String system, String type, String invoiceNo) {
        DynamicObject log = new DynamicObject("invsm_callback_log");
        log.set("business_system_code", system);
        log.set("callbacktype", type);
        log.set("invoicecode", "044001900111");
        log.set("invoiceno", invoiceNo);
        log.set("targetsystem", "erp");
        log.set("callback_status", "2");
        return log;
    }

    /**
     * rows is printed with its own toString. The form's notifications are printed first.
     */
    private static void print(FormView view, Object rows) {
        view.getNotifications().forEach(notice -> System.out.println("  notice " + notice));
        System.out.println("  stored: " + rows);
    }
}
