package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.HttpURLConnection;

final class SampleErrorListener implements Response.ErrorListener {

    private final CatalogSyncManager mSyncManager;

    SampleErrorListener(final CatalogSyncManager catalogSyncManager) {
        mSyncManager = catalogSyncManager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mSyncManager.context != null) {
            if (error instanceof ApiError) {
                ApiError e = (ApiError) error;
                new StringBuilder("Status Code: ").append(e.getCode());
                // On a first 400 a login (type 1) starts, which reruns the same page; a 401 with a
                // new token reruns it at once. Other API errors, a further 400 and a 401 without a
                // new token stop the chain at this category, leaving currentPage and sampleList as
                // they are.
                switch (e.getCode()) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        if (!mSyncManager.guestLoginTried) {
                            mSyncManager.guestLoginTried = true;
                            mSyncManager.loginAndRetry(1);
                        }
                        break;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:

                        // Update accessToken.
                        String errCause = e.getErrCause();
                        if (errCause != null && !errCause.isEmpty()) {
                            SessionManager.getInstance().setSessionToken(errCause);
                            CatalogSyncManager.syncSamples(mSyncManager);
                        }
                        break;

                    default:
                        break;
                }
            } else {
                ErrorReporter.report(error);
            }

        }
    }

}
