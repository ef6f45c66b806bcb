/*
 * A VolleyError that keeps the backend's status code and cause, so error listeners can branch on
 * them instead of parsing the body again.
 */
package unnamed;

import com.android.volley.VolleyError;

/**
 * An error answer of the backend: the HTTP (or API) status code and the error's cause. On a 401
 * the cause carries the renewed session token.
 */
public class ApiError extends VolleyError {
    /**
     * Set from the error body's "code" when present, otherwise the HTTP status, so it need not
     * equal the response status.
     */
    private final int code;
    private final String errCause;

    public ApiError(int code, String message, String errCause) {
        super(message);
        this.code = code;
        this.errCause = errCause;
    }

    public int getCode() {
        return code;
    }

    public String getErrCause() {
        return errCause;
    }
}
