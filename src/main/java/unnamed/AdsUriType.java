/*
 * Each URI kind carries the MIME type the provider reports for it; UNKNOWN has none (null).
 */
package unnamed;

/**
 * The kinds of URI the in-house ads provider serves, with their MIME types.
 */
public enum AdsUriType {
    ADVERTISE("vnd.android.cursor.dir/tbl_ob_ads_master"),
    UNKNOWN(null);

    public final String contentType;

    AdsUriType(String contentType) {
        this.contentType = contentType;
    }
}
