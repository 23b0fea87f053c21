// Stand-in for the library's API limits in force.
package kd.imc.bdm.common.constant;

public class ApiConfig {

    private static int disposeLimit = 500;
    private static int detailLimit = 50000;

    public static void setApiConfigLimit(int disposeLimit, int detailLimit) {
        if (disposeLimit <= 0 || detailLimit <= 0) {
            throw new IllegalArgumentException("API limits must be positive");
        }
        ApiConfig.disposeLimit = disposeLimit;
        ApiConfig.detailLimit = detailLimit;
    }

    public static int getDisposeLimit() {
        return disposeLimit;
    }

    public static int getDetailLimit() {
        return detailLimit;
    }
}
