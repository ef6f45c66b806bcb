/*
 * An exception that carries a BillingResult. All constructors funnel into the (result, cause) one,
 * which uses the result's message as the exception message and keeps the result for getResult().
 */
package unnamed;

@SuppressWarnings("unused, WeakerAccess")
public final class ResultException extends Exception {

    BillingResult mResult;

    public ResultException(BillingResult result) {
        this(result, null);
    }

    public ResultException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public ResultException(BillingResult result, Exception cause) {
        // result must be non-null, since its message is read here.
        super(result.message, cause);
        this.mResult = result;
    }

    public ResultException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }


    public final BillingResult getResult() {
        return mResult;
    }

}
