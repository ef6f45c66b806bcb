package unnamed;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.nra.biodatamaker.R;
import com.ui.fragment.background.new_ui.BackgroundActivityLandscape;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.util.ArrayList;
import java.util.List;

public class EditorFragment extends Fragment implements View.OnClickListener, EditTextDialogFragment.OnTextSubmitListener, EditorCallback {

    /**
     * Scales text sizes: sizes are stored multiplied by it and divided by it again before
     * calcSize.
     */
    public static float density;
    private AssetManager assetManager;
    ProgressDialog progressDialog;
    TemplateJson currentJson2;
    private ImageView editButton;
    private ImageView openLayersActivityButton;
    private ImageView redoButton;
    TextView titleView;
    private ImageView backgroundView;
    private ImageView backButton;
    private ImageView frameImageView;
    private com.ui.view.sticker.StickerView imageStickerView;
    private com.ui.view.sticker.StickerView textContainer;
    com.ui.view.sticker.StickerView logoContainer;
    private MyCardView cardView;
    private FrameLayout bottomPanel;
    int currentStep = 1;
    private int fallbackStep = 1;
    int mode = 1;
    int orientation = AppConstants.ORIENTATION_PORTRAIT;
    private String backgroundImagePath = "";
    boolean editMode = false;
    int selectedIndex = 0;
    private BackgroundJson backgroundSettings = new BackgroundJson();
    /**
     * -1 means no panel is open; other values mirror the openPanel ids and are reset by
     * clearActiveFragment.
     */
    public int activeFragmentId = -1;
    List<Sticker> stickerList = new ArrayList<>();

    /**
     * The button is enabled only when at least one sticker exists; a null or empty list disables
     * it.
     */
    private void updateLayerButton() {
        if (stickerList != null && stickerList.size() > 0){
            openLayersActivityButton.setEnabled(true);
            openLayersActivityButton.setImageResource(R.drawable.ic_editor_layer);
            return;
        }
        openLayersActivityButton.setEnabled(false);
        openLayersActivityButton.setImageResource(R.drawable.ic_editor_layer_disable);
    }

    /**
     * Does nothing while the fragment is detached. isUpdate is passed through so onTextSubmitted
     * knows whether to replace or add.
     */
    private void showTextDialog(String text, boolean isUpdate) {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(text, isUpdate);
            // Style 0 is the normal dialog style, shown with a full-screen theme.
            editTextDialogFragment.setStyle(0, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            editTextDialogFragment.textSubmitListener = this;
            editTextDialogFragment.show(fm, EditTextDialogFragment.class.getName());
        }
    }

