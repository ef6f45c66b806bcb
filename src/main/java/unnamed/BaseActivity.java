/*
 * Gives every picker screen that extends it the same content layout, set in onCreate before the
 * subclass's own set-up runs.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nra.biodatamaker.R;

/**
 * Base of the gallery picker screens: sets the picker layout, so the subclass can look up its
 * views right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obgallerylib_activity_photo_picker);
    }
}
