/*
 * A screen with no UI resolves the card JSON, decodes it with Gson into a Card, packs the editor's
 * bundle and then always finishes itself. When the intent's JSON is empty, it takes the JSON of
 * the first stored sample whose jsonId equals the json_id extra. If no JSON is found, no editor is
 * started.
 */
package com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import unnamed.AppConstants;
import unnamed.Card;
import unnamed.CatalogDao;
import unnamed.CatalogImage;

/**
 * Entry of the template and "my designs" lists: turns their flat extras into the editor's "bundle"
 * and opens the portrait or landscape editor. An empty json_obj (an online template) is taken from
 * the stored samples by json_id.
 */
public class EditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String json = intent.getStringExtra("json_obj");
        if (json == null || json.isEmpty()) {
            int jsonId = intent.getIntExtra("json_id", 0);
            for (CatalogImage sample : new CatalogDao(this).getAllImages()) {
                if (sample.jsonId != null && sample.jsonId == jsonId) {
                    json = sample.jsonData;
                    break;
                }
            }
        }
        // Both null and empty JSON lead to no card, so the activity simply finishes.
        Card card = json == null || json.isEmpty() ? null : new Gson().fromJson(json, Card.class);
        if (card != null) {
            // The card's own sample image takes priority; the sample_img extra fills it only when
            // the card has none.
            if (card.getSampleImg() == null || card.getSampleImg().isEmpty())
                card.setSampleImg(intent.getStringExtra("sample_img"));
            // A card wider than it is high is edited in landscape.
            boolean landscape = card.getWidth() - card.getHeight() > 0;
            Bundle bundle = new Bundle();
            bundle.putSerializable("json_obj", card);
            // re_edit_id defaults to -1 when absent; this path always sets is_custom_design to 0.
            bundle.putInt("re_edit_id", intent.getIntExtra("re_edit_id", -1));
            bundle.putInt("is_custom_design", 0);
            bundle.putInt("orientation", intent.getIntExtra("orientation", AppConstants.ORIENTATION_PORTRAIT));
            // A square card has a difference of 0 and opens EditorActivity; e.g. 1050 by 600 gives
            // 450 and opens LandScapEditorActivity, while 600 by 1050 stays portrait.
            Intent editor = new Intent(this, landscape ? LandScapEditorActivity.class : EditorActivity.class);
            editor.putExtra("bundle", bundle);
            startActivity(editor);
        }
        // Finishing unconditionally keeps this activity off the back stack, so back from the
        // editor returns past it.
        finish();
    }
}
