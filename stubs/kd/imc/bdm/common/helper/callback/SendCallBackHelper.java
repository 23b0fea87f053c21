// Stand-in for the library's error callback task: sends an error log to its business system.
package kd.imc.bdm.common.helper.callback;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;

public class SendCallBackHelper {

    public static void handlerErrorCallBackTask(DynamicObject callbackLog) {
        CallbackLogVo vo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callbackLog);
        CallbackHelperUtil.callbackHandler(JSON.toJSONString(vo), 1);
    }
}
