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
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This editor screen draws a Card as a background plus three sticker layers: images, logos and
 * text. Each poster passed to applyPosterJson applies at most one change per layer, plus any layer
 * moves.
 */
public class EditorFragment extends Fragment implements View.OnClickListener, TextInputFragment.OnTextSubmitListener, EditorCallback {
    /**
     * This field is static, so it is shared by every instance. It is read at the moment each
     * sticker is added, including inside load callbacks.
     */
    public static float scale;
    public int activeFragmentId = -1;
    private boolean isFirstRun = true;
    private ImageView backgroundView, closeButton, editButton, undoButton;
    private StickerView imageStickerView, textContainer;
    StickerView logoContainer;
    /**
     * Holds copyJson of the last poster passed to applyPosterJson. It is updated after success or
     * after a caught failure, but not after the zero-size return.
     */
    private Card currentJson;
    private ImageLoader imageLoader;
    private MyCardView cardView;
    /**
     * Becomes true at the end of applyPosterJson, after the snapshot and the list refresh.
     */
    private boolean hasProcessed = false;
    Card currentJson2;
    ProgressDialog progressDialog;
    int selectedOption = EditorDefaults.DEFAULT_OPTION;
    /**
     * Empty until a background image is applied; after that it holds the exact string passed to
     * loadBackgroundImage.
     */
    private String backgroundImagePath = "";
    int changeCount = 0;
    /**
     * Selects x, y and angle placement for replaced text that is not re-edited.
     */
    private boolean useAltTextLayout = false;

