/*
 * Draws an ordered list of stickers over a FrameLayout's children and lets the user select one,
 * drag it, scale and rotate it with two fingers, or press icons at its corners. On each touch down
 * the selected sticker's matrix is copied into drawMatrix. Each move rebuilds tempMatrix from that
 * copy plus the gesture so far and writes it back to the sticker. dispatchDraw maps the sticker's
 * corners to draw its border, icons, a grid while dragging and guide lines after a rotation snap.
 * Stickers placed from card coordinates are scaled by view size over cardWidth and cardHeight, and
 * the to*Entity methods divide by the same ratio.
 */
package com.ui.view.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.nra.biodatamaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.DeleteIconEvent;
import unnamed.DrawableSticker;
import unnamed.FlipIconEvent;
import unnamed.ImageSticker;
import unnamed.LogoSticker;
import unnamed.RotateIconEvent;
import unnamed.Sticker;
import unnamed.StickerIcon;
import unnamed.StickerUtils;
import unnamed.ZoomIconEvent;

public class StickerView extends FrameLayout {
    /**
     * Size of the card coordinate space. getScaleX and getScaleY divide the view size by these, so
     * they must be set before any conversion; at zero the float division yields Infinity, or NaN
     * for a view that has no size yet.
     */
    public float cardWidth = 0;
    public float cardHeight = 0;
    /**
     * The selected sticker, or null. It is the target of drags, two-finger gestures and icons, and
     * the only sticker given a border. It is set by touch, by every add method, by both replace
     * methods, by findStickerById and by setCurrentSticker.
     */
    public Sticker currentSticker;
    /**
     * While true, intercepting defers to the superclass, second-finger and move events are
     * ignored, and icons are neither drawn nor hit-tested. A plain down still selects a sticker,
     * and an up can still report a click.
     */
    public boolean locked;
    public OnStickerOperationListener onStickerOperationListener;
    /**
     * Set by snapRotation during a two-finger move. dispatchDraw draws guide lines only while it
     * is true. Each down, up and move clears it first, so the lines last only for the move that
     * snapped.
     */
    public boolean snapped = false;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * True only after a one-finger drag step. Every move clears it before the mode switch, so the
     * grid shows only while mode 1 is moving.
     */
    private boolean moved = false;
    public String uniqueName = "";
    /**
     * Drawing order: index 0 is drawn first, at the bottom. findStickerAt searches from the end,
     * so the topmost sticker wins a touch. getAllSticker hands out this same list.
     */
    public final List<Sticker> stickers = new ArrayList<>();
    /**
     * Hit-tested in list order, so where two icons overlap the earlier one is returned.
     */
    private final List<StickerIcon> icons = new ArrayList<>(4);
    private final Paint borderPaint = new Paint();
    private final Paint centerLinePaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint snapLinePaint = new Paint();

    private final RectF layoutRect = new RectF();
    private final Matrix boundsMatrix = new Matrix();
    /**
     * Snapshot of the selected sticker's matrix, taken when a gesture starts. Each move starts
     * again from it, so gesture deltas are measured from the start and never pile up from one move
     * event to the next.
     */
    public final Matrix drawMatrix = new Matrix();
    /**
     * Scratch result for each move. snapRotation rotates it in place, so it must run after the
     * scale and rotate steps and before setMatrix copies the result to the sticker.
     */
    public final Matrix tempMatrix = new Matrix();
    /**
     * Four corners as x,y pairs in view coordinates, refilled on every draw of a selected sticker.
     * The border joins corners 1-2, 1-3, 2-4 and 3-4, so corners 1 and 4 are diagonal, as are 2
     * and 3.
     */
    private final float[] boundPoints = new float[8];
    private final float[] tempBoundPoints = new float[8];
    /**
     * Scratch buffers passed to getMappedCenterPoint. touchPoints also carries the tested point in
     * isStickerHit.
     */
    private final float[] mappedCenter = new float[2];
    private final PointF stickerCenter = new PointF();
    private final float[] touchPoints = new float[2];
    /**
     * The furthest a finger may travel on each axis between down and up for the touch to count as
     * a click, scaled for screen density by ViewConfiguration.
     */
    private final int touchSlop;
    /**
     * Pivot for two-finger scale and rotate. On a down it becomes the selected sticker's mapped
     * center; on a second-finger down it becomes the midpoint of the first two pointers.
     */
    public PointF centerPoint = new PointF();
    /**
     * Baselines taken when a gesture starts. On a single down they are measured from centerPoint
     * to the finger; on a second-finger down they are measured between the two fingers. Mode 2
     * scales by the new distance over this one.
     */
    public float oldDistance = 0f;
    public float oldRotation = 0f;
    /**
     * The icon found under the first finger on down. While touchMode is 3, moves and the up are
     * forwarded to it.
     */
    private StickerIcon handlingIcon;
    /**
     * Set only by enableBoundConstraint. While set, a drag pushes the sticker back so that its
     * center stays inside the view.
     */
    private boolean constrainBounds;
    // 0 idle, 1 drag, 2 two-finger zoom/rotate, 3 icon handling, 4 click
    private int touchMode = 0;
    /**
     * Uptime of the previous ACTION_UP of any kind. A click whose up comes less than
     * minClickDelayTime after it counts as a double tap; for example, ups at 1000 ms and 1150 ms
     * give 150 < 200.
     */
    private long lastClickTime = 0;
    private int minClickDelayTime = 200;
    private float downX;
    private float downY;

    /**
     * Both are read from XML and are switched together by setIconsHidden. If both are false, no
     * border, icons, grid or guide lines are drawn.
     */
    private boolean showIcons;
    private boolean showBorder;
    private int iconStyle;
    /**
     * When true, a sticker selected by touch is moved to the end of the list, so it draws on top
     * and wins later hit tests.
     */
    private final boolean bringToFrontOnTouch;


    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context,
                       AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes once. The TypedArray is recycled in finally even if reading it
     * throws.
     */
    public StickerView(Context context,
                       AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read before the attributes because it is final and does not depend on them.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.StickerView);

            showIcons = a.getBoolean(R.styleable.StickerView_showIcons, false);
            showBorder = a.getBoolean(R.styleable.StickerView_showBorder, false);
            bringToFrontOnTouch = a.getBoolean(R.styleable.StickerView_bringToFrontCurrentSticker, false);
            iconStyle = a.getInteger(R.styleable.StickerView_stickerIconStyle, 3);

            borderPaint.setAntiAlias(true);
            // Border color defaults to black and alpha to 255. The width is read as a plain
            // integer, 5 by default, so it is in pixels with no dimension conversion.
            borderPaint.setColor(a.getColor(R.styleable.StickerView_stickerBorderColor, Color.BLACK));
            borderPaint.setAlpha(a.getInteger(R.styleable.StickerView_stickerBorderAlpha, 255));
            borderPaint.setStyle(Style.STROKE);
            borderPaint.setStrokeWidth(a.getInteger(R.styleable.StickerView_stickerBorderWidth, 5));
            borderPaint.setAntiAlias(true);


