package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nra.biodatamaker.R;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editor screen for one card. Logo, image and text stickers live in three separate StickerViews
 * that share one id counter (selectedIndex). Every applied template is pushed onto undoStack.
 */
public class EditorFragment extends Fragment implements
        View.OnClickListener,
        EditTextDialogFragment.OnTextSubmitListener,
        EditorCallback {
    /**
     * Static, so every instance of this fragment shares it. It is passed to each image and logo
     * sticker as it is placed.
     */
    public static float scale;
    private boolean enabled = true;
    int orientation = AppConstants.DEFAULT_ORIENTATION;
    private ImageView backgroundView;
    private ImageView frameImageView;
    private StickerView imageStickerView;
    StickerView logoContainer;
    private StickerView textContainer;
    private MyCardView cardView;
    private ImageView editButton, backButton, closeButton, undoButton, redoButton;
    /**
     * Holds the resolved location of the frame, including the remote prefix when one was added. It
     * is left unchanged when a card has no frame image.
     */
    private String frameImagePath = "";
    private String backgroundImagePath = "";
    /**
     * Holds references to Card objects, not copies. Changes made to a card after it is pushed also
     * show in its undo entry.
     */
    private ArrayList<Card> undoStack = new ArrayList<>();
    private Card currentJson;
    /**
     * Shared across all three sticker containers and reset to 0 for each template. Sticker ids run
     * 1..n over image, logo and text stickers together.
     */
    int selectedIndex = 0;
    public int activeFragmentId = -1;
    private LinearLayout layersLayout;
    private boolean layersVisible = false;
    private LayerAdapter stickerAdapter;
    List<Sticker> stickerList = new ArrayList<>();
    ProgressDialog progressDialog;
    Card currentJson2;
    private ImageLoader imageLoader;

    /**
     * Rebuilds every sticker container and loads the frame, background, sample image and stickers
     * of the card. A null card only resets the containers and pushes nothing onto undoStack.
     * currentJson must already hold the same card data with its lists in the same order, because
     * ids are written back through indexes taken from the card's lists.
     */
    private void applyPosterTemplate(Card card) {
        selectedIndex = 0;
        final Activity activity = getActivity();
        if (activity == null) return;

        // Each container gets its own icon instances and its own list. No StickerIcon is shared
        // between views.
        StickerIcon logoScaleIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_scale), 3);
        logoScaleIcon.iconEvent = new ZoomIconEvent();
        StickerIcon logoRemoveIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_remove), 0);
        logoRemoveIcon.iconEvent = new DeleteIconEvent();
        StickerIcon logoRotateIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_rotate), 2);
        logoRotateIcon.iconEvent = new RotateIconEvent();
        List<StickerIcon> logoIcons = new ArrayList<>();
        logoIcons.add(logoScaleIcon);
        logoIcons.add(logoRemoveIcon);
        logoIcons.add(logoRotateIcon);
        logoContainer.setIcons(logoIcons);
        logoContainer.setBackgroundColor(Color.TRANSPARENT);
        // Reset comes before any sticker is added, so stickers from the previous template are not
        // kept.
        logoContainer.resetView();
        logoContainer.setLocked(false);
        logoContainer.refreshView();

        StickerIcon imageScaleIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_scale), 3);
        imageScaleIcon.iconEvent = new ZoomIconEvent();
        StickerIcon imageRemoveIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_remove), 0);
        imageRemoveIcon.iconEvent = new DeleteIconEvent();
        StickerIcon imageRotateIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_rotate), 2);
        imageRotateIcon.iconEvent = new RotateIconEvent();
        List<StickerIcon> imageIcons = new ArrayList<>();
        imageIcons.add(imageScaleIcon);
        imageIcons.add(imageRemoveIcon);
        imageIcons.add(imageRotateIcon);
        imageStickerView.setIcons(imageIcons);
        imageStickerView.setBackgroundColor(Color.TRANSPARENT);
        imageStickerView.resetView();
        imageStickerView.setLocked(false);
        imageStickerView.refreshView();

        StickerIcon textScaleIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_scale), 3);
        textScaleIcon.iconEvent = new ZoomIconEvent();
        StickerIcon textRemoveIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_remove), 0);
        textRemoveIcon.iconEvent = new DeleteIconEvent();
        StickerIcon textRotateIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_rotate), 2);
        textRotateIcon.iconEvent = new RotateIconEvent();
        List<StickerIcon> textIcons = new ArrayList<>();
        textIcons.add(textScaleIcon);
        textIcons.add(textRemoveIcon);
        textIcons.add(textRotateIcon);
        textContainer.setIcons(textIcons);
        textContainer.setBackgroundColor(Color.TRANSPARENT);
        textContainer.resetView();
        textContainer.setLocked(false);
        textContainer.refreshView();

        if (card != null) {
            try {

                // Relative paths of online cards are resolved against the remote resource folder
                if (card.getFrameJson() != null && card.getFrameJson().getFrameImage() != null &&
                        card.getFrameJson().getFrameImage().length() > 0) {
                    if (card.getFrameJson().getFrameImage().startsWith("http://")
                            || card.getFrameJson().getFrameImage().startsWith("https://")
                            || card.getFrameJson().getFrameImage().startsWith("file://")) {
                        frameImagePath = card.getFrameJson().getFrameImage();
                        loadBackgroundImage(frameImageView, card.getFrameJson().getFrameImage());
                    } else {
                        // For a non-zero offline flag, the relative path is passed on unchanged.
                        if (card.getIsOffline() == 0) {
                            frameImagePath = "https://assets.example/backend/image_bucket/resource/" + card.getFrameJson().getFrameImage();
                            loadBackgroundImage(frameImageView, "https://assets.example/backend/image_bucket/resource/" + card.getFrameJson().getFrameImage());
                        } else {
                            frameImagePath = card.getFrameJson().getFrameImage();
                            loadBackgroundImage(frameImageView, card.getFrameJson().getFrameImage());
                        }
                    }
                }


                // An image takes precedence over a color. When there is no image, the bitmap is
                // cleared. If the color is also missing, the view keeps whatever background color
                // it had before.
                if (card.getBackgroundJson() != null) {
                    if (card.getBackgroundJson().getBackgroundImage() != null &&
                            card.getBackgroundJson().getBackgroundImage().length() > 0) {
                        if (card.getBackgroundJson().getBackgroundImage().startsWith("http://")
                                || card.getBackgroundJson().getBackgroundImage().startsWith("https://")
                                || card.getBackgroundJson().getBackgroundImage().startsWith("file://")) {
                            backgroundImagePath = card.getBackgroundJson().getBackgroundImage();
                            loadBackgroundImage(backgroundView, card.getBackgroundJson().getBackgroundImage());
                        } else {
                            if (card.getIsOffline() == 0) {
                                backgroundImagePath = "https://assets.example/backend/image_bucket/resource/" + card.getBackgroundJson().getBackgroundImage();
                                loadBackgroundImage(backgroundView, "https://assets.example/backend/image_bucket/resource/" + card.getBackgroundJson().getBackgroundImage());
                            } else {
                                backgroundImagePath = card.getBackgroundJson().getBackgroundImage();
                                loadBackgroundImage(backgroundView, card.getBackgroundJson().getBackgroundImage());
                            }
                        }
                    } else {
                        backgroundView.setImageBitmap(null);
                        if (card.getBackgroundJson().getBackgroundColor() != null &&
                                !card.getBackgroundJson().getBackgroundColor().isEmpty()) {
                            // Color.parseColor throws IllegalArgumentException on a malformed
                            // string. The outer catch then skips all sticker and text loading for
                            // this card.
                            backgroundView.setBackgroundColor(Color.parseColor(card.getBackgroundJson().getBackgroundColor()));
                        }
                    }
                }

                if (currentJson2.getSampleImg() != null && currentJson2.getSampleImg().length() > 0) {
                    if (currentJson2.getSampleImg().startsWith("http://")
                            || currentJson2.getSampleImg().startsWith("https://")
                            || currentJson2.getSampleImg().startsWith("file://")) {
                        loadSampleImage(currentJson2.getSampleImg());
                    } else {
                        if (currentJson2.getIsOffline() == 0)
                            loadSampleImage("https://assets.example/backend/image_bucket/resource/" + currentJson2.getSampleImg());
                        else loadSampleImage(currentJson2.getSampleImg());
                        backButton.setVisibility(View.GONE);
                    }
                }

                float width = card.getWidth();
                float height = card.getHeight();
                // Returns before setCardSize and before undoStack.add. The frame and background
                // may already be loaded, but no sticker is placed and nothing is pushed for this
                // card.
                if (width == 0 || height == 0) {
                    Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                imageStickerView.setCardSize(width, height);
                logoContainer.setCardSize(width, height);
                textContainer.setCardSize(width, height);
                // Aspect ratio of the card. For example, 1080 x 1920 gives 0.5625.
                cardView.setCollageViewRatio((float) width / (float) height);
                new StringBuilder().append("Screen Density: ").append(scale).toString();

                if (card.getImageStickerJson() != null) {
                    final ArrayList<ImageSticker> imageStickerJson = card.getImageStickerJson();
                    if (imageStickerJson != null && imageStickerJson.size() > 0) {
                        new StringBuilder().append(imageStickerJson.toString());
                        // Local stickers are added synchronously in list order. Remote ones are
                        // added only when their load completes, after this method has returned.
                        // Their ids come from the counter at that moment, so they follow
                        // completion order, not list order.
                        for (final ImageSticker imageSticker : imageStickerJson) {
                            if (imageSticker != null && imageSticker.getImageStickerImage() != null
                                    && imageSticker.getImageStickerImage().length() > 0) {

                                final float stickerWidth = imageSticker.getWidth();
                                final float stickerHeight = imageSticker.getHeight();
                                final float posX = imageSticker.getXPos();
                                final float posY = imageSticker.getYPos();
                                final double angle = imageSticker.getAngle();

                                new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY).toString();


                                if (imageSticker.getImageStickerImage().startsWith("file://")) {


                                    Bitmap bitmapSticker = BitmapUtil.scaleBitmap(
                                            BitmapFactory.decodeFile(imageSticker.getImageStickerImage().replace("file://", "")),
                                            stickerWidth, stickerHeight);

                                    // A file that cannot be decoded is skipped. It gets no id and
                                    // no sticker.
                                    if (bitmapSticker != null) {

                                        Drawable resourceSticker = new BitmapDrawable(getResources(),bitmapSticker);
                                        Sticker sticker = new DrawableSticker(resourceSticker);
                                        selectedIndex++;
                                        // The position in the card's list is used to index
                                        // currentJson's list. indexOf matches by equals, so two
                                        // equal entries both resolve to the first match.
                                        currentJson.getImageStickerJson().get(imageStickerJson.indexOf(imageSticker)).setId(selectedIndex);
                                        sticker.imagePath = imageSticker.getImageStickerImage();
                                        imageStickerView.addSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.scale, angle, false);
                                    }
                                } else {
                                    if (imageSticker.getImageStickerImage().startsWith("http://")
                                            || imageSticker.getImageStickerImage().startsWith("https://")
                                            || imageSticker.getImageStickerImage().startsWith("file://")) {

                                        // The sticker is built inside the callback.
                                        // ImageTarget.onLoaded is left empty, so nothing else
                                        // places it.
                                        imageLoader.loadDrawable(imageSticker.getImageStickerImage(), new ImageLoadCallback() {

                                            @Override
                                            public boolean onResourceReady(Object request) {
                                                return applyDrawable((Drawable) request);
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }

                                            private boolean applyDrawable(Drawable drawable) {
                                                try {
                                                    Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                    selectedIndex = selectedIndex + 1;
                                                    currentJson.getImageStickerJson().get(imageStickerJson.indexOf(imageSticker)).setId(selectedIndex);
                                                    sticker.imagePath = imageSticker.getImageStickerImage();
                                                    imageStickerView.addSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.scale, angle, false);

                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                        }, new ImageTarget() {

                                            @Override
                                            public void onLoaded(Object request, LoadResult loadResult) {
                                            }

                                        }, LoadPriority.IMMEDIATE);


                                    } else {
                                        // Relative path with offline flag 0: loaded from the
                                        // remote resource folder. Any other flag value opens it
                                        // from the app's assets.
                                        if (card.getIsOffline() == 0) {
                                            new StringBuilder("Image Sticker : https://assets.example/backend/image_bucket/resource/").append(imageSticker.getImageStickerImage()).toString();


                                            imageLoader.loadDrawable("https://assets.example/backend/image_bucket/resource/" + imageSticker.getImageStickerImage(), new ImageLoadCallback() {

                                                @Override
                                                public boolean onResourceReady(Object request) {
                                                    return applyDrawable((Drawable) request);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable drawable) {
                                                    try {
                                                        Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                        selectedIndex = selectedIndex + 1;
                                                        currentJson.getImageStickerJson().get(imageStickerJson.indexOf(imageSticker)).setId(selectedIndex);
                                                        sticker.imagePath = imageSticker.getImageStickerImage();
                                                        imageStickerView.addSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.scale, angle, false);

                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                            }, new ImageTarget() {

                                                @Override
                                                public void onLoaded(Object request, LoadResult loadResult) {
                                                }

                                            }, LoadPriority.IMMEDIATE);


                                        } else {
                                            // AssetManager.open throws IOException when the asset
                                            // is missing. The outer catch then abandons every
                                            // sticker and text entry after this one.
                                            Sticker sticker = new DrawableSticker(Drawable.createFromStream(activity.getAssets().
                                                    open(imageSticker.getImageStickerImage()), null), stickerWidth, stickerHeight);
                                            selectedIndex++;
                                            currentJson.getImageStickerJson().get(imageStickerJson.indexOf(imageSticker)).setId(selectedIndex);
                                            sticker.imagePath = imageSticker.getImageStickerImage();
                                            imageStickerView.addSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.scale, angle, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (card.getStickerJson() != null) {
                    final ArrayList<LogoSticker> stickerJson = card.getStickerJson();
                    if (stickerJson != null && stickerJson.size() > 0) {
                        new StringBuilder().append(stickerJson.toString());
                        // Same loading rules as the image stickers above, but placed in
                        // logoContainer. Ids continue from the counter left by the image stickers.
                        for (final LogoSticker logoSticker : stickerJson) {
                            if (logoSticker != null && logoSticker.getStickerImage() != null && logoSticker.getStickerImage().length() > 0) {

                                final float stickerWidth = logoSticker.getWidth();
                                final float stickerHeight = logoSticker.getHeight();
                                final float posX = logoSticker.getXPos();
                                final float posY = logoSticker.getYPos();
                                final double angle = logoSticker.getAngle();

                                new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY).toString();

                                if (logoSticker.getStickerImage().startsWith("file://")) {

                                    Bitmap bitmapSticker = BitmapUtil.scaleBitmap(
                                            BitmapFactory.decodeFile(logoSticker.getStickerImage().replace("file://", "")),
                                            stickerWidth, stickerHeight);

                                    if (bitmapSticker != null) {

                                        Drawable resourceSticker = new BitmapDrawable(getResources(),bitmapSticker);

                                        // Built without width and height, unlike the asset and
                                        // remote cases, because the bitmap was already scaled to
                                        // the sticker size.
                                        Sticker sticker = new DrawableSticker(resourceSticker);
                                        selectedIndex++;
                                        currentJson.getStickerJson().get(stickerJson.indexOf(logoSticker)).setId(selectedIndex);
                                        sticker.imagePath = logoSticker.getStickerImage();
                                        logoContainer.addSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.scale, angle, false);
                                    }
                                } else {
                                    if (logoSticker.getStickerImage().startsWith("http://")
                                            || logoSticker.getStickerImage().startsWith("https://")
                                            || logoSticker.getStickerImage().startsWith("file://")) {


                                        imageLoader.loadDrawable(logoSticker.getStickerImage(), new ImageLoadCallback() {

                                            @Override
                                            public boolean onResourceReady(Object request) {
                                                return applyDrawable((Drawable) request);
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }

                                            private boolean applyDrawable(Drawable drawable) {
                                                try {
                                                    Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                    selectedIndex = selectedIndex + 1;
                                                    currentJson.getStickerJson().get(stickerJson.indexOf(logoSticker)).setId(selectedIndex);
                                                    sticker.imagePath = logoSticker.getStickerImage();
                                                    logoContainer.addSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.scale, angle, false);

                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                        }, new ImageTarget() {

                                            @Override
                                            public void onLoaded(Object request, LoadResult loadResult) {
                                            }

                                        }, LoadPriority.IMMEDIATE);

                                    } else {
                                        if (card.getIsOffline() == 0) {
                                            new StringBuilder("Logo : https://assets.example/backend/image_bucket/resource/").append(logoSticker.getStickerImage()).toString();

                                            imageLoader.loadDrawable("https://assets.example/backend/image_bucket/resource/" + logoSticker.getStickerImage(), new ImageLoadCallback() {

                                                @Override
                                                public boolean onResourceReady(Object request) {
                                                    return applyDrawable((Drawable) request);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable drawable) {
                                                    try {
                                                        Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                        selectedIndex = selectedIndex + 1;
                                                        currentJson.getStickerJson().get(stickerJson.indexOf(logoSticker)).setId(selectedIndex);
                                                        sticker.imagePath = logoSticker.getStickerImage();
                                                        logoContainer.addSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.scale, angle, false);

                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                            }, new ImageTarget() {

                                                @Override
                                                public void onLoaded(Object request, LoadResult loadResult) {
                                                }

                                            }, LoadPriority.IMMEDIATE);

                                        } else {
                                            Sticker sticker = new DrawableSticker(Drawable.createFromStream(activity.getAssets().open(logoSticker.getStickerImage()), null), stickerWidth, stickerHeight);
                                            selectedIndex++;
                                            currentJson.getStickerJson().get(stickerJson.indexOf(logoSticker)).setId(selectedIndex);
                                            sticker.imagePath = logoSticker.getStickerImage();
                                            logoContainer.addSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.scale, angle, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (card.getTextJson() != null) {
                    final ArrayList<TextSticker> textJson = card.getTextJson();
                    // Entries with null or empty text are skipped and receive no id.
                    for (TextSticker textSticker : textJson) {
                        if (textSticker != null && textSticker.getText() != null && textSticker.getText().length() > 0) {
                            // Both coordinates are required for placement by position. If either
                            // one is null, the saved transform matrix is used instead.
                            if (textSticker.getXPos() != null && textSticker.getYPos() != null) {
                                new StringBuilder().append(textSticker.toString());
                                TextStickerData textData = createTextSticker(textSticker);
                                final float posX = textSticker.getXPos();
                                final float posY = textSticker.getYPos();
                                final double angle = textSticker.getAngle();
                                new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY).toString();
                                selectedIndex++;
                                currentJson.getTextJson().get(textJson.indexOf(textSticker)).setId(selectedIndex);
                                // Position is given relative to the card's width and height, the
                                // same as for the other stickers.
                                textContainer.addTextSticker(textData, selectedIndex, posX, posY, width, height, angle);
                            } else {
                                // No stored position: restore the saved transform matrix instead
                                TextStickerData textData = createTextSticker(textSticker);
                                Matrix matrix = new Matrix();
                                // Matrix.setValues reads nine values. A shorter array throws, and
                                // the outer catch ends text loading there.
                                matrix.setValues(textSticker.getValues());
                                textData.setMatrix(matrix);
                                selectedIndex++;
                                currentJson.getTextJson().get(textJson.indexOf(textSticker)).setId(selectedIndex);
                                textContainer.addPreparedTextSticker(textData, selectedIndex);
                                new StringBuilder("TextSticker json").append(matrix.toString());
                            }
                        }
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }

            // Kept in its own try, so an animation failure cannot block the undo push. Each shake
            // lasts 700 ms and is repeated twice.
            try {
                YoYo.with(Techniques.Shake).duration(700).repeat(2).playOn(textContainer);
                YoYo.with(Techniques.Shake).duration(700).repeat(2).playOn(logoContainer);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            new StringBuilder("Master Json : ").append(currentJson.toString()).toString();
            // Pushed before remote stickers finish loading. Their ids are written into this same
            // object later, as the loads complete.
            undoStack.add(currentJson);
        }
    }

    /**
     * Slides the layers panel in or out. The list is refreshed first, so the panel never shows
     * stale layers.
     */
    private void animatePanel(boolean visible) {
        try {
            refreshStickerList();
            // Set at once, before the animation runs. It reflects the requested state, not whether
            // the panel is currently on screen.
            layersVisible = visible;
            if (visible) {
                YoYo.with(Techniques.SlideInLeft).duration(700).repeat(0).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible at the start of the slide-in, so the view is drawn while it
                        // animates.
                        layersLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(layersLayout);

            } else {
                YoYo.with(Techniques.SlideOutLeft).duration(700).repeat(0).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden only once the slide-out ends. Hiding it earlier would cut off the
                        // animation.
                        layersLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(layersLayout);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the layer list from logoContainer only. Image and text stickers are not listed.
     */
    private void refreshStickerList() {

        if (stickerList != null) {
            // Filled in place instead of replaced, so any holder of this list instance sees the
            // new contents.
            stickerList.clear();
            stickerList.addAll(logoContainer.getAllSticker());
            // Reversed, so the last sticker returned by getAllSticker appears first.
            Collections.reverse(stickerList);

            new StringBuilder("stickerList Size : ").append(stickerList.size()).toString();
        }
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }

        // Runs even when there is no adapter yet.
        updateLayerButton();
    }


}
