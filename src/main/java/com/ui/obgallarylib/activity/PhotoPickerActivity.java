/*
 * Shows a gallery grid under a live preview of a template card, and drops each photo the user
 * selects into the next unchanged image slot of that card. onCreate reads the intent extras and
 * builds the picker. loadTemplate then empties three locked sticker layers and fills them with the
 * card's frame, background, image stickers, logos and text. Grid callbacks rewrite entries of the
 * imageStickers list and call reloadImageStickers, which redraws only the image layer from that
 * list. A Gson copy made before the first draw keeps the template's own image paths, so a
 * deselected slot can be restored. Next and Back return the selected paths and the card unless an
 * interceptor refuses to let the screen finish.
 */
package com.ui.obgallarylib.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;

import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AdRequests;
import unnamed.AlbumFolder;
import unnamed.BaseActivity;
import unnamed.BitmapUtil;
import unnamed.EmailHelper;
import unnamed.DrawableSticker;
import unnamed.Card;
import unnamed.ImageTarget;
import unnamed.FileChooseInterceptor;
import unnamed.FileUtils;
import unnamed.GridSpacingDecoration;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.ImageLoaderImpl;
import unnamed.ImageSticker;
import unnamed.LoadPriority;
import unnamed.LoadResult;
import unnamed.PhotoGridAdapter;
import unnamed.PhotoPickerController;
import unnamed.PickerTheme;
import unnamed.LogoSticker;
import unnamed.TextSticker;
import unnamed.TextSizeUtil;
import unnamed.TextStickerData;
import unnamed.ThemeManager;