            // Solid red pen for the center cross in drawGrid. Its alpha comes from the same
            // attribute as the border's alpha.
            centerLinePaint.setAntiAlias(true);
            centerLinePaint.setStrokeWidth(3f);
            centerLinePaint.setColor(Color.RED);
            centerLinePaint.setAlpha(a.getInteger(R.styleable.StickerView_stickerBorderAlpha, 255));
            centerLinePaint.setStyle(Style.FILL_AND_STROKE);
            centerLinePaint.setAntiAlias(true);


            // setColor runs after setAlpha and replaces that alpha, so grid lines end up red at
            // alpha 50. The dash effect draws 10 px on and 5 px off.
            gridPaint.setAlpha(255);
            gridPaint.setStrokeWidth(2f);
            gridPaint.setColor(Color.argb(50, 255, 0, 0));
            gridPaint.setStyle(Style.FILL_AND_STROKE);
            gridPaint.setPathEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));


            // Opaque red dashed pen for the rotation guide lines, with the same 10-on, 5-off
            // pattern as the grid.
            snapLinePaint.setAlpha(255);
            snapLinePaint.setStrokeWidth(2f);
            snapLinePaint.setColor(Color.RED);
            snapLinePaint.setStyle(Style.FILL_AND_STROKE);
            snapLinePaint.setPathEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));


            initIcons();
        } finally {
            if (a != null) a.recycle();
        }
    }

    /**
     * Builds four icons, one per corner position that dispatchDraw knows: delete at the first
     * corner, flip at the second, rotate at the third and zoom at the fourth. The list is cleared
     * only after every drawable and icon is built, so a throw while loading leaves the previous
     * icons in place and is only printed.
     */
    public final void initIcons() {
        try {
            Drawable removeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_remove);
            Drawable scaleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_scale);
            Drawable flipDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_flip);
            Drawable rotateDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_rotate);

            StickerIcon deleteIcon;
            StickerIcon zoomIcon;
            StickerIcon flipIcon;
            StickerIcon rotateIcon;

            deleteIcon = new StickerIcon(removeDrawable, 0);
            deleteIcon.iconEvent = new DeleteIconEvent();
            zoomIcon = new StickerIcon(scaleDrawable, 3);
            zoomIcon.iconEvent = new ZoomIconEvent();
            flipIcon = new StickerIcon(flipDrawable, 1);
            flipIcon.iconEvent = new FlipIconEvent();
            rotateIcon = new StickerIcon(rotateDrawable, 2);
            rotateIcon.iconEvent = new RotateIconEvent();


            icons.clear();
            icons.add(deleteIcon);
            icons.add(zoomIcon);
            icons.add(flipIcon);
            icons.add(rotateIcon);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps two stickers in the drawing order and redraws. If either index is at or past the list
     * size, nothing changes and no redraw is requested.
     */
    public final void swapStickers(int oldPos, int newPos) {
        if (stickers.size() > oldPos && stickers.size() > newPos) {
            Collections.swap(stickers, oldPos, newPos);
            invalidate();
        }
    }

    /**
     * Stores the parent-relative bounds only when the layout actually changed.
     */
    @Override
    protected void onLayout(boolean changed,
                            int l,
                            int t,
                            int r,
                            int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            layoutRect.left = l;
            layoutRect.top = t;
            layoutRect.right = r;
            layoutRect.bottom = b;
        }
    }

    /**
     * super draws the child views first, so stickers appear above children. Stickers are then
     * drawn in list order, bottom to top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Canvas size is recorded on every frame.
        super.dispatchDraw(canvas);

        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        // Draw stickers
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }

        // Draw snap lines, grid, border and icons of the current sticker
        if (currentSticker != null && (showBorder || showIcons)) {
            Sticker sticker = currentSticker;
            float[] bounds = boundPoints;

            if (sticker == null) {
                Arrays.fill(bounds, 0f);
            } else {
                // Takes the sticker's own corner points and maps them through getMappedPoints into
                // view coordinates; the border drawn from them below follows the sticker's matrix.
                sticker.getBoundPoints(tempBoundPoints);
                sticker.getMappedPoints(bounds, tempBoundPoints);
            }

            float x1 = boundPoints[0];
            float y1 = boundPoints[1];
            float x2 = boundPoints[2];
            float y2 = boundPoints[3];
            float x3 = boundPoints[4];
            float y3 = boundPoints[5];
            float x4 = boundPoints[6];
            float y4 = boundPoints[7];


            // The angle is cut to an int and moved into 0..359. For example, -44.7 becomes -44 and
            // then 316, which falls in the 310..320 band. The bands match those in snapRotation.
            // Each band draws the sticker's two center lines: one joins the midpoints of edges 1-3
            // and 2-4, the other joins the midpoints of edges 1-2 and 3-4.
            if (snapped) {
                int rotation = (int) currentSticker.getCurrentAngle();
                if (rotation < 0) {
                    rotation = 360 - Math.abs(rotation);
                }
                x1 = boundPoints[0];
                y1 = boundPoints[1];
                x2 = boundPoints[2];
                y2 = boundPoints[3];
                x3 = boundPoints[4];
                y3 = boundPoints[5];
                x4 = boundPoints[6];
                y4 = boundPoints[7];
                if (rotation >= 0 && rotation <= 5 && rotation >= 0) {
                        // Near 0 degrees: each end of the first line is pushed 30 px along x and
                        // each end of the second 30 px along y, so both reach past the sticker's
                        // edges.
                        canvas.drawLine((x1 + x3) / 2f - 30f,
                                (y1 + y3) / 2f - 0f,
                                (x2 + x4) / 2f + 30f,
                                (y2 + y4) / 2f + 0f,
                                snapLinePaint);

                        canvas.drawLine((x1 + x2) / 2f - 0f,
                                (y1 + y2) / 2f - 30f,
                                (x3 + x4) / 2f + 0f,
                                (y3 + y4) / 2f + 30f,
                                snapLinePaint);


                } else if (rotation >= 40 && rotation <= 45 || rotation <= 50 && rotation >= 45) {

                        // Near 45 degrees both axes are offset by 30, so the extensions run
                        // diagonally with the rotated center lines.
                        canvas.drawLine((x1 + x3) / 2f - 30f,
                                (y1 + y3) / 2f - 30f,
                                (x2 + x4) / 2f + 30f,
                                (y2 + y4) / 2f + 30f,
                                snapLinePaint);

                        canvas.drawLine((x1 + x2) / 2f + 30f,
                                (y1 + y2) / 2f - 30f,
                                (x3 + x4) / 2f - 30f,
                                (y3 + y4) / 2f + 30f,
                                snapLinePaint);


                } else if (rotation >= 85 && rotation <= 90 || rotation <= 95 && rotation >= 90) {

                        // Near 90 degrees the offsets swap axes compared with the 0-degree band,
                        // because the sticker's center lines have turned a quarter turn.
                        canvas.drawLine(
                                (x1 + x3) / 2f - 0f,
                                (y1 + y3) / 2f - 30f,
                                (x2 + x4) / 2f + 0f,
                                (y2 + y4) / 2f + 30f,
                                snapLinePaint);

                        canvas.drawLine((x1 + x2) / 2f + 30f,
                                (y1 + y2) / 2f - 0f,
                                (x3 + x4) / 2f - 30f,
                                (y3 + y4) / 2f + 0f,
                                snapLinePaint);


                } else if (rotation >= 130 && rotation <= 135 || rotation <= 140 && rotation >= 135) {

                        canvas.drawLine((x1 + x3) / 2f + 30f,
                                (y1 + y3) / 2f - 30f,
                                (x2 + x4) / 2f - 30f,
                                (y2 + y4) / 2f + 30f,
                                snapLinePaint);

                        canvas.drawLine((x1 + x2) / 2f + 30f,
                                (y1 + y2) / 2f + 30f,
                                (x3 + x4) / 2f - 30f,
                                (y3 + y4) / 2f - 30f,
                                snapLinePaint);

                } else if (rotation >= 175 && rotation <= 180 || rotation <= 185 && rotation >= 180) {

                        // Near 180 degrees the offsets match the 0-degree band with their signs
                        // reversed, because corners 1 and 4 have swapped sides.
                        canvas.drawLine(
                                (x1 + x3) / 2f + 30f,
                                (y1 + y3) / 2f + 0f,
                                (x2 + x4) / 2f - 30f,
                                (y2 + y4) / 2f - 0f,
                                snapLinePaint);

                        canvas.drawLine(
                                (x1 + x2) / 2f + 0f,
                                (y1 + y2) / 2f + 30f,
                                (x3 + x4) / 2f - 0f,
                                (y3 + y4) / 2f - 30f,
                                snapLinePaint);

                } else if (rotation >= 220 && rotation <= 225 || rotation <= 230 && rotation >= 225) {

                    canvas.drawLine(
                            (x1 + x3) / 2f + 30f,
                            (y1 + y3) / 2f + 30f,
                            (x2 + x4) / 2f - 30f,
                            (y2 + y4) / 2f - 30f,
                            snapLinePaint);

                    canvas.drawLine(
                            (x1 + x2) / 2f - 30f,
                            (y1 + y2) / 2f + 30f,
                            (x3 + x4) / 2f + 30f,
                            (y3 + y4) / 2f - 30f,
                            snapLinePaint);

                } else if (rotation >= 265 && rotation <= 270 || rotation <= 275 && rotation >= 270) {

                    canvas.drawLine(
                            (x1 + x3) / 2f + 0f,
                            (y1 + y3) / 2f + 30f,
                            (x2 + x4) / 2f - 0f,
                            (y2 + y4) / 2f - 30f,
                            snapLinePaint);

                    canvas.drawLine(
                            (x1 + x2) / 2f - 30f,
                            (y1 + y2) / 2f + 0f,
                            (x3 + x4) / 2f + 30f,
                            (y3 + y4) / 2f - 0f,
                            snapLinePaint);

                } else if (rotation >= 310 && rotation <= 315 || rotation <= 320 && rotation >= 315) {
                    canvas.drawLine(
                            (x1 + x3) / 2f - 30f,
                            (y1 + y3) / 2f + 30f,
                            (x2 + x4) / 2f + 30f,
                            (y2 + y4) / 2f - 30f,
                            snapLinePaint);

                    canvas.drawLine(
                            (x1 + x2) / 2f - 30f,
                            (y1 + y2) / 2f - 30f,
                            (x3 + x4) / 2f + 30f,
                            (y3 + y4) / 2f + 30f,
                            snapLinePaint);

                } else if (rotation >= 355 && rotation <= 360) {

                        // 355..360 is the same snap target as 0, so the same lines are drawn as in
                        // the first band.
                        canvas.drawLine((x1 + x3) / 2f - 30f,
                                (y1 + y3) / 2f - 0f,
                                (x2 + x4) / 2f + 30f,
                                (y2 + y4) / 2f + 0f,
                                snapLinePaint);

                        canvas.drawLine((x1 + x2) / 2f - 0f,
                                (y1 + y2) / 2f - 30f,
                                (x3 + x4) / 2f + 0f,
                                (y3 + y4) / 2f + 30f,
                                snapLinePaint);
                }
            }

            // moved is set only by a mode-1 drag step, so the grid shows only while a sticker is
            // being dragged.
            if(moved) {
                drawGrid(canvas);
            }


            if (showBorder) {
                canvas.drawLine(x1, y1, x2, y2, borderPaint);
                canvas.drawLine(x1, y1, x3, y3, borderPaint);
                canvas.drawLine(x2, y2, x4, y4, borderPaint);
                canvas.drawLine(x4, y4, x3, y3, borderPaint);
            }

            // Icons turn with the sticker. The angle is that of the edge from corner 3 to corner
            // 4, in -180..180 degrees; if corner 4 lies straight to the right of corner 3 it is 0.
            if (!locked && showIcons) {
                float rotation = calculateAngle(x4, y4, x3, y3);

                // An icon whose position is outside 0..3 keeps the place and matrix it had before.
                for (int i = 0; i < icons.size(); i++) {
                    StickerIcon icon = icons.get(i);
                    // icon position: 0 first corner, 1 second, 2 third, 3 fourth
                    switch (icon.position) {
                        case 0:
                            positionIcon(icon, x1, y1, rotation);
                            break;
                        case 1:
                            positionIcon(icon, x2, y2, rotation);
                            break;
                        case 2:
                            positionIcon(icon, x3, y3, rotation);
                            break;
                        case 3:
                            positionIcon(icon, x4, y4, rotation);
                            break;
                        default:
                            break;
                    }

                    // A new transparent paint is built for every icon on every frame and handed to
                    // the icon's draw.
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(Color.TRANSPARENT);

                    icon.draw(canvas, p);
                }
            }
        }
    }

    /**
     * Draws a solid red cross through the view center, then a dashed 10 by 10 grid. Ten divisions
     * give eleven lines per axis, counting both edges; for a width of 1080, xSpace is 108 and
     * lines fall at 0, 108, up to 1080. The center uses integer division, so a height of 1081 puts
     * the cross at y 540.
     */
    private void drawGrid(Canvas canvas) {
        canvas.drawLine(0,
                canvas.getHeight() / 2,
                canvas.getWidth(),
                canvas.getHeight() / 2, centerLinePaint);

        canvas.drawLine(canvas.getWidth() / 2, 0,
                canvas.getWidth() / 2,
                canvas.getHeight(), centerLinePaint);
        int divisions = 10;
        float xSpace = canvas.getWidth() / (float) divisions;
        float ySpace = canvas.getHeight() / (float) divisions;
        for (int i = 0; i <= divisions; i++) {
            canvas.drawLine(xSpace * i, 0, xSpace * i, canvas.getHeight(), gridPaint);
        }

        for (int i = 0; i <= divisions; i++) {
            canvas.drawLine(0, ySpace * i, canvas.getWidth(), ySpace * i, gridPaint);
        }
    }

    /**
     * Stores the corner as the icon's x and y, which findIconAt uses for hit tests. The icon is
     * rotated about its own center first and then translated so that center sits on the corner.
     * For a 40 by 40 icon at (200, 300), it rotates about (20, 20) and then moves by (180, 280).
     * Reversing the two steps would swing the icon around the wrong pivot.
     */
    private static void positionIcon(@NonNull StickerIcon icon,
                                     float x,
                                     float y,
                                     float rotation) {
        icon.x = x;
        icon.y = y;
        icon.matrix.reset();
        icon.matrix.postRotate(rotation, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.matrix.postTranslate(x - icon.getWidth() / 2, y - icon.getHeight() / 2);
    }

    /**
     * On a down, the touch is taken from the children only if it lands on an icon or a sticker;
     * anywhere else it reaches the child views. downX and downY are stored first because
     * findIconAt and findStickerAt read those fields, not the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return findIconAt() != null || findStickerAt() != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Always returns true, so the gesture stays consumed, except for a down that hits neither icon
     * nor sticker. Android then delivers none of that gesture's later events to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts with no grid, no guide lines and drag mode.
                moved=false;
                snapped =false;
                touchMode = 1;
                downX = event.getX();
                downY = event.getY();

                // This baseline is taken from the sticker that was selected before this touch,
                // since the selection can only change further down.
                if (currentSticker == null) {
                    centerPoint.set(0, 0);
                } else {
                    currentSticker.getMappedCenterPoint(centerPoint, mappedCenter, touchPoints);
                }
                oldDistance = calculateDistance(centerPoint.x, centerPoint.y, downX, downY);
                oldRotation = calculateAngle(centerPoint.x, centerPoint.y, downX, downY);

                // An icon takes priority over the stickers: the selection is kept and the gesture
                // goes to the icon in mode 3.
                handlingIcon = findIconAt();
                if (handlingIcon != null) {
                    touchMode = 3;
                } else {
                    // Otherwise the topmost sticker under the finger becomes selected. A miss sets
                    // the selection to null.
                    currentSticker = findStickerAt();
                }

                // The matrix snapshot is taken here so that drag and two-finger moves can work
                // from it. onStickerClicked fires on every down that selects a sticker, and fires
                // again on the up if the touch is a click.
                if (currentSticker != null) {
                    drawMatrix.set(currentSticker.matrix);
                    if (bringToFrontOnTouch) {
                        stickers.remove(currentSticker);
                        stickers.add(currentSticker);
                    }
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerClicked(currentSticker);
                    }
                }

                if (handlingIcon == null && currentSticker == null) {
                    return false;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                moved=false;
                snapped =false;

                // Uptime is used so that double-tap timing is not affected by changes to the wall
                // clock.
                long currentTime = SystemClock.uptimeMillis();

                // An icon's release is forwarded only while a sticker is still selected.
                if (touchMode == 3) {
                    if (handlingIcon != null && currentSticker != null) {
                        handlingIcon.onActionUp(this, event);
                    }
                }

                // A click is a touch still in mode 1, with no second finger and no icon, whose
                // finger moved less than touchSlop on both axes. With a slop of 24, a travel of
                // (10, 5) counts as a click.
                if (touchMode == 1
                        && Math.abs(event.getX() - downX) < touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop
                        && currentSticker != null) {

                    // Mode 4 keeps the check below from also reporting a click as a finished drag.
                    touchMode = 4;
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerClicked(currentSticker);
                    }
                    if (currentTime - lastClickTime < minClickDelayTime) {
                        if (onStickerOperationListener != null) {
                            onStickerOperationListener.onStickerDoubleTapped(currentSticker);
                        }
                    }
                }

                // Reported only for one-finger touches that were not clicks.
                if (touchMode == 1 && currentSticker != null && !locked) {
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerDragFinished(currentSticker);
                        invalidate();
                    }
                }


                // lastClickTime is updated on every up, not only after clicks.
                touchMode = 0;
                lastClickTime = currentTime;


                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (locked) {
                    break;
                }

                // Baselines use pointers 0 and 1, even when the finger that just went down is a
                // third one.
                oldDistance = getDistance(event);
                oldRotation = calculateRotation(event);

                // midpoint between the first two pointers
                if (event != null && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    centerPoint.set(midX, midY);
                } else {
                    centerPoint.set(0, 0);
                }
                // Two-finger mode starts only when the second finger is on the selected sticker
                // and no icon sits at the first-down point. It works from the sticker's matrix as
                // it is now, so a one-finger drag made before is kept.
                if (currentSticker != null && isStickerHit(currentSticker, event.getX(1), event.getY(1)) && findIconAt() == null) {
                    // The pivot stays at this first midpoint for the whole gesture, so moving both
                    // fingers together scales and rotates but does not translate.
                    touchMode = 2;
                    drawMatrix.set(currentSticker.matrix);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (locked) {
                    break;
                }
                // Cleared on every move; the drag branch sets moved again and snapRotation sets
                // snapped again, so each frame shows only what this move produced.
                moved=false;
                snapped =false;
                switch (touchMode) {
                    case 3:
                        if (currentSticker != null && handlingIcon != null) {
                            // Icon events get this view and the raw event, and apply their own
                            // change to the selected sticker.
                            handlingIcon.onActionMove(this, event);
                        }
                        break;

                    case 2:

                        if (currentSticker != null) {
                            // Scale is the ratio of finger spacings and rotation is the change in
                            // their angle, both applied about centerPoint. Fingers 200 px apart at
                            // 10 degrees that move to 300 px apart at 25 degrees give a scale of
                            // 1.5 and a turn of 15 degrees from the snapshot.
                            float newDistance = getDistance(event);
                            float newRotation = calculateRotation(event);

                            tempMatrix.set(drawMatrix);
                            tempMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, centerPoint.x, centerPoint.y);

                            tempMatrix.postRotate(newRotation - oldRotation, centerPoint.x, centerPoint.y);


                            // The matrix angle is passed as both arguments. snapRotation may turn
                            // tempMatrix further and sets snapped for the guide lines.
                            final float rotation = currentSticker.getMatrixAngle(tempMatrix);
                            float degree = currentSticker.getMatrixAngle(tempMatrix);
                            snapRotation(rotation, degree);


                            // Applied after snapping, so the sticker shows the snapped angle.
                            currentSticker.setMatrix(tempMatrix);

                        }
                        break;

                    case 1:
                        if (currentSticker != null) {
                            tempMatrix.set(drawMatrix);
                            // Offset from the down point, applied to the snapshot. A down at (100,
                            // 100) with the finger now at (130, 90) moves the sticker by (30,
                            // -10).
                            float dx = event.getX() - downX;
                            float dy = event.getY() - downY;
                            tempMatrix.postTranslate(dx, dy);


                            currentSticker.setMatrix(tempMatrix);

                            moved=true;

                            // If the sticker's mapped center has left the view, the sticker is
                            // shifted so its center lies on the crossed edge. With a width of 1000
                            // and a center x of 1040, deltaX is -40. The shift goes onto the
                            // sticker's own matrix after setMatrix, not onto tempMatrix.
                            if (constrainBounds) {
                                float deltaX = 0;
                                float deltaY = 0;

                                final Sticker sticker = currentSticker;
                                final int width = getWidth();
                                final int height = getHeight();
                                sticker.getMappedCenterPoint(stickerCenter, mappedCenter, touchPoints);
                                if (stickerCenter.x < 0) {
                                    deltaX = -stickerCenter.x;
                                }
                                if (stickerCenter.x > width) {
                                    deltaX = width - stickerCenter.x;
                                }
                                if (stickerCenter.y < 0) {
                                    deltaY = -stickerCenter.y;
                                }
                                if (stickerCenter.y > height) {
                                    deltaY = height - stickerCenter.y;
                                }

                                sticker.matrix.postTranslate(deltaX, deltaY);
                            }
                        }
                        break;

                    default:
                        break;
                }

                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends two-finger mode with a zoom-finished callback, then
                // returns to idle. The remaining finger's moves do nothing, and its up counts as
                // neither click nor drag.
                if (!locked) {
                    if (touchMode == 2) {
                        if (currentSticker != null && onStickerOperationListener != null) {
                            onStickerOperationListener.onStickerZoomFinished(currentSticker);
                        }
                    }
                    touchMode = 0;
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Tests the stored down point, not the current pointers, so when called on a second-finger
     * down it still checks where the first finger landed. An icon counts as hit within twice its
     * iconRadius: with a radius of 30, anything up to 60 px from the corner.
     */
    @Nullable
    private StickerIcon findIconAt() {
        // Icons are live only where they are drawn: not while locked, hidden or with nothing
        // selected.
        if (locked || !showIcons || currentSticker == null) {
            return null;
        }

        for (StickerIcon icon : icons) {
            float x = icon.x - downX;
            float y = icon.y - downY;

            float distanceSquared = x * x + y * y;
            if (distanceSquared <= Math.pow(icon.iconRadius + icon.iconRadius, 2)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Searches from the end of the list, which is drawn last, so the visible top sticker is found
     * first.
     */
    @Nullable
    private Sticker findStickerAt() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (isStickerHit(stickers.get(i), downX, downY)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Rotates the sticker's mapped corners and the touch point back by the sticker's angle. The
     * same rotation is applied to both, so its pivot does not matter. The test is then against the
     * axis-aligned box of the unrotated corners, which follows the rotated outline rather than its
     * enclosing box. The working arrays live on the sticker and are overwritten on each call.
     */
    private boolean isStickerHit(@NonNull Sticker sticker,
                                 float x,
                                 float y) {

        touchPoints[0] = x;
        touchPoints[1] = y;

        Matrix transform = new Matrix();

        // negate degrees to counter rotate
        transform.setRotate(-sticker.getCurrentAngle());
        // map the sticker bounds and the touch point the same way
        sticker.getBoundPoints(sticker.boundPoints);
        sticker.getMappedPoints(sticker.mappedBounds, sticker.boundPoints);

        transform.mapPoints(sticker.unrotatedBounds, sticker.mappedBounds);
        transform.mapPoints(sticker.unrotatedPoint, touchPoints);
        StickerUtils.computeBoundingRect(sticker.hitRect, sticker.unrotatedBounds);

        return sticker.hitRect.contains(sticker.unrotatedPoint[0], sticker.unrotatedPoint[1]);

    }


    /**
     * Angle of the line between the first two pointers; 0 when fewer than two pointers are down.
     */
    private static float calculateRotation(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateAngle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * atan2 of the difference, in degrees from -180 to 180, giving the direction from the second
     * point to the first with y growing downward. For (0, 0) against (10, 10), the difference is
     * (-10, -10) and the result is -135.
     */
    public static float calculateAngle(float x1,
                                       float y1,
                                       float x2,
                                       float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Spacing of the first two pointers; 0 when fewer than two pointers are down.
     */
    private static float getDistance(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Euclidean distance worked in double and returned as float; points (0, 0) and (3, 4) give 5.
     */
    public static float calculateDistance(float x1,
                                          float y1,
                                          float x2,
                                          float y2) {
        double x = x1 - x2;
        double y = y1 - y2;

        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Sticker matrices are not rewritten on resize. A redraw is requested once for each non-null
     * sticker.
     */
    @Override
    protected void onSizeChanged(int width, int height, int wOld, int hOld) {
        super.onSizeChanged(width, height, wOld, hOld);
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                getWidth();
                getHeight();

                sticker.getWidth();
                sticker.getHeight();

                invalidate();
            }
        }
    }

    /**
     * The new sticker takes the selected sticker's matrix, flip flags, id and list slot, becomes
     * the selection, and is reported through onStickerReplaced. Returns false when either sticker
     * is null. If the selected sticker is not in the list, indexOf gives -1 and set throws; the
     * throw is caught and printed, and false is returned.
     */
    public final boolean replaceSticker(@Nullable Sticker newSticker) {
        try {
            if (currentSticker != null && newSticker != null) {
                newSticker.setMatrix(currentSticker.matrix);
                newSticker.flippedHorizontally = this.currentSticker.flippedHorizontally;
                newSticker.flippedVertically = this.currentSticker.flippedVertically;
                int index = stickers.indexOf(currentSticker);

                newSticker.id = currentSticker.id;
                stickers.set(index, newSticker);
                currentSticker = newSticker;
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerReplaced(newSticker);
                }
                invalidate();
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as replaceSticker but without the onStickerReplaced callback.
     */
    public final boolean replaceStickerSilently(@Nullable Sticker newSticker) {
        try {
            if (currentSticker != null && newSticker != null) {
                newSticker.setMatrix(currentSticker.matrix);
                newSticker.flippedHorizontally = this.currentSticker.flippedHorizontally;
                newSticker.flippedVertically = this.currentSticker.flippedVertically;
                int index = stickers.indexOf(currentSticker);

                newSticker.id = currentSticker.id;
                stickers.set(index, newSticker);
                currentSticker = newSticker;

                invalidate();
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the first sticker with this id, clears the selection if it was that sticker, and
     * redraws. It returns right after the removal because the for-each iterator would throw
     * ConcurrentModificationException on its next step over the changed list. onStickerDeleted is
     * not called from here.
     */
    public final void removeStickerById(int id) {
        if (this.stickers != null) {
            for (Sticker sticker : this.stickers) {
                if (sticker.id == id) {
                    this.stickers.remove(sticker);
                    if (this.currentSticker == sticker) {
                        this.currentSticker = null;
                    }
                    invalidate();
                    return;
                }
            }
        }
    }

    /**
     * Besides returning the first sticker with this id, it makes that sticker the selection and
     * redraws. With no match it returns null and leaves the selection as it was.
     */
    @Nullable
    public final Sticker findStickerById(int id) {
        Sticker result = null;
        if (null != this.stickers) {
            for (Sticker sticker : this.stickers) {
                if (sticker.id == id) {
                    this.currentSticker = sticker;
                    invalidate();
                    result = sticker;
                    break;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Empties the list and calls release on the selected sticker only, then drops the selection.
     */
    public final void removeAllStickers() {
        stickers.clear();
        if (currentSticker != null) {
            currentSticker.release();
            currentSticker = null;
        }
        invalidate();
    }


    /**
     * Position flags choose a fraction of the free space on each axis: 1/4, 3/4, or 1/2 when
     * neither flag for that axis is set. For a 1000 by 800 view and a 200 by 100 sticker with no
     * flags, the offset is (400, 350), which is centered. Any throw, for example from a missing
     * drawable, is printed and the sticker is not added.
     */
    protected final void addStickerAtPosition(@NonNull Sticker sticker,
                                              int id,
                                              int position) {
        try {

            float offsetX = 0;
            float offsetY = 0;

            int width = getWidth();
            int height = getHeight();

            float stickerWidth = sticker.getWidth();
            float stickerHeight = sticker.getHeight();

            float destW = width - stickerWidth;
            float destH = height - stickerHeight;

            // position flags: 2 upper, 16 lower, 4 left, 8 right; centered otherwise
            if ((position & 2) > 0) {
                offsetY = destH * (1.0f / 4);
            } else if ((position & 16) > 0) {
                offsetY = destH * (3.0f / 4);
            } else {
                offsetY = destH * (1.0f / 2);
            }

            if ((position & 4) > 0) {
                offsetX = destW * (1.0f / 4);
            } else if ((position & 8) > 0) {
                offsetX = destW * (3.0f / 4);
            } else {
                offsetX = destW * (1.0f / 2);
            }

            sticker.matrix.postTranslate(offsetX, offsetY);

            // Target size is 100 dp in pixels, cut to an int, using the system display metrics.
            // The smaller of the width and height ratios is kept so both sides fit: at 300 px, a
            // 600 by 400 drawable gives 0.5 and 0.75, so 0.5 is used.
            float finalScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, Resources.getSystem().getDisplayMetrics());
            float scale = finalScale / sticker.getDrawable().getIntrinsicWidth();
            float heightScale = finalScale / sticker.getDrawable().getIntrinsicHeight();

            // fit the drawable into 100dp using the smaller scale
            if (scale > heightScale) {
                scale = heightScale;
            }

            // Scaling about the view center also pulls the earlier offset toward that center by
            // the same factor. A sticker centered on the view stays centered.
            sticker.matrix.postScale(scale, scale, this.getWidth() / 2, this.getHeight() / 2);


            currentSticker = sticker;
            sticker.id = id;
            stickers.add(sticker);
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerAdded(sticker);
            }
            invalidate();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final StickerView addCardSticker(@NonNull Sticker sticker,
                                            int stickerId,
                                            final float centerPointX,
                                            final float centerPointY,
                                            final float cardWidth,
                                            final float cardHeight,
                                            final float density,
                                            final double rotation,
                                            final boolean flip) {
        // Slot -1 makes addAtSlot put the sticker on top.
        return addCardSticker(sticker, stickerId, centerPointX, centerPointY, cardWidth, cardHeight, density, rotation, flip, -1);
    }

    /** As above, into the given slot of the drawing order (see addAtSlot). */
    public final StickerView addCardSticker(@NonNull Sticker sticker,
                                            int stickerId,
                                            final float centerPointX,
                                            final float centerPointY,
                                            final float cardWidth,
                                            final float cardHeight,
                                            final float density,
                                            final double rotation,
                                            final boolean flip,
                                            final int slot) {

        // Card size is stored at once, so getScaleX and getScaleY are right even while the
        // placement below is still waiting.
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;

        // Before layout the view's size is 0, so placement is posted to the UI thread's queue with
        // the arguments captured. It is placed when that message runs.
        if (ViewCompat.isLaidOut(this)) {
            placeCardSticker(sticker, stickerId, centerPointX, centerPointY, cardWidth, cardHeight, density, rotation, slot);
        } else {
            post(new Runnable() {
                @Override
                public final void run() {
                    placeCardSticker(sticker, stickerId, centerPointX, centerPointY, cardWidth, cardHeight, density, rotation, slot);
                }
            });
        }
        return this;

    }

    /**
     * Maps card coordinates to the view with a separate scale per axis: view size over card size.
     * The sticker is rotated about its local origin, scaled, then moved so that origin lands on
     * the scaled point. With a 500 by 700 card, a 1000 by 1400 view and a point of (100, 200), the
     * scale is 2 on both axes and the offset is (200, 400). density is not read here.
     */
    protected final void placeCardSticker(@NonNull Sticker sticker,
                                          int stickerId,
                                          float centerPointX,
                                          float centerPointY,
                                          float cardWidth,
                                          float cardHeight,
                                          float density,
                                          double rotation,
                                          int slot) {

        float destW = getWidth();
        float destH = getHeight();

        float scaleX = destW / cardWidth;
        float scaleY = destH / cardHeight;

        float offsetX = centerPointX * scaleX;
        float offsetY = centerPointY * scaleY;


        sticker.matrix.postRotate((float) rotation);
        sticker.matrix.postScale(scaleX, scaleY);
        sticker.matrix.postTranslate(offsetX, offsetY);


        // The sticker is selected, given its id and inserted at the slot before listeners hear of
        // it, so a callback sees it in the list.
        currentSticker = sticker;
        sticker.id = stickerId;
        addAtSlot(sticker, slot);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();

    }


    public final StickerView addTextSticker(@NonNull Sticker sticker,
                                            int stickerId,
                                            final float centerPointX,
                                            final float centerPointY,
                                            final float cardWidth,
                                            final float cardHeight,
                                            final double rotation) {
        // Slot -1 makes addAtSlot put the sticker on top.
        return addTextSticker(sticker, stickerId, centerPointX, centerPointY, cardWidth, cardHeight, rotation, -1);
    }

    /** As above, into the given slot of the drawing order (see addAtSlot). */
    public final StickerView addTextSticker(@NonNull Sticker sticker,
                                            int stickerId,
                                            final float centerPointX,
                                            final float centerPointY,
                                            final float cardWidth,
                                            final float cardHeight,
                                            final double rotation,
                                            final int slot) {

        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;

        if (ViewCompat.isLaidOut(this)) {
            placeTextSticker(sticker, stickerId, centerPointX, centerPointY, cardWidth, cardHeight, rotation, slot);
        } else {
            post(new Runnable() {
                @Override
                public final void run() {
                    placeTextSticker(sticker, stickerId, centerPointX, centerPointY, cardWidth, cardHeight, rotation, slot);
                }
            });
        }
        return this;

    }

    /**
     * Same mapping as placeCardSticker, except the rotation pivots on the sticker's own center
     * point, so the box turns in place before the whole is scaled and moved by the scaled offset.
     * With a rotation of 0 the two methods give the same matrix.
     */
    protected final void placeTextSticker(@NonNull Sticker sticker,
                                          int stickerId,
                                          float centerPointX,
                                          float centerPointY,
                                          float cardWidth,
                                          float cardHeight,
                                          double rotation,
                                          int slot) {

        float destW = getWidth();
        float destH = getHeight();

        float scaleX = destW / cardWidth;
        float scaleY = destH / cardHeight;
        float offsetX = centerPointX * scaleX;
        float offsetY = centerPointY * scaleY;

        sticker.matrix.postRotate((float) rotation, sticker.getCenterPoint().x, sticker.getCenterPoint().y);
        sticker.matrix.postScale(scaleX, scaleY);
        sticker.matrix.postTranslate(offsetX, offsetY);


        currentSticker = sticker;
        sticker.id = stickerId;
        addAtSlot(sticker, slot);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();

    }


    public final void addStickerCentered(@NonNull Sticker sticker, int stickerId) {
        // Slot -1 makes addAtSlot put the sticker on top.
        addStickerCentered(sticker, stickerId, -1);
    }

    /** As above, into the given slot of the drawing order (see addAtSlot). */
    public final void addStickerCentered(@NonNull Sticker sticker, int stickerId, int slot) {
        this.currentSticker = sticker;
        sticker.id = stickerId;
        addAtSlot(sticker, slot);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /**
     * Puts the sticker at index slot of the list, the drawing order (a sticker re-added by undo or
     * redo goes back where it was); -1, or a slot past the end, puts it on top.
     */
    private void addAtSlot(Sticker sticker, int slot) {
        // With three stickers, slot 1 inserts the sticker second and shifts the rest up by one;
        // slot 3 and slot 7 both append.
        stickers.add(slot < 0 || slot > stickers.size() ? stickers.size() : slot, sticker);
    }

    public final void setCardSize(float width, float height) {
        cardWidth = width;
        cardHeight = height;
    }

    /** Ends any gesture in progress: idle mode, no grid or snap lines, no icon held. */
    public final void resetState() {
        // The selection and the list are kept; drawMatrix and tempMatrix go back to identity.
        // clearSelection drops the selection.
        touchMode = 0;
        moved = false;
        snapped = false;
        handlingIcon = null;
        drawMatrix.reset();
        tempMatrix.reset();
        invalidate();
    }

    /**
     * Only the selection is dropped; the stickers stay in the list.
     */
    public final void clearSelection() {
        currentSticker = null;
        invalidate();
    }



    public void setUniqueName(String name) {
        uniqueName = name;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the drawing order at
     * the next redraw.
     */
    public List<Sticker> getAllSticker() {
        return stickers;
    }


    /**
     * Overrides View's own scale-property getter, so any caller of getScaleX on this view gets
     * view width over cardWidth. A 1080 px view over a 540 card gives 2.
     */
    @Override
    public float getScaleX() {
        return getWidth() / cardWidth;
    }

    @Override
    public float getScaleY() {
        // Height counterpart of getScaleX: view height over cardHeight.
        return getHeight() / cardHeight;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * Selects the first sticker with this id; with no match the selection stays as it was.
     */
    public void setCurrentSticker(int stickerId) {
        if (null != this.stickers) {
            for (Sticker sticker : this.stickers) {
                if (sticker.id == stickerId) {
                    this.currentSticker = sticker;
                    invalidate();
                    return;
                }
            }
        }
    }


    /**
     * Returns this so calls can be chained. The redraw shows or hides the icons, which are drawn
     * only while unlocked.
     */
    @NonNull
    public final StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }


    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    @NonNull
    public final StickerView enableBoundConstraint() {
        this.constrainBounds = true;
        this.postInvalidate();
        return this;
    }

    @Nullable
    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    @Nullable
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Returns the live list, so changes made through it take effect at the next draw.
     */
    @NonNull
    public List<StickerIcon> getIcons() {
        return icons;
    }

    /**
     * Copies the given icons into the view's own list. An icon is placed at a corner only if its
     * position is 0 to 3.
     */
    public void setIcons(@NonNull List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /**
     * Also clears the drag and snap flags, so no grid or guide lines stay on screen.
     * postInvalidate makes it callable from any thread.
     */
    public final void setIconsHidden(boolean hidden) {
        showIcons = !hidden;
        showBorder = !hidden;
        moved=false;
        snapped =false;
        this.postInvalidate();
    }

    /**
     * Converts a sticker back to card coordinates. The first mapped corner and the current size
     * are each divided by the view-to-card scale; at a scale of 2, a corner at (300, 500) becomes
     * (150, 250). The angle is copied as is. The cast throws ClassCastException unless the sticker
     * is a DrawableSticker.
     */
    public final ImageSticker toImageEntity(Sticker sticker) {
        float[] matrixValues = new float[9];
        ImageSticker imageStickerEntityP = new ImageSticker();


        float xPos = 0;
        float yPos = 0;

        imageStickerEntityP.setId(sticker.id);


        xPos = sticker.getMappedBoundPoints()[0] / getScaleX();
        yPos = sticker.getMappedBoundPoints()[1] / getScaleY();
        imageStickerEntityP.setXPos(xPos);
        imageStickerEntityP.setYPos(yPos);

        float width = sticker.getCurrentWidth() / getScaleX();
        float height = sticker.getCurrentHeight() / getScaleY();

        imageStickerEntityP.setWidth(width);
        imageStickerEntityP.setHeight(height);
        imageStickerEntityP.setImageStickerImage(sticker.imagePath);
        imageStickerEntityP.setAngle(sticker.getCurrentAngle());
        imageStickerEntityP.setReEdited(true);

        ((DrawableSticker) sticker).matrix.getValues(matrixValues);


        return imageStickerEntityP;
    }

    /**
     * Produces the same values as toImageEntity; positions and sizes are divided by the card scale
     * here too.
     */
    public final ImageSticker toImageEntityUnscaled(Sticker sticker) {
        float[] matrixValues = new float[9];
        ImageSticker imageStickerEntityP = new ImageSticker();


        float xPos = 0;
        float yPos = 0;

        imageStickerEntityP.setId(sticker.id);


        xPos = sticker.getMappedBoundPoints()[0] / getScaleX();
        yPos = sticker.getMappedBoundPoints()[1] / getScaleY();
        imageStickerEntityP.setXPos(xPos);
        imageStickerEntityP.setYPos(yPos);

        float width = sticker.getCurrentWidth() / getScaleX();
        float height = sticker.getCurrentHeight() / getScaleY();

        imageStickerEntityP.setWidth(width);
        imageStickerEntityP.setHeight(height);
        imageStickerEntityP.setImageStickerImage(sticker.imagePath);
        imageStickerEntityP.setReEdited(true);
        imageStickerEntityP.setAngle(sticker.getCurrentAngle());


        ((DrawableSticker) sticker).matrix.getValues(matrixValues);


        return imageStickerEntityP;
    }


    /**
     * Same conversion as toImageEntity, into a LogoSticker whose image is set from the sticker's
     * imagePath.
     */
    public final LogoSticker toTextEntity(Sticker sticker) {
        float[] matrixValues = new float[9];
        LogoSticker stickerEntityP = new LogoSticker();


        float xPos = 0;
        float yPos = 0;

        stickerEntityP.setId(sticker.id);


        xPos = sticker.getMappedBoundPoints()[0] / getScaleX();
        yPos = sticker.getMappedBoundPoints()[1] / getScaleY();
        stickerEntityP.setXPos(xPos);
        stickerEntityP.setYPos(yPos);

        float width = sticker.getCurrentWidth() / getScaleX();
        float height = sticker.getCurrentHeight() / getScaleY();

        stickerEntityP.setWidth(width);
        stickerEntityP.setHeight(height);
        stickerEntityP.setStickerImage(sticker.imagePath);
        stickerEntityP.setAngle(sticker.getCurrentAngle());
        stickerEntityP.setReEdited(true);

        ((DrawableSticker) sticker).matrix.getValues(matrixValues);


        return stickerEntityP;
    }

    /**
     * Produces the same values as toTextEntity, also divided by the card scale.
     */
    public final LogoSticker toTextEntityUnscaled(Sticker sticker) {
        float[] matrixValues = new float[9];
        LogoSticker stickerEntityP = new LogoSticker();


        float xPos = 0;
        float yPos = 0;

        stickerEntityP.setId(sticker.id);


        xPos = sticker.getMappedBoundPoints()[0] / getScaleX();
        yPos = sticker.getMappedBoundPoints()[1] / getScaleY();
        stickerEntityP.setXPos(xPos);
        stickerEntityP.setYPos(yPos);

        float width = sticker.getCurrentWidth() / getScaleX();
        float height = sticker.getCurrentHeight() / getScaleY();

        stickerEntityP.setWidth(width);
        stickerEntityP.setHeight(height);
        stickerEntityP.setStickerImage(sticker.imagePath);
        stickerEntityP.setReEdited(true);
        stickerEntityP.setAngle(sticker.getCurrentAngle());


        ((DrawableSticker) sticker).matrix.getValues(matrixValues);


        return stickerEntityP;
    }

    // Snaps the rotation to the nearest multiple of 45 degrees when within 5 degrees of it.
    public final void snapRotation(float rotation, float currentRotation) {


        // Negative angles are moved into 0..360, so -136 becomes 224.
        if (rotation < 0) {
            rotation = 360 - Math.abs(rotation);
        }

        if (rotation >= 0) {
            // For the bands up to 185 the turn is the target minus the angle, about centerPoint:
            // 48 gets -3 and lands on 45, and -178, moved to 182, gets -2 and lands on -180.
            if (rotation >= 0 && rotation <= 5
                    && rotation >= 0) {
                snapped = true;
                tempMatrix.postRotate(0f - rotation, centerPoint.x, centerPoint.y);
            } else if (rotation >= 40 && rotation <= 45 || rotation <= 50 && rotation >= 45) {
                snapped = true;
                tempMatrix.postRotate(45f - rotation, centerPoint.x, centerPoint.y);
            } else if (rotation >= 85 && rotation <= 90 || rotation <= 95 && rotation >= 90) {
                snapped = true;
                tempMatrix.postRotate(90f - rotation, centerPoint.x, centerPoint.y);
            } else if (rotation >= 130 && rotation <= 135 || rotation <= 140 && rotation >= 135) {
                snapped = true;
                tempMatrix.postRotate(135f - rotation, centerPoint.x, centerPoint.y);
            } else if (rotation >= 175 && rotation <= 180 || rotation <= 185 && rotation >= 180) {
                snapped = true;
                tempMatrix.postRotate(180f - rotation, centerPoint.x, centerPoint.y);
            } else if (rotation >= 220 && rotation <= 225 || rotation <= 230 && rotation >= 225) {
                snapped = true;
                // From 220 up the turn is worked from the raw angle instead. For -136, newRt is
                // 135 - 136 = -1, so the matrix turns +1 and reaches -135, which is 225.
                float newRt = 135-Math.abs(currentRotation);
                float rt = 0f - newRt;
                tempMatrix.postRotate(rt, centerPoint.x, centerPoint.y);
            } else if (rotation >= 265 && rotation <= 270 || rotation <= 275 && rotation >= 270) {
                snapped = true;
                float newRt = 90-Math.abs(currentRotation);
                float rt = 0f - newRt;
                tempMatrix.postRotate(rt, centerPoint.x, centerPoint.y);
            } else if (rotation >= 310 && rotation <= 315 || rotation <= 320 && rotation >= 315) {
                snapped = true;
                float newRt = 45-Math.abs(currentRotation);
                float rt = 0f - newRt;
                tempMatrix.postRotate(rt, centerPoint.x, centerPoint.y);
            } else if (rotation >= 355 && rotation <= 360) {
                snapped = true;
                // For a raw -3 (moved to 357), newRt is -3 and the matrix turns +3 to reach 0.
                float newRt = 0-Math.abs(currentRotation);
                float rt = 0f - newRt;
                tempMatrix.postRotate(rt, centerPoint.x, centerPoint.y);
            }else {
                // Outside every band the matrix is left as it is and no guide lines are drawn.
                snapped = false;
            }
        }
    }


    /**
     * Position 1 sets none of the flags 2, 4, 8 or 16, so the sticker is centered on both axes.
     * Placement is posted until the view has been laid out.
     */
    @NonNull
    public final StickerView addStickerToView(@NonNull Sticker sticker, int id) {
        if (ViewCompat.isLaidOut(this)) {
            addStickerAtPosition(sticker, id, 1);
        } else {
            post(new Runnable() {
                @Override
                public final void run() {
                    addStickerAtPosition(sticker, id, 1);
                }
            });
        }
        return this;
    }

    /**
     * Callbacks are called directly on the thread that runs the touch handler or add method.
     */
    public interface OnStickerOperationListener {

        /**
         * Called after the sticker has been selected and inserted into the list.
         */
        void onStickerAdded(@NonNull Sticker sticker);

        /**
         * Called only by replaceSticker, not by replaceStickerSilently.
         */
        void onStickerReplaced(@NonNull Sticker sticker);

        /**
         * Fires on the down that selects a sticker and again on the up if the touch was a click,
         * so one tap gives two calls.
         */
        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        /**
         * Fires on the up of a one-finger drag that moved beyond the touch slop.
         */
        void onStickerDragFinished(@NonNull Sticker sticker);

        /**
         * Fires when a finger lifts and ends two-finger mode.
         */
        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        /**
         * Fires after the click callback when the up comes less than minClickDelayTime after the
         * previous up.
         */
        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
