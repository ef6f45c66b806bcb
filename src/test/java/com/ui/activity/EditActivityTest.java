/*
 * Builds EditActivity from a list-style intent and reads the activity it starts next, which must
 * be the right editor with the extras packed into one "bundle" extra.
 */
package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Card;

/** The lists' entry to the editor: flat extras become the editor's bundle, in the card's orientation. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Returns the intent EditActivity started during setup, or null if it started none.
     */
    private static Intent started(Intent intent) {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void onlineTemplateIsTakenFromTheStoredSamplesAndAWideCardOpensInLandscape() {
        Card template = new Card();
        template.setWidth(1050f);
        template.setHeight(600f);
        ContentValues values = new ContentValues();
        values.put("json_id", 42);
        values.put("catalog_id", 7);
        values.put("json_data", new Gson().toJson(template));
        // The template is stored in the sample table under json_id 42, while the intent carries an
        // empty json_obj and is_offline 0, so the card in the bundle can only come from this
        // stored row.
        RuntimeEnvironment.getApplication().getContentResolver().insert(BusinessCardContentProvider.CONTENT_URI_SAMPLE, values);

        Intent editor = started(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("json_obj", "").putExtra("json_id", 42).putExtra("is_offline", 0).putExtra("orientation", 1));

        // With orientation 1 and a card 1050 wide by 600 high, the landscape editor opens.
        assertEquals(LandScapEditorActivity.class.getName(), editor.getComponent().getClassName());
        Bundle bundle = editor.getBundleExtra("bundle");
        assertEquals(1050f, ((Card) bundle.getSerializable("json_obj")).getWidth(), 0f);
        // No re_edit_id extra was given, so the bundle carries -1.
        assertEquals(-1, bundle.getInt("re_edit_id"));
    }

    @Test
    public void savedDesignOpensWithItsReEditRow() {
        Card design = new Card();
        design.setWidth(600f);
        design.setHeight(1050f);
        // Here the card travels as JSON in the intent with is_offline 1, and a card 600 wide by
        // 1050 high opens EditorActivity.
        Intent editor = started(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("json_obj", new Gson().toJson(design)).putExtra("re_edit_id", 5).putExtra("is_offline", 1));

        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(5, editor.getBundleExtra("bundle").getInt("re_edit_id"));
        assertEquals(0, editor.getBundleExtra("bundle").getInt("is_custom_design"));
    }
}
