/*
 * Holds the state shared by every sticker on a StickerView: the placement matrix, the flip flags
 * and reusable arrays that the view's hit test fills. Subclasses supply the size and the drawing.
 * The helpers here run corner and centre points through the matrix, and read the angle and the
 * scaled width and height back from its values. getRealWidth and getRealHeight feed all of this
 * geometry, so subclasses with fractional sizes override them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * One item on a StickerView: its size in its own units and the matrix that places it in the view.
 * Local (0,0)-(width,height) is mapped to view pixels by {@link #matrix}.
 */
public abstract class Sticker {

    public int id;
    /** Path or URL of the image the sticker shows; saved into the card JSON. */
    public String imagePath;
    public Object tag;
    public final Matrix matrix = new Matrix();
    public boolean flippedHorizontally;
    public boolean flippedVertically;

    // scratch arrays of StickerView's hit test
    public final float[] boundPoints = new float[8];
    public final float[] mappedBounds = new float[8];
    public final float[] unrotatedBounds = new float[8];
    public final float[] unrotatedPoint = new float[2];
    public final RectF hitRect = new RectF();

    /**
     * Buffer reused by getMatrixValue, so each call overwrites the previous read.
     */
    private final float[] matrixValues = new float[9];

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Drawable getDrawable();

    public abstract Sticker setDrawable(Drawable drawable);

    /** Sets the drawable and the size it is drawn at, in the sticker's own units. */
    public abstract Sticker setDrawable(Drawable drawable, float width, float height);

    /** Exact width in the sticker's own units (getWidth rounds it). */
    protected float getRealWidth() {
        return getWidth();
    }

    protected float getRealHeight() {
        return getHeight();
    }

    public String getText() {
        return null;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setMatrix(Matrix matrix) {
        // Copies the values in, so later changes to the passed matrix do not move the sticker.
        this.matrix.set(matrix);
    }

    /** Corners 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right as seen after a flip. */
    public void getBoundPoints(float[] points) {
        float w = getRealWidth();
        float h = getRealHeight();
        // A flip swaps the edges: with w=100 flipped horizontally, point 0 lands at (100,0) and
        // point 1 at (0,0).
        float left = flippedHorizontally ? w : 0;
        float right = flippedHorizontally ? 0 : w;
        float top = flippedVertically ? h : 0;
        float bottom = flippedVertically ? 0 : h;
        points[0] = left;
        points[1] = top;
        points[2] = right;
        points[3] = top;
        points[4] = left;
        points[5] = bottom;
        points[6] = right;
        points[7] = bottom;
    }

    public float[] getMappedBoundPoints() {
        // Fresh arrays on each call, unlike the scratch fields, so the caller can keep the result.
        float[] src = new float[8];
        float[] dst = new float[8];
        getBoundPoints(src);
        matrix.mapPoints(dst, src);
        return dst;
    }

    public void getMappedPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    public PointF getCenterPoint() {
        return new PointF(getRealWidth() / 2f, getRealHeight() / 2f);
    }

    /**
     * mappedPoints and src are caller scratch of at least two floats; only dst carries the result.
     */
    public void getMappedCenterPoint(PointF dst, float[] mappedPoints, float[] src) {
        PointF center = getCenterPoint();
        src[0] = center.x;
        src[1] = center.y;
        matrix.mapPoints(mappedPoints, src);
        dst.set(mappedPoints[0], mappedPoints[1]);
    }

    public float getMatrixValue(Matrix m, int index) {
        m.getValues(matrixValues);
        return matrixValues[index];
    }

    public float getMatrixAngle(Matrix m) {
        // For a rotation by θ the matrix holds MSCALE_X=cos θ and MSKEW_X=-sin θ, so the negated
        // atan2 gives θ; at 90° atan2(-1,0) is -90° and the result is 90.
        return (float) Math.toDegrees(-Math.atan2(getMatrixValue(m, Matrix.MSKEW_X), getMatrixValue(m, Matrix.MSCALE_X)));
    }

    public float getCurrentAngle() {
        return getMatrixAngle(matrix);
    }

    /** Width in view pixels: the length the matrix gives the sticker's x axis. */
    public float getCurrentWidth() {
        float sx = getMatrixValue(matrix, Matrix.MSCALE_X);
        float ky = getMatrixValue(matrix, Matrix.MSKEW_Y);
        // This is the length of the mapped x axis, so rotation does not change it: scale 2 rotated
        // 90° has sx=0 and ky=2, and a 50-unit sticker then measures 100.
        return (float) Math.sqrt(sx * sx + ky * ky) * getRealWidth();
    }

    public float getCurrentHeight() {
        float kx = getMatrixValue(matrix, Matrix.MSKEW_X);
        float sy = getMatrixValue(matrix, Matrix.MSCALE_Y);
        return (float) Math.sqrt(kx * kx + sy * sy) * getRealHeight();
    }

    public void release() {
    }
}