    /**
     * An update replaces the current text sticker with one rebuilt from its properties. A new
     * submission adds a sticker at (20, 20). Any exception is printed and swallowed, which also
     * skips opening the text panel.
     */
    @Override
    public final void onTextSubmitted(boolean isUpdate, String text) {
        editMode = true;
        try {
            if (isUpdate) {
                Sticker sticker = textContainer.getCurrentSticker();
                if (sticker instanceof TextStickerData) {
                    TextStickerData ts = (TextStickerData) sticker;
                    TextSticker textData = new TextSticker();
                    textData.setText(text);
                    textData.setSize(ts.size);
                    // Masking with 0xFFFFFF drops the alpha byte, so the result is always
                    // "#RRGGBB": 0x80336699 becomes "#336699". Opacity is carried separately.
                    textData.setColor(String.format("#%06X", (0xFFFFFF & ts.textPaint.getColor())));
                    textData.setTextAlign(ts.getTextAlign());
                    textData.setFontName(ts.fontName);
                    textData.setOpacity((int) ts.getOpacity());
                    textData.setShadowColor(String.format("#%06X", (0xFFFFFF & ts.shadowColor)));
                    textData.setShadowRadius((double) ts.shadowDistance);
                    textData.setShadowDistance(ts.shadowDistance);
                    textData.setShadowColor(String.format("#%06X", (0xFFFFFF & 0x00000000)));

                    TextStickerData textElement = createTextSticker(textData);
                    textContainer.replaceSticker(textElement);
                    new StringBuilder("replace Sticker -> Total stickers are: ").append(textContainer.getChildCount()).toString();
                }
            } else {
                TextSticker textData = new TextSticker();
                textData.setXPos(20.0F);
                textData.setYPos(20.0F);
                textData.setText(text);
                // The size is stored multiplied by density, because createTextSticker divides it
                // back out. With density 2.5 this stores 50 and calcSize receives 20.
                textData.setSize(density * 20);
                // 0xFFFFFF & 0 formats as "#000000", so new text starts black.
                textData.setColor(String.format("#%06X", (0xFFFFFF & 0x00000000)));
                // 2 is the same alignment createTextSticker falls back to when none is set.
                textData.setTextAlign(2);
                textData.setAngle(0.0);
                TextStickerData textElement = createTextSticker(textData);

                float xPos = textData.getXPos();
                float yPos = textData.getYPos();
                double angle = textData.getAngle();

                // The index is raised before the add, so the first new text sticker gets index 1.
                selectedIndex++;
                // A null currentJson2 throws here, so the sticker is not added and the catch
                // swallows the error.
                textContainer.addSticker(textElement, selectedIndex, xPos, yPos, currentJson2.getWidth(), currentJson2.getHeight(), angle);
                new StringBuilder("Add new TextSticker -> Total stickers are: ").append(textContainer.getChildCount()).toString();
            }

            openPanel(3, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Color, shadow, opacity and spacing share one try, so a bad color string leaves the later
     * settings at their defaults. The sticker is still built and returned.
     */
    private TextStickerData createTextSticker(TextSticker textData) {

        TextStickerData textElement = new TextStickerData(getActivity());
        textElement.text = textData.getText();
        try {
            int tempColor = Color.parseColor(EmailHelper.formatColor(textData.getColor()));
            textElement.setTextColor(tempColor);
            textElement.setShadow(textData.getShadowDistance(), Color.parseColor(EmailHelper.formatColor(textData.getShadowColor())));
            textElement.setOpacity(textData.getOpacity());
            // Paint letter spacing exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                textElement.setLetterSpacing(textData.getLatter_spacing());
            textElement.setLineSpacing(textData.getLine_spacing());
        } catch (Throwable e) {
            new StringBuilder("Error while parsing color ").append(textData.getColor()).toString();
            e.printStackTrace();
        }

        int gravity = textData.getTextAlign() != null ? textData.getTextAlign() : 2;
        textElement.setTextAlign(gravity);

        if (textData.getFontName() != null && textData.getFontName().length() > 0) {
            try {
                Typeface typeface =
                        Typeface.createFromAsset(assetManager,
                                textData.getFontName().replace("TTF", "ttf").replace("OTF", "otf"));
                textElement.setFont(textData.getFontName(), typeface);
            } catch (Throwable e) {
                new StringBuilder("Error while parsing font ").append(textData.getFontName()).toString();
                e.printStackTrace();
            }
        }

        // The size is divided by density before calcSize, but textElement.size keeps the undivided
        // value. A rebuild from ts.size therefore gets the same result: with density 3, a stored
        // 60 passes 20 to calcSize each time.
        float finalSize = TextSizeUtil.calcSize(getActivity(), textData.getSize() / density);
        new StringBuilder("Size: ").append(textData.getSize()).append("\t calcSize: ").append(finalSize).toString();
        textElement.textPaint.setTextSize(finalSize);
        textElement.size = textData.getSize();
        textElement.resizeText();

        new StringBuilder("Brfore resizeText TextSticker width : ").append(textElement.getWidth()).append("\theight: ").append(textElement.getHeight())
                .append(" TEXT : ").append(textData.getText()).toString();

        // Transparent placeholder drawable sized to the measured text
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        // Sized from the measurement made by the first resizeText call, so that call must stay
        // above. resizeText runs again below because the drawable is now set.
        drawable.setIntrinsicWidth(textElement.getWidth());
        drawable.setIntrinsicHeight(textElement.getHeight());
        drawable.getPaint().setColor(0x00000000);
        textElement.setDrawable(drawable);
        textElement.resizeText();

        new StringBuilder("Afetr resizeText TextSticker width : ").append(textElement.getWidth()).append("\theight: ").append(textElement.getHeight())
                .append(" TEXT : ").append(textData.getText()).toString();
        return textElement;
    }

    /**
     * A current text sticker opens the dialog for editing, and no current sticker opens it for a
     * new one. A current non-text sticker does nothing.
     */
    @Override
    public final void onStickerEditRequested() {
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof TextStickerData) {
                showTextDialog(sticker.getText(), true);
            }
        } else {
            showTextDialog("", false);
        }
    }

    final void saveImage() {
        textContainer.setLayerType(android.view.View.LAYER_TYPE_NONE, null);
        imageStickerView.setLayerType(android.view.View.LAYER_TYPE_NONE, null);
        logoContainer.setLayerType(android.view.View.LAYER_TYPE_NONE, null);

        hideBottomPanel();
        // Icons are hidden before drawing so the sticker handles do not appear in the image.
        // Nothing in this method shows them again.
        imageStickerView.setIconsHidden(true);
        logoContainer.setIconsHidden(true);
        textContainer.setIconsHidden(true);
        try {
            cardView.setDrawingCacheEnabled(true);
            cardView.buildDrawingCache(true);
            // The drawing cache only serves as a check here. The output comes from view.draw
            // below, and nothing is shared when the cache is null or recycled.
            if (cardView.getDrawingCache() != null && !cardView.getDrawingCache().isRecycled()) {
                View view = cardView;
                // Render the card at twice its size
                Canvas canvas = new Canvas();
                // The bitmap is twice the view's size in each direction: a 540x960 card gives
                // 1080x1920, about 8.3 MB at 4 bytes per pixel. A zero width or height makes
                // createBitmap throw, which the catch below swallows, so nothing is shared.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 2, view.getHeight() * 2, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                // Scaling by 2 lets the view draw in its own coordinates and still fill the
                // doubled bitmap.
                canvas.scale(2.0F, 2.0F);
                view.draw(canvas);
                new ShareImageTask().execute(bitmap);
                cardView.destroyDrawingCache();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids 2, 3, 5 and 6 show a bottom-panel fragment and are skipped when already active. Ids 4
     * and 7 start an activity every time. Id 1 and unknown ids do nothing.
     */
    public final void openPanel(int fragmentId, Bundle args) {
        TextEditorFragment textEditorFragment;
        switch (fragmentId) {
            case 1:
                break;
            case 2:
                if (activeFragmentId != 2) {
                    activeFragmentId = 2;
                    StickerSubFragment fragment = new StickerSubFragment();
                    fragment.editorListener = this;
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
                break;
            case 3:
                if (activeFragmentId != 3) {
                    activeFragmentId = 3;
                    textEditorFragment = new TextEditorFragment();
                    textEditorFragment.editorCallback = this;
                    textEditorFragment.setArguments(args);
                    showFragment(textEditorFragment);
                } else {
                    // The panel is found by its class name because showFragment uses that name as
                    // the transaction tag.
                    textEditorFragment = (TextEditorFragment) getActivity().getSupportFragmentManager()
                            .findFragmentByTag(TextEditorFragment.class.getName());
                    if (textEditorFragment != null) {
                        try {
                            if (args != null) {
                                // Null args keep the previously selected sticker. A value under
                                // "text_sticker" that is not a TextSticker throws
                                // ClassCastException, and the catch below swallows it.
                                textEditorFragment.selectedSticker = (TextSticker) args.getSerializable("text_sticker");
                                new StringBuilder("Selected Sticker : ")
                                        .append(textEditorFragment.selectedSticker.toString()).toString();
                            }

                            // ColorConstants is static state that the sub-panels read in refresh,
                            // so all six values must be set before any refresh below. With no
                            // selected sticker the defaults are distance 0, font "", white,
                            // opacity 0 and spacings 0.
                            ColorConstants.shadowDistance = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getShadowDistance() != null ?
                                    textEditorFragment.selectedSticker.getShadowDistance() : 0;
                            ColorConstants.fontName = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getFontName() != null ?
                                    textEditorFragment.selectedSticker.getFontName() : "";
                            // parseColor throws on a malformed color. The catch then skips every
                            // refresh below, and the constants set so far stay changed.
                            ColorConstants.textColor = Color.parseColor(textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getColor() != null ?
                                    textEditorFragment.selectedSticker.getColor() : "#FFFFFF");
                            ColorConstants.opacity = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getOpacity() != null ?
                                    textEditorFragment.selectedSticker.getOpacity() : 0;
                            ColorConstants.letterSpacing = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getLatter_spacing() != null ?
                                    textEditorFragment.selectedSticker.getLatter_spacing() : 0;
                            ColorConstants.lineSpacing = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getLine_spacing() != null ?
                                    textEditorFragment.selectedSticker.getLine_spacing() : 0;

                            FragmentManager fm = textEditorFragment.getActivity().getSupportFragmentManager();
                            Fragment f = textEditorFragment.panelHolder.activeFragment;

                            // A sub-panel can be refreshed twice, once found by tag and once as
                            // the holder's active fragment, and both may be the same instance.
                            // refresh must tolerate repeated calls.
                            FontFragment fontFragment = (FontFragment) fm.findFragmentByTag(FontFragment.class.getName());
                            if (fontFragment != null)
                                fontFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof FontFragment)
                                ((FontFragment) f).refresh();

                            ColorFragment colorFragment = (ColorFragment) fm.findFragmentByTag(ColorFragment.class.getName());
                            if (colorFragment != null)
                                colorFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof ColorFragment)
                                ((ColorFragment) f).refresh();


                            ShadowFragment shadowFragment = (ShadowFragment) fm.findFragmentByTag(ShadowFragment.class.getName());
                            if (shadowFragment != null)
                                shadowFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof ShadowFragment)
                                ((ShadowFragment) f).refresh();

                            OpacityFragment opacityFragment = (OpacityFragment) fm.findFragmentByTag(OpacityFragment.class.getName());
                            if (opacityFragment != null)
                                opacityFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof OpacityFragment)
                                ((OpacityFragment) f).refresh();


                            LatterSpacingFragment latterSpacingFragment = (LatterSpacingFragment) fm.findFragmentByTag(LatterSpacingFragment.class.getName());
                            if (latterSpacingFragment != null)
                                latterSpacingFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof LatterSpacingFragment)
                                ((LatterSpacingFragment) f).refresh();


                            LineSpacingFragment lineSpacingFragment = (LineSpacingFragment) fm.findFragmentByTag(LineSpacingFragment.class.getName());
                            if (lineSpacingFragment != null)
                                lineSpacingFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof LineSpacingFragment)
                                ((LineSpacingFragment) f).refresh();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            case 4:
                activeFragmentId = 4;
                if (orientation == AppConstants.ORIENTATION_PORTRAIT) {
                    Intent i = new Intent(getActivity(), StickerActivityPortrait.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orientation", orientation);
                    i.putExtra("bundle", bundle);
                    // Both orientations use request code 1712, so the result is handled the same
                    // way; the orientation travels inside the nested "bundle" extra.
                    startActivityForResult(i, 1712);
                } else {
                    Intent i = new Intent(getActivity(), StickerActivityLandscape.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orientation", orientation);
                    i.putExtra("bundle", bundle);
                    startActivityForResult(i, 1712);
                }
                break;
            case 5:
                if (activeFragmentId != 5) {
                    activeFragmentId = 5;
                    BackgroundColorFragmentNew fragment = new BackgroundColorFragmentNew();
                    fragment.backgroundListener = this;
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
                break;
            case 6:
                if (activeFragmentId != 6) {
                    activeFragmentId = 6;
                    CameraFragment cameraFragment = new CameraFragment();
                    cameraFragment.editorListener = this;
                    cameraFragment.setArguments(args);
                    showFragment(cameraFragment);
                }
                break;
            case 7:
                activeFragmentId = 7;
                if (orientation == AppConstants.ORIENTATION_PORTRAIT) {
                    Intent i = new Intent(getActivity(), BackgroundActivityPortrait.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orientation", orientation);
                    i.putExtra("bundle", bundle);
                    // Both orientations use request code 3112, with the orientation in the nested
                    // "bundle" extra.
                    startActivityForResult(i, 3112);
                } else {
                    Intent i = new Intent(getActivity(), BackgroundActivityLandscape.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orientation", orientation);
                    i.putExtra("bundle", bundle);
                    startActivityForResult(i, 3112);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void clearActiveFragment() {
        // After this reset, the next openPanel call recreates the panel even for the same id.
        activeFragmentId = -1;
    }

    /**
     * The exit animation follows the current screen orientation, and nothing happens when the
     * panel is already hidden.
     */
    private void hideBottomPanel() {
        try {
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                Animation anim = null;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_to_bottom_exit_anim);
                else
                    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right_exit_anim);

                bottomPanel.startAnimation(anim);
                bottomPanel.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches enter step 2 of mode 2. Only fallbackStep differs: 0 when the template has a
     * non-empty frame image, otherwise 1.
     */
    @Override
    public final void startEditing() {
        if (currentJson2 != null && currentJson2.getFrameJson() != null
                && currentJson2.getFrameJson().getFrameImage() != null && !currentJson2.getFrameJson().getFrameImage().isEmpty()) {
            mode = 2;
            currentStep = 2;
            fallbackStep = 0;
            goForward();
        } else {
            mode = 2;
            currentStep = 2;
            fallbackStep = 1;
            goForward();
        }
    }

    @Override
    public final void openStickerPicker() {
        openPanel(4, null);

    }

    /**
     * Clearing the image path in both places lets the color replace any background image; the
     * color is stored without alpha.
     */
    @Override
    public final void onBackgroundColorChanged(int currentColor) {
        editMode = true;
        backgroundSettings.setBackgroundImage("");
        backgroundImagePath = "";
        backgroundSettings.setBackgroundColor(String.format("#%06X", (0xFFFFFF & currentColor)));
        // The bitmap is cleared first, since an ImageView draws its image over its background
        // color.
        backgroundView.setImageBitmap(null);
        backgroundView.setBackgroundColor(currentColor);
        // Background changes are recorded as action 12, and text style changes as 11.
        recordAction(12, null);
    }

    @Override
    public final void openBackgroundColorPicker() {
        showColorPicker(0);
    }

    /**
     * ColorConstants is updated even with no text sticker selected, so the panels show the latest
     * choice.
     */
    @Override
    public final void onFontChanged(final int fontIndex, final String fontName, final Typeface typeface) {
        ColorConstants.fontName = fontName;
        editMode = true;
        try {
            Sticker sticker = textContainer.getCurrentSticker();
            if (sticker != null && sticker instanceof TextStickerData) {
                TextStickerData ts = (TextStickerData) sticker;
                ts.textPaint.setTypeface(typeface);
                ts.fontIndex = fontIndex;
                ts.fontName = fontName;
                ((TextStickerData) sticker).resizeText();
                textContainer.postInvalidate();
                recordAction(11, sticker);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onTextColorChanged(final int currentColor) {
        ColorConstants.textColor = currentColor;
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            TextStickerData ts = (TextStickerData) sticker;
            ts.setTextColor(currentColor);
            ts.resizeText();
            textContainer.postInvalidate();
            recordAction(11, sticker);
        }
    }

    /**
     * Unlike the font and color handlers, opacity, shadow distance and spacing changes are not
     * passed to recordAction.
     */
    @Override
    public final void onOpacityChanged(final float currentOpacity) {
        ColorConstants.opacity = currentOpacity;
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            TextStickerData view = (TextStickerData) sticker;
            // The opacity is truncated to an int.
            view.setOpacity((int) currentOpacity);
            view.resizeText();
            textContainer.postInvalidate();
        }
    }

    @Override
    public final void openTextColorPicker() {
        showColorPicker(1);
    }

    @Override
    public final void onShadowDistanceChanged(final float progress) {
        ColorConstants.shadowDistance = progress;
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            TextStickerData ts = (TextStickerData) sticker;
            // The shadow color is always black here, and only the distance follows the slider.
            ts.setShadow(progress, Color.BLACK);
            ts.resizeText();
            textContainer.postInvalidate();
        }
    }

    @Override
    public final void onShadowColorChanged(int col) {
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            TextStickerData ts = (TextStickerData) sticker;
            ts.setTextAlign(col);
            ts.resizeText();
            textContainer.postInvalidate();
            recordAction(11, sticker);
        }
    }

    @Override
    public final void onLetterSpacingChanged(final float letterSpacing) {
        ColorConstants.letterSpacing = letterSpacing;
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            // Below API 21 the constant is updated but the sticker is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TextStickerData ts = (TextStickerData) sticker;
                ts.setLetterSpacing(letterSpacing);
                ts.resizeText();
                textContainer.invalidate();
            }
        }
    }

    @Override
    public final void onLineSpacingChanged(float lineSpacing) {
        ColorConstants.lineSpacing = lineSpacing;
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            TextStickerData ts = (TextStickerData) sticker;
            ts.setLineSpacing(lineSpacing);
            ts.resizeText();
            textContainer.postInvalidate();
        }
    }

    /**
     * Only records action 11 for the current text sticker and changes nothing itself.
     */
    @Override
    public final void onStyleChanged() {
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            recordAction(11, sticker);
        }
    }

    // type 0 picks the background color, any other value the text color
    private void showColorPicker(final int type) {
        Activity context = getActivity();
        try {
            // Showing a dialog on a finishing activity fails, so the picker is skipped then.
            if (context != null && !context.isFinishing()) {
                ColorPickerDialog dialog = ColorPickerDialog.create(context, ColorPickerDialog.DEFAULT_THEME);
                dialog.colorListener = new ColorPickerDialog.ColorChoiceListener() {
                    @Override
                    public final void onColorSelected(int color) {
                        if (type == 0) {
                            onBackgroundColorChanged(color);
                            return;
                        }
                        onTextColorChanged(color);
                    }
                };
                dialog.dialogView.setVisibility(View.GONE);
                dialog.prepare();
                dialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops the top back-stack entry before adding the new panel, so each call leaves at most one
     * more entry than it removes.
     */
    private void showFragment(Fragment subFragment) {
        try {
            new StringBuilder("fragment -> ").append(subFragment.getClass().getName()).toString();
            if (getActivity() != null) {
                try {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStackImmediate();
                    } else {
                        new StringBuilder("Back Stack Entry Count : ")
                                .append(getChildFragmentManager().getBackStackEntryCount()).toString();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }


                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                if (supportFragmentManager != null) {

                    FragmentTransaction ft = supportFragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.bottom_to_top_enter_anim,
                            R.anim.bottom_to_top_exit_anim);
                    // The class name is both the back-stack name and the tag, and openPanel looks
                    // the text editor up by that tag.
                    ft.addToBackStack(subFragment.getClass().getName());
                    ft.replace(R.id.layoutTextFragment, subFragment, subFragment.getClass().getName());
                    // Committing with state loss avoids an exception after state is saved, but
                    // this transaction may be dropped on restore.
                    ft.commitAllowingStateLoss();

                    try {
                        // When the panel is already visible the fragment is still swapped above;
                        // only the enter animation is skipped.
                        if (bottomPanel.getVisibility() == View.VISIBLE)
                            return;

                        Animation anim = null;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top_enter_anim);
                        else
                            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left_enter_anim);

                        bottomPanel.setVisibility(View.VISIBLE);
                        bottomPanel.startAnimation(anim);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Editing continues here only when all three permissions are already granted. Otherwise the
     * request with code 123 is sent and this method returns.
     */
    final void goForward() {
        List<String> permissions = new ArrayList<>();
        addPermissionIfMissing(permissions, "android.permission.CAMERA");
        addPermissionIfMissing(permissions, "android.permission.READ_EXTERNAL_STORAGE");
        addPermissionIfMissing(permissions, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), 123);
            return;
        }
        continueAfterPermissions();
    }
}
