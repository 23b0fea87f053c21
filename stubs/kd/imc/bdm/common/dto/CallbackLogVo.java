// Stand-in for the library's callback log, as sent to the business system.
package kd.imc.bdm.common.dto;

public class CallbackLogVo {

    private Long id;
    private String businessSystemCode;
    private String businessFid;
    private String callbackType;
    private String invoiceCode;
    private String invoiceNo;
    private String invoiceType;

    public Long getId() {
        return id;
    }

    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    public String getBusinessFid() {
        return businessFid;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }
}
