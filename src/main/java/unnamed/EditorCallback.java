/*
 * One listener interface between the editing screen and everything that changes it. Panels and
 * pickers hold a reference to it and call one method per user action, passing raw slider, colour
 * or font values; the implementer decides how to apply them. The slider methods fire while the
 * user drags, and onTrackingStopped marks the end of a drag.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * What the editor's tool panels and pickers ask of the editor (implemented by EditorFragment).
 * One name per action; the text tools, the logo/sticker panels and the background colour panels
 * call these.
 */
public interface EditorCallback {

    /** Edit button of the text panel: opens the text dialog for the current text, or for a new one. */
    void onStickerEditRequested();

    /** Font list: a font was picked (index in the list, "fonts/&lt;file&gt;", its typeface). */
    void onFontChanged(int fontIndex, String fontName, Typeface typeface);

    /** Shadow slider. */
    void onShadowDistanceChanged(float progress);

    /** Opacity slider. */
    void onOpacityChanged(float currentOpacity);

    /** Letter-spacing slider. */
    void onLetterSpacingChanged(float letterSpacing);

    /** Line-spacing slider. */
    void onLineSpacingChanged(float lineSpacing);

    /** A slider was let go: the text's new style is recorded for undo. */
    void onTrackingStopped();

    /** Alignment buttons: 1 left, 2 centre, 3 right. */
    void onAlignmentChanged(int alignment);

    /** Text colour. */
    void onTextColorChanged(int currentColor);

    void openTextColorPicker();

    /** Logo/sticker panel: add or replace the image. */
    void startEditing();

    /** A tool panel was closed. */
    void clearActiveFragment();

    void openStickerPicker();

    /** Background colour panels. */
    void onBackgroundColorChanged(int currentColor);

    void showColorPicker();
}
