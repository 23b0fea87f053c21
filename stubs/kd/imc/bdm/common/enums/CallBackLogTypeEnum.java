// Stand-in for the library's callback log types that mark errors.
package kd.imc.bdm.common.enums;

public enum CallBackLogTypeEnum {
    invoiceError("invoiceError"), billError("billError");

    private final String value;

    CallBackLogTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
