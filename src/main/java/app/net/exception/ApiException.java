package app.net.exception;

/**
 * A business error from a reply (err_msg set), thrown by JsonResponseBodyConverter and handled by
 * BaseObserver. Unchecked, so it can leave Converter.convert.
 */
public class ApiException extends RuntimeException {

    private final int code;
    private final String msg;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
