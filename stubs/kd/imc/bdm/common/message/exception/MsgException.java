// Stand-in for the library's message exception: an error code and its text.
package kd.imc.bdm.common.message.exception;

public class MsgException extends RuntimeException {

    private final String errorCode;

    public MsgException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return getMessage();
    }
}
