/*
 * Maps ads-provider URIs to AdsUriType, using enum ordinals as UriMatcher codes.
 */
package unnamed;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Tells which table of the in-house ads provider a URI names.
 */
public class AdsUriMatcher {

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public AdsUriMatcher(Context context) {
        // ADVERTISE's ordinal is 0, and NO_MATCH is -1, so an unmatched URI never collides with
        // it.
        matcher.addURI(AdsUriBuilder.authority(context), AdsDatabaseHelper.TABLE_ADS, AdsUriType.ADVERTISE.ordinal());
    }

    public AdsUriType match(Uri uri) {
        int code = matcher.match(uri);
        // Any other code, including NO_MATCH, becomes UNKNOWN.
        return code == AdsUriType.ADVERTISE.ordinal() ? AdsUriType.ADVERTISE : AdsUriType.UNKNOWN;
    }
}
