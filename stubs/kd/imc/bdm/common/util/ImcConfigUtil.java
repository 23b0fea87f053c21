// Stand-in for the library's config access: a config type's key/value rows, cached as JSON under the type.
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ImcConfigUtil {

    public static Map<String, String> getValue(String configType) {
        if (CacheHelper.get(configType) == null) {
            putCache(configType);
        }
        return JSON.parseObject(CacheHelper.get(configType), new TypeReference<Map<String, String>>() {
        });
    }

    public static void putCache(String configType) {
        Map<String, String> values = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("invsm_param_configuration", "config_key,config_value",
                new QFilter("config_type", "=", configType).toArray())) {
            values.put(row.getString("config_key"), row.getString("config_value"));
        }
        CacheHelper.put(configType, JSON.toJSONString(values), 3600);
    }

    public static void removeCache(String configType) {
        CacheHelper.remove(configType);
    }
}
