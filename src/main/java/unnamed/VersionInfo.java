/*
 * Looks up the package info of the context's own package and returns its version name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version, as the manifest declares it.
 */
public final class VersionInfo {

    private final Context context;

    public VersionInfo(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty string instead of throwing when the package lookup fails.
     */
    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
