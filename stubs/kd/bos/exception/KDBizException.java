// Stand-in for the platform's business exception, shown to the user as an error.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
