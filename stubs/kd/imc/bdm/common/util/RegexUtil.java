// Stand-in for the library's format checks.
package kd.imc.bdm.common.util;

public class RegexUtil {

    public static boolean isMobile(String value) {
        return value != null && value.matches("^1[3-9][0-9]{9}$");
    }
}
