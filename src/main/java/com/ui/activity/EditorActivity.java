/*
 * Hosts one EditorFragment. On first launch it is created with the intent's bundle as arguments;
 * after recreation it is found again by its class-name tag. Back presses, and results of requests
 * started on the activity, are forwarded to that fragment.
 */
package com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nra.biodatamaker.R;
import com.yalantis.ucrop.UCrop;

import unnamed.CameraPicker;
import unnamed.EditorFragment;
import unnamed.GalleryPicker;

/**
 * Hosts the card editor (portrait). The intent's "bundle" extra (json_obj, re_edit_id,
 * is_custom_design, orientation) becomes the editor's arguments.
 */
public class EditorActivity extends AppCompatActivity {

    private EditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Looking up by tag first keeps a second editor from being added on recreation; the
        // restored fragment keeps its original arguments.
        editorFragment = (EditorFragment) getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName());
        if (editorFragment == null) {
            editorFragment = new EditorFragment();
            editorFragment.setArguments(getIntent().getBundleExtra("bundle"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layoutFHostFragment, editorFragment, EditorFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so only the fragment decides whether the screen
        // closes.
        editorFragment.handleBackPress();
    }

    /** The crop screen and the camera / gallery pickers are started by the activity itself. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to super, which already delivers results of
        // fragment-started requests to their fragments.
        if (requestCode == UCrop.REQUEST_CROP || requestCode == GalleryPicker.PICK_IMAGE_DEVICE || requestCode == CameraPicker.PICK_IMAGE_CAMERA) {
            editorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
