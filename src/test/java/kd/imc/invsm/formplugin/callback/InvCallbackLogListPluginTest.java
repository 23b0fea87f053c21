/*
 * Tests the callback log list: which rows it shows, what the invoice-number link opens, and how
 * btn_callback resends logs and records the outcome. Setup grants callback, starts a receiver that
 * answers 200, and saves two business-system configs pointing at it. ERP1 has encryption type "0"
 * with an AES key, and AR_FINARBILL has type "1" and no key. Logs are saved with target "erp" and
 * business_fid "77". Results are read back from the store with status, and the bodies sent are
 * read from received.
 */
package kd.imc.invsm.formplugin.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.form.FormView;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.invsm.formplugin.FormTestBase;

public class InvCallbackLogListPluginTest extends FormTestBase {

    private static final String LOG = "invsm_callback_log";
    /**
     * 16 characters give 16 UTF-8 bytes, the AES-128 key length that the decryption in the resend
     * test needs.
     */
    private static final String KEY = "abcdEFGH12345678";

    private String url;

    @Before
    public void setUpBusinessSystem() throws Exception {
        grant(LOG, "callback");
        url = startReceiver(200);
        save("invsm_app_access_config", "code", "ERP1", "encryption_type", "0", "aes_pwds", KEY, "callback_url", url);
        save("invsm_app_access_config", "code", "AR_FINARBILL", "encryption_type", "1", "callback_url", url);
    }

    /**
     * Returns the primary key so that tests can select, link or reload the row.
     */
    private static Object log(String system, String type, String status, String code, String no) {
        return save(LOG, "business_system_code", system, "callbacktype", type, "callback_status", status,
                "invoicecode", code, "invoiceno", no, "targetsystem", "erp", "business_fid", "77").getPkValue();
    }

    /**
     * Stores issuewritebackstatus "0" and abolishwritebackstatus "2", so a write-back shows up as
     * either field turning "1".
     */
    private static Object invoice(String code, String no) {
        return save("sim_vatinvoice", "invoicecode", code, "invoiceno", no, "issuewritebackstatus", "0",
                "invoicestatus", "6", "abolishwritebackstatus", "2").getPkValue();
    }

    private static String status(Object pk, String entity, String field) {
        return BusinessDataServiceHelper.loadSingle(pk, entity).getString(field);
    }

    private ListView resend(Object... pks) {
        ListView list = (ListView) FormView.open("invsm_callback_log_list");
        list.select(pks);
        list.click("btn_callback");
        return list;
    }

    @Test
    public void listHidesRowsForTheOriginalBill() {
        log("ERP1", "invoice", "2", "C", "1");
        // A log whose targetsystem is originalbill is saved but does not appear in the list, so
        // the count stays at 1.
        save(LOG, "business_system_code", "ERP1", "targetsystem", "originalbill");
        assertEquals(1, ((ListView) FormView.open("invsm_callback_log_list")).getRows().size());
    }

    /**
     * A bill log links to the invoice matching both code and number (C1/N1, not C2/N1) and opens
     * sim_invoice_show with that invoice's id. An invoice log passes business_fid "77" as id
     * instead. Type "31" and a bill log with no invoice open nothing, and type "31" also shows a
     * tip.
     */
    @Test
    public void invoiceLinkOpensTheInvoiceOrTellsItCannot() {
        Object bill = log("ERP1", "bill", "1", "C1", "N1");
        Object other = log("ERP1", "invoice", "1", "C1", "N1");
        Object vehicle = save(LOG, "invoicetype", "31", "callbacktype", "invoice").getPkValue();
        Object deleted = log("ERP1", "bill", "1", "C3", "N3");
        invoice("C2", "N1");
        Object invoice = invoice("C1", "N1");
        ListView list = (ListView) FormView.open("invsm_callback_log_list");

        list.clickLink("invoiceno", bill);
        list.clickLink("invoiceno", other);
        assertEquals("sim_invoice_show", list.getChildren().get(0).getFormShowParameter().getFormId());
        assertEquals(invoice, list.getChildren().get(0).getFormShowParameter().getCustomParams().get("id"));
        assertEquals("77", list.getChildren().get(1).getFormShowParameter().getCustomParams().get("id"));
        list.clickLink("invoiceno", vehicle);
        assertEquals(2, list.getChildren().size());
        assertEquals("tip:机动车销售统一发票（数电纸票）不支持查看。", last(list));
        list.clickLink("invoiceno", deleted);
        assertEquals(2, list.getChildren().size());
    }

