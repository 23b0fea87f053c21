// Plain stand-in for the tax-control cloud's tenant service: holds the registered tenants in memory.
package kd.imc.ismc.dim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TenantRegister {

    private final Map<String, String> tenants = new HashMap<>();

    public String checkDeploy(String param) {
        return answer("0000", null);
    }

    public String register(String request) {
        String tenantId = JSON.parseObject(request).getString("tenantid");
        if (tenants.containsKey(tenantId)) {
            return answer("1002", "Tenant already registered: " + tenantId);
        }
        String secret = UUID.randomUUID().toString();
        tenants.put(tenantId, secret);
        JSONObject answer = JSON.parseObject(answer("0000", null));
        answer.put("data", new JSONObject().fluentPut("client_secret", secret));
        return answer.toJSONString();
    }

    public String unRegister(String tenantId) {
        if (tenants.remove(tenantId) == null) {
            return answer("1003", "Tenant not registered: " + tenantId);
        }
        return answer("0000", null);
    }

    private static String answer(String errorCode, String errorMsg) {
        return new JSONObject().fluentPut("errorCode", errorCode).fluentPut("errorMsg", errorMsg).toJSONString();
    }
}
