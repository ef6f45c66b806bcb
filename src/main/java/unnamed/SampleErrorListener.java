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
                // On 400 a login (type 1) starts, which reruns the same page; a 401 reruns it at once.
                // Other API errors stop the chain at this category, leaving currentPage
                // and sampleList as they are.
                switch (e.getCode()) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        mSyncManager.loginAndRetry(1);
                        break;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:

                        // Update accessToken.
                        String errCause = e.getErrCause();
                        if (errCause != null && !errCause.isEmpty()) {
                            SessionManager.getInstance().setSessionToken(errCause);
                        }

                        CatalogSyncManager.syncSamples(mSyncManager);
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