    /**
     * Applies one poster state in this order: background, card size, the changed image sticker,
     * the changed logo, the changed text, then layer moves. A null poster does nothing. Lookups by
     * id require each list to be sorted by id.
     */
    private void applyPosterJson(Card poster) {
        if (poster != null) {
            try {

                // A poster without background data leaves the current background untouched.
                if (poster.getBackgroundJson() != null) {
                    if (poster.getBackgroundJson().getBackgroundImage() != null && poster.getBackgroundJson().getBackgroundImage().length() > 0) {
                        // Full http, https and file URLs are used as they are. Bare names depend
                        // on getIsOffline().
                        if (poster.getBackgroundJson().getBackgroundImage().startsWith("http://") || poster.getBackgroundJson().getBackgroundImage().startsWith("https://")
                                || poster.getBackgroundJson().getBackgroundImage().startsWith("file://")) {
                            // backgroundImagePath keeps exactly the string handed to
                            // loadBackgroundImage.
                            backgroundImagePath = poster.getBackgroundJson().getBackgroundImage();
                            loadBackgroundImage(backgroundView, poster.getBackgroundJson().getBackgroundImage());
                        } else {
                            // When getIsOffline() is 0, the name is fetched from the remote
                            // resource base. Any other value passes the bare name straight to
                            // loadBackgroundImage.
                            if (poster.getIsOffline() == 0) {
                                backgroundImagePath = "https://media.example/backend/image_bucket/resource/" + poster.getBackgroundJson().getBackgroundImage();
                                loadBackgroundImage(backgroundView, "https://media.example/backend/image_bucket/resource/" + poster.getBackgroundJson().getBackgroundImage());
                            } else {
                                backgroundImagePath = poster.getBackgroundJson().getBackgroundImage();
                                loadBackgroundImage(backgroundView, poster.getBackgroundJson().getBackgroundImage());
                            }

                        }
                    } else {
                        // With no image, the previous bitmap is cleared so the colour shows. A
                        // null or empty colour leaves the old background colour. Color.parseColor
                        // accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                        // IllegalArgumentException on anything else, which reaches the outer
                        // catch.
                        backgroundView.setImageBitmap(null);
                        if (poster.getBackgroundJson().getBackgroundColor() != null && !poster.getBackgroundJson().getBackgroundColor().isEmpty()) {
                            backgroundView.setBackgroundColor(Color.parseColor(poster.getBackgroundJson().getBackgroundColor()));
                        }
                    }
                }

                float width = poster.getWidth();
                float height = poster.getHeight();

                // This check runs after the background has been applied, so a zero-size poster can
                // still change the background before bailing out. It also keeps the ratio below
                // from dividing by zero.
                if (width == 0 || height == 0) {
                    Snackbar.make(cardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    // Returning here leaves the whole method, so the currentJson snapshot, the
                    // list refresh, hasProcessed and persistMasterJson below are all skipped. A
                    // poster with a zero side is neither drawn nor recorded, although its
                    // background above has already been applied.
                    return;
                }

                // All three layers share the card size. addStickerWithTransform also receives it
                // as width and height when placing each sticker.
                imageStickerView.setCardSize(width, height);
                logoContainer.setCardSize(width, height);
                textContainer.setCardSize(width, height);
                // This is width over height; for example, 1080 by 1920 gives 0.5625. Float
                // division by zero would give infinity or NaN rather than throw, which the check
                // above prevents.
                cardView.setCollageViewRatio(width / (float) height);


                // The status codes work as follows. 1 removes the sticker by id. 2 rebuilds an
                // entry looked up in the list. 3 adds the changed entry itself. 4 selects an entry
                // and reloads its drawable. Any other status changes nothing. At most one image
                // sticker change is applied per call.
                if (poster.getImageStickerJson() != null && poster.getChangedImageStickerJson() != null) {
                    ArrayList<ImageStickerJson> imageStickerJsonArrayList = poster.getImageStickerJson();

                    final ImageStickerJson imageStickerJson = poster.getChangedImageStickerJson();

                    switch (imageStickerJson.getStatus()) {

                        case 1:
                            imageStickerView.removeStickerById(imageStickerJson.getId());
                            break;
                        case 2:
                            // Collections.binarySearch needs the image sticker list sorted
                            // ascending by id under this same comparator, or its result is
                            // undefined. An id that is not found gives a negative index, and get()
                            // then throws IndexOutOfBoundsException. The outer catch turns that
                            // into the error snackbar, and nothing is replaced.
                            final ImageStickerJson replacedSticker = imageStickerJsonArrayList.get(Collections.binarySearch(imageStickerJsonArrayList, new ImageStickerJson(poster.getChangedImageStickerJson().getId()), new Comparator<ImageStickerJson>() {
                                @Override
                                public int compare(ImageStickerJson first, ImageStickerJson second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));

                            // When the entry is not re-edited, the old sticker is removed first,
                            // unconditionally. If the new image string is null or empty, nothing
                            // is added back, so the change acts as a plain removal. A failed
                            // decode or a failed download ends the same way.
                            if (!replacedSticker.getReEdited()) {


                                imageStickerView.removeStickerById(replacedSticker.getId());

                                if (replacedSticker.getImageStickerImage() != null && replacedSticker.getImageStickerImage().length() > 0) {

                                    final float stickerWidth = replacedSticker.getWidth();
                                    final float stickerHeight = replacedSticker.getHeight();
                                    final float posX = replacedSticker.getXPos();
                                    final float posY = replacedSticker.getYPos();

                                    final double angle = replacedSticker.getAngle();
                                    if (replacedSticker.getImageStickerImage().startsWith("file://")) {
                                        String path = replacedSticker.getImageStickerImage().replace("file://", "");

                                        // decodeFile returns null when the path cannot be read or
                                        // decoded. No sticker is added unless the scaled bitmap is
                                        // non-null. Because removal already happened above, an
                                        // unreadable file leaves the sticker gone.
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);

                                        bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight);
                                        if (bitmap != null) {
                                            final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                            // The bitmap is already scaled to the sticker's width
                                            // and height, so this DrawableSticker takes no size.
                                            // The loader and asset branches pass the size to the
                                            // constructor instead.
                                            final Sticker sticker = new DrawableSticker(drawable);
                                            imageStickerView.removeStickerById(replacedSticker.getId());
                                            sticker.imagePath = replacedSticker.getImageStickerImage();
                                            // The last argument is false for file and remote
                                            // sources, and true only in the asset branch.
                                            imageStickerView.addStickerWithTransform(sticker, replacedSticker.getId(), posX, posY, width, height, scale, angle, false);
                                        }
                                    } else if (replacedSticker.getImageStickerImage().startsWith("http://") || replacedSticker.getImageStickerImage().startsWith("https://")) {

                                        String imageStickerPath = replacedSticker.getImageStickerImage();
                                        // The loader calls back later, after this method has
                                        // returned. width, height and the final locals are
                                        // captured at this point. scale is static, so the callback
                                        // reads whatever value it holds when it runs, not the
                                        // value it had when the load started.
                                        imageLoader.loadDrawable(imageStickerPath, new ImageLoadCallback() {
                                            @Override
                                            public boolean onSuccess(Object resource) {
                                                // The cast expects imageLoader to deliver a
                                                // Drawable. Any other type throws ClassCastException
                                                // here, outside the try in applyDrawable.
                                                return applyDrawable((Drawable) resource);
                                            }

                                            @Override
                                            public boolean onError() {
                                                // A failed load adds nothing. Because this branch
                                                // removed the old sticker before loading, the
                                                // sticker stays gone.
                                                return false;
                                            }

                                            // Any exception while building or adding the sticker
                                            // is printed and swallowed. The method returns false
                                            // in every case.
                                            private boolean applyDrawable(Drawable resource) {
                                                try {
                                                    // Removing by id right before adding keeps the new
                                                    // sticker from landing beside one that already holds
                                                    // this id, such as one placed by an earlier load for
                                                    // the same id.
                                                    imageStickerView.removeStickerById(replacedSticker.getId());

                                                    final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                    sticker.imagePath = replacedSticker.getImageStickerImage();
                                                    imageStickerView.addStickerWithTransform(sticker, replacedSticker.getId(), posX, posY, width, height, scale, angle, false);

                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }
                                        }, new ImageTarget() {
                                            // This target does nothing; the sticker is placed from
                                            // onSuccess.
                                            @Override
                                            public void onResourceReady(Object resource, LoadResult loadResult) {
                                            }
                                        }, LoadPriority.IMMEDIATE);
                                    } else {
                                        // Online bare names get the remote resource base prepended
                                        // and arrive asynchronously. The offline branch below
                                        // loads synchronously, so its sticker is in place before
                                        // this method returns.
                                        if (poster.getIsOffline() == 0) {
                                            new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(replacedSticker.getImageStickerImage());
                                            String imageStickerPath = "https://media.example/backend/image_bucket/resource/" + replacedSticker.getImageStickerImage();
                                            imageLoader.loadDrawable(imageStickerPath, new ImageLoadCallback() {
                                                @Override
                                                public boolean onSuccess(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onError() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        imageStickerView.removeStickerById(replacedSticker.getId());

                                                        final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                        sticker.imagePath = replacedSticker.getImageStickerImage();
                                                        imageStickerView.addStickerWithTransform(sticker, replacedSticker.getId(), posX, posY, width, height, scale, angle, false);

                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            }, new ImageTarget() {
                                                @Override
                                                public void onResourceReady(Object resource, LoadResult loadResult) {

                                                }
                                            }, LoadPriority.IMMEDIATE);

                                        } else {
                                            // Offline bare names are treated as asset paths.
                                            // AssetManager.open throws IOException when the asset
                                            // is missing, and that lands in the outer catch with
                                            // the error snackbar.
                                            final Drawable drawable = Drawable.createFromStream(getActivity().getAssets()
                                                            .open(replacedSticker.getImageStickerImage()),
                                                    null);
                                            final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                            sticker.imagePath = replacedSticker.getImageStickerImage();
                                            imageStickerView.removeStickerById(replacedSticker.getId());
                                            // Asset stickers are placed synchronously, before the
                                            // snapshot below is taken.
                                            imageStickerView.addStickerWithTransform(sticker, replacedSticker.getId(), posX, posY, width, height, scale, angle, true);
                                        }


                                    }

                                }

                            } else {
                                // A re-edited entry is rebuilt only while a sticker with this id
                                // is still in the view. If it has already been removed, the change
                                // is ignored rather than bringing it back.
                                if (imageStickerView.findStickerById(replacedSticker.getId()) != null) {
                                    if (replacedSticker.getImageStickerImage() != null && replacedSticker.getImageStickerImage().length() > 0) {

                                        final float stickerWidth = replacedSticker.getWidth();
                                        final float stickerHeight = replacedSticker.getHeight();

                                        final float posX = replacedSticker.getXPos();
                                        final float posY = replacedSticker.getYPos();

                                        final double angle = replacedSticker.getAngle();

                                        new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);

                                        if (replacedSticker.getImageStickerImage().startsWith("file://")) {
                                            String path = replacedSticker.getImageStickerImage().replace("file://", "");

                                            Bitmap bitmap = BitmapFactory.decodeFile(path);

                                            bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight);
                                            if (bitmap != null) {
                                                final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                                imageStickerView.removeStickerById(replacedSticker.getId());
                                                final Sticker sticker = new DrawableSticker(drawable);
                                                sticker.imagePath = replacedSticker.getImageStickerImage();
                                                imageStickerView.addStickerWithTransform(sticker, replacedSticker.getId(), posX, posY, width, height, scale, angle, false);
                                            }
                                        } else if (replacedSticker.getImageStickerImage().startsWith("http://") || replacedSticker.getImageStickerImage().startsWith("https://")) {

                                            String imageStickerPath = replacedSticker.getImageStickerImage();


                                            imageLoader.loadDrawable(
                                                    imageStickerPath,
                                                    new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onSuccess(Object resource) {
                                                            return applyDrawable((Drawable) resource);
                                                        }

                                                        @Override
                                                        public boolean onError() {
                                                            // In this re-edited branch the old sticker is
                                                            // removed only inside applyDrawable. A failed load
                                                            // therefore leaves the old sticker on screen. In the
                                                            // not-re-edited branch the old sticker is removed
                                                            // before the load starts.
                                                            return false;
                                                        }

                                                        private boolean applyDrawable(Drawable resource) {
                                                            try {
                                                                imageStickerView.removeStickerById(replacedSticker.getId());
                                                                final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                                sticker.imagePath = replacedSticker.getImageStickerImage();
                                                                imageStickerView.addStickerWithTransform(sticker, replacedSticker.getId(), posX, posY, width, height, scale, angle, false);

                                                            } catch (Throwable e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }
                                                    },
                                                    new ImageTarget() {
                                                        @Override
                                                        public void onResourceReady(Object resource, LoadResult loadResult) {
                                                        }
                                                    },
                                                    LoadPriority.IMMEDIATE);
                                        } else {
                                            // Bare names in the re-edited branch follow the same
                                            // online and offline rule.
                                            if (poster.getIsOffline() == 0) {
                                                new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(replacedSticker.getImageStickerImage());
                                                String imageStickerPath = "https://media.example/backend/image_bucket/resource/" + replacedSticker.getImageStickerImage();
                                                imageLoader.loadDrawable(
                                                        imageStickerPath,
                                                        new ImageLoadCallback() {
                                                            @Override
                                                            public boolean onSuccess(Object resource) {
                                                                return applyDrawable((Drawable) resource);
                                                            }

                                                            @Override
                                                            public boolean onError() {
                                                                return false;
                                                            }

                                                            private boolean applyDrawable(Drawable resource) {
                                                                try {
                                                                    imageStickerView.removeStickerById(replacedSticker.getId());
                                                                    final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                                    sticker.imagePath = replacedSticker.getImageStickerImage();
                                                                    imageStickerView.addStickerWithTransform(sticker, replacedSticker.getId(), posX, posY, width, height, scale, angle, false);

                                                                } catch (Throwable e) {
                                                                    e.printStackTrace();
                                                                }
                                                                return false;
                                                            }
                                                        },
                                                        new ImageTarget() {
                                                            @Override
                                                            public void onResourceReady(Object resource, LoadResult loadResult) {

                                                            }
                                                        },
                                                        LoadPriority.IMMEDIATE);
                                            } else {
                                                final Drawable drawable = Drawable.createFromStream(getActivity().getAssets()
                                                                .open(replacedSticker.getImageStickerImage()),
                                                        null);
                                                final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                imageStickerView.removeStickerById(replacedSticker.getId());
                                                sticker.imagePath = replacedSticker.getImageStickerImage();
                                                imageStickerView.addStickerWithTransform(sticker, replacedSticker.getId(), posX, posY, width, height, scale, angle, true);
                                            }

                                        }

                                    }
                                }
                            }


                            break;
                        // Status 3 uses the changed entry directly, so it needs no lookup in the
                        // sorted list. It adds without removing by id first.
                        case 3:
                            if (imageStickerJson != null && imageStickerJson.getImageStickerImage() != null && imageStickerJson.getImageStickerImage().length() > 0) {
                                final float stickerWidth = imageStickerJson.getWidth();
                                final float stickerHeight = imageStickerJson.getHeight();
                                final float posX = imageStickerJson.getXPos();
                                final float posY = imageStickerJson.getYPos();

                                final double angle = imageStickerJson.getAngle();

                                new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);

                                if (imageStickerJson.getImageStickerImage().startsWith("file://")) {
                                    String path = imageStickerJson.getImageStickerImage().replace("file://", "");

                                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                                    bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight);
                                    if (bitmap != null) {
                                        final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                        final Sticker sticker = new DrawableSticker(drawable);
                                        sticker.imagePath = imageStickerJson.getImageStickerImage();
                                        imageStickerView.addStickerWithTransform(sticker, imageStickerJson.getId(), posX, posY, width, height, scale, angle, false);
                                    }
                                } else if (imageStickerJson.getImageStickerImage().startsWith("http://") || imageStickerJson.getImageStickerImage().startsWith("https://")) {

                                    String imageStickerPath = imageStickerJson.getImageStickerImage();
                                    imageLoader.loadDrawable(
                                            imageStickerPath,
                                            new ImageLoadCallback() {
                                                @Override
                                                public boolean onSuccess(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onError() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                        sticker.imagePath = imageStickerJson.getImageStickerImage();
                                                        imageStickerView.addStickerWithTransform(sticker, imageStickerJson.getId(), posX, posY, width, height, scale, angle, false);

                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            },
                                            new ImageTarget() {
                                                @Override
                                                public void onResourceReady(Object resource, LoadResult loadResult) {
                                                }
                                            },
                                            LoadPriority.IMMEDIATE);
                                } else {
                                    if (poster.getIsOffline() == 0) {
                                        String imageStickerPath = "https://media.example/backend/image_bucket/resource/" + imageStickerJson.getImageStickerImage();
                                        new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(imageStickerJson.getImageStickerImage());

                                        imageLoader.loadDrawable(
                                                imageStickerPath,
                                                new ImageLoadCallback() {
                                                    @Override
                                                    public boolean onSuccess(Object resource) {
                                                        return applyDrawable((Drawable) resource);
                                                    }

                                                    @Override
                                                    public boolean onError() {
                                                        return false;
                                                    }

                                                    private boolean applyDrawable(Drawable resource) {
                                                        try {
                                                            final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                            sticker.imagePath = imageStickerJson.getImageStickerImage();
                                                            imageStickerView.addStickerWithTransform(sticker, imageStickerJson.getId(), posX, posY, width, height, scale, angle, false);

                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                        return false;
                                                    }

                                                },
                                                new ImageTarget() {
                                                    @Override
                                                    public void onResourceReady(Object resource, LoadResult loadResult) {
                                                    }
                                                },
                                                LoadPriority.IMMEDIATE);
                                    } else {

                                        final Drawable drawable = Drawable.createFromStream(getActivity().getAssets()
                                                        .open(imageStickerJson.getImageStickerImage()),
                                                null);
                                        final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                        sticker.imagePath = imageStickerJson.getImageStickerImage();
                                        imageStickerView.addStickerWithTransform(sticker, imageStickerJson.getId(), posX, posY, width, height, scale, angle, true);
                                    }
                                }
                            }
                            break;
                        case 4:
                            // The same lookup rule as status 2 applies: the list must be sorted by
                            // id, and a missing id throws into the outer catch.
                            final ImageStickerJson modifiedSticker = imageStickerJsonArrayList.get(Collections.binarySearch(imageStickerJsonArrayList, new ImageStickerJson(poster.getChangedImageStickerJson().getId()), new Comparator<ImageStickerJson>() {
                                @Override
                                public int compare(ImageStickerJson first, ImageStickerJson second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));
                            // The entry's own image string is reloaded into the sticker that was
                            // just made current.
                            imageStickerView.setCurrentSticker(modifiedSticker.getId());
                            reloadStickerDrawable(modifiedSticker.getImageStickerImage(), imageStickerView);
                            break;
                    }
                }


                // Logo changes follow the same status codes and source rules as image stickers,
                // applied to logoContainer.
                if (poster.getChangedStickerJson() != null && poster.getChangedStickerJson() != null) {
                    ArrayList<LogoSticker> stickerJsonList = poster.getStickerJson();

                    LogoSticker stickerJson = poster.getChangedStickerJson();

                    switch (stickerJson.getStatus()) {

                        case 1:
                            logoContainer.removeStickerById(stickerJson.getId());
                            break;
                        case 2:
                            // The logo list must be sorted ascending by id for this binarySearch.
                            // A missing id throws and lands in the outer catch.
                            final LogoSticker replacedLogo = stickerJsonList.get(Collections.binarySearch(stickerJsonList, new LogoSticker(poster.getChangedStickerJson().getId()), new Comparator<LogoSticker>() {
                                @Override
                                public int compare(LogoSticker first, LogoSticker second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));

                            // As with image stickers, this branch removes first, so an empty image
                            // string or a failed load leaves the logo removed.
                            if (!replacedLogo.getReEdited()) {


                                logoContainer.removeStickerById(replacedLogo.getId());

                                if (replacedLogo.getStickerImage() != null && replacedLogo.getStickerImage().length() > 0) {

                                    final float stickerWidth = replacedLogo.getWidth();
                                    final float stickerHeight = replacedLogo.getHeight();
                                    final float posX = replacedLogo.getXPos();
                                    final float posY = replacedLogo.getYPos();
                                    final double angle = replacedLogo.getAngle();
                                    if (replacedLogo.getStickerImage().startsWith("file://")) {
                                        String path = replacedLogo.getStickerImage().replace("file://", "");

                                        Bitmap bitmap = BitmapFactory.decodeFile(path);

                                        bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight);
                                        if (bitmap != null) {
                                            final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                            final Sticker sticker = new DrawableSticker(drawable);
                                            logoContainer.removeStickerById(replacedLogo.getId());
                                            sticker.imagePath = replacedLogo.getStickerImage();
                                            logoContainer.addStickerWithTransform(sticker, replacedLogo.getId(), posX, posY, width, height, scale, angle, false);
                                        }
                                    } else if (replacedLogo.getStickerImage().startsWith("http://") || replacedLogo.getStickerImage().startsWith("https://")) {

                                        String imageStickerPath = replacedLogo.getStickerImage();
                                        imageLoader.loadDrawable(imageStickerPath, new ImageLoadCallback() {
                                            @Override
                                            public boolean onSuccess(Object resource) {
                                                return applyDrawable((Drawable) resource);
                                            }

                                            @Override
                                            public boolean onError() {
                                                return false;
                                            }

                                            private boolean applyDrawable(Drawable resource) {
                                                try {
                                                    logoContainer.removeStickerById(replacedLogo.getId());

                                                    final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                    sticker.imagePath = replacedLogo.getStickerImage();
                                                    logoContainer.addStickerWithTransform(sticker, replacedLogo.getId(), posX, posY, width, height, scale, angle, false);

                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }
                                        }, new ImageTarget() {
                                            @Override
                                            public void onResourceReady(Object resource, LoadResult loadResult) {
                                            }
                                        }, LoadPriority.IMMEDIATE);
                                    } else {
                                        if (poster.getIsOffline() == 0) {
                                            String imageStickerPath = "https://media.example/backend/image_bucket/resource/" + replacedLogo.getStickerImage();
                                            new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(replacedLogo.getStickerImage());
                                            imageLoader.loadDrawable(imageStickerPath, new ImageLoadCallback() {
                                                @Override
                                                public boolean onSuccess(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onError() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        logoContainer.removeStickerById(replacedLogo.getId());

                                                        final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                        sticker.imagePath = replacedLogo.getStickerImage();
                                                        logoContainer.addStickerWithTransform(sticker, replacedLogo.getId(), posX, posY, width, height, scale, angle, false);

                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                            }, new ImageTarget() {
                                                @Override
                                                public void onResourceReady(Object resource, LoadResult loadResult) {

                                                }
                                            }, LoadPriority.IMMEDIATE);

                                        } else {
                                            final Drawable drawable = Drawable.createFromStream(getActivity().getAssets()
                                                            .open(replacedLogo.getStickerImage()),
                                                    null);
                                            final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                            sticker.imagePath = replacedLogo.getStickerImage();
                                            logoContainer.removeStickerById(replacedLogo.getId());
                                            logoContainer.addStickerWithTransform(sticker, replacedLogo.getId(), posX, posY, width, height, scale, angle, true);
                                        }


                                    }

                                }

                            } else {
                                // Re-edited logos are rebuilt only while they are still present in
                                // logoContainer.
                                if (logoContainer.findStickerById(replacedLogo.getId()) != null) {
                                    if (replacedLogo.getStickerImage() != null && replacedLogo.getStickerImage().length() > 0) {

                                        final float stickerWidth = replacedLogo.getWidth();
                                        final float stickerHeight = replacedLogo.getHeight();

                                        final float posX = replacedLogo.getXPos();
                                        final float posY = replacedLogo.getYPos();

                                        final double angle = replacedLogo.getAngle();

                                        new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);

                                        if (replacedLogo.getStickerImage().startsWith("file://")) {
                                            String path = replacedLogo.getStickerImage().replace("file://", "");

                                            Bitmap bitmap = BitmapFactory.decodeFile(path);

                                            bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight);
                                            if (bitmap != null) {
                                                final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                                logoContainer.removeStickerById(replacedLogo.getId());
                                                final Sticker sticker = new DrawableSticker(drawable);
                                                sticker.imagePath = replacedLogo.getStickerImage();
                                                logoContainer.addStickerWithTransform(sticker, replacedLogo.getId(), posX, posY, width, height, scale, angle, false);
                                            }
                                        } else if (replacedLogo.getStickerImage().startsWith("http://") || replacedLogo.getStickerImage().startsWith("https://")) {

                                            String imageStickerPath = replacedLogo.getStickerImage();


                                            imageLoader.loadDrawable(
                                                    imageStickerPath,
                                                    new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onSuccess(Object resource) {
                                                            return applyDrawable((Drawable) resource);
                                                        }

                                                        @Override
                                                        public boolean onError() {
                                                            // As in the image sticker branch, removal happens
                                                            // only on success here, so a failed load leaves the
                                                            // old logo in place.
                                                            return false;
                                                        }

                                                        private boolean applyDrawable(Drawable resource) {
                                                            try {
                                                                logoContainer.removeStickerById(replacedLogo.getId());
                                                                final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                                sticker.imagePath = replacedLogo.getStickerImage();
                                                                logoContainer.addStickerWithTransform(sticker, replacedLogo.getId(), posX, posY, width, height, scale, angle, false);

                                                            } catch (Throwable e) {
                                                                e.printStackTrace();
                                                            }
                                                            return false;
                                                        }
                                                    },
                                                    new ImageTarget() {
                                                        @Override
                                                        public void onResourceReady(Object resource, LoadResult loadResult) {
                                                        }
                                                    },
                                                    LoadPriority.IMMEDIATE);
                                        } else {
                                            if (poster.getIsOffline() == 0) {
                                                String imageStickerPath = "https://media.example/backend/image_bucket/resource/" + replacedLogo.getStickerImage();
                                                new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(replacedLogo.getStickerImage());
                                                imageLoader.loadDrawable(
                                                        imageStickerPath,
                                                        new ImageLoadCallback() {
                                                            @Override
                                                            public boolean onSuccess(Object resource) {
                                                                return applyDrawable((Drawable) resource);
                                                            }

                                                            @Override
                                                            public boolean onError() {
                                                                return false;
                                                            }

                                                            private boolean applyDrawable(Drawable resource) {
                                                                try {
                                                                    logoContainer.removeStickerById(replacedLogo.getId());
                                                                    final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                                    sticker.imagePath = replacedLogo.getStickerImage();
                                                                    logoContainer.addStickerWithTransform(sticker, replacedLogo.getId(), posX, posY, width, height, scale, angle, false);

                                                                } catch (Throwable e) {
                                                                    e.printStackTrace();
                                                                }
                                                                return false;
                                                            }
                                                        },
                                                        new ImageTarget() {
                                                            @Override
                                                            public void onResourceReady(Object resource, LoadResult loadResult) {

                                                            }
                                                        },
                                                        LoadPriority.IMMEDIATE);
                                            } else {
                                                final Drawable drawable = Drawable.createFromStream(getActivity().getAssets()
                                                                .open(replacedLogo.getStickerImage()),
                                                        null);
                                                final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                logoContainer.removeStickerById(replacedLogo.getId());
                                                sticker.imagePath = replacedLogo.getStickerImage();
                                                logoContainer.addStickerWithTransform(sticker, replacedLogo.getId(), posX, posY, width, height, scale, angle, true);
                                            }

                                        }

                                    }
                                }
                            }


                            break;
                        // Status 3 adds the new logo without removing by id first.
                        case 3:
                            if (stickerJson != null && stickerJson.getStickerImage() != null && stickerJson.getStickerImage().length() > 0) {
                                final float stickerWidth = stickerJson.getWidth();
                                final float stickerHeight = stickerJson.getHeight();
                                final float posX = stickerJson.getXPos();
                                final float posY = stickerJson.getYPos();

                                final double angle = stickerJson.getAngle();

                                new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);

                                if (stickerJson.getStickerImage().startsWith("file://")) {
                                    String path = stickerJson.getStickerImage().replace("file://", "");

                                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                                    bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight);
                                    if (bitmap != null) {
                                        final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                        final Sticker sticker = new DrawableSticker(drawable);
                                        sticker.imagePath = stickerJson.getStickerImage();
                                        logoContainer.addStickerWithTransform(sticker, stickerJson.getId(), posX, posY, width, height, scale, angle, false);
                                    }
                                } else if (stickerJson.getStickerImage().startsWith("http://") || stickerJson.getStickerImage().startsWith("https://")) {

                                    String imageStickerPath = stickerJson.getStickerImage();
                                    imageLoader.loadDrawable(
                                            imageStickerPath,
                                            new ImageLoadCallback() {
                                                @Override
                                                public boolean onSuccess(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onError() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                        sticker.imagePath = stickerJson.getStickerImage();
                                                        logoContainer.addStickerWithTransform(sticker, stickerJson.getId(), posX, posY, width, height, scale, angle, false);

                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            },
                                            new ImageTarget() {
                                                @Override
                                                public void onResourceReady(Object resource, LoadResult loadResult) {
                                                }
                                            },
                                            LoadPriority.IMMEDIATE);
                                } else {
                                    if (poster.getIsOffline() == 0) {
                                        String imageStickerPath = "https://media.example/backend/image_bucket/resource/" + stickerJson.getStickerImage();
                                        new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(stickerJson.getStickerImage());

                                        imageLoader.loadDrawable(
                                                imageStickerPath,
                                                new ImageLoadCallback() {
                                                    @Override
                                                    public boolean onSuccess(Object resource) {
                                                        return applyDrawable((Drawable) resource);
                                                    }

                                                    @Override
                                                    public boolean onError() {
                                                        return false;
                                                    }

                                                    private boolean applyDrawable(Drawable resource) {
                                                        try {
                                                            final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                            sticker.imagePath = stickerJson.getStickerImage();
                                                            logoContainer.addStickerWithTransform(sticker, stickerJson.getId(), posX, posY, width, height, scale, angle, false);

                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                        return false;
                                                    }
                                                },
                                                new ImageTarget() {
                                                    @Override
                                                    public void onResourceReady(Object resource, LoadResult loadResult) {
                                                    }
                                                },
                                                LoadPriority.IMMEDIATE);
                                    } else {

                                        final Drawable drawable = Drawable.createFromStream(getActivity().getAssets()
                                                        .open(stickerJson.getStickerImage()),
                                                null);
                                        final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                        sticker.imagePath = stickerJson.getStickerImage();
                                        logoContainer.addStickerWithTransform(sticker, stickerJson.getId(), posX, posY, width, height, scale, angle, true);
                                    }
                                }
                            }
                            break;
                        case 4:
                            // This lookup has the same sorted-by-id requirement as the other
                            // lookups.
                            final LogoSticker modifiedLogo = stickerJsonList.get(Collections.binarySearch(stickerJsonList, new LogoSticker(poster.getChangedStickerJson().getId()), new Comparator<LogoSticker>() {
                                @Override
                                public int compare(LogoSticker first, LogoSticker second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));
                            imageStickerView.setCurrentSticker(modifiedLogo.getId());
                            reloadStickerDrawable(modifiedLogo.getStickerImage(), imageStickerView);
                            break;
                    }
                }

                // Text changes go to textContainer. There is no status 4 case here, so status 4
                // changes nothing for text.
                if (poster.getTextJson() != null && poster.getChangedTextJson() != null) {
                    ArrayList<TextSticker> textJsonList = poster.getTextJson();

                    TextSticker textSticker = poster.getChangedTextJson();

                    switch (textSticker.getStatus()) {
                        case 1:
                            textContainer.removeStickerById(textSticker.getId());
                            break;
                        case 2:
                            // The text list must be sorted ascending by id. A missing id throws
                            // before anything has been removed.
                            final TextSticker replacedText = textJsonList.get(Collections.binarySearch(textJsonList, new TextSticker(poster.getChangedTextJson().getId()), new Comparator<TextSticker>() {
                                @Override
                                public int compare(TextSticker first, TextSticker second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));
                            // Unlike image stickers and logos, a replaced text is removed
                            // unconditionally and always rebuilt. This holds whether or not it is
                            // re-edited and whether or not it was still present.
                            textContainer.removeStickerById(replacedText.getId());

                            if (!replacedText.getReEdited()) {


                                // useAltTextLayout matters only for text that is not re-edited.
                                // When set, the sticker is placed from x, y and angle against the
                                // card size. Otherwise the stored 3x3 matrix is applied and the
                                // sticker is added with addStickerCentered.
                                if (useAltTextLayout) {
                                    new StringBuilder().append(replacedText.toString());
                                    TextStickerData textStickerData = createTextSticker(replacedText);
                                    float posX = replacedText.getXPos();
                                    float posY = replacedText.getYPos();
                                    double angle = replacedText.getAngle();
                                    new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);
                                    textContainer.addTextStickerWithTransform(textStickerData, replacedText.getId(), posX, posY, width, height, angle);
                                } else {

                                    TextStickerData textStickerData = createTextSticker(replacedText);
                                    Matrix matrix = new Matrix();
                                    // Matrix.setValues reads nine floats in row-major order:
                                    // scaleX, skewX, transX, skewY, scaleY, transY, then three
                                    // perspective terms. An array shorter than nine throws
                                    // ArrayIndexOutOfBoundsException into the outer catch. For
                                    // example, {1,0,100, 0,1,50, 0,0,1} moves the text 100 right
                                    // and 50 down, with no scale or rotation.
                                    matrix.setValues(replacedText.getValues());
                                    textStickerData.applyMatrix(matrix);
                                    textContainer.addStickerCentered(textStickerData, replacedText.getId());
                                    new StringBuilder("TextSticker json").append(matrix.toString());
                                }

                            } else {
                                // Re-edited text always takes the matrix path, regardless of
                                // useAltTextLayout.
                                TextStickerData textStickerData = createTextSticker(replacedText);
                                Matrix matrix = new Matrix();
                                matrix.setValues(replacedText.getValues());
                                textStickerData.applyMatrix(matrix);
                                textContainer.addStickerCentered(textStickerData, replacedText.getId());
                                new StringBuilder("TextSticker json").append(matrix.toString());
                            }
                            break;
                        case 3:
                            // New text is always placed by its matrix.
                            TextStickerData textStickerData = createTextSticker(textSticker);
                            Matrix matrix = new Matrix();
                            matrix.setValues(textSticker.getValues());
                            textStickerData.applyMatrix(matrix);
                            textContainer.addStickerCentered(textStickerData, textSticker.getId());
                            new StringBuilder("TextSticker json").append(matrix.toString());
                            break;
                    }
                }
                // Layer moves are replayed in list order. Each from/to pair refers to positions
                // after the earlier pairs have been applied, so reordering the move list changes
                // the result.
                if (poster.getChangedLayerJson() != null && poster.getChangedLayerJson().getLayerPositionList() != null && poster.getChangedLayerJson().getLayerPositionList().size() != 0) {
                    // ArrayList.clone is shallow. The loop reorders a new list and leaves the
                    // order of the poster's own list as it is, while the LogoSticker objects
                    // themselves are shared.
                    ArrayList<LogoSticker> logoStickerMap = (ArrayList) poster.getStickerJson().clone();
                    for (int i = 0; i < poster.getChangedLayerJson().getLayerPositionList().size(); i++) {
                        logoStickerMap = swapStickerPositions(logoStickerMap, poster.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition(), poster.getChangedLayerJson().getLayerPositionList().get(i).getToPosition());
                        // The view swap takes the pair as (to, from), while the list swap takes it
                        // as (from, to).
                        logoContainer.swapStickers(poster.getChangedLayerJson().getLayerPositionList().get(i).getToPosition(), poster.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition());

                    }

                    // The sticker list is rebuilt once, after all the swaps.
                    refreshStickerList();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(cardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }
            // This runs after success and after a caught failure, but not after the zero-size
            // return. Remote sticker loads started above may still be pending here, so their
            // results reach the view after the snapshot has been taken.
            currentJson = copyJson(poster);

            refreshStickerList();
            // This is set only after a poster with non-zero size has gone through, whether or not
            // one of its changes failed.
            hasProcessed = true;
            persistMasterJson("");
        }

    }
}
