/*
 * Draws one card text as a sticker. A TextPaint carries the colour, opacity, shadow, letter
 * spacing and font, and resizeText lays the text into a StaticLayout whose size becomes the
 * sticker's width and height. The setters only change the paint or fields, so resizeText must run
 * again after a change before the new layout shows; draw builds the layout by itself only the
 * first time. toTextSticker turns the state back into the card's JSON model.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text on the card's text layer: the text, its paint and style, measured into a box
 * (resizeText) that the StickerView moves like any sticker. toTextSticker gives its JSON model.
 */
public class TextStickerData extends Sticker {

    public String text = "";
    /**
     * Measuring and drawing share this paint, so any paint change affects both once resizeText
     * runs.
     */
    public final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /** Text size as stored in the card JSON. */
    public float size;
    public String fontName = "";
    public int fontIndex;
    public int shadowColor = Color.BLACK;
    public float shadowDistance;
    /** Letter spacing as the slider and the card JSON give it: hundredths of an em. */
    public float letterSpacing;
    /** Extra pixels between lines. */
    public float lineSpacing;
    /** Opacity in percent, 100 = opaque. */
    private int opacity = 100;
    /**
     * Kept apart from the paint so that applyColor can re-apply the opacity after every colour
     * change.
     */
    private int textColor = Color.BLACK;
    /** 1 left, 2 centre, 3 right. */
    private int textAlign = 2;
    private Drawable drawable;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextStickerData(Context context) {

        textPaint.setColor(textColor);
    }

    @Override
    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
        applyColor();
    }

    public void setShadow(float distance, int color) {
        shadowDistance = distance;
        shadowColor = color;
        if (distance > 0) {
            // The distance serves as both blur radius and offset: 4 gives a blur of 4, shifted 4
            // right and 4 down.
            textPaint.setShadowLayer(distance, distance, distance, color);
        } else {
            textPaint.clearShadowLayer();
        }
    }

    public void setOpacity(int opacity) {
        // Clamped to 0..100, so 150 is stored as 100.
        this.opacity = Math.max(0, Math.min(100, opacity));
        applyColor();
    }

    public int getOpacity() {
        return opacity;
    }

    private void applyColor() {
        // setColor also sets the alpha from the colour, so setAlpha must come after it; 50% gives
        // round(127.5) = 128.
        textPaint.setColor(textColor);
        textPaint.setAlpha(Math.round(opacity * 255 / 100f));
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The paint takes ems, so 10 becomes 0.1; below Lollipop only the field changes.
            textPaint.setLetterSpacing(letterSpacing / 100f);
        }
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public Integer getTextAlign() {
        return textAlign;
    }

    public void setFont(String fontName, Typeface typeface) {
        this.fontName = fontName;
        textPaint.setTypeface(typeface);
    }

    /** Lays the text out again and takes the size it needs. */
    public void resizeText() {
        String value = text == null ? "" : text;
        float maxLine = 0;
        // The -1 limit keeps trailing empty lines, so "ab\n" measures "ab" and "" and lays out two
        // lines.
        for (String line : value.split("\n", -1)) {
            maxLine = Math.max(maxLine, textPaint.measureText(line));
        }
        // Takes the widest line rounded up, at least 1 pixel so empty text still builds a layout:
        // 40.2 gives 41.
        int layoutWidth = Math.max(1, (int) Math.ceil(maxLine));
        // Codes other than 1 and 3 centre the text.
        Layout.Alignment alignment = textAlign == 1 ? Layout.Alignment.ALIGN_NORMAL
                : textAlign == 3 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        layout = StaticLayout.Builder.obtain(value, 0, value.length(), textPaint, layoutWidth)
                .setAlignment(alignment)
                .setLineSpacing(lineSpacing, 1f)
                .setIncludePad(true)
                .build();
        width = layoutWidth;
        // The height comes from the built layout, including font padding, and is at least 1.
        height = Math.max(1, layout.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            resizeText();
        }
        // save and restore keep this matrix from carrying over to later stickers on the same
        // canvas.
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public TextStickerData setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @Override
    public TextStickerData setDrawable(Drawable drawable, float width, float height) {
        this.drawable = drawable;
        return this;
    }

    /** The card JSON model of this text, with its matrix, marked as edited. */
    public TextSticker toTextSticker() {
        TextSticker model = new TextSticker(id);
        model.setText(text);
        model.setSize(size);
        // Masks off the alpha, so Color.BLACK gives "#000000"; the opacity is saved on its own.
        model.setColor(String.format("#%06X", (0xFFFFFF & textColor)));
        model.setTextAlign(textAlign);
        model.setFontName(fontName);
        model.setOpacity(opacity);
        model.setShadowColor(String.format("#%06X", (0xFFFFFF & shadowColor)));
        // The shadow distance fills both the radius and the distance, matching setShadow's use of
        // it for both.
        model.setShadowRadius((double) shadowDistance);
        model.setShadowDistance(shadowDistance);
        model.setLatter_spacing(letterSpacing);
        model.setLine_spacing(lineSpacing);
        // The angle and the full matrix are saved, while xPos and yPos stay null, so the matrix
        // alone places the text.
        model.setAngle((double) getCurrentAngle());
        float[] values = new float[9];
        matrix.getValues(values);
        model.setValues(values);
        model.setReEdited(true);
        return model;
    }
}
