/*
 * Stand-in for Google Play billing (the billing service is not rebuilt here): the outcome of one
 * billing call, as a response code (0 is success) and a message.
 */
package jp.co.ixvonor.android.billing.util;

public class IabResult {
    private final int response_;
    private final String message_;

    public IabResult(int response, String message) {
        response_ = response;
        // The message is kept as given; the library appends the response's description.
        message_ = message;
    }

    public int getResponse() {
        return response_;
    }

    public String getMessage() {
        return message_;
    }

    public boolean isSuccess() {
        return response_ == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message_ + " (response " + response_ + ")";
    }
}
