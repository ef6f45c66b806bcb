package com.ui.activity;

/**
 * The card editor for landscape cards (the manifest fixes its orientation; the editor's layout has
 * a layout-land variant).
 */
public class LandScapEditorActivity extends EditorActivity {
}
