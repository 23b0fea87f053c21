// Stand-in for the library's invoice types.
package kd.imc.bdm.common.constant;

public enum InvoiceType {
    ALL_E_VEHICLE_NORMAL("31");

    private final String typeCode;

    InvoiceType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
