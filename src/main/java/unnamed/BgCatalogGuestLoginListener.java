/*
 * Volley success listener for a guest login made on behalf of BgCatalogFragment. It saves the
 * returned token in SessionManager, then asks the fragment to load its catalogs again.
 */
package unnamed;

import com.android.volley.Response;

/**
 * Stores a non-empty guest token and reloads catalogs while the fragment is attached. flag is
 * always 1, so a stored token always triggers the reload.
 */
final class BgCatalogGuestLoginListener implements Response.Listener<GuestLoginResponse> {

    final int flag;
    final BgCatalogFragment fragment;

    BgCatalogGuestLoginListener(BgCatalogFragment fragment) {
        this.fragment = fragment;
        flag = 1;
    }

    @Override
    public void onResponse(GuestLoginResponse response) {
        String sessionToken = response.getResponse().getSessionToken();

        // The answer can arrive after the fragment left its activity; then nothing is stored or
        // reloaded.
        if (fragment.isAdded()) {
            // A null or empty token leaves the stored session unchanged and starts no reload.
            if (sessionToken == null || sessionToken.length() <= 0) {
                return;
            }
            SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());

            if (flag == 1) {
                fragment.loadCatalogs(false);
            }
        }
    }
}
