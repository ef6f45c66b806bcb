package unnamed;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.util.ArrayList;

/**
 * Editor screen for a card made of a background and three sticker layers (image stickers, logos,
 * text). It handles its own clicks and text dialog submits, and replays recorded card changes on
 * redo.
 */
public class EditorFragment extends Fragment implements View.OnClickListener, TextInputDialog.OnTextSubmitListener, EditorCallback {
    /**
     * Static, so shared by every instance of this fragment; passed as the scale to each sticker
     * layout call.
     */
    public static float scale;
    ProgressDialog progressDialog;
    private ImageView closeButton;
    private MyCardView cardView;
    private boolean sampleVisible = true;
    private ImageLoader imageLoader;
    private ImageView editButton;
    private ImageView undoButton;
    private ImageView backgroundView;
    StickerView logoContainer;
    private StickerView textContainer;
    private StickerView imageStickerView;
    int orientation = AppConstants.DEFAULT_ORIENTATION;
    Card currentJson2;
    private String backgroundImagePath = "";
    int selectedIndex = 0;

    /**
     * Holds the layer reordering last applied by a redo.
     */
    LayerPosition layerJson = new LayerPosition();

    public int activeFragmentId = -1;

    // Re-applies the single change recorded in the given card json (background, stickers, text, layers)
    private void applyRedo(final Card json) {

        new StringBuilder("Getting json for REDO : ").append(new Gson().toJson(json));
        // A null card does nothing and shows no message.
        if (json != null) {
            try {

                if (json.getChangedBackgroundJson() != null) {

                    if (json.getChangedBackgroundJson().getBackgroundImage() != null && json.getChangedBackgroundJson().getBackgroundImage().length() > 0) {
                        // Absolute http(s) and file URLs are used as given. A bare name gets the
                        // media base URL only when the card is online (isOffline == 0); otherwise
                        // it is used unchanged as a local path.
                        if (json.getChangedBackgroundJson().getBackgroundImage().startsWith("http://") || json.getChangedBackgroundJson().getBackgroundImage().startsWith("https://") || json.getChangedBackgroundJson().getBackgroundImage().startsWith("file://")) {
                            this.backgroundImagePath = json.getChangedBackgroundJson().getBackgroundImage();
                            loadBackgroundImage(this.backgroundView, json.getChangedBackgroundJson().getBackgroundImage());
                        } else if (json.getIsOffline() == 0) {
                            this.backgroundImagePath = "https://media.example/backend/image_bucket/resource/" + json.getChangedBackgroundJson().getBackgroundImage();
                            loadBackgroundImage(this.backgroundView, "https://media.example/backend/image_bucket/resource/" + json.getChangedBackgroundJson().getBackgroundImage());
                        } else {
                            this.backgroundImagePath = json.getChangedBackgroundJson().getBackgroundImage();
                            loadBackgroundImage(this.backgroundView, json.getChangedBackgroundJson().getBackgroundImage());
                        }
                    } else {
                        // Clears any earlier image so the solid color shows through.
                        this.backgroundView.setImageBitmap(null);
                        // Reached when the image name is null or empty. Color.parseColor throws
                        // IllegalArgumentException on a color string it cannot read, which lands
                        // in the outer catch.
                        this.backgroundView.setBackgroundColor(Color.parseColor(json.getChangedBackgroundJson().getBackgroundColor()));
                    }
                    // The background record is updated for both the image path and the color path.
                    updateMasterJson(12, json);
                }
                final float width = json.getWidth();
                final float height = json.getHeight();
                // Checked only after the background step, so a card with a zero size still gets
                // its background applied and recorded before the method gives up. Returning here
                // also keeps width / height below from becoming infinite or NaN.
                if (width == 0.0f || height == 0.0f) {
                    Snackbar.make(this.cardView, com.nra.biodatamaker.R.string.err_process_img, 0).show();
                    return;
                }
                // All three containers get the same card size, since the layout calls below place
                // stickers against it.
                this.imageStickerView.setCardSize(width, height);
                this.logoContainer.setCardSize(width, height);
                this.textContainer.setCardSize(width, height);
                // Ratio of the card, e.g. 600 by 800 gives 0.75.
                this.cardView.setCollageViewRatio(width / height);
                new StringBuilder("Screen Density: ").append(scale);
                // Only changes flagged as re-edited and carrying a status are replayed.
                if (json.getChangedImageStickerJson() != null) {
                    final ImageSticker currentJson22 = json.getChangedImageStickerJson();
                    if (currentJson22 != null && currentJson22.getReEdited() && currentJson22.getStatus() != null) {
                        switch (currentJson22.getStatus()) {
                            case 1://add
                                if (currentJson22.getImageStickerImage().startsWith("http://") ||
                                        currentJson22.getImageStickerImage().startsWith("https://")) {
                                    this.imageLoader.loadDrawable(currentJson22.getImageStickerImage(),
                                            new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return onDrawableReady((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean onDrawableReady(Drawable drawable) {

                                                    new StringBuilder("Logo Ready : ").append(drawable.getIntrinsicWidth()).append("*").append(drawable.getIntrinsicHeight());
                                                    try {
                                                        // Added without a size or position; placement of a
                                                        // newly added sticker is left to the view.
                                                        Sticker drawableSticker = new DrawableSticker(drawable);

                                                        drawableSticker.imagePath = currentJson22.getImageStickerImage();
                                                        imageStickerView.addStickerToView(drawableSticker,
                                                                currentJson22.getId());
                                                    } catch (Exception e) {
                                                        // The failed add is only printed; the redo carries
                                                        // on and the record made after the load started is
                                                        // not touched.
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            },
                                            new ImageTarget() {
                                                @Override
                                                public void onLoadFinished(Object resource, LoadResult loadResult) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                } else {
                                    this.imageLoader.loadDrawable(FileUtils
                                                    .resolvePath(currentJson22.getImageStickerImage()),
                                            new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return onDrawableReady((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean onDrawableReady(Drawable drawable) {

                                                    new StringBuilder("Logo Ready : ").append(drawable.getIntrinsicWidth()).append("*").append(drawable.getIntrinsicHeight());
                                                    try {
                                                        Sticker drawableSticker = new DrawableSticker(drawable);

                                                        drawableSticker.imagePath = currentJson22.getImageStickerImage();
                                                        imageStickerView.addStickerToView(drawableSticker,
                                                                currentJson22.getId());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            },
                                            new ImageTarget() {
                                                @Override
                                                public void onLoadFinished(Object resource, LoadResult loadResult) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                }
                                // Recorded as soon as the load is started, not when the drawable
                                // arrives. If the load fails, the record still says the sticker
                                // was added while the view has none.
                                updateMasterJson(0, json);
                                break;
                            case 2://update

                                Sticker sticker = imageStickerView.findStickerById(currentJson22.getId());
                                // Without a sticker of this id on the view, the update is skipped
                                // and no record is changed.
                                if (sticker != null) {
                                    Sticker drawableSticker;
                                    if (currentJson22.getImageStickerImage() != null && currentJson22.getImageStickerImage().length() > 0) {
                                        float itemWidth = currentJson22.getWidth();
                                        float itemHeight = currentJson22.getHeight();
                                        final float xPos = currentJson22.getXPos();
                                        final float yPos = currentJson22.getYPos();
                                        final double angle = currentJson22.getAngle();
                                        new StringBuilder("(After) posX*posY : ").append(xPos).append("*").append(yPos);
                                        // The file is decoded here directly, with the scheme
                                        // stripped, and scaled to the item size before it is
                                        // wrapped.
                                        if (currentJson22.getImageStickerImage().startsWith("file://")) {
                                            Bitmap imageFromSdcard = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(currentJson22.getImageStickerImage().replace
                                                    ("file://", "")), itemWidth, itemHeight);
                                            if (imageFromSdcard != null) {
                                                BitmapDrawable recentSticker = new BitmapDrawable(getResources(), imageFromSdcard);
                                                // The old sticker is removed only once the file has
                                                // decoded and scaled. If the bitmap is null, the
                                                // sticker keeps its old image and layout, but the
                                                // record below is still updated.
                                                this.imageStickerView.removeStickerById(currentJson22.getId());

                                                drawableSticker = new DrawableSticker(recentSticker);
                                                drawableSticker.imagePath = currentJson22.getImageStickerImage();
                                                // The bitmap is already scaled to the item size, so
                                                // the sticker is built without a size here, unlike
                                                // the network and asset branches. Placement is given
                                                // the card size, not the item size.
                                                this.imageStickerView.addStickerWithLayout(drawableSticker, currentJson22.getId(), xPos, yPos, width, height, scale, angle, false);
                                            }
                                        } else if (currentJson22.getImageStickerImage().startsWith("http://") ||
                                                currentJson22.getImageStickerImage().startsWith("https://")) {
                                            this.imageLoader.loadDrawable(currentJson22.getImageStickerImage(),
                                                    new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            return onDrawableReady((Drawable) resource);
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            return false;
                                                        }

                                                        private boolean onDrawableReady(Drawable drawable) {

                                                            try {
                                                                // Removing inside the callback keeps the old sticker
                                                                // on screen until the new drawable is ready. If the
                                                                // load fails, the old sticker simply stays.
                                                                imageStickerView.removeStickerById(currentJson22.getId());

                                                                // Network drawables are sized by the constructor to
                                                                // the item size rather than rescaled beforehand.
                                                                Sticker drawableSticker = new DrawableSticker(drawable, itemWidth, itemHeight);
                                                                drawableSticker.imagePath = currentJson22.getImageStickerImage();
                                                                imageStickerView.addStickerWithLayout(drawableSticker, currentJson22.getId(), xPos, yPos, width, height, scale, angle, false);
                                                            } catch (Throwable e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }
                                                    },
                                                    new ImageTarget() {
                                                        @Override
                                                        public void onLoadFinished(Object resource, LoadResult loadResult) {
                                                        }
                                                    }, LoadPriority.IMMEDIATE);

                                        } else if (json.getIsOffline() == 0) {
                                            // Bare names on an online card are fetched from the
                                            // media base URL; on an offline card they fall through
                                            // to the assets branch.
                                            new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(currentJson22.getImageStickerImage());
                                            this.imageLoader.loadDrawable("https://media.example/backend/image_bucket/resource/" + currentJson22.getImageStickerImage(),
                                                    new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            return onDrawableReady((Drawable) resource);
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            return false;
                                                        }

                                                        private boolean onDrawableReady(Drawable drawable) {

                                                            try {
                                                                imageStickerView.removeStickerById(currentJson22.getId());

                                                                Sticker drawableSticker = new DrawableSticker(drawable, itemWidth, itemHeight);
                                                                drawableSticker.imagePath = currentJson22.getImageStickerImage();
                                                                imageStickerView.addStickerWithLayout(drawableSticker, currentJson22.getId(), xPos, yPos, width, height, scale, angle, false);
                                                            } catch (Throwable e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }
                                                    },
                                                    new ImageTarget() {
                                                        @Override
                                                        public void onLoadFinished(Object resource, LoadResult loadResult) {
                                                        }
                                                    }, LoadPriority.IMMEDIATE);

                                        } else {
                                            // Runs synchronously on the asset path. A missing
                                            // asset throws from open() into the outer catch, which
                                            // also skips the logo, text and layer sections. The
                                            // old sticker is removed only after the new drawable
                                            // is built, so a failed open leaves it in place.
                                            Sticker drawableSticker1 = new DrawableSticker(Drawable.createFromStream(getActivity().getAssets().open(currentJson22.getImageStickerImage()), null), itemWidth, itemHeight);
                                            this.imageStickerView.removeStickerById(currentJson22.getId());
                                            drawableSticker1.imagePath = currentJson22.getImageStickerImage();
                                            this.imageStickerView.addStickerWithLayout(drawableSticker1, currentJson22.getId(), xPos, yPos, width, height, scale, angle, true);
                                        }
                                    }
                                    // Reached whenever the sticker exists, even when the image
                                    // path is empty or the file failed to decode, so the record
                                    // moves on even if the view did not change.
                                    updateMasterJson(3, json);

                                }
                                break;
                            case 3://remove

                                // Removal needs only the id; no image or layout is read.
                                this.imageStickerView.removeStickerById(currentJson22.getId());
                                updateMasterJson(2, json);
                                break;
                            case 4://change image
                                // Selected first because reloadStickerDrawable is handed only the
                                // path and the container, not the id.
                                this.imageStickerView.setCurrentSticker(currentJson22.getId());
                                reloadStickerDrawable(currentJson22.getImageStickerImage(),this.imageStickerView);
                                updateMasterJson(1, json);
                                break;
                        }
                    }
                }
                // The logo section mirrors the image sticker section, working on logoContainer
                // with its own record codes.
                if (json.getChangedStickerJson() != null) {
                    final LogoSticker currentJson = json.getChangedStickerJson();
                    if (currentJson != null && currentJson.getReEdited() && currentJson.getStatus() != null) {
                        switch (currentJson.getStatus()) {
                            case 1://add
                                if (currentJson.getStickerImage().startsWith("http://") ||
                                        currentJson.getStickerImage().startsWith("https://")) {
                                    this.imageLoader.loadDrawable(currentJson.getStickerImage(),
                                            new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return onDrawableReady((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean onDrawableReady(Drawable drawable) {

                                                    new StringBuilder("Logo Ready : ").append(drawable.getIntrinsicWidth()).append("*").append(drawable.getIntrinsicHeight());
                                                    try {
                                                        Sticker drawableSticker = new DrawableSticker(drawable);

                                                        drawableSticker.imagePath = currentJson.getStickerImage();
                                                        logoContainer.addStickerToView(drawableSticker,
                                                                currentJson.getId());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            },
                                            new ImageTarget() {
                                                @Override
                                                public void onLoadFinished(Object resource, LoadResult loadResult) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                } else {
                                    this.imageLoader.loadDrawable(FileUtils.resolvePath(currentJson.getStickerImage()),
                                            new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return onDrawableReady((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean onDrawableReady(Drawable drawable) {

                                                    new StringBuilder("Logo Ready : ").append(drawable.getIntrinsicWidth()).append("*").append(drawable.getIntrinsicHeight());
                                                    try {
                                                        Sticker drawableSticker = new DrawableSticker(drawable);

                                                        drawableSticker.imagePath = currentJson.getStickerImage();
                                                        logoContainer.addStickerToView(drawableSticker,
                                                                currentJson.getId());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            },
                                            new ImageTarget() {
                                                @Override
                                                public void onLoadFinished(Object resource, LoadResult loadResult) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                }
                                // As with the image sticker add, this is recorded before the
                                // drawable has loaded.
                                updateMasterJson(4, json);
                                break;
                            case 2://update

                                Sticker sticker = logoContainer.findStickerById(currentJson.getId());
                                if (sticker != null) {
                                    Sticker drawableSticker;
                                    if (currentJson.getStickerImage() != null && currentJson.getStickerImage().length() > 0) {
                                        float itemWidth = currentJson.getWidth();
                                        float itemHeight = currentJson.getHeight();
                                        final float xPos = currentJson.getXPos();
                                        final float yPos = currentJson.getYPos();
                                        final double angle = currentJson.getAngle();
                                        new StringBuilder("(After) posX*posY : ").append(xPos).append("*").append(yPos);
                                        if (currentJson.getStickerImage().startsWith("file://")) {
                                            Bitmap imageFromSdcard = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(currentJson.getStickerImage().replace("file://", "")), itemWidth, itemHeight);
                                            if (imageFromSdcard != null) {
                                                BitmapDrawable recentSticker = new BitmapDrawable(getResources(), imageFromSdcard);
                                                this.logoContainer.removeStickerById(currentJson.getId());

                                                drawableSticker = new DrawableSticker(recentSticker);
                                                drawableSticker.imagePath = currentJson.getStickerImage();
                                                this.logoContainer.addStickerWithLayout(drawableSticker, currentJson.getId(), xPos, yPos, width, height, scale, angle, false);
                                            }
                                        } else if (currentJson.getStickerImage().startsWith("http://") ||
                                                currentJson.getStickerImage().startsWith("https://")) {
                                            this.imageLoader.loadDrawable(currentJson.getStickerImage(),
                                                    new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            return onDrawableReady((Drawable) resource);
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            return false;
                                                        }

                                                        private boolean onDrawableReady(Drawable drawable) {

                                                            try {
                                                                // Removed inside the callback, so a failed load
                                                                // keeps the old logo.
                                                                logoContainer.removeStickerById(currentJson.getId());

                                                                Sticker drawableSticker = new DrawableSticker(drawable, itemWidth, itemHeight);
                                                                drawableSticker.imagePath = currentJson.getStickerImage();
                                                                logoContainer.addStickerWithLayout(drawableSticker, currentJson.getId(), xPos, yPos, width, height, scale, angle, false);
                                                            } catch (Throwable e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }
                                                    },
                                                    new ImageTarget() {
                                                        @Override
                                                        public void onLoadFinished(Object resource, LoadResult loadResult) {
                                                        }
                                                    }, LoadPriority.IMMEDIATE);

                                        } else if (json.getIsOffline() == 0) {
                                            // Bare names on an online card load from the media
                                            // base URL; offline cards read them from assets below.
                                            new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(currentJson.getStickerImage());
                                            this.imageLoader.loadDrawable("https://media.example/backend/image_bucket/resource/" + currentJson.getStickerImage(),
                                                    new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            return onDrawableReady((Drawable) resource);
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            return false;
                                                        }

                                                        private boolean onDrawableReady(Drawable drawable) {

                                                            try {
                                                                logoContainer.removeStickerById(currentJson.getId());

                                                                Sticker drawableSticker = new DrawableSticker(drawable, itemWidth, itemHeight);
                                                                drawableSticker.imagePath = currentJson.getStickerImage();
                                                                logoContainer.addStickerWithLayout(drawableSticker, currentJson.getId(), xPos, yPos, width, height, scale, angle, false);
                                                            } catch (Throwable e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }
                                                    },
                                                    new ImageTarget() {
                                                        @Override
                                                        public void onLoadFinished(Object resource, LoadResult loadResult) {
                                                        }
                                                    }, LoadPriority.IMMEDIATE);

                                        } else {
                                            // A missing asset throws into the outer catch and
                                            // skips the text and layer sections.
                                            Sticker drawableSticker1 = new DrawableSticker(Drawable.createFromStream(getActivity().getAssets().open(currentJson
                                                    .getStickerImage()), null), itemWidth, itemHeight);
                                            this.logoContainer.removeStickerById(currentJson.getId());
                                            drawableSticker1.imagePath = currentJson.getStickerImage();
                                            this.logoContainer.addStickerWithLayout(drawableSticker1, currentJson.getId(), xPos, yPos, width, height, scale, angle, true);
                                        }
                                    }
                                    // Reached whenever the logo exists, even when nothing in the
                                    // view changed.
                                    updateMasterJson(7, json);

                                }


                                break;
                            case 3://remove

                                this.logoContainer.removeStickerById(currentJson.getId());
                                updateMasterJson(6, json);
                                break;
                            case 4://change image
                                // Selected before the reload, for the same reason as with image
                                // stickers.
                                this.logoContainer.setCurrentSticker(currentJson.getId());
                                reloadStickerDrawable(currentJson.getStickerImage(),this.logoContainer);
                                updateMasterJson(5, json);
                                break;
                        }
                    }
                }
                // Text stickers are rebuilt from the record each time rather than loaded, so this
                // section never waits on the loader.
                if (json.getChangedTextJson() != null) {
                    final TextJson textJson = json.getChangedTextJson();
                    // Every status needs non-empty text, so a removal whose record carries empty
                    // text is ignored as well.
                    if (textJson != null && textJson.getText() != null && textJson
                            .getText().length() > 0 && textJson.getReEdited() && textJson.getStatus() != null) {
                        TextStickerData textStickerData;
                        switch (textJson.getStatus()) {
                            case 1:


                                textStickerData = createTextSticker(textJson);

                                Matrix matrix = new Matrix();
                                // Matrix.setValues reads nine values; a shorter array throws and
                                // ends the redo in the outer catch.
                                matrix.setValues(textJson.getValues());

                                textStickerData.setTransform(matrix);
                                this.textContainer.addStickerCentered(textStickerData, textJson.getId());
                                new StringBuilder("TextSticker json").append(matrix.toString());
                                updateMasterJson(8, json);
                                break;
                            case 2:
                                // Removed before re-adding under the same id, so the rebuilt
                                // sticker takes the place of the old one rather than sitting
                                // beside it.
                                textContainer.removeStickerById(textJson.getId());
                                textStickerData = createTextSticker(textJson);
                                Matrix matrix1 = new Matrix();
                                matrix1.setValues(textJson.getValues());

                                textStickerData.setTransform(matrix1);
                                this.textContainer.addStickerCentered(textStickerData, textJson.getId());
                                new StringBuilder("TextSticker json").append(matrix1.toString());
                                updateMasterJson(11, json);
                                break;
                            case 3:


                                this.textContainer.removeStickerById(textJson.getId());
                                updateMasterJson(10, json);
                                break;
                            // Any other status changes nothing and updates no record.
                            default:
                                break;
                        }
                    }
                }
                if (json.getChangedLayerJson() != null &&
                        json.getChangedLayerJson().getLayerPositionList() != null &&
                        json.getChangedLayerJson().getLayerPositionList().size() != 0) {
                    // ArrayList.clone is a shallow copy, so the swaps below reorder a separate
                    // list and leave the order of the card's own sticker list untouched.
                    ArrayList allStickers = (ArrayList) json.getStickerJson().clone();
                    // Swaps are applied in list order. Each one acts on the positions left by the
                    // swaps before it, so the list must be replayed in the same order it was
                    // recorded.
                    for (int i = 0; i < json.getChangedLayerJson().getLayerPositionList().size(); i++) {
                        allStickers = swapStickerPositions(allStickers, ((LayerPosition) json.getChangedLayerJson().getLayerPositionList().get(i)).getFromPosition(),
                                ((LayerPosition) json.getChangedLayerJson().getLayerPositionList().get(i)).getToPosition());
                        // Only the logo container is reordered; the image sticker and text
                        // containers keep their order.
                        logoContainer.swapStickers(((LayerPosition) json.getChangedLayerJson().getLayerPositionList().get(i)).getFromPosition(),
                                ((LayerPosition) json.getChangedLayerJson().getLayerPositionList().get(i)).getToPosition());
                    }
                    layerJson.setAllValues(json.getChangedLayerJson());
                    // Null is passed instead of the card; the layer values reach the record
                    // through layerJson, set just above.
                    updateMasterJson(14, (Card) null);
                }
                // Runs once after all sections, while network loads started above may still be
                // pending.
                refreshStickerList();
                return;
            } catch (Throwable e2) {
                e2.printStackTrace();
                Snackbar.make(this.cardView, com.nra.biodatamaker.R.string.err_process_img, 0).show();
                return;
            }
        }
    }

}
