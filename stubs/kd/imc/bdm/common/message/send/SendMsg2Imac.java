// Plain stand-in for the mobile cloud: registration answers a fresh RSA public key.
package kd.imc.bdm.common.message.send;

import com.alibaba.fastjson.JSONObject;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.message.model.MsgResponse;

public class SendMsg2Imac {

    public static MsgResponse registerImc(Map<String, String> params) {
        for (String key : new String[]{"tenantname", "open3app", "open3app_pwd", "open3app_user"}) {
            if (StringUtils.isBlank(params.get("bdm_ismc_config_move_cloud_" + key))) {
                return new MsgResponse("1001", "Missing " + key, null);
            }
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            JSONObject data = new JSONObject();
            data.put("publicKey", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
            return new MsgResponse("0000", null, data.toJSONString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
