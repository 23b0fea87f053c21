// Stand-in for the library's message response.
package kd.imc.bdm.common.message.model;

public class MsgResponse {

    private final String errorCode;
    private final String errorMsg;
    private final String respData;

    public MsgResponse(String errorCode, String errorMsg, String respData) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.respData = respData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getRespData() {
        return respData;
    }
}
