// Stand-in for the library's source bill helper.
package kd.imc.bdm.common.helper;

public class BotpHelper {

    public static boolean isFromAr(String businessSystemCode) {
        return "AR_FINARBILL".equals(businessSystemCode) || "AR_BUSBILL".equals(businessSystemCode);
    }
}
