/*
 * Base class for the form plug-in tests. Before each test it empties the store and permissions,
 * clears both config caches, and rebuilds the request context and service registrations, so no
 * test sees data left by another. In JUnit 4 a superclass @Before runs before the subclass's, so
 * the subclass setups run against this reset state. Helpers grant invsm items to USER, save rows
 * from name/value pairs, return the newest notification, and run a local HTTP receiver whose
 * request bodies land in received.
 */
package kd.imc.invsm.formplugin;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.orm.Store;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.ismc.dim.TenantRegister;
import kd.imc.sim.InvoiceWriteBackService;

/**
 * Sets up the platform as it runs the plug-ins: a fresh store, an admin user, the other apps'
 * services and, on demand, a business system on 127.0.0.1.
 */
public abstract class FormTestBase {

    /**
     * Same id as the context user id "1001" set below, so grants apply to the user who runs the
     * forms.
     */
    protected static final long USER = 1001L;

    /**
     * Is a new list per test, because JUnit makes a new instance for each test method. The handler
     * adds a body before it sends its status, so by the time a caller sees the response, the body
     * is already in the list.
     */
    protected final List<String> received = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUpPlatform() {
        // The store and permissions are cleared first, and the admin user is added after the reset
        // so that it survives.
        Store.reset();
        PermissionServiceHelper.reset();
        PermissionServiceHelper.addAdminUser(USER);
        // Clears the caches as well as the store, so a config cached by an earlier test is not
        // read once the store is empty.
        ImcConfigUtil.removeCache("bdm_ismc_config");
        ImcConfigUtil.removeCache("bdm_ismc_config_move");
        RequestContext context = RequestContext.get();
        context.setUserId(String.valueOf(USER));
        context.setAccountId("acct_1");
        context.setTenantId("tenant_1");
        context.setClientFullContextPath("http://localhost:8080/ierp/");
        // Registered afresh for every test, because some tests replace these services with null or
        // a new instance, or leave the tenant registered.
        DispatchServiceHelper.register("ismc", "dim", "TenantRegister", new TenantRegister());
        DispatchServiceHelper.register("imc", "sim", "InvoiceWriteBack2OriginalBillServiceImpl", new InvoiceWriteBackService("issuewritebackstatus"));
        DispatchServiceHelper.register("imc", "sim", "InvoiceCancelWriteBack2OriginalBillServiceImpl", new InvoiceWriteBackService("abolishwritebackstatus"));
    }

    @After
    public void stopReceiver() {
        // server is null when the test never started a receiver.
        if (server != null) {
            server.stop(0);
        }
    }

    protected static void grant(String entity, String item) {
        PermissionServiceHelper.grant(USER, "invsm", entity, item);
    }

    /**
     * keyValues alternates field name and value. For example, ("code", "A", "name", "B") sets two
     * fields, and an odd count fails at keyValues[i + 1]. Tests read getPkValue from the returned
     * object after the save.
     */
    protected static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject object = new DynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Returns null rather than throwing when there are no notifications, so an assertEquals fails
     * cleanly. Entries take the form "kind:text", such as "tip:…" or "error:…".
     */
    protected static String last(FormView view) {
        List<String> notifications = view.getNotifications();
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
    }

    /**
     * Starts a business system on 127.0.0.1 that keeps each body it gets and answers the status.
     */
    protected String startReceiver(int status) throws IOException {
        // Only one receiver runs at a time, and server always holds the one that @After must stop.
        stopReceiver();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, including the "/callback" path handed out below.
        server.createContext("/", exchange -> {
            received.add(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // Every request gets the same status, so startReceiver(500) makes each URL that points
            // here refuse.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";
    }
}