/**
 * Lets the user pick gallery photos that are placed, in order, into the image stickers of a
 * template (Card) shown live above the grid. The edited template goes back to the caller
 * together with the picked paths.
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. When a key is absent, onCreate uses mode 1, min count
     * -1, max count 1, four grid columns and no camera.
     */
    public final static String PARAM_MODE = "PARAM_MODE";
    public final static String PARAM_MAX_COUNT = "PARAM_MAX_COUNT";
    public final static String PARAM_MIN_COUNT = "PARAM_MIN_COUNT";
    public final static String PARAM_ROW_COUNT = "PARAM_ROW_COUNT";
    public final static String PARAM_SHOW_CAMERA = "PARAM_SHOW_CAMERA";

    /**
     * PARAM_SELECTED holds paths to preselect in the grid. The interceptor is read as a
     * Parcelable, and finishWithSelection asks it before the screen may close.
     */
    public final static String PARAM_SELECTED = "PARAM_SELECTED";
    public final static String PARAM_FILE_CHOOSE_INTERCEPTOR = "PARAM_FILE_CHOOSE_INTERCEPTOR";

    /**
     * Result extra keys. The selection key carries the picked paths, and the original key is
     * always written as false.
     */
    public final static String EXTRA_RESULT_SELECTION = "EXTRA_RESULT_SELECTION";
    public final static String EXTRA_RESULT_ORIGINAL = "EXTRA_RESULT_ORIGINAL";

    /**
     * Passed unchanged to the picker controller, together with the max count and the column count.
     */
    private int mode;
    private int minCount = -1;
    private int maxCount;
    private int rowCount;
    private boolean showCamera = false;

    private TextView btnNext;
    private Button backButton;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private final PhotoPickerController photoPicker = new PhotoPickerController();

    private FileChooseInterceptor fileChooseInterceptor;

    private LinearLayout emptyView;
    private Toolbar toolbar;

    /**
     * After loadTemplate this holds the list returned by the card's image-sticker getter.
     * changeImage and onDeselected edit its entries in place, and reloadImageStickers redraws the
     * layer from it rather than from the card argument.
     */
    ArrayList<ImageSticker> imageStickers = new ArrayList<>();
    ArrayList<LogoSticker> stickers = new ArrayList<>();
    private StickerView stickerContainer;
    private StickerView logoContainer;
    private StickerView textContainer;
    private ImageView frameImageView;
    private ImageView bgImageView;
    private MyCardView frontCardView;
    private int index = 0;

    /**
     * Display density, taken before initUI runs. It is passed to every addCardSticker call and
     * divides stored text sizes.
     */
    public float density;
    /**
     * Card read from the "selected_json_obj" extra. It supplies size, offline flag and layers, and
     * it is returned under "bg_image_res".
     */
    private Card selectedJson;
    /**
     * Snapshot of the card taken before any selection. onDeselected reads the image path at the
     * same index from it to undo a pick.
     */
    private Card originalSelectedJson;
    private ImageLoader imageLoader;
    private AssetManager assets;
    /**
     * -1 means a fresh template: image, logo and text stickers are placed from their stored
     * positions and angles. Any other value skips image and logo stickers and places text from
     * saved matrices instead.
     */
    private int reEditId = -1;
    /**
     * Counts redraws of the image-sticker layer. A load started for an earlier redraw adds no
     * sticker once the layer has been cleared again.
     */
    private int stickerLoads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(PARAM_MODE, 1);
        minCount = getIntent().getIntExtra(PARAM_MIN_COUNT, -1);
        maxCount = getIntent().getIntExtra(PARAM_MAX_COUNT, 1);
        rowCount = getIntent().getIntExtra(PARAM_ROW_COUNT, 4);
        showCamera = getIntent().getBooleanExtra(PARAM_SHOW_CAMERA, false);

        selectedJson = (Card) getIntent().getSerializableExtra("selected_json_obj");
        reEditId = getIntent().getIntExtra("re_edit_id", -1);
        imageLoader = new ImageLoaderImpl(getApplicationContext());
        assets = getApplicationContext().getAssets();
        // Density must be known before initUI, because initUI calls loadTemplate, which places
        // stickers with it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        initUI();
    }

    private void initUI() {
        toolbar = (Toolbar) findViewById(com.nra.biodatamaker.R.id.toolbar);
        // A theme colour or icon of 0 counts as unset, so the toolbar keeps its layout value. Any
        // throwable while reading the theme falls back to a white title and the white back icon.
        try {
            if (ThemeManager.getTheme() != null) {
                PickerTheme theme = ThemeManager.getTheme();
                if (theme.titleTextColor != 0) {
                    toolbar.setTitleTextColor(theme.titleTextColor);
                }

                if (theme.navigationIcon != 0) {
                    toolbar.setNavigationIcon(theme.navigationIcon);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            toolbar.setTitleTextColor(ContextCompat.getColor(this, com.nra.biodatamaker.R.color.white));
            toolbar.setNavigationIcon(com.nra.biodatamaker.R.drawable.ic_editor_back_white);
        }
        // The toolbar arrow finishes without setting a result, unlike the system back key, which
        // goes through finishWithSelection.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerActivity.this.finish();
            }
        });
        emptyView = (LinearLayout) findViewById(com.nra.biodatamaker.R.id.emptyView);
        backButton = (Button) findViewById(com.nra.biodatamaker.R.id.btnBack);
        btnNext = (TextView) findViewById(com.nra.biodatamaker.R.id.btnNext);

        recyclerView = (RecyclerView) findViewById(com.nra.biodatamaker.R.id.recycler_view);

        frontCardView = (MyCardView) findViewById(com.nra.biodatamaker.R.id.layoutFHostFront);
        stickerContainer = (StickerView) findViewById(com.nra.biodatamaker.R.id.stickerContainer);
        logoContainer = (StickerView) findViewById(com.nra.biodatamaker.R.id.logoContainer);
        textContainer = (StickerView) findViewById(com.nra.biodatamaker.R.id.textContainer);
        bgImageView = (ImageView) findViewById(com.nra.biodatamaker.R.id.bgImageView);
        frameImageView = (ImageView) findViewById(com.nra.biodatamaker.R.id.frameImageView);

        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(this);
        backButton.setOnClickListener(this);

        new StringBuilder("initUI() ->").append(maxCount).append("\tminCount:").append(minCount);

        // rowCount is the span count, so it sets the number of columns. For example, the default
        // of 4 gives four photos per row.
        gridLayoutManager = new GridLayoutManager(this, rowCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());

        // The picker is initialised whether or not the camera option is on; the grid has no
        // camera cell.
        photoPicker.init(this, recyclerView, pickerListener, maxCount, rowCount, mode);

        // The grid starts on the recent-photos album.
        photoPicker.loadAlbum(new AlbumFolder(AlbumFolder.RECENT_ALBUM_ID, getString(com.nra.biodatamaker.R.string.obgallerylib_album_recent), ""));
        fileChooseInterceptor = (FileChooseInterceptor) getIntent().getParcelableExtra(PARAM_FILE_CHOOSE_INTERCEPTOR);

        final ArrayList<String> selected = this.getIntent().getStringArrayListExtra(PARAM_SELECTED);

        // Preselected paths go straight to the adapter, and only when the list is non-empty.
        if (selected != null && selected.size() > 0) {
            new StringBuilder("**init Adapter By selected: ").append(selected.size());
            photoPicker.adapter.setSelectedPaths(selected);
        }
        // Hidden up front. onCountChanged later shows it again when the count drops to zero.
        emptyView.setVisibility(View.GONE);

        // The copy must be taken before loadTemplate and before any pick, so that it keeps the
        // template's own image paths for onDeselected.
        originalSelectedJson = deepCopy(selectedJson);
        loadTemplate(selectedJson);

        AdView mAdView = (AdView) findViewById(com.nra.biodatamaker.R.id.adView);
        AdRequests adRequests = new AdRequests(this);

        adRequests.attachAdView(mAdView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the whole preview from a card. It does nothing but post the background reset when the
     * card is null.
     */
    private void loadTemplate(final Card selectedJson) {
        // Each layer is reset, unselected, locked and emptied before drawing, so the layers hold
        // only this card's stickers.
        logoContainer.resetState();
        logoContainer.clearSelection();
        logoContainer.setLocked(true);
        logoContainer.removeAllStickers();

        stickerContainer.resetState();
        stickerContainer.clearSelection();
        stickerContainer.setLocked(true);
        stickerContainer.removeAllStickers();
        // Taken right after the image layer is emptied. For example, if this draw gets 3 and a
        // pick then makes reloadImageStickers raise the counter to 4, a remote image that arrives
        // for draw 3 is dropped.
        final int load = ++stickerLoads;

        textContainer.resetState();
        textContainer.setBackgroundColor(Color.TRANSPARENT);
        textContainer.clearSelection();
        textContainer.setLocked(true);
        textContainer.removeAllStickers();

        if (selectedJson != null) {
            try {
                // An offline flag of 0 means the stored name is relative and is prefixed with the
                // remote resource base. Any other value uses the stored string as the path. The
                // same rule applies to the background, image stickers and logos.
                if (selectedJson.getFrameJson() != null && selectedJson.getFrameJson().getFrameImage() != null && selectedJson.getFrameJson().getFrameImage().length() > 0) {
                    if (selectedJson.getIsOffline() == 0) {
                        loadImage(frameImageView, "https://templates.example/backend/image_bucket/resource/" + selectedJson.getFrameJson().getFrameImage());
                    } else {
                        loadImage(frameImageView, selectedJson.getFrameJson().getFrameImage());
                    }
                }

                if (selectedJson.getBackgroundJson() != null && selectedJson.getBackgroundJson().getBackgroundImage() != null && selectedJson.getBackgroundJson().getBackgroundImage().length() > 0) {

                    if (selectedJson.getIsOffline() == 0) {
                        loadImage(bgImageView, "https://templates.example/backend/image_bucket/resource/" + selectedJson.getBackgroundJson().getBackgroundImage());
                    } else {
                        loadImage(bgImageView, selectedJson.getBackgroundJson().getBackgroundImage());
                    }
                }

                final float selectedWidth = selectedJson.getWidth();
                final float selectedHeight = selectedJson.getHeight();

                // A zero width or height would break the ratio and placement below. The method
                // shows an error and returns before any sticker is drawn, which also skips the
                // flash and the delayed background reset. Frame and background loads that already
                // started still run.
                if (selectedWidth == 0 || selectedHeight == 0) {
                    Snackbar.make(frontCardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                // All three layers share the card's size, and the preview keeps its ratio. For
                // example, a 1080 by 1920 card gives 0.5625.
                stickerContainer.setCardSize(selectedWidth, selectedHeight);
                logoContainer.setCardSize(selectedWidth, selectedHeight);
                textContainer.setCardSize(selectedWidth, selectedHeight);
                frontCardView.setCollageViewRatio(selectedWidth / selectedHeight);
                new StringBuilder("Screen Density: ").append(density);
                imageStickers.clear();

                if (selectedJson.getImageStickerJson() != null) {
                    // From here the field refers to the card's own list as the getter returns it.
                    // If the card has no image stickers, the field stays the cleared list and
                    // changeImage has no slot to fill.
                    imageStickers = selectedJson.getImageStickerJson();

                    if (imageStickers != null && imageStickers.size() > 0) {
                        new StringBuilder().append(imageStickers.toString());
                        for (final ImageSticker json : imageStickers) {
                            if (json != null && json.getImageStickerImage() != null && json.getImageStickerImage().length() > 0) {
                                final float width = json.getWidth();
                                final float height = json.getHeight();

                                // Image stickers are drawn only for a fresh template.
                                if (reEditId == -1) {
                                    final float posX = json.getXPos();
                                    final float posY = json.getYPos();
                                    final double angle = json.getAngle();
                                    new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);

                                    if (json.getImageStickerImage().startsWith("file://")) {

                                        imageLoader.loadDrawableResized(FileUtils.normalizePath(json.getImageStickerImage()), width, height, new ImageLoadCallback() {
                                            private boolean applyDrawable(Drawable resource) {
                                                // Drops a drawable from an earlier draw, so a late
                                                // load cannot add a sticker to a layer that has
                                                // since been cleared.
                                                if (load != stickerLoads) return false;
                                                try {
                                                    DrawableSticker drawableSticker = new DrawableSticker(resource, width, height);
                                                    stickerContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, false);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Object resource) {
                                                return applyDrawable((Drawable) resource);
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new ImageTarget() {
                                            @Override
                                            public void onResourceReady(Object loaded, LoadResult result) {
                                            }
                                        }, LoadPriority.IMMEDIATE);
                                    } else {
                                        if (selectedJson.getIsOffline() == 0) {
                                            new StringBuilder("Image Sticker : https://templates.example/backend/image_bucket/resource/").append(json.getImageStickerImage());

                                            imageLoader.loadDrawable("https://templates.example/backend/image_bucket/resource/" + json.getImageStickerImage(), new ImageLoadCallback() {
                                                private boolean applyDrawable(Drawable resource) {
                                                    if (load != stickerLoads) return false;
                                                    try {
                                                        DrawableSticker drawableSticker = new DrawableSticker(resource, width, height);
                                                        stickerContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new ImageTarget() {
                                                @Override
                                                public void onResourceReady(Object loaded, LoadResult result) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                        } else {
                                            // An IOException from a missing asset reaches the
                                            // outer catch. That shows the error and stops drawing
                                            // every sticker, logo and text item after this one.
                                            try (InputStream stream = getAssets().open(json.getImageStickerImage())) {
                                                Drawable drawable = Drawable.createFromStream(stream, null);

                                                DrawableSticker drawableSticker = new DrawableSticker(drawable, width, height);
                                                stickerContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Logos follow the same three sources as image stickers, but their callbacks carry
                // no load check. Every logo load that completes adds its sticker, and only
                // loadTemplate clears this layer.
                if (selectedJson.getStickerJson() != null) {
                    final ArrayList<LogoSticker> stickers = selectedJson.getStickerJson();

                    if (stickers != null && stickers.size() > 0) {
                        new StringBuilder().append(stickers.toString());
                        for (final LogoSticker json : stickers) {
                            if (json != null && json.getStickerImage() != null && json.getStickerImage().length() > 0) {
                                final float width = json.getWidth();
                                final float height = json.getHeight();

                                if (reEditId == -1) {
                                    final float posX = json.getXPos();
                                    final float posY = json.getYPos();
                                    final double angle = json.getAngle();
                                    new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);

                                    if (json.getStickerImage().startsWith("file://")) {

                                        imageLoader.loadDrawableResized(FileUtils.normalizePath(json.getStickerImage()), width, height, new ImageLoadCallback() {
                                            private boolean applyDrawable(Drawable resource) {
                                                try {
                                                    DrawableSticker drawableSticker = new DrawableSticker(resource, width, height);
                                                    logoContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, false);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Object resource) {
                                                return applyDrawable((Drawable) resource);
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }
                                        }, new ImageTarget() {
                                            @Override
                                            public void onResourceReady(Object loaded, LoadResult result) {
                                            }
                                        }, LoadPriority.IMMEDIATE);
                                    } else {
                                        if (selectedJson.getIsOffline() == 0) {
                                            new StringBuilder("Logo : https://templates.example/backend/image_bucket/resource/").append(json.getStickerImage());

                                            imageLoader.loadDrawable("https://templates.example/backend/image_bucket/resource/" + json.getStickerImage(), new ImageLoadCallback() {
                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        DrawableSticker drawableSticker = new DrawableSticker(resource, width, height);
                                                        logoContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }
                                            }, new ImageTarget() {
                                                @Override
                                                public void onResourceReady(Object loaded, LoadResult result) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                        } else {
                                            try (InputStream stream = getAssets().open(json.getStickerImage())) {
                                                Drawable drawable = Drawable.createFromStream(stream, null);

                                                DrawableSticker drawableSticker = new DrawableSticker(drawable, width, height);
                                                logoContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Text needs only non-empty text. A null text list is skipped, and so are null
                // entries.
                if (selectedJson.getTextJson() != null) {
                    final ArrayList<TextSticker> textList = selectedJson.getTextJson();

                    for (TextSticker json : textList) {
                        if (json != null && json.getText() != null && json.getText().length() > 0) {
                            // A fresh template places the text by its stored position and angle,
                            // relative to the card size. A re-edit restores the saved transform
                            // instead.
                            if (reEditId == -1) {
                                new StringBuilder().append(json.toString());
                                TextStickerData textSticker = createTextSticker(json);
                                final float posX = json.getXPos();
                                final float posY = json.getYPos();
                                double angle = json.getAngle();
                                new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);
                                textContainer.addTextSticker(textSticker, 0, posX, posY, selectedWidth, selectedHeight, angle);
                            } else {
                                TextStickerData textSticker = createTextSticker(json);
                                Matrix savedMatrix = new Matrix();
                                // Matrix.setValues reads nine floats, so the saved values array
                                // must hold at least nine.
                                savedMatrix.setValues(json.getValues());
                                textSticker.setMatrix(savedMatrix);
                                textContainer.addStickerCentered(textSticker, 0);

                                new StringBuilder("TextSticker Reedit ID :").append(reEditId).append(" json").append(savedMatrix.toString());
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(frontCardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }
            try {
                // The delayed reset below fires after 1400 ms, twice the 700 ms flash duration.
                YoYo.with(Techniques.Flash)
                        .duration(700)
                        .repeat(2)
                        .playOn(stickerContainer);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Posted even when the card is null, because it sits outside the null check. It clears the
        // image layer's background to transparent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 1400);
    }

    /**
     * Redraws the image layer after a pick or unpick. The card argument supplies only the size and
     * the offline flag, and the stickers come from the imageStickers field. The layer is emptied
     * but not reset or relocked.
     */
    private void reloadImageStickers(final Card selectedJson) {
        stickerContainer.removeAllStickers();
        // A new token makes every remote load still pending from an earlier draw drop its
        // drawable. For example, two quick picks leave only the second redraw's stickers.
        final int load = ++stickerLoads;

        if (selectedJson != null) {
            try {
                final float selectedWidth = selectedJson.getWidth();
                final float selectedHeight = selectedJson.getHeight();

                if (selectedWidth == 0 || selectedHeight == 0) {
                    Snackbar.make(frontCardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }
                new StringBuilder("Screen Density: ").append(density);

                new StringBuilder().append(imageStickers.toString());
                for (final ImageSticker json : imageStickers) {
                    if (json != null && json.getImageStickerImage() != null && json.getImageStickerImage().length() > 0) {
                        final float width = json.getWidth();
                        final float height = json.getHeight();

                        if (reEditId == -1) {
                            final float posX = json.getXPos();
                            final float posY = json.getYPos();
                            final double angle = json.getAngle();
                            new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);

                            if (json.getImageStickerImage().startsWith("file://")) {
                                Bitmap bitmap = BitmapFactory.decodeFile(json.getImageStickerImage().replace("file://", ""));

                                bitmap = BitmapUtil.scaleBitmap(bitmap, width, height);

                                if (bitmap != null) {
                                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                    // This branch builds the sticker from the bitmap alone,
                                    // without the slot width and height that the other branches
                                    // pass.
                                    DrawableSticker drawableSticker = new DrawableSticker(drawable);
                                    stickerContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, false);
                                }
                            } else {
                                if (selectedJson.getIsOffline() == 0) {
                                    new StringBuilder("Image Sticker : https://templates.example/backend/image_bucket/resource/").append(json.getImageStickerImage());

                                    imageLoader.loadDrawable("https://templates.example/backend/image_bucket/resource/" + json.getImageStickerImage(), new ImageLoadCallback() {
                                        private boolean applyDrawable(Drawable resource) {
                                            if (load != stickerLoads) return false;
                                            try {
                                                DrawableSticker drawableSticker = new DrawableSticker(resource, width, height);
                                                stickerContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, false);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource) {
                                            return applyDrawable((Drawable) resource);
                                        }

                                        @Override
                                        public boolean onLoadFailed() {
                                            return false;
                                        }
                                    }, new ImageTarget() {
                                        @Override
                                        public void onResourceReady(Object loaded, LoadResult result) {
                                        }
                                    }, LoadPriority.IMMEDIATE);
                                } else {

                                    // As in loadTemplate, a failed asset open ends the redraw
                                    // through the outer catch, and later slots are not drawn.
                                    try (InputStream stream = getAssets().open(json.getImageStickerImage())) {
                                        Drawable drawable = Drawable.createFromStream(stream, null);

                                        DrawableSticker drawableSticker = new DrawableSticker(drawable, width, height);
                                        stickerContainer.addCardSticker(drawableSticker, 0, posX, posY, selectedWidth, selectedHeight, density, angle, true);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(frontCardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Null or empty paths are skipped. Both callbacks only return false, so a failed frame or
     * background load is not reported.
     */
    private void loadImage(ImageView imageView, String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        imageLoader.loadPath(imageView, url, new ImageLoadCallback() {
            @Override
            public boolean onResourceReady(Object o) {
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                return false;
            }
        });
    }


    private TextStickerData createTextSticker(TextSticker json) {
        // Builds a text sticker from the stored style and measures it to fit the text.
        TextStickerData textSticker = new TextStickerData(this);
        textSticker.text = json.getText();

        try {
            // All three setters share one try. If the colour fails to parse, or the shadow
            // distance or opacity is null, the setters after the failing one are skipped and the
            // sticker keeps its defaults for them.
            textSticker.setTextColor(Color.parseColor(EmailHelper.formatColor(json.getColor())));
            textSticker.setShadow(json.getShadowDistance().floatValue(), Color.parseColor(EmailHelper.formatColor(json.getShadowColor())));
            textSticker.setOpacity(json.getOpacity().intValue());
        } catch (Throwable e) {
            new StringBuilder("Error while parsing color ").append(json.getColor());
            e.printStackTrace();
        }
        // A null alignment falls back to 2.
        textSticker.setTextAlign(json.getTextAlign() != null ? json.getTextAlign().intValue() : 2);

        if (json.getFontName() != null && json.getFontName().length() > 0) {
            try {
                // The font is looked up in assets after upper-case extensions are lowered, e.g.
                // "Title.TTF" opens "Title.ttf". The name given to setFont keeps its original
                // case. A font that fails to load leaves the default typeface.
                textSticker.setFont(json.getFontName(), Typeface.createFromAsset(assets, json.getFontName().replace("TTF", "ttf").replace("OTF", "otf")));
            } catch (Throwable e) {
                new StringBuilder("Error while parsing font ").append(json.getFontName());
                e.printStackTrace();
            }
        }
        // The stored size is divided by screen density before conversion, e.g. 48 at density 3.0
        // passes 16. size keeps the raw 48.
        float calcSize = TextSizeUtil.calcSize(PhotoPickerActivity.this, (float) (json.getSize() / density));
        new StringBuilder("Size: ").append(json.getSize()).append("\t calcSize: ").append(calcSize);
        textSticker.textPaint.setTextSize(calcSize);
        // size keeps the unscaled stored value, while the paint gets the converted one.
        textSticker.size = json.getSize();
        // The first resize measures the text, and that size sets the placeholder drawable. The
        // second resize runs with the placeholder attached.
        textSticker.resizeText();
        new StringBuilder("Before resizeText TextSticker width : ").append(textSticker.getWidth()).append("\theight: ").append(textSticker.getHeight());

        // Transparent placeholder drawable sized to the measured text
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(textSticker.getWidth());
        shapeDrawable.setIntrinsicHeight(textSticker.getHeight());
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        textSticker.setDrawable(shapeDrawable);
        textSticker.resizeText();

        new StringBuilder("After resizeText TextSticker width : ").append(textSticker.getWidth()).append("\theight: ").append(textSticker.getHeight());
        return textSticker;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.nra.biodatamaker.R.id.btnBack: {
                PhotoPickerActivity.this.finish();
                break;
            }

            case com.nra.biodatamaker.R.id.btnNext: {
                final ArrayList<String> selectedPaths = photoPicker.getSelectedPaths();
                new StringBuilder("selectedPaths size: ").append(selectedPaths.size());
                new StringBuilder("minCount: ").append(minCount);

                finishWithSelection(selectedPaths, RESULT_OK);
                break;
            }
        }
    }

    /**
     * Links the grid to the preview. Each select fills a slot, and each deselect restores one.
     */
    private final PhotoGridAdapter.OnSelectionListener pickerListener = new PhotoGridAdapter.OnSelectionListener() {
        @Override
        public void onSelected(String path) {
            changeImage(path);
        }

        @Override
        public void onDeselected(String path) {
            // Only the first modified slot whose path matches the normalised path is restored. For
            // example, with slots 0 and 1 holding photos A and B, deselecting A puts slot 0 back
            // to its template image and leaves B. The next pick then fills slot 0 again, because
            // it is the first unmodified slot.
            new StringBuilder("onDeselect() -> ").append(imageStickers.toString());
            for (int k = 0; k < imageStickers.size(); k++) {
                if (imageStickers.get(k).isModified() &&
                        imageStickers.get(k).getImageStickerImage().equals(FileUtils.normalizePath(path))) {
                    // Without an original copy or path the slot is set to "". Redraws skip empty
                    // paths, so the slot then shows nothing.
                    imageStickers.get(k).setImageStickerImage(originalSelectedJson != null &&
                            originalSelectedJson.getImageStickerJson() != null &&
                            originalSelectedJson.getImageStickerJson().get(k) != null && originalSelectedJson.getImageStickerJson().get(k).getImageStickerImage() != null ? originalSelectedJson.getImageStickerJson().get(k).getImageStickerImage() : "");

                    imageStickers.get(k).setModified(false);
                    reloadImageStickers(selectedJson);
                    return;
                }
            }
        }

        @Override
        public void onCountChanged(int count) {
            // The empty view is shown only when the count reaches zero.
            if (count > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    // Puts the picked image into the first image sticker that is still unchanged.
    private void changeImage(String path) {
        // When every slot is already modified, no slot changes but the layer is still redrawn. For
        // example, a fourth pick on a three-slot card changes nothing visible.
        if (imageStickers != null) {
            int position = 0;
            for (ImageSticker json : imageStickers) {
                new StringBuilder("isModified: ").append(json.isModified());
                if (!json.isModified()) {
                    new StringBuilder("Image set @ index ").append(position).append("\t is ").append(path);
                    // Stored normalised, so onDeselected can match it against the normalised path
                    // it receives.
                    json.setImageStickerImage(FileUtils.normalizePath(path));
                    json.setModified(true);
                    break;
                }
                position++;
            }
            reloadImageStickers(selectedJson);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The picker is released before the superclass tears the activity down.
        photoPicker.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unlike the toolbar arrow and the Back button, the system back key returns the selection
        // and the card, with RESULT_CANCELED. If the interceptor refuses, the key press is
        // consumed and the screen stays open.
        finishWithSelection(photoPicker.getSelectedPaths(), RESULT_CANCELED);
    }

    private void finishWithSelection(ArrayList<String> selected, int resultCode) {
        // A null interceptor always allows finishing. A refusal returns without setting a result
        // or closing.
        if (fileChooseInterceptor != null && !fileChooseInterceptor.allowFinish()) {
            return;
        }

        final Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT_SELECTION, selected);
        // Carries the card under "bg_image_res". Callers read it there, not under the EXTRA_
        // constants.
        intent.putExtra("bg_image_res", selectedJson);
        intent.putExtra(EXTRA_RESULT_ORIGINAL, false);
        setResult(resultCode, intent);

        // On Lollipop and later the screen finishes through its exit transition, and plain finish
        // is used below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Copies the card through a Gson round trip, so only fields Gson serialises are copied and
     * transient fields are left out. Any failure returns null, and onDeselected then restores an
     * empty path.
     */
    private static Card deepCopy(Card object) {
        try {
            String jsonString = new Gson().toJson(object);
            return new Gson().fromJson(jsonString, Card.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