    /**
     * A successful resend clears the selection and stores status "1". The body that ERP1 receives
     * is Base64 of AES/ECB/PKCS5Padding output under its key, and it decrypts to JSON carrying
     * invoiceNo N1.
     */
    @Test
    public void resendEncryptsForTheBusinessSystemAndStoresTheOutcome() throws Exception {
        Object pk = log("ERP1", "invoice", "2", "C1", "N1");
        ListView list = resend(pk);

        assertEquals("success:操作成功", last(list));
        assertTrue(list.getSelectedRows().isEmpty());
        assertEquals("1", status(pk, LOG, "callback_status"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        String body = new String(cipher.doFinal(Base64.getDecoder().decode(received.get(0))), StandardCharsets.UTF_8);
        assertEquals("N1", JSON.parseObject(body).getString("invoiceNo"));
    }

    @Test
    public void resendTellsWhenNothingIsSelectedOrTheRowsAreGone() {
        // The first resend selects nothing. The second selects a key with no row behind it.
        // Neither sends anything.
        assertEquals("tip:请选择一条数据进行操作。", last(resend()));
        assertEquals("tip:列表数据已更新，请刷新重试。", last(resend(999L)));
        assertTrue(received.isEmpty());
    }

    /**
     * Only AR-coded logs write back. The AR_FINARBILL log sets issuewritebackstatus on C1/N1, the
     * AR_BUSBILL log sets abolishwritebackstatus on C2/N2, and C3/N2 stays "0", which shows that
     * the match needs the code as well as the number. The ERP1 log's invoice is left unchanged.
     */
    @Test
    public void resendWritesBackOnlyTheInvoicesOfArLogs() {
        Object first = invoice("C1", "N1");
        Object second = invoice("C2", "N2");
        Object sameNumber = invoice("C3", "N2");
        Object notAr = invoice("C4", "N4");
        resend(log("AR_FINARBILL", "invoice", "2", "C1", "N1"), log("AR_BUSBILL", "invoice", "2", "C2", "N2"),
                log("ERP1", "invoice", "2", "C4", "N4"));

        assertEquals("1", status(first, "sim_vatinvoice", "issuewritebackstatus"));
        assertEquals("1", status(second, "sim_vatinvoice", "abolishwritebackstatus"));
        assertEquals("0", status(sameNumber, "sim_vatinvoice", "issuewritebackstatus"));
        assertEquals("0", status(notAr, "sim_vatinvoice", "issuewritebackstatus"));
    }

    /**
     * The AR log at status "0" is neither sent nor written back and keeps "0". The invoiceError
     * log is sent as the single body and stored as "1", but its invoice is not written back.
     */
    @Test
    public void resendDropsSentInternalRowsAndHandsErrorsToTheErrorHandler() {
        Object dropped = log("AR_FINARBILL", "invoice", "0", "C1", "N1");
        Object error = log("AR_FINARBILL", "invoiceError", "2", "C2", "N2");
        Object first = invoice("C1", "N1");
        Object second = invoice("C2", "N2");
        resend(dropped, error);

        assertEquals(1, received.size());
        assertTrue(received.get(0).contains("invoiceError"));
        assertEquals("0", status(dropped, LOG, "callback_status"));
        assertEquals("1", status(error, LOG, "callback_status"));
        assertEquals("0", status(first, "sim_vatinvoice", "issuewritebackstatus"));
        assertEquals("0", status(second, "sim_vatinvoice", "issuewritebackstatus"));
    }

    @Test
    public void resendThatNoUrlAcceptsIsStoredAsFailed() throws Exception {
        // Replaces the 200 receiver with one that refuses. ERP2 lists it under all three callback
        // URLs, so one resend makes three attempts and stores "2" even though the log started at
        // "1".
        String refusing = startReceiver(500);
        save("invsm_app_access_config", "code", "ERP2", "encryption_type", "1", "callback_url", refusing,
                "callback_url_two", refusing, "callback_url_thr", refusing);
        Object pk = log("ERP2", "invoice", "1", "C1", "N1");
        resend(pk);
        assertEquals(3, received.size());
        assertEquals("2", status(pk, LOG, "callback_status"));
    }
}
