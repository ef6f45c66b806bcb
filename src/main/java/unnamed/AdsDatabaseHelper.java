/*
 * A process-wide singleton SQLiteOpenHelper for the ads table. init must run before getInstance,
 * which otherwise returns null. The table is created on the first open at schema version 1, and
 * onUpgrade does nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The in-house ads database: one table of advertised apps, each of one kind (featured, app, game).
 */
public class AdsDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_ADS = "tbl_ob_ads_master";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_LOGO = "app_logo_thumbnail_img";
    public static final String COLUMN_AD_TYPE = "ad_type";

    /**
     * Values stored in ad_type; each AdsListFragment subclass filters on one of them.
     */
    public static final int TYPE_FEATURED = 1;
    public static final int TYPE_APP = 2;
    public static final int TYPE_GAME = 3;

    private static AdsDatabaseHelper instance;

    private AdsDatabaseHelper(Context context) {
        super(context, "ob_ads.db", null, 1);
    }

    /**
     * Synchronized and idempotent, so later calls keep the first instance. The application context
     * keeps the static field from holding a short-lived activity.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AdsDatabaseHelper(context.getApplicationContext());
        }
    }

    public static AdsDatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids follow insertion order, and the ads list sorts by that id.
        db.execSQL("CREATE TABLE " + TABLE_ADS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_URL + " TEXT, "
                + COLUMN_LOGO + " TEXT, "
                + COLUMN_AD_TYPE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
