/*
 * Completes the guest-login fallback of CategoryListFragment: a reply with a non-empty session
 * token is stored, and the fragment's catalog fetch runs again.
 */
package unnamed;

import com.android.volley.Response;

final class GuestLoginListener implements Response.Listener<GuestLoginResponse> {
    final int attempt;
    final CategoryListFragment fragment;

    GuestLoginListener(CategoryListFragment fragment) {
        this.fragment = fragment;
        this.attempt = 0;
    }

    @Override
    public void onResponse(GuestLoginResponse response) {
        final String sessionToken = response.getResponse().getSessionToken();
        if (sessionToken != null && sessionToken.length() > 0) {
            SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
            // The only constructor sets attempt to 0, so a stored token always triggers the fetch;
            // an empty token does nothing.
            if (attempt == 0) {
                fragment.fetchCatalogsFromServer();
            }
        }
    }
}
