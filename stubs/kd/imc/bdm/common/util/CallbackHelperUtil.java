// Stand-in for the library's callback sender: posts a log to its business system's callback URLs in turn.
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CallbackHelperUtil {

    public static void callbackHandler(String json, int mode) {
        JSONObject callbackLog = JSON.parseObject(json);
        DynamicObject config = QueryServiceHelper.queryOne("invsm_app_access_config",
                "encryption_type,aes_pwds,callback_url,callback_url_two,callback_url_thr",
                new QFilter("code", "=", callbackLog.getString("businessSystemCode")).toArray());
        boolean sent = false;
        if (config != null) {
            String body = "0".equals(config.getString("encryption_type")) ? encrypt(json, config.getString("aes_pwds")) : json;
            for (String url : new String[]{"callback_url", "callback_url_two", "callback_url_thr"}) {
                if (!sent && StringUtils.isNotBlank(config.getString(url))) {
                    sent = post(config.getString(url), body);
                }
            }
        }
        DynamicObject log = BusinessDataServiceHelper.loadSingle(callbackLog.getLong("id"), "invsm_callback_log");
        if (log != null) {
            log.set("callback_status", sent ? "1" : "2");
            SaveServiceHelper.save(new DynamicObject[]{log});
        }
    }

    private static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            return status >= 200 && status < 300;
        } catch (IOException e) {
            return false;
        }
    }
}
