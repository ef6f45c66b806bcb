/*
 * Window helpers: hideSystemUi puts an activity into fullscreen and re-applies it whenever the
 * system bars reappear, and hasCameraFeature asks the package manager whether the device has any
 * camera.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

public final class SystemUtils {
    private static String TAG = "SystemUtils";

    /**
     * Before Jelly Bean the fullscreen window flag is set; from Jelly Bean on, the decor view's
     * fullscreen flag is set and the action bar, if any, is hidden.
     */
    public static void hideSystemUi(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = activity.getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Hide the system UI again 500 ms after it becomes visible
        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared fullscreen bit means the bars were shown, e.g. by a user swipe; only
                // then is a re-hide scheduled.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // The Handler binds to the looper of the thread running this listener, so the
                    // re-hide runs on that thread after the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            } else {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                                ActionBar actionBar = activity.getActionBar();
                                if (actionBar != null) {
                                    actionBar.hide();
                                }
                            }
                        }
                    }, 500);

                }
            }
        });
    }

    /**
     * @param context The context.
     * @return true if Camera feature provided by any source else false.
     */
    public static boolean hasCameraFeature(Context context) {
        // PackageManager.FEATURE_CAMERA covers only the camera facing away from the screen, so the
        // front camera and, from API 17, any camera (FEATURE_CAMERA_ANY) are asked for as well.
        PackageManager packageManager = context.getPackageManager();
        // Evaluation stops at the first feature found.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }


}
