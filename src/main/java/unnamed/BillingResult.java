/*
 * Wraps a billing response code with a readable message built from BillingHelper.getResponseDesc.
 * Only BILLING_RESPONSE_RESULT_OK counts as success, and every other code is a failure.
 */
package unnamed;

/**
 * Outcome of a billing operation: the store's response code and a message.
 */
public class BillingResult {

    int response;
    public String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // A null, empty or whitespace-only message is replaced by the code's description alone.
        // Otherwise the description is appended in parentheses after the message.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + getMessage();
    }
}
