/*
 * Loads a Card into a background image, a frame image and three StickerViews, lets the user edit
 * it through sub-panels, dialogs and picker activities, and saves the result as a PNG plus a
 * re-edit JSON row in the database. Sticker and panel callbacks feed recordAction, which pushes a
 * pre-edit copy of currentJson carrying one changed entry onto undoStack. updateMasterJson then
 * folds that change into a fresh copy that replaces currentJson and is written to the database at
 * once. Undo hands the top entry to applyPosterJson and redo hands entries to applyRedo, moving
 * them between undoStack and redoStack. Stickers get ids from the shared selectedIndex counter,
 * and history matches stickers to model entries by those ids. Saving first passes goForward's
 * permission check, then draws the card view into a bitmap and writes it on an AsyncTask.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
import com.nra.biodatamaker.R;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.util.ArrayList;
import java.util.List;
import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import java.util.Collections;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import com.ui.fragment.background.new_ui.BackgroundActivityLandscape;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;
import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;
import com.ui.BusinessCardApplication;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Comparator;
import com.google.gson.Gson;
import android.os.AsyncTask;
import java.util.Iterator;
import android.content.Context;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import com.core.database.providers.BusinessCardContentProvider;
import com.ui.activity.ShareImgActivity;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Editor screen for one card. Logo, image and text stickers live in three separate StickerViews
 * that share one id counter (selectedIndex). Every applied template is pushed onto undoStack.
 *
 * Card editor screen; it handles clicks, text dialog submissions and editor callbacks, and routes
 * picked, captured and cropped images into stickers or the background.
 *
 * This editor screen draws a Card as a background plus three sticker layers: images, logos and
 * text. Each poster passed to applyPosterJson applies at most one change per layer, plus any layer
 * moves.
 *
 * Editor screen for a card made of a background and three sticker layers (image stickers, logos,
 * text). It handles its own clicks and text dialog submits, and replays recorded card changes on
 * redo.
 */
public class EditorFragment extends Fragment implements View.OnClickListener, EditTextDialogFragment.OnTextSubmitListener, EditorCallback {
    /**
     * Path of the image to crop. openCamera sets it from the camera picker, and startCrop sets it
     * once a file passes its extension and size checks. When a camera result arrives without data,
     * onActivityResult crops the file at this path directly.
     */
    String cameraFilePath;
    /**
     * Replaced with a new picker by openGallery, or created lazily in onActivityResult when a
     * gallery result arrives and none exists; in both cases its picks go to imagesChosenListener.
     */
    GalleryPicker galleryPicker;
    /**
     * Replaced with a new picker by each openCamera call, or created lazily in onActivityResult;
     * its picks also go to imagesChosenListener, which starts the crop.
     */
    CameraPicker cameraPicker;

    /**
     * Values of mode read by onPermissionGranted: 1 renders the card at double size and opens the
     * share screen, 2 offers capture or choose for an image, 3 renders at full size and auto-saves
     * without leaving the editor.
     */
    private static final int MODE_SAVE = 1;
    /**
     * Static display density, written in onViewCreated. Sticker placement and createTextSticker
     * read it; because it is static, all editor instances share whichever value was written last.
     */
    public static float density;
    private InterstitialAd interstitialAd;
    private AdRequests adLoader;
    /**
     * Writes re-edit JSON rows; persistMasterJson and saveCardImage store nothing unless both this
     * and catalogDatabase are set.
     */
    private CardStore cardStore;
    /**
     * Only used to ask whether the row in jsonRowId still exists before updating it; a missing row
     * leads to an insert instead.
     */
    private CatalogDatabase catalogDatabase;
    private AssetManager assetManager;
    private ImageLoader imageLoader;
    private int screenWidth;
    private int screenHeight;
    /**
     * The Card passed in the arguments. Besides being loaded, it supplies the size, featured flag,
     * offline flag and sample image used when a card is saved, and the size for new text stickers.
     */
    Card templateJson;
    /**
     * The live model of the card. updateMasterJson and applyPosterJson replace it with a Gson copy
     * rather than editing it in place, so history entries pushed earlier keep their own contents.
     * Until the first such replacement it is the same object as templateJson.
     */
    private Card currentJson;
    private android.support.v7.widget.RecyclerView layerListView;
    /**
     * Adapter over stickerList for the layer panel. It is created at the end of onViewCreated,
     * which is why refreshStickerList checks it for null.
     */
    private LayerAdapter stickerAdapter;
    ItemTouchHelper itemTouchHelper;
    ProgressDialog progressDialog;
    private MyCardView cardView;
    private ImageView closeButton;
    TextView anchorView;
    private ImageView editButton;
    private ImageView lockButton;
    private ImageView layerButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private android.support.v7.widget.LinearLayoutCompat addNewButton;
    private ImageView backButton;
    private android.widget.FrameLayout bottomPanel;
    private android.support.v7.widget.LinearLayoutCompat textButton;
    private android.support.v7.widget.LinearLayoutCompat stickerButton;
    private android.support.v7.widget.LinearLayoutCompat backgroundButton;
    private LinearLayoutCompat backgroundImageButton;
    private android.support.v7.widget.LinearLayoutCompat cameraButton;
    StickerView logoContainer;
    private StickerView imageStickerView;
    private StickerView textContainer;
    private ImageView backgroundView;
    private ImageView frameImageView;
    /**
     * Starts at 1 and becomes 2 only through startEditing, after which it stays 2. A cropped image
     * at step 1 always becomes a new logo; at step 2 it goes through replaceStickerOrBackground.
     */
    int currentStep = 1;
    /**
     * Initial value 1 sends a replacement to the logo layer until a sticker click, the sticker
     * button or startEditing changes it.
     */
    int addStickerTo = 1;
    boolean fingerPrintVisible = false;
    /**
     * One flag for the lock button; each press applies the new value to all three sticker views
     * together.
     */
    private boolean locked = false;
    int mode = MODE_SAVE;
    /**
     * Set when a press on the edit button shows the sample image; on release it is only written
     * into a discarded log string.
     */
    private boolean btnLongClicked = false;
    private boolean interstitialEnabled = true;
    /**
     * Landscape when the template is wider than it is tall, otherwise portrait. openPanel uses it
     * to choose the portrait or landscape picker activity and passes it to that activity.
     */
    int orientation = AppConstants.ORIENTATION_PORTRAIT;
    private int displayWidth = 0;
    /**
     * Both paths are written into the saved re-edit JSON by saveCardImage. They are set whenever a
     * frame or background is applied, so they hold the resolved path, including any remote prefix,
     * not the raw template value.
     */
    private String frameImagePath = "";
    private String backgroundImagePath = "";
    /**
     * Database row of this card's re-edit JSON, or -1 when none exists yet. The first save or
     * persist inserts a row and keeps its id here; later ones update that row while it exists.
     */
    private int jsonRowId = -1;
    /**
     * Only the value 1 changes behaviour: onViewCreated then delays the lock tooltip by 500 ms.
     */
    private int customDesignFlag = -1;
    private int actionCounter = 0;
    /**
     * Gates recording. While false, the onStickerAdded listeners and successful background loads
     * push no history. Template loading, undo and redo run with it false; text submits, colour and
     * font changes, gallery picks and background picks set it true.
     */
    boolean editMode = false;
    /**
     * True once the model has changed since the last save. handleBackPress then auto-saves in mode
     * 3 instead of asking to exit. updateMasterJson and applyPosterJson set it; openShareScreen
     * and SaveImageTask clear it.
     */
    private boolean hasProcessed = false;
    /**
     * History of Card snapshots. The bottom entry is the state after the template loaded; undo
     * only runs above one entry and removes one at a time, so that bottom entry stays. Each later
     * entry is a pre-edit copy carrying one changed* field.
     */
    private ArrayList<Card> undoStack = new ArrayList<>();
    /**
     * Entries moved off undoStack by undo; recordAction empties it whenever a new edit is
     * recorded.
     */
    private ArrayList<Card> redoStack = new ArrayList<>();
    /**
     * Id counter shared by all three layers and reset to 0 per template. Example: two file image
     * stickers, one asset logo and two texts take ids 1 and 2, then 3, then 4 and 5; a remote
     * sticker takes its id only when its load ends.
     */
    int selectedIndex = 0;
    /**
     * The background image and colour as last set by the user; an ACTION_BG_CHANGE entry copies
     * both, whichever one changed.
     */
    private BackgroundJson backgroundSettings = new BackgroundJson();
    /**
     * True only when re_edit_id was -1; undo copies it into useAltTextLayout before applying an
     * entry.
     */
    private boolean isNewDesign = false;
    /**
     * Chooses how applyPosterJson restores a replaced text: true places it by stored x, y and
     * angle, false by its saved matrix. Undo sets it from isNewDesign and redo sets it false.
     */
    private boolean useAltTextLayout = false;
    /**
     * Id of the panel last opened by openPanel, or -1. openPanel does not reopen the same id for
     * panels 2, 5 and 6, and replaceStickerOrBackground uses it to decide where an incoming image
     * goes.
     */
    public int activeFragmentId = -1;
    /**
     * Logo stickers only, in reverse of logoContainer.getAllSticker order. It is shared with
     * stickerAdapter, so refreshStickerList clears and refills it instead of assigning a new list.
     */
    List<Sticker> stickerList = new ArrayList<>();
    private android.widget.LinearLayout layersLayout;
    /**
     * Changes as soon as a slide animation starts, not when it ends, so a second toggle during the
     * 700 ms animation reverses it.
     */
    private boolean layersVisible = false;
    private android.widget.ImageView closeLayerButton;
    /**
     * Layer drag state. recordAction copies its from and to positions and its position list into
     * an ACTION_LOGO_LAYER_UPDATE entry, and applyRedo loads a redone entry's layer data into it.
     */
    LayerPosition layerJson = new LayerPosition();
    ArrayList<LayerPosition> layerPositions = new ArrayList<>();
    /**
     * One callback serves both the gallery and the camera picker. An empty list shows an error;
     * otherwise only the first item is cropped, on the UI thread, and only while the fragment is
     * attached to an activity.
     */
    MediaPickCallback imagesChosenListener = new MediaPickCallback() {
        @Override
        public void onImagesChosen(List<PickedMedia> list) {
            try {
                new StringBuilder("onImagesChosen() ").append(list.size());
                if (list.size() == 0) {
                    Snackbar.make(anchorView, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Any further picked items are ignored.
                PickedMedia media = list.get(0);
                // startCrop shows snackbars and launches the crop activity, so the call goes
                // through runOnUiThread; when the fragment is detached the pick is dropped without
                // a message.
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null first item shows a plain error instead of starting the crop.
                            if (media != null) {
                                new StringBuilder("getOriginalPath Path:").append(media.originalPath);
                                startCrop(media.originalPath);
                            } else {
                                Snackbar.make(anchorView, "Failed to choose image", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
            } catch (Throwable throwable) {
                // Any failure here, including a null list, is printed and the pick is dropped.
                throwable.printStackTrace();
            }
        }
    };

    /**
     * Reads the arguments once: json_obj becomes both templateJson and currentJson, re_edit_id the
     * row to update and is_custom_design the tooltip flag. Without arguments templateJson stays
     * null, and applyPosterTemplate later only clears the layers, leaving undoStack empty.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoaderImpl(getActivity().getApplicationContext());
        adLoader = new AdRequests(getActivity());
        cardStore = new CardStore(getActivity());
        catalogDatabase = new CatalogDatabase(getActivity());
        assetManager = getActivity().getApplicationContext().getAssets();
        Bundle bundle = getArguments();
        if (bundle != null) {

            templateJson = (Card) bundle.getSerializable("json_obj");
            // The same reference, not a copy, so ids written through currentJson during loading
            // also land in templateJson.
            currentJson = templateJson;
            jsonRowId = bundle.getInt("re_edit_id");
            customDesignFlag = bundle.getInt("is_custom_design");
            // Bundle.getInt returns 0 for a missing key, so a bundle without re_edit_id gives
            // jsonRowId 0 and counts as a re-edit, not a new design.
            if (jsonRowId == -1) {
                isNewDesign = true;
            } else {
                isNewDesign = false;
            }
            if (templateJson != null) {
                // Width minus height decides orientation: a 1050 by 600 card gives 450 and is
                // landscape; a square card gives 0 and stays portrait.
                float chk = templateJson.getWidth() - templateJson.getHeight();
                if (chk > 0) {
                    orientation = AppConstants.ORIENTATION_LANDSCAPE;
                } else {
                    orientation = AppConstants.ORIENTATION_PORTRAIT;
                }
                new StringBuilder("Orientation : ").append(orientation);
            }

            new StringBuilder().append(templateJson != null ? templateJson.toString() : null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks views up; listeners, content and sizes are attached in onViewCreated, which
        // runs after this returns the view.
        View v = inflater.inflate(R.layout.fragment_editor_new, container, false);
        cardView = (MyCardView) v.findViewById(R.id.layoutFHostFront);
        logoContainer = (StickerView) v.findViewById(R.id.logoContainer);
        imageStickerView = (StickerView) v.findViewById(R.id.stickerContainer);
        textContainer = (StickerView) v.findViewById(R.id.textContainer);
        backgroundView = (ImageView) v.findViewById(R.id.bgImageView);
        frameImageView = (ImageView) v.findViewById(R.id.frameImageView);
        // The save button doubles as the anchor for many of this fragment's snackbars.
        anchorView = (TextView) v.findViewById(R.id.btnSave);
        lockButton = (ImageView) v.findViewById(R.id.btnLock);
        layerButton = (ImageView) v.findViewById(R.id.btnLayer);
        undoButton = (ImageView) v.findViewById(R.id.btnUndo);
        redoButton = (ImageView) v.findViewById(R.id.btnRedo);
        editButton = (ImageView) v.findViewById(R.id.btnShowSample);
        closeButton = (ImageView) v.findViewById(R.id.btnClose);
        backButton = (ImageView) v.findViewById(R.id.imgSample);
        bottomPanel = (android.widget.FrameLayout) v.findViewById(R.id.layoutTextFragment);
        // The sub-panel container starts hidden; showFragment reveals it with an enter animation
        // and hideBottomPanel hides it again.
        bottomPanel.setVisibility(View.GONE);
        textButton = (android.support.v7.widget.LinearLayoutCompat) v.findViewById(R.id.btnText);
        stickerButton = (android.support.v7.widget.LinearLayoutCompat) v.findViewById(R.id.btnSticker);
        backgroundButton = (android.support.v7.widget.LinearLayoutCompat) v.findViewById(R.id.btnBackground);
        backgroundImageButton = (android.support.v7.widget.LinearLayoutCompat) v.findViewById(R.id.btnBackgroundImage);
        addNewButton = (android.support.v7.widget.LinearLayoutCompat) v.findViewById(R.id.btnAddNew);

        cameraButton = (android.support.v7.widget.LinearLayoutCompat) v.findViewById(R.id.btnCamera);
        layerListView = (android.support.v7.widget.RecyclerView) v.findViewById(R.id.layerListView);
        closeLayerButton = (android.widget.ImageView) v.findViewById(R.id.btnCloseLayer);
        layersLayout = (android.widget.LinearLayout) v.findViewById(R.id.layLayers);
        return v;
    }

    /**
     * Order matters here: metrics and ads first, then buttons and touch handling, then
     * applyPosterTemplate places the template's local stickers before the sticker listeners are
     * assigned, and only then are the layer list and button states built.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // widthPixels and heightPixels come from the default display in its current rotation.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        displayWidth = displayMetrics.widthPixels;
        // The interstitial exists only for users without a purchase; otherwise interstitialAd
        // stays null, which loadInterstitial and onPermissionGranted both check.
        if (!SessionManager.getInstance().isPurchased()) {
            if (!SessionManager.getInstance().isPurchased()) {
                interstitialAd = new InterstitialAd(getActivity());
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad2_save));
                loadInterstitial();
                interstitialAd.setAdListener(new InterstitialAdListener(this));

            }
        }

        // All these buttons share this fragment's onClick, which switches on the view id.
        textButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        backgroundImageButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        anchorView.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        layerButton.setOnClickListener(this);
        closeLayerButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        addNewButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        // This listener is not attached to a GestureDetector; the touch listener below calls it
        // directly, so it runs for every touch event on clickView, including down, move and up.
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Deselects: clearing activeFragmentId lets openPanel reopen the same panel later,
                // and icons are hidden only on layers that hold stickers.
                activeFragmentId = -1;
                hideBottomPanel();
                if (imageStickerView.getStickerCount() > 0) {
                    imageStickerView.setIconsHidden(true);
                }
                if (textContainer.getStickerCount() > 0) {
                    textContainer.setIconsHidden(true);
                }
                if (logoContainer.getStickerCount() > 0) {
                    logoContainer.setIconsHidden(true);
                }
                if (layersVisible) {
                    animatePanel(!layersVisible);
                }
                return false;
            }
        };
        view.findViewById(R.id.clickView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onSingleTapConfirmed(event);
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        // Press-and-hold preview: the sample image shows while the button is down if the template
        // has one, and hides on release. Returning true consumes the down event, so the matching
        // up event reaches this listener.
        editButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            if (templateJson != null && templateJson.getSampleImg() != null && templateJson.getSampleImg().length() > 0) {
                                btnLongClicked = true;
                                setSampleVisible(true);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        new StringBuilder("setOnTouchListener() -> isBtnLongClick:").append(btnLongClicked);
                        setSampleVisible(false);
                        break;
                }
                return true;
            }
        });

        // Loads the template while editMode is still false, so its background load records
        // nothing; the bottom undo entry is pushed inside this call.
        applyPosterTemplate(templateJson);
        // Text layer: additions are recorded only in editMode, while replace, delete, drag, zoom
        // and flip are recorded every time as replace, delete or move entries. A click opens the
        // text panel with the sticker's data and a double tap opens the edit dialog.
        textContainer.onStickerOperationListener = new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                if (editMode) {
                    // Requiring editMode keeps stickers that undo and redo put back from being
                    // recorded as new additions.
                    recordAction(ACTION_ADDED_NEW_TEXT_STICKER, sticker);
                }
            }

            @Override
            public void onStickerReplaced(@NonNull Sticker sticker) {
                recordAction(ACTION_TEXT_STICKER_REPLACE, sticker);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

                new StringBuilder("Sticker ID : ").append(sticker.id);
                imageStickerView.setIconsHidden(true);
                logoContainer.setIconsHidden(true);
                textContainer.setIconsHidden(false);
                // Stickers of this layer are TextStickerData; the serializable TextSticker form is
                // passed to the text panel under the key text_sticker.
                TextStickerData stickerData = (TextStickerData) sticker;
                TextSticker textSticker = stickerData.toTextSticker();
                Bundle bundle = new Bundle();
                bundle.putSerializable("text_sticker", textSticker);
                // Panel 3 is the text editor; when it is already open, openPanel pushes this
                // sticker into it and refreshes its sub-panels instead of creating a new one.
                openPanel(3, bundle);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                recordAction(ACTION_TEXT_STICKER_DELETE, sticker);
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                // Drag, zoom and flip all record a move entry holding the sticker's full current
                // state, so one undo restores its stored position, size and angle together.
                recordAction(ACTION_TEXT_STICKER_MOVE, sticker);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                recordAction(ACTION_TEXT_STICKER_MOVE, sticker);
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                recordAction(ACTION_TEXT_STICKER_MOVE, sticker);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof TextStickerData) {
                    // A double tap on a text opens the update dialog with its current text; other
                    // sticker types do nothing.
                    showTextDialog(sticker.getText(), true);
                }
            }
        };
        // Image layer: the same recording rules as text, with the image action codes. A click sets
        // addStickerTo 0 and opens panel 2, so the next image chosen there replaces the selected
        // sticker.
        imageStickerView.onStickerOperationListener = new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                if (editMode) {
                    recordAction(ACTION_ADDED_NEW_STICKER, sticker);
                } else {
                    new StringBuilder(" addNewByMenual ").append(editMode);
                }
            }

            @Override
            public void onStickerReplaced(@NonNull Sticker sticker) {
                recordAction(ACTION_STICKER_REPLACE, sticker);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // addStickerTo is set to 0 for an image sticker click, 1 for a logo click, and 2
                // for the sticker button.
                addStickerTo = 0;
                // Only the clicked layer shows its icons, so one set of handles is visible at a
                // time.
                textContainer.setIconsHidden(true);
                logoContainer.setIconsHidden(true);
                imageStickerView.setIconsHidden(false);
                openPanel(2, null);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                recordAction(ACTION_STICKER_DELETE, sticker);
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                recordAction(ACTION_STICKER_MOVE, sticker);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                recordAction(ACTION_STICKER_MOVE, sticker);
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                recordAction(ACTION_STICKER_MOVE, sticker);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        };
        // Logo layer: besides recording, every callback rebuilds the layer list, because that list
        // holds logos only. A click sets addStickerTo 1 and opens panel 6.
        logoContainer.onStickerOperationListener = new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                if (editMode) {
                    recordAction(ACTION_ADDED_NEW_LOGO, sticker);
                }
                refreshStickerList();
            }

            @Override
            public void onStickerReplaced(@NonNull Sticker sticker) {
                recordAction(ACTION_LOGO_REPLACE, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                addStickerTo = 1;
                textContainer.setIconsHidden(true);
                imageStickerView.setIconsHidden(true);
                logoContainer.setIconsHidden(false);
                // With addStickerTo 1, an image chosen from panel 6 replaces the selected logo.
                openPanel(6, null);
                refreshStickerList();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                recordAction(ACTION_LOGO_DELETE, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                recordAction(ACTION_LOGO_MOVE, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                recordAction(ACTION_LOGO_MOVE, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                recordAction(ACTION_LOGO_MOVE, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                refreshStickerList();
            }
        };

        try {
            // Boolean.parseBoolean gives true only for the text true in any letter case; any other
            // resource text hides the background button.
            boolean bgAllowed = Boolean.parseBoolean(getString(R.string.is_allow_add_bg));
            if (bgAllowed) {
                backgroundButton.setVisibility(View.VISIBLE);
            } else {
                backgroundButton.setVisibility(View.GONE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Custom designs wait 500 ms before the lock tooltip appears; other designs show it at
        // once.
        if (customDesignFlag == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLockTooltip();
                }
            }, 500);
        } else showLockTooltip();
        // Initial layer list: the logos placed synchronously by applyPosterTemplate. Logos added
        // later appear after the next refreshStickerList.
        stickerList.clear();
        stickerList.addAll(logoContainer.getAllSticker());
        java.util.Collections.reverse(stickerList);
        new StringBuilder("Total Sticker Size : ").append(stickerList.size());
        // Vertical list of logo layers.
        layerListView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(getActivity()));
        stickerAdapter = new LayerAdapter(stickerList);
        // Drag reordering reaches the adapter through TouchHelperCallback; EditorLayerListener
        // receives the adapter's events for this fragment.
        stickerAdapter.listener = new EditorLayerListener(this);
        layerListView.setAdapter(stickerAdapter);
        TouchHelperCallback touchCallback = new TouchHelperCallback(stickerAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(layerListView);
        // After a successful load undoStack holds one entry and redoStack none, so both undo and
        // redo start disabled.
        updateLayerButton();
        updateUndoRedoButtons();

    }

    /**
     * Builds a bottom tooltip on the lock button, filling unset sizes and the arrow drawable
     * before the Tooltip is constructed, then registers its layout and attach listeners and posts
     * the show. Nothing happens while the activity is finishing, and any failure is printed.
     */
    private void showLockTooltip() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Tooltip.Builder builder = new Tooltip.Builder(lockButton);
                builder.cancelable = true;
                builder.dismissOnClick = false;
                builder.cornerRadius = 20.0F;
                builder.gravity = Gravity.BOTTOM;
                builder.text = "Click on lock icon to fix position";
                // BOTTOM is vertical, so this check passes; a gravity that is neither horizontal
                // nor vertical would throw into the catch below and no tooltip would show.
                if (!Gravity.isHorizontal(builder.gravity) && !Gravity.isVertical(builder.gravity)) {
                    throw new IllegalArgumentException("Gravity must have be START, END, TOP or BOTTOM.");
                }
                // sizes left at -1 fall back to the default dimensions
                if (builder.arrowHeight == -1.0F) {
                    builder.arrowHeight = builder.context.getResources().getDimension(R.dimen.default_tooltip_arrow_height);
                }
                if (builder.arrowWidth == -1.0F) {
                    builder.arrowWidth = builder.context.getResources().getDimension(R.dimen.default_tooltip_arrow_width);
                }
                if (builder.arrowDrawable == null) {
                    // The arrow takes the builder's background colour and gravity, so both are
                    // fixed before this point.
                    builder.arrowDrawable = new ArrowDrawable(builder.backgroundColor, builder.gravity);
                }
                if (builder.margin == -1.0F) {
                    builder.margin = builder.context.getResources().getDimension(R.dimen.default_tooltip_margin);
                }
                if (builder.padding == -1.0F) {
                    builder.padding = builder.context.getResources().getDimension(R.dimen.default_tooltip_padding);
                }
                Tooltip tooltip = new Tooltip(builder);
                // The listeners are registered and the show is posted 100 ms later only when the
                // popup is not already showing.
                if (!tooltip.popupWindow.isShowing()) {
                    tooltip.contentView.getViewTreeObserver().addOnGlobalLayoutListener(tooltip.locationLayoutListener);
                    tooltip.anchorView.addOnAttachStateChangeListener(tooltip.attachStateChangeListener);
                    tooltip.anchorView.postDelayed(new TooltipShowTask(tooltip), 100L);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Each resume puts the three sticker layers back on software rendering; saveImage and the mode
     * 3 save switch them to LAYER_TYPE_NONE before drawing, and this restores the software layer
     * when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        textContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        logoContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Dispatches toolbar and menu buttons by view id. Undo and redo move one entry between the
     * stacks; both set editMode false first, so stickers they put back are not recorded again as
     * new additions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                handleBackPress();
                break;
            case R.id.btnSave:
                mode = MODE_SAVE;
                // Saving needs permissions first; goForward continues into onPermissionGranted
                // with mode 1.
                goForward();
                break;
            case R.id.btnBackground:
                openPanel(5, null);
                break;
            case R.id.btnBackgroundImage:
                // Panel 7 launches the background image activity; its result is handled under 3112
                // in onActivityResult.
                openPanel(7, null);
                break;
            case R.id.btnLock:
                // One flag drives all three layers, so they lock and unlock together, and the icon
                // shows the new state.
                boolean b = !locked;
                locked = b;
                textContainer.setLocked(b);
                imageStickerView.setLocked(b);
                logoContainer.setLocked(b);
                lockButton.setImageResource(b ? R.drawable.ic_lock : R.drawable.ic_unlock);
                break;
            case R.id.btnText:
                // Without arguments a new text panel opens with nothing selected; an already open
                // one keeps its previous selection.
                openPanel(3, null);
                break;
            case R.id.btnSticker:
                // addStickerTo 2 makes an image returned from the sticker activity a new logo,
                // whatever is selected.
                addStickerTo = 2;
                openPanel(4, null);
                break;
            case R.id.btnCamera:
                // The camera button opens panel 2 without changing addStickerTo, so an image
                // chosen there goes to whichever layer was targeted last.
                openPanel(2, null);
                break;
            case R.id.btnAddNew:
                try {
                    ArrayList<String> items = new ArrayList<>();
                    items.add("Add Image");
                    items.add("Add Text");
                    OptionsDialog dialog = OptionsDialog.newInstance(items, "Select option");
                    // EditorOptionListener receives the choice between adding an image and adding
                    // a text.
                    dialog.setOptionListener(new EditorOptionListener(this));
                    if (getActivity() != null)
                        OptionsDialog.showDialog(dialog, getActivity());

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
            case R.id.btnLayer:
                // Toggles: a visible panel slides out, a hidden one slides in.
                animatePanel(!layersVisible);

                break;
            case R.id.btnCloseLayer:
                // Closing acts only when the panel is shown.
                if (layersVisible)
                    animatePanel(!layersVisible);
                break;
            case R.id.btnUndo:
                try {
                    // The bottom entry is the loaded template, so undo needs at least two entries
                    // and never pops that one.
                    if (undoStack != null && undoStack.size() > 1) {
                        // New designs restore a replaced text by coordinates; re-edited designs
                        // restore it by its saved matrix.
                        if (isNewDesign)
                            useAltTextLayout = true;
                        else
                            useAltTextLayout = false;
                        editMode = false;
                        // The entry's changed* field says what that edit did, and applyPosterJson
                        // reverses it, then sets currentJson to the entry's lists, which hold the
                        // state before that edit. Example: after adding one logo, undo removes
                        // that logo by id.
                        applyPosterJson(undoStack.get(undoStack.size() - 1));
                        // The same entry moves to redoStack so redo can apply its change forward
                        // again.
                        redoStack.add(undoStack.get(undoStack.size() - 1));
                        undoStack.remove(undoStack.get(undoStack.size() - 1));
                        // Button states follow the new stack sizes.
                        updateUndoRedoButtons();
                        new StringBuilder("UNDO ARRAY SIZE : ").append(undoStack.size());
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
            case R.id.btnRedo:
                try {
                    // Redo takes the most recently undone entry, applies its change forward with
                    // applyRedo and returns it to undoStack.
                    if (redoStack != null && redoStack.size() > 0) {
                        useAltTextLayout = false;
                        editMode = false;
                        applyRedo(redoStack.get(redoStack.size() - 1));
                        undoStack.add(redoStack.get(redoStack.size() - 1));
                        redoStack.remove(redoStack.get(redoStack.size() - 1));
                        updateUndoRedoButtons();
                        new StringBuilder("REDO ARRAY SIZE : ").append(redoStack.size());
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
        }
    }

    /**
     * backButton shows the template's sample image; this is the only place its visibility follows
     * the edit button.
     */
    public final void setSampleVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Loads the template's sample into the preview view; both callbacks return false and do
     * nothing else, and a null or empty path loads nothing.
     */
    private void loadSampleImage(String path) {
        if (path == null || path.length() == 0) return;
        imageLoader.loadPath(backButton, path, new ImageLoadCallback() {
            @Override
            public boolean onResourceReady(Object resource) {
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                return false;
            }
        });
    }

    /**
     * Loads a frame or background into the given view. Only in editMode does a successful load
     * record ACTION_BG_CHANGE, so loads during template loading, undo and redo leave history
     * alone. Frame loads pass through the same callback.
     */
    private void loadBackgroundImage(ImageView imageView, String path) {
        if (path == null || path.length() == 0) return;
        imageLoader.loadPath(imageView, path, new ImageLoadCallback() {
            @Override
            public boolean onResourceReady(Object resource) {
                if (editMode) {
                    // The loaded path becomes the background image and the colour is cleared, so
                    // an image replaces a colour in the recorded entry.
                    backgroundSettings.setBackgroundImage(path);
                    backgroundSettings.setBackgroundColor("");
                    // Recorded only once the image has arrived, so a failed load leaves no history
                    // entry.
                    recordAction(ACTION_BG_CHANGE, null);
                    updateBackgroundImage(path);
                }
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                return false;
            }
        });
    }

    /**
     * Only stores the path that saveCardImage writes as the background image; it does not touch
     * the view.
     */
    private void updateBackgroundImage(String path) {
        backgroundImagePath = path;
    }


    private boolean enabled = true;
    /** Counts applied templates; a remote sticker load of an earlier one is dropped when it ends. */
    private int templateLoads;

    /**
     * Clears the three layers and rebuilds the card: frame, background, sample preview, card size,
     * then image stickers, logos and texts. Each placed sticker takes the next selectedIndex id,
     * which is written into currentJson's matching entry so history can find stickers by id. After
     * a load that reaches the end, currentJson is pushed as the bottom undo entry.
     */
    private void applyPosterTemplate(Card card) {
        selectedIndex = 0;
        final int load = ++templateLoads;
        final Activity activity = getActivity();
        // Without an activity nothing is reset, not even the layers.
        if (activity == null) return;

        // Each layer gets its own scale, remove and rotate icon objects with their events; the
        // same set is built three times.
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
        // Clearing, unlocking and invalidating each layer drops the previous stickers before ids
        // are handed out again from zero.
        logoContainer.removeAllStickers();
        logoContainer.setLocked(false);
        logoContainer.invalidate();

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
        imageStickerView.removeAllStickers();
        imageStickerView.setLocked(false);
        imageStickerView.invalidate();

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
        textContainer.removeAllStickers();
        textContainer.setLocked(false);
        textContainer.invalidate();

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
                        // isOffline 0 marks an online card whose bare names get the remote prefix;
                        // any other value loads the bare name as given.
                        if (card.getIsOffline() == 0) {
                            frameImagePath = "https://assets.example/backend/image_bucket/resource/" + card.getFrameJson().getFrameImage();
                            loadBackgroundImage(frameImageView, "https://assets.example/backend/image_bucket/resource/" + card.getFrameJson().getFrameImage());
                        } else {
                            frameImagePath = card.getFrameJson().getFrameImage();
                            loadBackgroundImage(frameImageView, card.getFrameJson().getFrameImage());
                        }
                    }
                } else {
                    // No frame: an earlier card's frame is neither shown nor saved with this one.
                    frameImagePath = "";
                    frameImageView.setImageBitmap(null);
                }


                // An image takes precedence over a color. When there is no image, the bitmap and
                // its path are cleared. If the color is also missing, the view keeps whatever
                // background color it had before.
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
                        backgroundImagePath = "";
                        backgroundView.setImageBitmap(null);
                        if (card.getBackgroundJson().getBackgroundColor() != null &&
                                !card.getBackgroundJson().getBackgroundColor().isEmpty()) {
                            backgroundView.setBackgroundColor(Color.parseColor(card.getBackgroundJson().getBackgroundColor()));
                        }
                    }
                }

                // The preview is read from templateJson rather than the card argument; the only
                // caller passes templateJson, so both are the same object.
                if (templateJson.getSampleImg() != null && templateJson.getSampleImg().length() > 0) {
                    if (templateJson.getSampleImg().startsWith("http://")
                            || templateJson.getSampleImg().startsWith("https://")
                            || templateJson.getSampleImg().startsWith("file://")) {
                        loadSampleImage(templateJson.getSampleImg());
                    } else {
                        if (templateJson.getIsOffline() == 0)
                            loadSampleImage("https://assets.example/backend/image_bucket/resource/" + templateJson.getSampleImg());
                        else loadSampleImage(templateJson.getSampleImg());
                        // Only the bare-name branch hides the preview view; the URL branch leaves
                        // its visibility unchanged.
                        backButton.setVisibility(View.GONE);
                    }
                }

                float width = card.getWidth();
                float height = card.getHeight();
                // A zero width or height stops the load before the aspect ratio is computed.
                // Returning from inside the try also skips the shake and the undo push, so
                // undoStack stays empty and undo stays disabled.
                if (width == 0 || height == 0) {
                    Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                imageStickerView.setCardSize(width, height);
                logoContainer.setCardSize(width, height);
                textContainer.setCardSize(width, height);
                // The card view keeps the template's aspect ratio: a 1050 by 600 card gives 1.75.
                cardView.setCollageViewRatio(width / height);
                new StringBuilder().append("Screen Density: ").append(density).toString();

                if (card.getImageStickerJson() != null) {
                    final ArrayList<ImageSticker> imageStickerJson = card.getImageStickerJson();
                    if (imageStickerJson != null && imageStickerJson.size() > 0) {
                        new StringBuilder().append(imageStickerJson.toString());
                        // Local stickers are added synchronously in list order. Remote ones are
                        // added only when their load completes, after this method has returned.
                        // Their ids come from the counter at that moment, so they follow
                        // completion order, not list order. A load that ends after another
                        // template was applied is dropped.
                        for (final ImageSticker imageSticker : imageStickerJson) {
                            if (imageSticker != null && imageSticker.getImageStickerImage() != null
                                    && imageSticker.getImageStickerImage().length() > 0) {

                                // Size, position and angle are captured before any load, so a
                                // remote callback places the sticker with the template's values.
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

                                    // A null scaled bitmap skips this sticker, and it takes no id.
                                    if (bitmapSticker != null) {

                                        Drawable resourceSticker = new BitmapDrawable(getResources(),bitmapSticker);
                                        Sticker sticker = new DrawableSticker(resourceSticker);
                                        selectedIndex++;
                                        // The entry is found with indexOf in the card's list and
                                        // written through currentJson's list at that index; the id
                                        // written here is what history later matches on.
                                        currentJson.getImageStickerJson().get(imageStickerJson.indexOf(imageSticker)).setId(selectedIndex);
                                        sticker.imagePath = imageSticker.getImageStickerImage();
                                        // Placement receives the entry's position and angle
                                        // together with the card's width and height and the static
                                        // density.
                                        imageStickerView.addCardSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.density, angle, false);
                                    }
                                } else {
                                    if (imageSticker.getImageStickerImage().startsWith("http://")
                                            || imageSticker.getImageStickerImage().startsWith("https://")
                                            || imageSticker.getImageStickerImage().startsWith("file://")) {

                                        // The sticker is built inside the callback.
                                        // ImageTarget.onResourceReady is left empty, so nothing else
                                        // places it.
                                        imageLoader.loadDrawable(imageSticker.getImageStickerImage(), new ImageLoadCallback() {

                                            @Override
                                            public boolean onResourceReady(Object resource) {
                                                return applyDrawable((Drawable) resource);
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }

                                            private boolean applyDrawable(Drawable drawable) {
                                                if (load != templateLoads) return false;
                                                try {
                                                    Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                    selectedIndex = selectedIndex + 1;
                                                    currentJson.getImageStickerJson().get(imageStickerJson.indexOf(imageSticker)).setId(selectedIndex);
                                                    sticker.imagePath = imageSticker.getImageStickerImage();
                                                    imageStickerView.addCardSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.density, angle, false);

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
                                        // Bare names load from the remote folder for online cards;
                                        // for offline cards they are app assets loaded
                                        // synchronously below.
                                        if (card.getIsOffline() == 0) {
                                            new StringBuilder("Image Sticker : https://assets.example/backend/image_bucket/resource/").append(imageSticker.getImageStickerImage()).toString();


                                            imageLoader.loadDrawable("https://assets.example/backend/image_bucket/resource/" + imageSticker.getImageStickerImage(), new ImageLoadCallback() {

                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable drawable) {
                                                    if (load != templateLoads) return false;
                                                    try {
                                                        Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                        selectedIndex = selectedIndex + 1;
                                                        currentJson.getImageStickerJson().get(imageStickerJson.indexOf(imageSticker)).setId(selectedIndex);
                                                        sticker.imagePath = imageSticker.getImageStickerImage();
                                                        imageStickerView.addCardSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.density, angle, false);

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
                                            // assetDrawable throws IOException for a missing
                                            // asset; the outer catch then shows the error
                                            // snackbar, and the remaining stickers, logos and
                                            // texts of this card are not placed.
                                            Sticker sticker = new DrawableSticker(assetDrawable(activity, imageSticker.getImageStickerImage()), stickerWidth, stickerHeight);
                                            selectedIndex++;
                                            currentJson.getImageStickerJson().get(imageStickerJson.indexOf(imageSticker)).setId(selectedIndex);
                                            sticker.imagePath = imageSticker.getImageStickerImage();
                                            imageStickerView.addCardSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.density, angle, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Logos follow the same three paths as image stickers and draw from the same id
                // counter, but go into logoContainer.
                if (card.getStickerJson() != null) {
                    final ArrayList<LogoSticker> stickerJson = card.getStickerJson();
                    if (stickerJson != null && stickerJson.size() > 0) {
                        new StringBuilder().append(stickerJson.toString());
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

                                        Sticker sticker = new DrawableSticker(resourceSticker);
                                        selectedIndex++;
                                        currentJson.getStickerJson().get(stickerJson.indexOf(logoSticker)).setId(selectedIndex);
                                        sticker.imagePath = logoSticker.getStickerImage();
                                        logoContainer.addCardSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.density, angle, false);
                                    }
                                } else {
                                    if (logoSticker.getStickerImage().startsWith("http://")
                                            || logoSticker.getStickerImage().startsWith("https://")
                                            || logoSticker.getStickerImage().startsWith("file://")) {


                                        imageLoader.loadDrawable(logoSticker.getStickerImage(), new ImageLoadCallback() {

                                            @Override
                                            public boolean onResourceReady(Object resource) {
                                                return applyDrawable((Drawable) resource);
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }

                                            private boolean applyDrawable(Drawable drawable) {
                                                if (load != templateLoads) return false;
                                                try {
                                                    Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                    selectedIndex = selectedIndex + 1;
                                                    currentJson.getStickerJson().get(stickerJson.indexOf(logoSticker)).setId(selectedIndex);
                                                    sticker.imagePath = logoSticker.getStickerImage();
                                                    logoContainer.addCardSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.density, angle, false);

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
                                        if (card.getIsOffline() == 0) {
                                            new StringBuilder("Logo : https://assets.example/backend/image_bucket/resource/").append(logoSticker.getStickerImage()).toString();

                                            imageLoader.loadDrawable("https://assets.example/backend/image_bucket/resource/" + logoSticker.getStickerImage(), new ImageLoadCallback() {

                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable drawable) {
                                                    if (load != templateLoads) return false;
                                                    try {
                                                        Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                        selectedIndex = selectedIndex + 1;
                                                        currentJson.getStickerJson().get(stickerJson.indexOf(logoSticker)).setId(selectedIndex);
                                                        sticker.imagePath = logoSticker.getStickerImage();
                                                        logoContainer.addCardSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.density, angle, false);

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
                                            Sticker sticker = new DrawableSticker(assetDrawable(activity, logoSticker.getStickerImage()), stickerWidth, stickerHeight);
                                            selectedIndex++;
                                            currentJson.getStickerJson().get(stickerJson.indexOf(logoSticker)).setId(selectedIndex);
                                            sticker.imagePath = logoSticker.getStickerImage();
                                            logoContainer.addCardSticker(sticker, selectedIndex, posX, posY, width, height, EditorFragment.density, angle, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Texts are placed synchronously in list order after the image and logo loops, so
                // their ids follow those of every sticker placed synchronously before them.
                if (card.getTextJson() != null) {
                    final ArrayList<TextSticker> textJson = card.getTextJson();
                    for (TextSticker textSticker : textJson) {
                        // Entries with null or empty text are skipped and take no id.
                        if (textSticker != null && textSticker.getText() != null && textSticker.getText().length() > 0) {
                            // A stored x and y place the text by coordinates and angle; otherwise
                            // its saved matrix is applied and it is added through
                            // addStickerCentered.
                            if (textSticker.getXPos() != null && textSticker.getYPos() != null) {
                                new StringBuilder().append(textSticker.toString());
                                // The sticker is built before its id is taken; createTextSticker
                                // does not use the id.
                                TextStickerData textData = createTextSticker(textSticker);
                                final float posX = textSticker.getXPos();
                                final float posY = textSticker.getYPos();
                                final double angle = textSticker.getAngle();
                                new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY).toString();
                                selectedIndex++;
                                // The id goes into currentJson's text list at the index this entry
                                // has in the card's text list.
                                currentJson.getTextJson().get(textJson.indexOf(textSticker)).setId(selectedIndex);
                                textContainer.addTextSticker(textData, selectedIndex, posX, posY, width, height, angle);
                            } else {
                                // No stored position: restore the saved transform matrix instead
                                TextStickerData textData = createTextSticker(textSticker);
                                Matrix matrix = new Matrix();
                                matrix.setValues(textSticker.getValues());
                                textData.setMatrix(matrix);
                                selectedIndex++;
                                currentJson.getTextJson().get(textJson.indexOf(textSticker)).setId(selectedIndex);
                                textContainer.addStickerCentered(textData, selectedIndex);
                                new StringBuilder("TextSticker json").append(matrix.toString());
                            }
                        }
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure in the frame, background or sticker steps shows one error and stops
                // placing the rest; stickers placed before the failure stay on the card.
                Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }

            try {
                // Shakes the text and logo layers, 700 ms per run, repeated twice; a failure here
                // does not stop the undo push below.
                YoYo.with(Techniques.Shake).duration(700).repeat(2).playOn(textContainer);
                YoYo.with(Techniques.Shake).duration(700).repeat(2).playOn(logoContainer);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            new StringBuilder("Master Json : ").append(currentJson.toString()).toString();
            // Pushed only for a non-null card. Remote loads that finish later write ids into
            // currentJson, and until the first edit replaces currentJson that is this same object.
            undoStack.add(currentJson);
        }
    }

    /**
     * Slides the layer panel in or out over 700 ms. The list is refreshed first so it is current
     * when shown; the panel becomes visible when the slide-in starts and gone when the slide-out
     * ends.
     */
    private void animatePanel(boolean visible) {
        try {
            refreshStickerList();
            layersVisible = visible;
            if (visible) {
                YoYo.with(Techniques.SlideInLeft).duration(700).repeat(0).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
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
                        // GONE is set only at the end so the slide-out stays visible while it
                        // runs.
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
     * Rebuilds stickerList in place from the logo layer, reversed, so the adapter holding this
     * list sees the new contents; then notifies the adapter and updates the layer button.
     */
    private void refreshStickerList() {

        if (stickerList != null) {
            stickerList.clear();
            stickerList.addAll(logoContainer.getAllSticker());
            Collections.reverse(stickerList);

            new StringBuilder("stickerList Size : ").append(stickerList.size()).toString();
        }
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }

        updateLayerButton();
    }

    TextView titleView;

    /**
     * Enabled only when at least one logo exists; image and text stickers do not count.
     */
    private void updateLayerButton() {
        if (stickerList != null && stickerList.size() > 0){
            layerButton.setEnabled(true);
            layerButton.setImageResource(R.drawable.ic_editor_layer);
            return;
        }
        layerButton.setEnabled(false);
        layerButton.setImageResource(R.drawable.ic_editor_layer_disable);
    }

    /**
     * Opens the full-screen text dialog; isUpdate true edits the selected text sticker and false
     * creates a new one. The result returns through onTextSubmitted, and nothing opens without an
     * activity.
     */
    void showTextDialog(String text, boolean isUpdate) {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            EditTextDialogFragment editTextDialogFragment = EditTextDialogFragment.newInstance(text, isUpdate);
            // Full-screen light theme without a title bar.
            editTextDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            editTextDialogFragment.listener = this;
            editTextDialogFragment.show(fm, EditTextDialogFragment.class.getName());
        }
    }

    /**
     * Sets editMode before changing anything, so the add callbacks this triggers are recorded. An
     * update rebuilds the selected text with the new string and its current style; a new text gets
     * fixed defaults. Either way the text panel is then opened or refreshed.
     */
    @Override
    public final void onTextSubmitted(boolean isUpdate, String text) {
        editMode = true;
        try {
            if (isUpdate) {
                // The update targets the text layer's current sticker at submit time; if that is
                // not a text sticker nothing is replaced, but the panel still opens.
                Sticker sticker = textContainer.getCurrentSticker();
                if (sticker instanceof TextStickerData) {
                    TextStickerData ts = (TextStickerData) sticker;
                    // Only text and style fields are copied into the model; position is not set
                    // here.
                    TextSticker textData = new TextSticker();
                    textData.setText(text);
                    textData.setSize(ts.size);
                    // Only the low 24 bits are kept, so alpha is dropped: 0x80FF0000 becomes
                    // #FF0000. Opacity is carried in its own field.
                    textData.setColor(String.format("#%06X", (0xFFFFFF & ts.textPaint.getColor())));
                    textData.setTextAlign(ts.getTextAlign());
                    textData.setFontName(ts.fontName);
                    textData.setOpacity((int) ts.getOpacity());
                    textData.setShadowColor(String.format("#%06X", (0xFFFFFF & ts.shadowColor)));
                    // Both the shadow radius and the shadow distance take the sticker's
                    // shadowDistance.
                    textData.setShadowRadius((double) ts.shadowDistance);
                    textData.setShadowDistance(ts.shadowDistance);
                    textData.setLatter_spacing(ts.letterSpacing);
                    textData.setLine_spacing(ts.lineSpacing);

                    TextStickerData textElement = createTextSticker(textData);
                    textContainer.replaceSticker(textElement);
                    new StringBuilder("replace Sticker -> Total stickers are: ").append(textContainer.getChildCount()).toString();
                }
            } else {
                TextSticker textData = new TextSticker();
                textData.setXPos(20.0F);
                textData.setYPos(20.0F);
                textData.setText(text);
                // The size is stored in pixels: at density 3 this is 60, and createTextSticker
                // divides by density again, passing 20 to calcSize.
                textData.setSize(density * 20);
                // 0xFFFFFF and 0 give 0, so a new text is #000000, black.
                textData.setColor(String.format("#%06X", (0xFFFFFF & 0x00000000)));
                // Alignment 2 matches the default createTextSticker uses for a null alignment.
                textData.setTextAlign(2);
                textData.setAngle(0.0);
                TextStickerData textElement = createTextSticker(textData);

                float xPos = textData.getXPos();
                float yPos = textData.getYPos();
                double angle = textData.getAngle();

                // The counter advances before the add, so if the add throws the id is used up
                // anyway.
                selectedIndex++;
                // A null templateJson throws here, so the sticker is not added and the catch
                // swallows the error.
                textContainer.addTextSticker(textElement, selectedIndex, xPos, yPos, templateJson.getWidth(), templateJson.getHeight(), angle);
                new StringBuilder("Add new TextSticker -> Total stickers are: ").append(textContainer.getChildCount()).toString();
            }

            // Opening panel 3 after a submit shows the text tools, or refreshes them if already
            // open.
            openPanel(3, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a drawable text sticker from a TextSticker model: colour, shadow, opacity, spacing,
     * alignment, font and size, then a transparent placeholder sized to the measured text. It sets
     * no position; callers add it by coordinates or by matrix.
     */
    private TextStickerData createTextSticker(TextSticker textData) {

        TextStickerData textElement = new TextStickerData(getActivity());
        textElement.text = textData.getText();
        try {
            // One try covers colour, shadow, opacity and spacing: if the colour fails to parse,
            // the later settings in this block are skipped too and keep their defaults.
            int tempColor = Color.parseColor(EmailHelper.formatColor(textData.getColor()));
            textElement.setTextColor(tempColor);
            textElement.setShadow(textData.getShadowDistance(), Color.parseColor(EmailHelper.formatColor(textData.getShadowColor())));
            textElement.setOpacity(textData.getOpacity());
            // Letter spacing is applied only from API 21; older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                textElement.setLetterSpacing(textData.getLatter_spacing());
            textElement.setLineSpacing(textData.getLine_spacing());
        } catch (Throwable e) {
            new StringBuilder("Error while parsing color ").append(textData.getColor()).toString();
            e.printStackTrace();
        }

        // A null alignment defaults to 2.
        int gravity = textData.getTextAlign() != null ? textData.getTextAlign() : 2;
        textElement.setTextAlign(gravity);

        if (textData.getFontName() != null && textData.getFontName().length() > 0) {
            try {
                // Upper-case extensions are lowered wherever they occur in the name, so
                // fonts/A.TTF opens fonts/A.ttf. A missing font is printed and the default
                // typeface stays.
                Typeface typeface =
                        Typeface.createFromAsset(assetManager,
                                textData.getFontName().replace("TTF", "ttf").replace("OTF", "otf"));
                // setFont keeps the name as stored, so the saved font name keeps its original
                // case.
                textElement.setFont(textData.getFontName(), typeface);
            } catch (Throwable e) {
                new StringBuilder("Error while parsing font ").append(textData.getFontName()).toString();
                e.printStackTrace();
            }
        }

        // The size is divided by density before calcSize converts it; textElement.size keeps the
        // undivided value while the paint gets the converted one.
        float finalSize = TextSizeUtil.calcSize(getActivity(), textData.getSize() / density);
        new StringBuilder("Size: ").append(textData.getSize()).append("\t calcSize: ").append(finalSize).toString();
        textElement.textPaint.setTextSize(finalSize);
        textElement.size = textData.getSize();
        textElement.resizeText();

        new StringBuilder("Brfore resizeText TextSticker width : ").append(textElement.getWidth()).append("\theight: ").append(textElement.getHeight())
                .append(" TEXT : ").append(textData.getText()).toString();

        // Transparent placeholder drawable sized to the measured text
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        // The placeholder takes the size measured by the first resizeText; the second call then
        // runs with the drawable in place.
        drawable.setIntrinsicWidth(textElement.getWidth());
        drawable.setIntrinsicHeight(textElement.getHeight());
        drawable.getPaint().setColor(Color.TRANSPARENT);
        textElement.setDrawable(drawable);
        textElement.resizeText();

        new StringBuilder("Afetr resizeText TextSticker width : ").append(textElement.getWidth()).append("\theight: ").append(textElement.getHeight())
                .append(" TEXT : ").append(textData.getText()).toString();
        return textElement;
    }

    /**
     * With a selected text sticker, opens the update dialog with its text; with nothing selected,
     * opens an empty dialog for a new text. A selected sticker of another type opens nothing.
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

    /**
     * Share path for mode 1: draws the card at twice its size with icons and the sub-panel hidden,
     * then hands the bitmap to ShareImageTask, which writes files and the re-edit JSON and opens
     * the share screen.
     */
    final void saveImage() {
        textContainer.setLayerType(android.view.View.LAYER_TYPE_NONE, null);
        imageStickerView.setLayerType(android.view.View.LAYER_TYPE_NONE, null);
        logoContainer.setLayerType(android.view.View.LAYER_TYPE_NONE, null);

        // Icons are hidden on every layer before drawing so selection handles are not part of the
        // image.
        hideBottomPanel();
        imageStickerView.setIconsHidden(true);
        logoContainer.setIconsHidden(true);
        textContainer.setIconsHidden(true);
        try {
            // The drawing cache is built only as a check that the view can render; the output
            // comes from drawing the view onto its own canvas.
            cardView.setDrawingCacheEnabled(true);
            cardView.buildDrawingCache(true);
            if (cardView.getDrawingCache() != null && !cardView.getDrawingCache().isRecycled()) {
                View view = cardView;
                // Render the card at twice its size
                Canvas canvas = new Canvas();
                // The bitmap is twice the view's size in each direction: a 540x960 card gives
                // 1080x1920, about 8.3 MB at 4 bytes per pixel. A zero width or height makes
                // createBitmap throw; the catch below then tells the user, and nothing is shared.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 2, view.getHeight() * 2, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                canvas.scale(2.0F, 2.0F);
                view.draw(canvas);
                // The bitmap is saved by ShareImageTask in the background; the cache is destroyed
                // right after the task starts.
                new ShareImageTask().execute(bitmap);
                cardView.destroyDrawingCache();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a tool by id: 2 sticker sub-panel, 3 text editor, 5 background colour, 6 camera panel,
     * each shown in the bottom container; 4 and 7 launch the sticker or background picker activity
     * for the card's orientation, with results under 1712 and 3112. Other ids do nothing.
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
                    textEditorFragment = (TextEditorFragment) getActivity().getSupportFragmentManager()
                            .findFragmentByTag(TextEditorFragment.class.getName());
                    if (textEditorFragment != null) {
                        try {
                            if (args != null) {
                                // With null args the previous selection stays, so the values set
                                // below still come from it.
                                textEditorFragment.selectedSticker = (TextSticker) args.getSerializable("text_sticker");
                                new StringBuilder("Selected Sticker : ")
                                        .append(textEditorFragment.selectedSticker.toString()).toString();
                            }

                            // ColorConstants is static state that the sub-panels read in refresh,
                            // so all six values must be set before any refresh below. With no
                            // selected sticker the defaults are distance 0, font "", white,
                            // opacity 100 and spacings 0.
                            ColorConstants.shadow = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getShadowDistance() != null ?
                                    textEditorFragment.selectedSticker.getShadowDistance() : 0;
                            ColorConstants.fontName = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getFontName() != null ?
                                    textEditorFragment.selectedSticker.getFontName() : "";
                            ColorConstants.textColor = Color.parseColor(textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getColor() != null ?
                                    textEditorFragment.selectedSticker.getColor() : "#FFFFFF");
                            ColorConstants.opacity = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getOpacity() != null ?
                                    textEditorFragment.selectedSticker.getOpacity() : 100;
                            ColorConstants.letterSpacing = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getLatter_spacing() != null ?
                                    textEditorFragment.selectedSticker.getLatter_spacing() : 0;
                            ColorConstants.lineSpacing = textEditorFragment.selectedSticker != null
                                    && textEditorFragment.selectedSticker.getLine_spacing() != null ?
                                    textEditorFragment.selectedSticker.getLine_spacing() : 0;

                            FragmentManager fm = textEditorFragment.getActivity().getSupportFragmentManager();
                            // Each sub-panel is refreshed if the activity finds it by its
                            // class-name tag, and again through panelHolder when it is the active
                            // one.
                            Fragment f = textEditorFragment.panelHolder.activeFragment;

                            ShadowFragment shadowFragment = (ShadowFragment) fm.findFragmentByTag(ShadowFragment.class.getName());
                            if (shadowFragment != null)
                                shadowFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof ShadowFragment)
                                ((ShadowFragment) f).refresh();

                            FontListFragment fontListFragment = (FontListFragment) fm.findFragmentByTag(FontListFragment.class.getName());
                            if (fontListFragment != null)
                                fontListFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof FontListFragment)
                                ((FontListFragment) f).refresh();


                            OpacityFragment opacityFragment = (OpacityFragment) fm.findFragmentByTag(OpacityFragment.class.getName());
                            if (opacityFragment != null)
                                opacityFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof OpacityFragment)
                                ((OpacityFragment) f).refresh();


                            LetterSpacingFragment letterSpacingFragment = (LetterSpacingFragment) fm.findFragmentByTag(LetterSpacingFragment.class.getName());
                            if (letterSpacingFragment != null)
                                letterSpacingFragment.refresh();
                            if (textEditorFragment.panelHolder != null && f != null && f instanceof LetterSpacingFragment)
                                ((LetterSpacingFragment) f).refresh();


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
                // 4 and 7 set activeFragmentId and launch every time. Id 4 makes
                // replaceStickerOrBackground place the returned path; id 7 is not handled there,
                // as its result is applied directly under 3112.
                activeFragmentId = 4;
                if (orientation == AppConstants.ORIENTATION_PORTRAIT) {
                    Intent i = new Intent(getActivity(), StickerActivityPortrait.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orientation", orientation);
                    i.putExtra("bundle", bundle);
                    // The chosen path returns in onActivityResult under 1712 and goes to
                    // replaceStickerOrBackground.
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
                    cameraFragment.listener = this;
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

    /**
     * Resetting to -1 lets openPanel open the same panel again.
     */
    @Override
    public final void clearActiveFragment() {
        activeFragmentId = -1;
    }

    /**
     * Slides the sub-panel container out only when it is visible; the exit animation follows the
     * device orientation, and visibility becomes GONE right after the animation starts.
     */
    void hideBottomPanel() {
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
     * Both branches enter step 2 of mode 2. Only addStickerTo differs: 0 when the template has a
     * non-empty frame image, otherwise 1.
     */
    @Override
    public final void startEditing() {
        if (templateJson != null && templateJson.getFrameJson() != null
                && templateJson.getFrameJson().getFrameImage() != null && !templateJson.getFrameJson().getFrameImage().isEmpty()) {
            mode = 2;
            currentStep = 2;
            addStickerTo = 0;
            goForward();
        } else {
            mode = 2;
            currentStep = 2;
            addStickerTo = 1;
            goForward();
        }
    }

    /**
     * Panel 4 is never skipped, so this always launches the sticker activity.
     */
    @Override
    public final void openStickerPicker() {
        openPanel(4, null);

    }

    /**
     * A colour replaces any background image in the view, in backgroundSettings and in the path
     * saved with the card. The recorded colour drops alpha: 0x80336699 is stored as #336699, while
     * the view shows the full colour.
     */
    @Override
    public final void onBackgroundColorChanged(int currentColor) {
        editMode = true;
        backgroundSettings.setBackgroundImage("");
        backgroundImagePath = "";
        backgroundSettings.setBackgroundColor(String.format("#%06X", (0xFFFFFF & currentColor)));
        backgroundView.setImageBitmap(null);
        backgroundView.setBackgroundColor(currentColor);
        recordAction(ACTION_BG_CHANGE, null);
    }

    @Override
    public final void showColorPicker() {
        showColorPicker(0);
    }

    /**
     * Applies the font to the selected text and records it as a text move entry holding the
     * sticker's full state. ColorConstants.fontName changes even when no text is selected.
     */
    @Override
    public final void onFontChanged(final int fontIndex, final String fontName, final Typeface typeface) {
        ColorConstants.fontName = fontName;
        editMode = true;
        try {
            Sticker sticker = textContainer.getCurrentSticker();
            if (sticker != null && sticker instanceof TextStickerData) {
                TextStickerData ts = (TextStickerData) sticker;
                // Typeface, index and name are set directly on the text, which is remeasured
                // before the redraw.
                ts.textPaint.setTypeface(typeface);
                ts.fontIndex = fontIndex;
                ts.fontName = fontName;
                ts.resizeText();
                textContainer.postInvalidate();
                // Font, colour and alignment changes are recorded immediately, each as one move
                // entry.
                recordAction(ACTION_TEXT_STICKER_MOVE, sticker);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as the font change: the selected text takes the colour, is remeasured and
     * recorded; ColorConstants is updated either way.
     */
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
            recordAction(ACTION_TEXT_STICKER_MOVE, sticker);
        }
    }

    /**
     * Updates the selected text without recording; onTrackingStopped records its final state as
     * one entry.
     */
    @Override
    public final void onOpacityChanged(final float currentOpacity) {
        ColorConstants.opacity = currentOpacity;
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            TextStickerData ts = (TextStickerData) sticker;
            // The float is truncated for the sticker, so 99.7 becomes 99, while ColorConstants
            // keeps the float.
            ts.setOpacity((int) currentOpacity);
            ts.resizeText();
            textContainer.postInvalidate();
        }
    }

    @Override
    public final void openTextColorPicker() {
        showColorPicker(1);
    }

    /**
     * Like opacity, a shadow change is applied without recording; onTrackingStopped records it.
     */
    @Override
    public final void onShadowDistanceChanged(final float progress) {
        ColorConstants.shadow = progress;
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            TextStickerData ts = (TextStickerData) sticker;
            // Only the distance follows the slider; the text keeps its shadow color.
            ts.setShadow(progress, ts.shadowColor);
            ts.resizeText();
            textContainer.postInvalidate();
        }
    }

    @Override
    public final void onAlignmentChanged(int alignment) {
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            TextStickerData ts = (TextStickerData) sticker;
            ts.setTextAlign(alignment);
            ts.resizeText();
            textContainer.postInvalidate();
            recordAction(ACTION_TEXT_STICKER_MOVE, sticker);
        }
    }

    /**
     * Below API 21 only ColorConstants changes and the sticker is left as it is; not recorded
     * here.
     */
    @Override
    public final void onLetterSpacingChanged(final float letterSpacing) {
        ColorConstants.letterSpacing = letterSpacing;
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TextStickerData ts = (TextStickerData) sticker;
                ts.setLetterSpacing(letterSpacing);
                ts.resizeText();
                textContainer.invalidate();
            }
        }
    }

    /**
     * Applied on every API level and, like the other sliders, not recorded here.
     */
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
     * Records the selected text's current state as one move entry, which covers the unrecorded
     * opacity, shadow and spacing changes made before it.
     */
    @Override
    public final void onTrackingStopped() {
        editMode = true;
        Sticker sticker = textContainer.getCurrentSticker();
        if (sticker != null && sticker instanceof TextStickerData) {
            recordAction(ACTION_TEXT_STICKER_MOVE, sticker);
        }
    }

    // type 0 picks the background color, any other value the text color
    private void showColorPicker(final int type) {
        // The chosen colour goes to onBackgroundColorChanged for type 0 and to onTextColorChanged
        // otherwise, so it is recorded like a panel change.
        Activity context = getActivity();
        try {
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
                // dialogView is hidden before prepare and show.
                dialog.dialogView.setVisibility(View.GONE);
                dialog.prepare();
                dialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a sub-panel in the bottom container: pops one back-stack entry of the host fragment
     * manager if there is one, replaces the container's fragment with the new one under its
     * class-name tag, adds it to the back stack and commits allowing state loss. The container
     * slides in only when hidden.
     */
    private void showFragment(Fragment subFragment) {
        try {
            new StringBuilder("fragment -> ").append(subFragment.getClass().getName()).toString();
            if (getActivity() != null) {
                try {
                    FragmentManager fm = getFragmentManager();
                    // Any failure while popping is printed and the new panel is still shown.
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
                    // The class-name tag is what openPanel's text branch uses to find the open
                    // editor and its sub-panels.
                    ft.addToBackStack(subFragment.getClass().getName());
                    ft.replace(R.id.layoutTextFragment, subFragment, subFragment.getClass().getName());
                    // commitAllowingStateLoss does not throw after the state is saved, at the cost
                    // of losing the transaction on restore.
                    ft.commitAllowingStateLoss();

                    try {
                        // A visible container is not animated again; only its fragment changes.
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
     * Every mode first needs camera and both storage permissions. Missing ones are requested under
     * code 123 and the flow resumes in onRequestPermissionsResult; otherwise onPermissionGranted
     * runs at once.
     */
    final void goForward() {
        List<String> permissions = new ArrayList<>();
        collectPermission(permissions, "android.permission.CAMERA");
        collectPermission(permissions, "android.permission.READ_EXTERNAL_STORAGE");
        collectPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissions.size() > 0) {
            // Nothing else runs here; the request result decides whether the mode continues.
            requestPermissions(permissions.toArray(new String[permissions.size()]), 123);
            return;
        }
        onPermissionGranted();
    }

    private boolean isFirstLoad = true;

    /**
     * Mode 1 shows a loaded interstitial to non-purchasers and otherwise saves and shares; mode 2
     * offers capture or choose; mode 3 draws at full size and auto-saves with SaveImageTask. Other
     * modes do nothing.
     */
    private void onPermissionGranted() {

        switch (mode) {

            case 1:
                // When the ad is shown, saveImage is not called from here.
                if (!SessionManager.getInstance().isPurchased() && interstitialAd != null
                        && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    saveImage();
                }
                break;

            case 2:
                ArrayList<String> imageOptions = new ArrayList<>();
                imageOptions.add("Capture Image");
                imageOptions.add("Choose Image");

                OptionsDialog imageOptionsDialog = OptionsDialog.newInstance(imageOptions, "Camera Options:");
                // EditorChoiceListener receives the choice; the list order is capture, then
                // choose.
                imageOptionsDialog.setOptionListener(new EditorChoiceListener(this));
                OptionsDialog.showDialog(imageOptionsDialog, getActivity());
                break;

            case 3:

                // Same preparation as saveImage, but drawn at 1x: a 540 by 960 view gives a 540 by
                // 960 bitmap, a quarter of the share render's pixels.
                textContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                imageStickerView.setLayerType(View.LAYER_TYPE_NONE, null);
                logoContainer.setLayerType(View.LAYER_TYPE_NONE, null);

                hideBottomPanel();
                imageStickerView.setIconsHidden(true);
                logoContainer.setIconsHidden(true);
                textContainer.setIconsHidden(true);

                try {

                    // Save Logic

                    cardView.setDrawingCacheEnabled(true);
                    cardView.buildDrawingCache(true);

                    if(cardView.getDrawingCache() != null && !cardView.getDrawingCache().isRecycled()) {

                        View view = cardView;
                        Canvas canvas = new Canvas();
                        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 1, view.getHeight() * 1,
                                Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(bitmap);
                        canvas.scale(1.0F, 1.0F);
                        view.draw(canvas);
                        // SaveImageTask writes files and the re-edit JSON in the background, then
                        // stores the saved image as the card's sample.
                        new SaveImageTask().execute(bitmap);
                        cardView.destroyDrawingCache();
                    }

                }
                catch(Throwable t){
                    t.printStackTrace();
                    Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Adds the permission to the list when it is not granted. Returns true when it is granted or a
     * rationale should be shown, and false when it is missing without a rationale.
     */
    private boolean collectPermission(List<String> permissions, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            permissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) return false;
            else return true;
        }
    }

    /**
     * Only code 123 is handled here. The map starts with all three marked granted and is
     * overwritten by the returned results, so a permission that was not requested counts as
     * granted. Example: if only CAMERA was requested and denied, the toast shows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 123) {
            Map<String, Integer> perms = new HashMap<String, Integer>();

            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            new StringBuilder("total permission: ").append(permissions.length);

            for (int i = 0; i < permissions.length; i++) {

                // grantResults is indexed in step with permissions.
                perms.put(permissions[i], grantResults[i]);
            }
            // All three must be granted; one denial blocks the whole mode, saving included.
            if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                onPermissionGranted();
            } else {
                Toast.makeText(getActivity(), R.string.err_permission_denied,
                        Toast.LENGTH_SHORT).show();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Checks a picked image and opens it in UCrop. Only jpg, png or jpeg, as returned by
     * getFileExtension, pass; a file over 20971520 bytes, which is 20 × 1024 × 1024, is rejected
     * and deleted.
     */
    private void startCrop(String path){

        String extension = FileUtils.getFileExtension(path);

        if( !(extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg")) ){
            Snackbar.make(anchorView, "Please select valid file",
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (path != null) {

            File file = new File(path);
            long size = file.length();


            // Max Image Size can be close to 20 MB
            if (size > 20971520L) {

                Snackbar.make(anchorView, getString(R.string.err_img_too_large),
                        Snackbar.LENGTH_SHORT).show();
                FileUtils.deleteFile(path);
                return;
            } else {
                // An accepted file becomes cameraFilePath, which the crop reads below.
                cameraFilePath = path;
            }

            try {

                // Output goes to the cache directory under a timestamped PNG name, at most 1024 by
                // 1024 pixels.
                UCrop uCrop = UCrop.of(Uri.parse("file://" + cameraFilePath),
                        Uri.fromFile(new File(getActivity().getCacheDir()
                                , "U_Crop_Image_" + System.currentTimeMillis() + ".png")))
                        .withMaxResultSize(1024, 1024);

                // Options

                UCrop.Options options = new UCrop.Options();
                // PNG at quality 100 with free-style cropping; toolbar, status bar and active
                // widgets use the accent colour.
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(false);
                options.setFreeStyleCropEnabled(true);

                options.setToolbarColor(ContextCompat.getColor(getActivity()
                        , R.color.colorAccent));
                options.setStatusBarColor(ContextCompat.getColor(getActivity()
                        , R.color.colorAccent));
                options.setActiveWidgetColor(ContextCompat.getColor(getActivity()
                        , R.color.colorAccent));
                options.setToolbarWidgetColor(ContextCompat.getColor(getActivity()
                        , R.color.color_app_font_secondary));

                uCrop.withOptions(options)
                        .start(getActivity());

            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getActivity(), R.string.err_failed_to_pick_img,
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * activeFragmentId 5 replaces the background. 2, 4 or 6 use addStickerTo: 0 targets the image
     * sticker view, 1 the logo view, and 2 always adds a new logo sticker. Other ids are ignored.
     */
    private void replaceStickerOrBackground(String imgPath) {

        new StringBuilder("replaceStickerOrBgImage() -> CURRENT_MENU_MODE: ").append(activeFragmentId).append("\taddStickerTo: ").append(addStickerTo);


        switch (activeFragmentId) {

            case 5:
                editMode = true;
                // The path is stored before the load, so it is saved with the card even if the
                // load fails.
                backgroundImagePath = imgPath;
                loadBackgroundImage(backgroundView, imgPath);
                break;

            case 2:
            case 4:
            case 6:

                switch (addStickerTo) {

                    case 0:

                        StickerView imgContainer = imageStickerView;

                        // With a selected drawable sticker, StickerLoadCallback gets the path and
                        // the layer, with NoOpLoadListener as the target; a selected sticker of
                        // another type is left alone.
                        Sticker currentSticker = imgContainer.getCurrentSticker();

                        if (currentSticker == null) {
                            // no sticker selected: add a new one
                            addImageSticker(imgPath, imgContainer);
                        } else if (currentSticker instanceof DrawableSticker) {

                            new StringBuilder("sticker: ").append(currentSticker.id);
                            new StringBuilder("sticker Dim: ").append(currentSticker.getWidth()).append("*").append(currentSticker.getHeight());

                            imageLoader.loadDrawable(imgPath, new StickerLoadCallback(this,
                                            imgPath, imgContainer),
                                   new NoOpLoadListener(this), LoadPriority.IMMEDIATE);

                            new StringBuilder("Updated DrawableSticker -> Total stickers are: ").append(imgContainer.getChildCount());

                        }

                        break;

                    case 1:
                        // The logo branch also hands the current sticker to
                        // StickerDrawableCallback.
                        imgContainer = logoContainer;
                        currentSticker = imgContainer.getCurrentSticker();

                        if (currentSticker == null) {
                            // no sticker selected: add a new one
                            addImageSticker(imgPath, imgContainer);
                        } else if (currentSticker instanceof DrawableSticker) {

                            new StringBuilder("sticker: ").append(currentSticker.id);
                            new StringBuilder("sticker Dim: ").append(currentSticker.getWidth()).append("*").append(currentSticker.getHeight());

                            imageLoader.loadDrawable(imgPath, new StickerDrawableCallback(this,
                                            currentSticker, imgPath, imgContainer),
                                    new NoOpDrawableListener(this), LoadPriority.IMMEDIATE);

                            new StringBuilder("Updated DrawableSticker -> Total stickers are: ").append(imgContainer.getChildCount());
                        }
                        break;

                    case 2:
                        // editMode is set before adding, so an add reported to the logo listener
                        // is recorded.
                        editMode = true;
                        addImageSticker(imgPath, logoContainer);
                        break;
                }
                break;
        }
    }
    /**
     * Routes results: cropped images by currentStep; paths from the sticker activity through
     * replaceStickerOrBackground; gallery and camera results through their pickers to
     * imagesChosenListener, which crops them; background paths straight to the background view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: crop result, 1712 picked path, 3111 gallery picker, 4222 camera capture,
        // 3112 background image.
        switch (requestCode) {

            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {

                    Uri resultUri = UCrop.getOutput(data);
                    new StringBuilder("Cropped image: ").append(resultUri);
                    if (resultUri != null) {

                        try {
                            // An empty result URI string is ignored.
                            if(resultUri.toString().length() > 0 ) {

                                // currentStep 1 always adds a new logo sticker; 2 replaces
                                // according to activeFragmentId and addStickerTo.
                                switch (currentStep) {

                                    case 1:
                                        // At step 1 the result always becomes a new logo, whatever
                                        // panel is open.
                                        editMode = true;
                                        addImageSticker(resultUri.toString(),logoContainer);
                                        break;

                                    case 2:
                                        replaceStickerOrBackground(resultUri.toString());
                                        break;
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                } else if ( resultCode == UCrop.RESULT_ERROR) {

                    try {
                        // A crop error is only read into a discarded string; the user sees no
                        // message.
                        final Throwable cropError = UCrop.getError(data);
                        if(cropError != null && cropError.getMessage() != null ){
                            new StringBuilder("cropError: ").append(cropError.getMessage());
                        }
                    }
                    catch(Throwable t){
                        t.printStackTrace();
                    }
                }
                break;

            case 1712:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    String path = data.getStringExtra("img_path");

                    if(path != null && !path.isEmpty()) {

                        if (path != null && path.length() > 0)
                            replaceStickerOrBackground(path);
                    }
                }
                break;

            case GalleryPicker.PICK_IMAGE_DEVICE:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // A picker kept from openGallery is reused; a new one is built only when none
                    // exists.
                    if (galleryPicker == null) {
                        galleryPicker = new GalleryPicker(getActivity());
                        galleryPicker.setImagePickCallback(imagesChosenListener);
                    }
                    // submit hands the result to the picker, whose callback is
                    // imagesChosenListener.
                    galleryPicker.submit(data);
                }
                break;

            case CameraPicker.PICK_IMAGE_CAMERA:

                if (resultCode == Activity.RESULT_OK && data != null) {


                    if (cameraPicker == null) {
                        cameraPicker = new CameraPicker(getActivity());
                        cameraPicker.setImagePickCallback(imagesChosenListener);
                        // filePath is copied only when the picker is first created; later
                        // changes to cameraFilePath do not reach an existing picker.
                        cameraPicker.filePath = cameraFilePath;
                    }
                    // An existing camera picker keeps the filePath it was given when created.
                    cameraPicker.submit(data);
                } else if (resultCode == Activity.RESULT_OK) {

                    // An OK result without data crops the file at cameraFilePath directly, if a
                    // path was set.
                    if (cameraFilePath != null && cameraFilePath.length() > 0) {

                        startCrop(cameraFilePath);
                    } else {
                        Snackbar.make(anchorView, R.string.err_failed_to_pick_img,
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
                break;

            case 3112:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getStringExtra("img_path");
                    if(path != null && !path.isEmpty()) {

                        // editMode makes the background load record ACTION_BG_CHANGE once the
                        // image arrives.
                        editMode = true;

                        backgroundImagePath = path;
                        loadBackgroundImage(backgroundView, path);
                    }
                }
                break;
        }
    }
    /**
     * Loads a drawable and adds it to the given layer with the next selectedIndex id. The id is
     * taken only when the load ends; a failed load adds nothing and takes no id.
     */
    private void addImageSticker(final String imgPath, final StickerView imgContainer) {

        imageLoader.loadDrawable(imgPath,
                new ImageLoadCallback() {
                    @Override
                    public boolean onResourceReady(Object resource) {
                        return addSticker((Drawable) resource);
                    }

                    private boolean addSticker(Drawable drawable) {

                        new StringBuilder("Logo Ready : ").append(drawable.getIntrinsicWidth()).append("*")
                                .append(drawable.getIntrinsicHeight());

                        try {
                            // Built without explicit width and height, unlike template stickers.
                            Sticker sticker = new DrawableSticker(drawable);
                            // Ids follow load completion order when several images load at once.
                            selectedIndex = selectedIndex + 1;
                            sticker.imagePath = imgPath;

                            // Added through addStickerToView rather than addCardSticker, so no
                            // card position is given.
                            imgContainer.addStickerToView(sticker, selectedIndex);
                            // A null path would throw here after the sticker was added; the catch
                            // prints it.
                            checkCropImagePath(imgPath);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed() {
                        return false;
                    }
                },
                // nothing to do when the resource reaches the target
                new ImageTarget() {
                    @Override
                    public void onResourceReady(Object resource, LoadResult loadResult) {

                    }
                },
                LoadPriority.IMMEDIATE);
    }
    /**
     * Writes a BitmapDrawable to a PNG named by the current millisecond in the app's folder and
     * returns the normalized path; any other drawable type throws ClassCastException.
     */
    private String saveDrawableToFile(Drawable drawable) {

        String tempName = Long.valueOf(System.currentTimeMillis())
                .toString();

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        String path = FileUtils.normalizePath(FileUtils.saveImage(getActivity(), bitmap,
                BusinessCardApplication.appName, tempName, Bitmap.CompressFormat.PNG));
        return path;
    }
    /**
     * Requests a new ad only when the interstitial exists, that is, for users without a purchase.
     */
    final void loadInterstitial() {

        if (interstitialAd != null)
            interstitialAd.loadAd(AdRequests.createAdRequest());
    }

    public final void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Back handling in order: close the layer panel; else pop one sub-panel; else auto-save if the
     * card changed since the last save (mode 3); else ask before exiting. Each step returns before
     * the next.
     */
    public final void handleBackPress() {

        if (layersVisible) {
            animatePanel(!layersVisible);
            return;
        }

        try {

            // pop any fragment on the back stack first
            FragmentManager fragmentManager = getFragmentManager();
            if( fragmentManager.getBackStackEntryCount() > 0 ) {

                fragmentManager.popBackStackImmediate();
                // The popped panel is no longer active, so it can be opened again.
                activeFragmentId = -1;
                return;
            }
            new StringBuilder("Back Stack Entry Count : ").append(getChildFragmentManager().getBackStackEntryCount());
        }
        catch(Throwable t) {
            t.printStackTrace();
        }


        // Auto-save still needs permissions; if they are denied nothing is saved and the editor
        // stays open.
        if (hasProcessed) {
            mode = 3;
            goForward();
        } else {
            showExitDialog();
        }
    }

    /**
     * Yes finishes the activity; No only closes the dialog.
     */
    public final void showExitDialog() {

        try {

            ConfirmDialog alertDialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm),
                    getString(R.string.stop_editing_dialog), getString(R.string.yes)
                    , getString(R.string.no));

            alertDialog.setDialogListener(new DialogClickListener() {
                @Override
                public void onOptionSelected(int which) {
                    switch (which){
                        case Dialog.BUTTON_POSITIVE:
                            // Finishing discards the undo history, which lives only in this
                            // fragment.
                            getActivity().finish();
                            break;
                    }
                }
            });

            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null)
                ConfirmDialog.showDialog(alertDialog, fragmentActivity);
        }
        catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Dismisses a progress dialog left by a save task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    private boolean isFirstRun = true;
    int changeCount = 0;

    /**
     * Applies one poster state in this order: background, card size, the changed image sticker,
     * the changed logo, the changed text, then layer moves. A null poster does nothing.
     */
    private void applyPosterJson(Card poster) {
        if (poster != null) {
            try {

                // The poster's background is applied whenever present, whatever the entry changed,
                // so undoing a colour or image change restores the background the entry held
                // before that edit.
                if (poster.getBackgroundJson() != null) {
                    if (poster.getBackgroundJson().getBackgroundImage() != null && poster.getBackgroundJson().getBackgroundImage().length() > 0) {
                        if (poster.getBackgroundJson().getBackgroundImage().startsWith("http://") || poster.getBackgroundJson().getBackgroundImage().startsWith("https://")
                                || poster.getBackgroundJson().getBackgroundImage().startsWith("file://")) {
                            backgroundImagePath = poster.getBackgroundJson().getBackgroundImage();
                            // editMode is false during undo, so this load records nothing.
                            loadBackgroundImage(backgroundView, poster.getBackgroundJson().getBackgroundImage());
                        } else {
                            if (poster.getIsOffline() == 0) {
                                backgroundImagePath = "https://media.example/backend/image_bucket/resource/" + poster.getBackgroundJson().getBackgroundImage();
                                loadBackgroundImage(backgroundView, "https://media.example/backend/image_bucket/resource/" + poster.getBackgroundJson().getBackgroundImage());
                            } else {
                                backgroundImagePath = poster.getBackgroundJson().getBackgroundImage();
                                loadBackgroundImage(backgroundView, poster.getBackgroundJson().getBackgroundImage());
                            }

                        }
                    } else {
                        // With no image, the previous bitmap and its path are cleared so the colour shows. A
                        // null or empty colour leaves the old background colour. Color.parseColor
                        // accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                        // IllegalArgumentException on anything else, which reaches the outer
                        // catch.
                        backgroundImagePath = "";
                        backgroundView.setImageBitmap(null);
                        if (poster.getBackgroundJson().getBackgroundColor() != null && !poster.getBackgroundJson().getBackgroundColor().isEmpty()) {
                            backgroundView.setBackgroundColor(Color.parseColor(poster.getBackgroundJson().getBackgroundColor()));
                        }
                    }
                }

                float width = poster.getWidth();
                float height = poster.getHeight();

                // Returning here skips the sticker, text and layer steps and also the currentJson
                // update and save after the catch, but the background above has already changed.
                if (width == 0 || height == 0) {
                    Snackbar.make(cardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                // All three layers share the card size. addCardSticker also receives it
                // as width and height when placing each sticker.
                imageStickerView.setCardSize(width, height);
                logoContainer.setCardSize(width, height);
                textContainer.setCardSize(width, height);
                cardView.setCollageViewRatio(width / height);


                // Both the list and a changed entry must exist; an entry without a changed image
                // sticker skips this step.
                if (poster.getImageStickerJson() != null && poster.getChangedImageStickerJson() != null) {
                    ArrayList<ImageSticker> imageStickerJsonArrayList = poster.getImageStickerJson();

                    final ImageSticker imageStickerJson = poster.getChangedImageStickerJson();

                    // Undo meaning of the status: 1 was a recorded addition, so the sticker is
                    // removed; 2 was a replace or move, so the old entry from the poster's list is
                    // restored; 3 was a recorded deletion, so the changed entry is added back; 4
                    // reloads the listed image into that sticker.
                    switch (imageStickerJson.getStatus()) {

                        case 1:
                            imageStickerView.removeStickerById(imageStickerJson.getId());
                            break;
                        case 2:
                            // The entry is found by id in the list's own (layer) order. An id
                            // that is not found gives -1, and get() then throws
                            // IndexOutOfBoundsException. The outer catch turns that into the
                            // error snackbar, and nothing is replaced.
                            final ImageSticker replacedSticker = imageStickerJsonArrayList.get(indexOf(imageStickerJsonArrayList, new ImageSticker(poster.getChangedImageStickerJson().getId()), new Comparator<ImageSticker>() {
                                @Override
                                public int compare(ImageSticker first, ImageSticker second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));
                            // The re-added sticker goes back into the layer slot that it has now.
                            final int slot = imageStickerView.getAllSticker().indexOf(imageStickerView.findStickerById(replacedSticker.getId()));

                            // reEdited false: the sticker is removed by id first and re-added;
                            // true: it is replaced only when a sticker with that id is still on
                            // the layer.
                            if (!replacedSticker.getReEdited()) {


                                // Removed before the path checks, so an entry with an empty image
                                // path ends with no sticker.
                                imageStickerView.removeStickerById(replacedSticker.getId());

                                if (replacedSticker.getImageStickerImage() != null && replacedSticker.getImageStickerImage().length() > 0) {

                                    final float stickerWidth = replacedSticker.getWidth();
                                    final float stickerHeight = replacedSticker.getHeight();
                                    final float posX = replacedSticker.getXPos();
                                    final float posY = replacedSticker.getYPos();

                                    final double angle = replacedSticker.getAngle();
                                    if (replacedSticker.getImageStickerImage().startsWith("file://")) {
                                        String path = replacedSticker.getImageStickerImage().replace("file://", "");

                                        Bitmap bitmap = BitmapFactory.decodeFile(path);

                                        // A null scaled bitmap leaves the sticker removed, because
                                        // the removal above already happened.
                                        bitmap = BitmapUtil.scaleBitmap(bitmap, stickerWidth, stickerHeight);
                                        if (bitmap != null) {
                                            final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                            final Sticker sticker = new DrawableSticker(drawable);
                                            imageStickerView.removeStickerById(replacedSticker.getId());
                                            sticker.imagePath = replacedSticker.getImageStickerImage();
                                            // slot is -1 when the id was not on the layer before
                                            // removal.
                                            imageStickerView.addCardSticker(sticker, replacedSticker.getId(), posX, posY, width, height, density, angle, false, slot);
                                        }
                                    } else if (replacedSticker.getImageStickerImage().startsWith("http://") || replacedSticker.getImageStickerImage().startsWith("https://")) {

                                        String imageStickerPath = replacedSticker.getImageStickerImage();
                                        // The loader calls back later, after this method has
                                        // returned. width, height and the final locals are
                                        // captured at this point. density is static, so the callback
                                        // reads whatever value it holds when it runs, not the
                                        // value it had when the load started.
                                        imageLoader.loadDrawable(imageStickerPath, new ImageLoadCallback() {
                                            @Override
                                            public boolean onResourceReady(Object resource) {
                                                return applyDrawable((Drawable) resource);
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }

                                            private boolean applyDrawable(Drawable resource) {
                                                try {
                                                    // The id is removed again when the drawable arrives,
                                                    // right before the restored sticker is added.
                                                    imageStickerView.removeStickerById(replacedSticker.getId());

                                                    final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                    sticker.imagePath = replacedSticker.getImageStickerImage();
                                                    imageStickerView.addCardSticker(sticker, replacedSticker.getId(), posX, posY, width, height, density, angle, false, slot);

                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }
                                        }, new ImageTarget() {
                                            // This target does nothing; the sticker is placed from
                                            // onResourceReady.
                                            @Override
                                            public void onResourceReady(Object resource, LoadResult loadResult) {
                                            }
                                        }, LoadPriority.IMMEDIATE);
                                    } else {
                                        if (poster.getIsOffline() == 0) {
                                            new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(replacedSticker.getImageStickerImage());
                                            String imageStickerPath = "https://media.example/backend/image_bucket/resource/" + replacedSticker.getImageStickerImage();
                                            imageLoader.loadDrawable(imageStickerPath, new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        imageStickerView.removeStickerById(replacedSticker.getId());

                                                        final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                        sticker.imagePath = replacedSticker.getImageStickerImage();
                                                        imageStickerView.addCardSticker(sticker, replacedSticker.getId(), posX, posY, width, height, density, angle, false, slot);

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
                                            // assetDrawable throws IOException for a missing
                                            // asset; the outer catch shows the error and the later
                                            // steps are skipped, leaving the sticker removed.
                                            final Drawable drawable = assetDrawable(getActivity(), replacedSticker.getImageStickerImage());
                                            final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                            sticker.imagePath = replacedSticker.getImageStickerImage();
                                            imageStickerView.removeStickerById(replacedSticker.getId());
                                            imageStickerView.addCardSticker(sticker, replacedSticker.getId(), posX, posY, width, height, density, angle, true, slot);
                                        }


                                    }

                                }

                            } else {
                                // Without a sticker under this id on the layer, this entry changes
                                // nothing here.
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
                                                imageStickerView.addCardSticker(sticker, replacedSticker.getId(), posX, posY, width, height, density, angle, false, slot);
                                            }
                                        } else if (replacedSticker.getImageStickerImage().startsWith("http://") || replacedSticker.getImageStickerImage().startsWith("https://")) {

                                            String imageStickerPath = replacedSticker.getImageStickerImage();


                                            imageLoader.loadDrawable(
                                                    imageStickerPath,
                                                    new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            return applyDrawable((Drawable) resource);
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            return false;
                                                        }

                                                        private boolean applyDrawable(Drawable resource) {
                                                            try {
                                                                imageStickerView.removeStickerById(replacedSticker.getId());
                                                                final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                                sticker.imagePath = replacedSticker.getImageStickerImage();
                                                                imageStickerView.addCardSticker(sticker, replacedSticker.getId(), posX, posY, width, height, density, angle, false, slot);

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
                                                new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(replacedSticker.getImageStickerImage());
                                                String imageStickerPath = "https://media.example/backend/image_bucket/resource/" + replacedSticker.getImageStickerImage();
                                                imageLoader.loadDrawable(
                                                        imageStickerPath,
                                                        new ImageLoadCallback() {
                                                            @Override
                                                            public boolean onResourceReady(Object resource) {
                                                                return applyDrawable((Drawable) resource);
                                                            }

                                                            @Override
                                                            public boolean onLoadFailed() {
                                                                return false;
                                                            }

                                                            private boolean applyDrawable(Drawable resource) {
                                                                try {
                                                                    imageStickerView.removeStickerById(replacedSticker.getId());
                                                                    final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                                    sticker.imagePath = replacedSticker.getImageStickerImage();
                                                                    imageStickerView.addCardSticker(sticker, replacedSticker.getId(), posX, posY, width, height, density, angle, false, slot);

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
                                                final Drawable drawable = assetDrawable(getActivity(), replacedSticker.getImageStickerImage());
                                                final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                imageStickerView.removeStickerById(replacedSticker.getId());
                                                sticker.imagePath = replacedSticker.getImageStickerImage();
                                                imageStickerView.addCardSticker(sticker, replacedSticker.getId(), posX, posY, width, height, density, angle, true, slot);
                                            }

                                        }

                                    }
                                }
                            }


                            break;
                        // Status 3 uses the changed entry directly, so it needs no lookup in the
                        // list. It adds without removing by id first.
                        case 3:
                            // The re-added sticker keeps its recorded id, so later history entries
                            // can find it; no slot is passed, so the layer chooses its position.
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
                                        imageStickerView.addCardSticker(sticker, imageStickerJson.getId(), posX, posY, width, height, density, angle, false);
                                    }
                                } else if (imageStickerJson.getImageStickerImage().startsWith("http://") || imageStickerJson.getImageStickerImage().startsWith("https://")) {

                                    String imageStickerPath = imageStickerJson.getImageStickerImage();
                                    imageLoader.loadDrawable(
                                            imageStickerPath,
                                            new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                        sticker.imagePath = imageStickerJson.getImageStickerImage();
                                                        imageStickerView.addCardSticker(sticker, imageStickerJson.getId(), posX, posY, width, height, density, angle, false);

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
                                                    public boolean onResourceReady(Object resource) {
                                                        return applyDrawable((Drawable) resource);
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }

                                                    private boolean applyDrawable(Drawable resource) {
                                                        try {
                                                            final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                            sticker.imagePath = imageStickerJson.getImageStickerImage();
                                                            imageStickerView.addCardSticker(sticker, imageStickerJson.getId(), posX, posY, width, height, density, angle, false);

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

                                        final Drawable drawable = assetDrawable(getActivity(), imageStickerJson.getImageStickerImage());
                                        final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                        sticker.imagePath = imageStickerJson.getImageStickerImage();
                                        imageStickerView.addCardSticker(sticker, imageStickerJson.getId(), posX, posY, width, height, density, angle, true);
                                    }
                                }
                            }
                            break;
                        case 4:
                            // The same lookup as status 2: a missing id throws into the outer catch.
                            final ImageSticker modifiedSticker = imageStickerJsonArrayList.get(indexOf(imageStickerJsonArrayList, new ImageSticker(poster.getChangedImageStickerJson().getId()), new Comparator<ImageSticker>() {
                                @Override
                                public int compare(ImageSticker first, ImageSticker second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));
                            // Selects the listed sticker by id and swaps its image through
                            // reloadStickerDrawable; its size stays.
                            imageStickerView.setCurrentSticker(modifiedSticker.getId());
                            reloadStickerDrawable(modifiedSticker.getImageStickerImage(), imageStickerView);
                            break;
                    }
                }


                // Logos use the same status meanings and branches as image stickers, applied to
                // logoContainer.
                if (poster.getStickerJson() != null && poster.getChangedStickerJson() != null) {
                    ArrayList<LogoSticker> stickerJsonList = poster.getStickerJson();

                    LogoSticker stickerJson = poster.getChangedStickerJson();

                    switch (stickerJson.getStatus()) {

                        case 1:
                            logoContainer.removeStickerById(stickerJson.getId());
                            break;
                        case 2:
                            // A missing id throws and lands in the outer catch.
                            final LogoSticker replacedLogo = stickerJsonList.get(indexOf(stickerJsonList, new LogoSticker(poster.getChangedStickerJson().getId()), new Comparator<LogoSticker>() {
                                @Override
                                public int compare(LogoSticker first, LogoSticker second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));
                            // The re-added logo goes back into the layer slot that it has now.
                            final int slot = logoContainer.getAllSticker().indexOf(logoContainer.findStickerById(replacedLogo.getId()));

                            if (!replacedLogo.getReEdited()) {


                                // As for image stickers, the logo is removed before the path
                                // checks, so an empty path leaves it removed.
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
                                            logoContainer.addCardSticker(sticker, replacedLogo.getId(), posX, posY, width, height, density, angle, false, slot);
                                        }
                                    } else if (replacedLogo.getStickerImage().startsWith("http://") || replacedLogo.getStickerImage().startsWith("https://")) {

                                        String imageStickerPath = replacedLogo.getStickerImage();
                                        imageLoader.loadDrawable(imageStickerPath, new ImageLoadCallback() {
                                            @Override
                                            public boolean onResourceReady(Object resource) {
                                                return applyDrawable((Drawable) resource);
                                            }

                                            @Override
                                            public boolean onLoadFailed() {
                                                return false;
                                            }

                                            private boolean applyDrawable(Drawable resource) {
                                                try {
                                                    logoContainer.removeStickerById(replacedLogo.getId());

                                                    final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                    sticker.imagePath = replacedLogo.getStickerImage();
                                                    logoContainer.addCardSticker(sticker, replacedLogo.getId(), posX, posY, width, height, density, angle, false, slot);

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
                                                public boolean onResourceReady(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        logoContainer.removeStickerById(replacedLogo.getId());

                                                        final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                        sticker.imagePath = replacedLogo.getStickerImage();
                                                        logoContainer.addCardSticker(sticker, replacedLogo.getId(), posX, posY, width, height, density, angle, false, slot);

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
                                            final Drawable drawable = assetDrawable(getActivity(), replacedLogo.getStickerImage());
                                            final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                            sticker.imagePath = replacedLogo.getStickerImage();
                                            logoContainer.removeStickerById(replacedLogo.getId());
                                            logoContainer.addCardSticker(sticker, replacedLogo.getId(), posX, posY, width, height, density, angle, true, slot);
                                        }


                                    }

                                }

                            } else {
                                // Without a logo under this id, this entry changes nothing here.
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
                                                logoContainer.addCardSticker(sticker, replacedLogo.getId(), posX, posY, width, height, density, angle, false, slot);
                                            }
                                        } else if (replacedLogo.getStickerImage().startsWith("http://") || replacedLogo.getStickerImage().startsWith("https://")) {

                                            String imageStickerPath = replacedLogo.getStickerImage();


                                            imageLoader.loadDrawable(
                                                    imageStickerPath,
                                                    new ImageLoadCallback() {
                                                        @Override
                                                        public boolean onResourceReady(Object resource) {
                                                            return applyDrawable((Drawable) resource);
                                                        }

                                                        @Override
                                                        public boolean onLoadFailed() {
                                                            return false;
                                                        }

                                                        private boolean applyDrawable(Drawable resource) {
                                                            try {
                                                                logoContainer.removeStickerById(replacedLogo.getId());
                                                                final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                                sticker.imagePath = replacedLogo.getStickerImage();
                                                                logoContainer.addCardSticker(sticker, replacedLogo.getId(), posX, posY, width, height, density, angle, false, slot);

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
                                                            public boolean onResourceReady(Object resource) {
                                                                return applyDrawable((Drawable) resource);
                                                            }

                                                            @Override
                                                            public boolean onLoadFailed() {
                                                                return false;
                                                            }

                                                            private boolean applyDrawable(Drawable resource) {
                                                                try {
                                                                    logoContainer.removeStickerById(replacedLogo.getId());
                                                                    final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                                    sticker.imagePath = replacedLogo.getStickerImage();
                                                                    logoContainer.addCardSticker(sticker, replacedLogo.getId(), posX, posY, width, height, density, angle, false, slot);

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
                                                final Drawable drawable = assetDrawable(getActivity(), replacedLogo.getStickerImage());
                                                final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                                logoContainer.removeStickerById(replacedLogo.getId());
                                                sticker.imagePath = replacedLogo.getStickerImage();
                                                logoContainer.addCardSticker(sticker, replacedLogo.getId(), posX, posY, width, height, density, angle, true, slot);
                                            }

                                        }

                                    }
                                }
                            }


                            break;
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
                                        logoContainer.addCardSticker(sticker, stickerJson.getId(), posX, posY, width, height, density, angle, false);
                                    }
                                } else if (stickerJson.getStickerImage().startsWith("http://") || stickerJson.getStickerImage().startsWith("https://")) {

                                    String imageStickerPath = stickerJson.getStickerImage();
                                    imageLoader.loadDrawable(
                                            imageStickerPath,
                                            new ImageLoadCallback() {
                                                @Override
                                                public boolean onResourceReady(Object resource) {
                                                    return applyDrawable((Drawable) resource);
                                                }

                                                @Override
                                                public boolean onLoadFailed() {
                                                    return false;
                                                }

                                                private boolean applyDrawable(Drawable resource) {
                                                    try {
                                                        final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                        sticker.imagePath = stickerJson.getStickerImage();
                                                        logoContainer.addCardSticker(sticker, stickerJson.getId(), posX, posY, width, height, density, angle, false);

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
                                                    public boolean onResourceReady(Object resource) {
                                                        return applyDrawable((Drawable) resource);
                                                    }

                                                    @Override
                                                    public boolean onLoadFailed() {
                                                        return false;
                                                    }

                                                    private boolean applyDrawable(Drawable resource) {
                                                        try {
                                                            final Sticker sticker = new DrawableSticker(resource, stickerWidth, stickerHeight);
                                                            sticker.imagePath = stickerJson.getStickerImage();
                                                            logoContainer.addCardSticker(sticker, stickerJson.getId(), posX, posY, width, height, density, angle, false);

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

                                        final Drawable drawable = assetDrawable(getActivity(), stickerJson.getStickerImage());
                                        final Sticker sticker = new DrawableSticker(drawable, stickerWidth, stickerHeight);
                                        sticker.imagePath = stickerJson.getStickerImage();
                                        logoContainer.addCardSticker(sticker, stickerJson.getId(), posX, posY, width, height, density, angle, true);
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Same lookup as the image branch; a missing id throws into the outer
                            // catch.
                            final LogoSticker modifiedLogo = stickerJsonList.get(indexOf(stickerJsonList, new LogoSticker(poster.getChangedStickerJson().getId()), new Comparator<LogoSticker>() {
                                @Override
                                public int compare(LogoSticker first, LogoSticker second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));
                            logoContainer.setCurrentSticker(modifiedLogo.getId());
                            reloadStickerDrawable(modifiedLogo.getStickerImage(), logoContainer);
                            break;
                    }
                }

                if (poster.getTextJson() != null && poster.getChangedTextJson() != null) {
                    ArrayList<TextSticker> textJsonList = poster.getTextJson();

                    TextSticker textSticker = poster.getChangedTextJson();

                    // Texts handle statuses 1 to 3; any other status does nothing.
                    switch (textSticker.getStatus()) {
                        case 1:
                            textContainer.removeStickerById(textSticker.getId());
                            break;
                        case 2:
                            // A missing id throws before anything has been removed.
                            final TextSticker replacedText = textJsonList.get(indexOf(textJsonList, new TextSticker(poster.getChangedTextJson().getId()), new Comparator<TextSticker>() {
                                @Override
                                public int compare(TextSticker first, TextSticker second) {
                                    return first.getId().compareTo(second.getId());
                                }
                            }));
                            // The re-added text goes back into the layer slot that it has now.
                            final int slot = textContainer.getAllSticker().indexOf(textContainer.findStickerById(replacedText.getId()));
                            // Unlike the image and logo branches, the old text is removed before
                            // the reEdited check, on both paths.
                            textContainer.removeStickerById(replacedText.getId());

                            if (!replacedText.getReEdited()) {


                                if (useAltTextLayout) {
                                    new StringBuilder().append(replacedText.toString());
                                    // Position and angle come from the old list entry, width and
                                    // height from the poster's card size, and slot from the text's
                                    // current layer position.
                                    TextStickerData textStickerData = createTextSticker(replacedText);
                                    float posX = replacedText.getXPos();
                                    float posY = replacedText.getYPos();
                                    double angle = replacedText.getAngle();
                                    new StringBuilder("(After) posX*posY : ").append(posX).append("*").append(posY);
                                    textContainer.addTextSticker(textStickerData, replacedText.getId(), posX, posY, width, height, angle, slot);
                                } else {

                                    TextStickerData textStickerData = createTextSticker(replacedText);
                                    Matrix matrix = new Matrix();
                                    matrix.setValues(replacedText.getValues());
                                    textStickerData.setMatrix(matrix);
                                    textContainer.addStickerCentered(textStickerData, replacedText.getId(), slot);
                                    new StringBuilder("TextSticker json").append(matrix.toString());
                                }

                            } else {
                                TextStickerData textStickerData = createTextSticker(replacedText);
                                Matrix matrix = new Matrix();
                                matrix.setValues(replacedText.getValues());
                                textStickerData.setMatrix(matrix);
                                textContainer.addStickerCentered(textStickerData, replacedText.getId(), slot);
                                new StringBuilder("TextSticker json").append(matrix.toString());
                            }
                            break;
                        case 3:
                            // A recorded deletion is undone by adding the changed text back under
                            // its own id, by matrix and without a slot.
                            TextStickerData textStickerData = createTextSticker(textSticker);
                            Matrix matrix = new Matrix();
                            matrix.setValues(textSticker.getValues());
                            textStickerData.setMatrix(matrix);
                            textContainer.addStickerCentered(textStickerData, textSticker.getId());
                            new StringBuilder("TextSticker json").append(matrix.toString());
                            break;
                    }
                }
                // Layer moves are undone from the last to the first. Each from/to pair refers to
                // positions after the earlier pairs have been applied.
                if (poster.getChangedLayerJson() != null && poster.getChangedLayerJson().getLayerPositionList() != null && poster.getChangedLayerJson().getLayerPositionList().size() != 0) {
                    ArrayList<LogoSticker> logoStickerMap = (ArrayList) poster.getStickerJson().clone();
                    // Example, with swapStickers exchanging two positions: moves (0,2) then (2,1)
                    // turn A,B,C into C,B,A and then C,A,B; undoing them as swap(1,2) then
                    // swap(2,0) gives C,B,A and then A,B,C.
                    for (int i = poster.getChangedLayerJson().getLayerPositionList().size() - 1; i >= 0; i--) {
                        logoStickerMap = swapStickerPositions(logoStickerMap, poster.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition(), poster.getChangedLayerJson().getLayerPositionList().get(i).getToPosition());
                        logoContainer.swapStickers(poster.getChangedLayerJson().getLayerPositionList().get(i).getToPosition(), poster.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition());

                    }

                    refreshStickerList();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // A failure shows one error, but the currentJson update and save below still run.
                Snackbar.make(cardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }
            // The poster's lists hold the state before the undone edit, so currentJson becomes
            // that state.
            currentJson = copyJson(poster);

            refreshStickerList();
            // hasProcessed makes the next back press auto-save the reverted card.
            hasProcessed = true;
            // An empty argument keeps the card's own sample image in the saved row.
            persistMasterJson("");
        }

    }

    /**
     * Index of the list's entry that the comparator finds equal to the key, or -1. Every entry is
     * compared, as layer moves take the lists out of id order.
     */
    private static <T> int indexOf(List<T> list, T key, Comparator<T> comparator) {
        for (int i = 0; i < list.size(); i++) {
            if (comparator.compare(list.get(i), key) == 0)
                return i;
        }
        return -1;
    }

    private boolean sampleVisible = true;

    // Re-applies the single change recorded in the given card json (background, stickers, text, layers)
    private void applyRedo(final Card json) {

        new StringBuilder("Getting json for REDO : ").append(new Gson().toJson(json));
        if (json != null) {
            try {

                // Redo applies an entry forward: the changed background is reapplied and folded
                // into currentJson, each sticker kind follows its status, and layer moves replay
                // first to last. Only changed* fields are read, not the entry's lists, except the
                // logo list for layer moves.
                if (json.getChangedBackgroundJson() != null) {

                    if (json.getChangedBackgroundJson().getBackgroundImage() != null && json.getChangedBackgroundJson().getBackgroundImage().length() > 0) {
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
                        // Clears any earlier image and its path so the solid color shows through.
                        this.backgroundImagePath = "";
                        this.backgroundView.setImageBitmap(null);
                        // parseColor needs a valid colour; a null or malformed one throws into the
                        // outer catch, leaving the rest of the entry unapplied.
                        this.backgroundView.setBackgroundColor(Color.parseColor(json.getChangedBackgroundJson().getBackgroundColor()));
                    }
                    // The background change is folded into currentJson before any sticker step.
                    updateMasterJson(ACTION_BG_CHANGE, json);
                }
                final float width = json.getWidth();
                final float height = json.getHeight();
                // A zero size stops redo here, after the background has already been applied and
                // folded in.
                if (width == 0.0f || height == 0.0f) {
                    Snackbar.make(this.cardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }
                this.imageStickerView.setCardSize(width, height);
                this.logoContainer.setCardSize(width, height);
                this.textContainer.setCardSize(width, height);
                this.cardView.setCollageViewRatio(width / height);
                new StringBuilder("Screen Density: ").append(density);
                if (json.getChangedImageStickerJson() != null) {
                    final ImageSticker changedImageSticker = json.getChangedImageStickerJson();
                    // Only entries marked reEdited with a status are replayed; others are skipped
                    // without a message.
                    if (changedImageSticker != null && changedImageSticker.getReEdited() && changedImageSticker.getStatus() != null) {
                        switch (changedImageSticker.getStatus()) {
                            // Status 1 adds the sticker at its own size under the recorded id once
                            // the load ends, but currentJson is updated immediately, before the
                            // drawable arrives.
                            case 1://add
                                if (changedImageSticker.getImageStickerImage().startsWith("http://") ||
                                        changedImageSticker.getImageStickerImage().startsWith("https://")) {
                                    this.imageLoader.loadDrawable(changedImageSticker.getImageStickerImage(),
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

                                                        drawableSticker.imagePath = changedImageSticker.getImageStickerImage();
                                                        imageStickerView.addStickerToView(drawableSticker,
                                                                changedImageSticker.getId());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            },
                                            new ImageTarget() {
                                                @Override
                                                public void onResourceReady(Object resource, LoadResult loadResult) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                } else {
                                    // Non-URL paths go through FileUtils.normalizePath; there is
                                    // no asset branch here.
                                    this.imageLoader.loadDrawable(FileUtils
                                                    .normalizePath(changedImageSticker.getImageStickerImage()),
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

                                                        drawableSticker.imagePath = changedImageSticker.getImageStickerImage();
                                                        imageStickerView.addStickerToView(drawableSticker,
                                                                changedImageSticker.getId());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            },
                                            new ImageTarget() {
                                                @Override
                                                public void onResourceReady(Object resource, LoadResult loadResult) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                }
                                updateMasterJson(ACTION_ADDED_NEW_STICKER, json);
                                break;
                            case 2://update

                                // Status 2 applies only while the id is on the layer; otherwise
                                // neither the view nor currentJson changes.
                                Sticker sticker = imageStickerView.findStickerById(changedImageSticker.getId());
                                if (sticker != null) {
                                    // The re-added sticker goes back into the layer slot that it has now.
                                    final int slot = imageStickerView.getAllSticker().indexOf(sticker);
                                    Sticker drawableSticker;
                                    if (changedImageSticker.getImageStickerImage() != null && changedImageSticker.getImageStickerImage().length() > 0) {
                                        float itemWidth = changedImageSticker.getWidth();
                                        float itemHeight = changedImageSticker.getHeight();
                                        final float xPos = changedImageSticker.getXPos();
                                        final float yPos = changedImageSticker.getYPos();
                                        final double angle = changedImageSticker.getAngle();
                                        new StringBuilder("(After) posX*posY : ").append(xPos).append("*").append(yPos);
                                        if (changedImageSticker.getImageStickerImage().startsWith("file://")) {
                                            Bitmap imageFromSdcard = BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(changedImageSticker.getImageStickerImage().replace
                                                    ("file://", "")), itemWidth, itemHeight);
                                            if (imageFromSdcard != null) {
                                                BitmapDrawable recentSticker = new BitmapDrawable(getResources(), imageFromSdcard);
                                                this.imageStickerView.removeStickerById(changedImageSticker.getId());

                                                drawableSticker = new DrawableSticker(recentSticker);
                                                drawableSticker.imagePath = changedImageSticker.getImageStickerImage();
                                                this.imageStickerView.addCardSticker(drawableSticker, changedImageSticker.getId(), xPos, yPos, width, height, density, angle, false, slot);
                                            }
                                        } else if (changedImageSticker.getImageStickerImage().startsWith("http://") ||
                                                changedImageSticker.getImageStickerImage().startsWith("https://")) {
                                            this.imageLoader.loadDrawable(changedImageSticker.getImageStickerImage(),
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
                                                                imageStickerView.removeStickerById(changedImageSticker.getId());

                                                                Sticker drawableSticker = new DrawableSticker(drawable, itemWidth, itemHeight);
                                                                drawableSticker.imagePath = changedImageSticker.getImageStickerImage();
                                                                imageStickerView.addCardSticker(drawableSticker, changedImageSticker.getId(), xPos, yPos, width, height, density, angle, false, slot);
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
                                                    }, LoadPriority.IMMEDIATE);

                                        } else if (json.getIsOffline() == 0) {
                                            new StringBuilder("Image Sticker : https://media.example/backend/image_bucket/resource/").append(changedImageSticker.getImageStickerImage());
                                            this.imageLoader.loadDrawable("https://media.example/backend/image_bucket/resource/" + changedImageSticker.getImageStickerImage(),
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
                                                                imageStickerView.removeStickerById(changedImageSticker.getId());

                                                                Sticker drawableSticker = new DrawableSticker(drawable, itemWidth, itemHeight);
                                                                drawableSticker.imagePath = changedImageSticker.getImageStickerImage();
                                                                imageStickerView.addCardSticker(drawableSticker, changedImageSticker.getId(), xPos, yPos, width, height, density, angle, false, slot);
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
                                                    }, LoadPriority.IMMEDIATE);

                                        } else {
                                            Sticker assetSticker = new DrawableSticker(assetDrawable(getActivity(), changedImageSticker.getImageStickerImage()), itemWidth, itemHeight);
                                            this.imageStickerView.removeStickerById(changedImageSticker.getId());
                                            assetSticker.imagePath = changedImageSticker.getImageStickerImage();
                                            this.imageStickerView.addCardSticker(assetSticker, changedImageSticker.getId(), xPos, yPos, width, height, density, angle, true, slot);
                                        }
                                    }
                                    // currentJson is updated as a move with the entry's recorded
                                    // values.
                                    updateMasterJson(ACTION_STICKER_MOVE, json);

                                }
                                break;
                            case 3://remove

                                this.imageStickerView.removeStickerById(changedImageSticker.getId());
                                updateMasterJson(ACTION_STICKER_DELETE, json);
                                break;
                            case 4://change image
                                this.imageStickerView.setCurrentSticker(changedImageSticker.getId());
                                reloadStickerDrawable(changedImageSticker.getImageStickerImage(),this.imageStickerView);
                                updateMasterJson(ACTION_STICKER_REPLACE, json);
                                break;
                        }
                    }
                }
                if (json.getChangedStickerJson() != null) {
                    // This local currentJson is the changed logo entry and hides the field of the
                    // same name inside this block.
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
                                                public void onResourceReady(Object resource, LoadResult loadResult) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                } else {
                                    this.imageLoader.loadDrawable(FileUtils.normalizePath(currentJson.getStickerImage()),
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
                                                public void onResourceReady(Object resource, LoadResult loadResult) {
                                                }
                                            }, LoadPriority.IMMEDIATE);
                                }
                                updateMasterJson(ACTION_ADDED_NEW_LOGO, json);
                                break;
                            case 2://update

                                Sticker sticker = logoContainer.findStickerById(currentJson.getId());
                                if (sticker != null) {
                                    // The re-added logo goes back into the layer slot that it has now.
                                    final int slot = logoContainer.getAllSticker().indexOf(sticker);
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
                                                this.logoContainer.addCardSticker(drawableSticker, currentJson.getId(), xPos, yPos, width, height, density, angle, false, slot);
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
                                                                logoContainer.removeStickerById(currentJson.getId());

                                                                Sticker drawableSticker = new DrawableSticker(drawable, itemWidth, itemHeight);
                                                                drawableSticker.imagePath = currentJson.getStickerImage();
                                                                logoContainer.addCardSticker(drawableSticker, currentJson.getId(), xPos, yPos, width, height, density, angle, false, slot);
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
                                                    }, LoadPriority.IMMEDIATE);

                                        } else if (json.getIsOffline() == 0) {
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
                                                                logoContainer.addCardSticker(drawableSticker, currentJson.getId(), xPos, yPos, width, height, density, angle, false, slot);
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
                                                    }, LoadPriority.IMMEDIATE);

                                        } else {
                                            Sticker assetSticker = new DrawableSticker(assetDrawable(getActivity(), currentJson.getStickerImage()), itemWidth, itemHeight);
                                            this.logoContainer.removeStickerById(currentJson.getId());
                                            assetSticker.imagePath = currentJson.getStickerImage();
                                            this.logoContainer.addCardSticker(assetSticker, currentJson.getId(), xPos, yPos, width, height, density, angle, true, slot);
                                        }
                                    }
                                    updateMasterJson(ACTION_LOGO_MOVE, json);

                                }


                                break;
                            case 3://remove

                                this.logoContainer.removeStickerById(currentJson.getId());
                                updateMasterJson(ACTION_LOGO_DELETE, json);
                                break;
                            case 4://change image
                                this.logoContainer.setCurrentSticker(currentJson.getId());
                                reloadStickerDrawable(currentJson.getStickerImage(),this.logoContainer);
                                updateMasterJson(ACTION_LOGO_REPLACE, json);
                                break;
                        }
                    }
                }
                if (json.getChangedTextJson() != null) {
                    final TextSticker textJson = json.getChangedTextJson();
                    // Texts are replayed only with non-empty text, reEdited set and a status: 1
                    // adds by matrix, 2 replaces in the same slot, 3 removes.
                    if (textJson != null && textJson.getText() != null && textJson
                            .getText().length() > 0 && textJson.getReEdited() && textJson.getStatus() != null) {
                        TextStickerData textStickerData;
                        switch (textJson.getStatus()) {
                            case 1:


                                textStickerData = createTextSticker(textJson);

                                Matrix matrix = new Matrix();
                                matrix.setValues(textJson.getValues());

                                textStickerData.setMatrix(matrix);
                                this.textContainer.addStickerCentered(textStickerData, textJson.getId());
                                new StringBuilder("TextSticker json").append(matrix.toString());
                                updateMasterJson(ACTION_ADDED_NEW_TEXT_STICKER, json);
                                break;
                            case 2:
                                // The slot is read before removal, so the replacement returns to
                                // the same layer position.
                                final int slot = textContainer.getAllSticker().indexOf(textContainer.findStickerById(textJson.getId()));
                                textContainer.removeStickerById(textJson.getId());
                                textStickerData = createTextSticker(textJson);
                                Matrix textMatrix = new Matrix();
                                textMatrix.setValues(textJson.getValues());

                                textStickerData.setMatrix(textMatrix);
                                this.textContainer.addStickerCentered(textStickerData, textJson.getId(), slot);
                                new StringBuilder("TextSticker json").append(textMatrix.toString());
                                updateMasterJson(ACTION_TEXT_STICKER_MOVE, json);
                                break;
                            case 3:


                                this.textContainer.removeStickerById(textJson.getId());
                                updateMasterJson(ACTION_TEXT_STICKER_DELETE, json);
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (json.getChangedLayerJson() != null &&
                        json.getChangedLayerJson().getLayerPositionList() != null &&
                        json.getChangedLayerJson().getLayerPositionList().size() != 0) {
                    // Here pairs run first to last, each swapping from then to, the reverse of
                    // applyPosterJson's order.
                    ArrayList allStickers = (ArrayList) json.getStickerJson().clone();
                    for (int i = 0; i < json.getChangedLayerJson().getLayerPositionList().size(); i++) {
                        allStickers = swapStickerPositions(allStickers, json.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition(),
                                json.getChangedLayerJson().getLayerPositionList().get(i).getToPosition());
                        logoContainer.swapStickers(json.getChangedLayerJson().getLayerPositionList().get(i).getFromPosition(),
                                json.getChangedLayerJson().getLayerPositionList().get(i).getToPosition());
                    }
                    // layerJson takes the redone layer data, so the next layer record starts from
                    // it.
                    layerJson.setAllValues(json.getChangedLayerJson());
                    updateMasterJson(ACTION_LOGO_LAYER_UPDATE, json);
                }
                // The layer list is refreshed even when nothing in the entry applied.
                refreshStickerList();
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(this.cardView, com.nra.biodatamaker.R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                return;
            }
        }
    }

	/**
	 * Action codes passed to recordAction and updateMasterJson; the value 13 is not defined.
	 */
	public static final int ACTION_ADDED_NEW_STICKER = 0;
	public static final int ACTION_STICKER_REPLACE = 1;
	public static final int ACTION_STICKER_DELETE = 2;
	public static final int ACTION_STICKER_MOVE = 3;
	public static final int ACTION_ADDED_NEW_LOGO = 4;
	public static final int ACTION_LOGO_REPLACE = 5;
	public static final int ACTION_LOGO_DELETE = 6;
	public static final int ACTION_LOGO_MOVE = 7;
	public static final int ACTION_ADDED_NEW_TEXT_STICKER = 8;
	public static final int ACTION_TEXT_STICKER_REPLACE = 9;
	public static final int ACTION_TEXT_STICKER_DELETE = 10;
	public static final int ACTION_TEXT_STICKER_MOVE = 11;
	public static final int ACTION_BG_CHANGE = 12;
	public static final int ACTION_LOGO_LAYER_UPDATE = 14;
	TextView textView;

	/**
	 * Records the given action on a copy of the current state, pushes it onto the
	 * undo stack and refreshes the undo/redo buttons on the UI thread.
	 */
	void recordAction(final int action, final Sticker sticker) {

		// Runs at once on the caller's thread, so currentJson, layerJson, backgroundSettings and
		// the sticker are read as this edit left them, before any later edit.
		new Runnable() {
			@Override
			public void run() {
				try {
					// Any recorded edit drops the redo history, even if no entry ends up pushed.
					redoStack.clear();
					// work on a copy of the current state

					Card change = copyJson(currentJson);

					// If the copy fails, nothing is pushed and the buttons are not refreshed.
					if(change == null)
						return;

					// Statuses set below: 1 for an add, 2 for a replace or move, 3 for a delete.
					// Each case builds the changed entry, folds it into currentJson with
					// updateMasterJson, then clears the other changed* fields so the entry carries
					// one change.
					switch (action) {
						case ACTION_LOGO_LAYER_UPDATE: {
							Integer fromPosition = layerJson.getFromPosition();
							Integer toPosition = layerJson.getToPosition();
							// A copy: the editor clears its list when the next drag starts.
							ArrayList<LayerPosition> layerPositionList =
									new ArrayList<>(layerJson.getLayerPositionList());
							LayerPosition newLayerJson = new LayerPosition();
							newLayerJson.setFromPosition(fromPosition);
							newLayerJson.setToPosition(toPosition);
							newLayerJson.setLayerPositionList(layerPositionList);

							// updateMasterJson runs while the entry still has its other changed*
							// fields; for this action it reads only the layer field.
							change.setChangedLayerJson(newLayerJson);
							updateMasterJson(action, change);
							change.setChangedStickerJson(null);
							change.setChangedTextJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							break;
						}

						// A new sticker is not looked up in the list; its entry is built from the
						// view with toImageEntity.
						case ACTION_ADDED_NEW_STICKER:
							if (change.getImageStickerJson() != null) {
								ImageSticker newSticker =
										imageStickerView.toImageEntity(sticker);
								newSticker.setStatus(1);
								change.setChangedImageStickerJson(newSticker);

								updateMasterJson(action, change);
							}
							change.setChangedStickerJson(null);
							change.setChangedTextJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						case ACTION_STICKER_REPLACE:
							if (change.getImageStickerJson() != null) {
								Iterator<ImageSticker> iterator =
										change.getImageStickerJson().iterator();
								// The sticker must already be in the copied list by id; if not, no
								// changed entry is set and the pushed entry carries no sticker
								// change.
								while (iterator.hasNext()) {
									ImageSticker replaced = iterator.next();
									if (replaced != null && replaced.getId() != null && replaced.getId() == sticker.id) {
										// Replace and move store the entity from
										// toImageEntityUnscaled, while add and delete use
										// toImageEntity.
										ImageSticker newSticker = imageStickerView.toImageEntityUnscaled(sticker);
										newSticker.setStatus(2);
										change.setChangedImageStickerJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}

							change.setChangedStickerJson(null);
							change.setChangedTextJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;

						case ACTION_STICKER_DELETE:
							if (change.getImageStickerJson() != null) {
								Iterator<ImageSticker> iterator =
										change.getImageStickerJson().iterator();

								while (iterator.hasNext()) {

									ImageSticker deleted = iterator.next();
									if (deleted != null && deleted.getId() != null && deleted.getId() == sticker.id) {
										ImageSticker newSticker = imageStickerView.toImageEntity(sticker);
										newSticker.setStatus(3);
										change.setChangedImageStickerJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}

							change.setChangedStickerJson(null);
							change.setChangedTextJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						case ACTION_STICKER_MOVE: {
							if (change.getImageStickerJson() != null) {
								Iterator<ImageSticker> iterator =
										change.getImageStickerJson().iterator();

								while (iterator.hasNext()) {
									ImageSticker moved = iterator.next();
									if (moved != null && moved.getId() != null && moved.getId() == sticker.id) {
										ImageSticker newSticker = imageStickerView.toImageEntityUnscaled(sticker);
										newSticker.setStatus(2);
										change.setChangedImageStickerJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}

							change.setChangedStickerJson(null);
							change.setChangedTextJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						}
						case ACTION_ADDED_NEW_LOGO: {
							if (change.getStickerJson() != null) {
								// toTextEntity builds the LogoSticker for an added or deleted
								// logo, toTextEntityUnscaled the one for a replaced or moved logo.
								LogoSticker newSticker = logoContainer.toTextEntity(sticker);
								newSticker.setStatus(1);
								change.setChangedStickerJson(newSticker);

								updateMasterJson(action, change);
							}
							change.setChangedTextJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						}
						case ACTION_LOGO_REPLACE: {
							if (change.getStickerJson() != null) {
								Iterator<LogoSticker> iterator =
										change.getStickerJson().iterator();
								while (iterator.hasNext()) {
									LogoSticker logoSticker = iterator.next();
									if (logoSticker != null && logoSticker.getId() != null && logoSticker.getId() == sticker.id) {
										LogoSticker newSticker = logoContainer.toTextEntityUnscaled(sticker);
										newSticker.setStatus(2);
										change.setChangedStickerJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}
							change.setChangedTextJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						}
						case ACTION_LOGO_DELETE: {
							if (change.getStickerJson() != null) {
								Iterator<LogoSticker> iterator =
										change.getStickerJson().iterator();

								while (iterator.hasNext()) {

									LogoSticker deleted = iterator.next();
									if (deleted != null && deleted.getId() != null && deleted.getId() == sticker.id) {
										LogoSticker newSticker =
												logoContainer.toTextEntity(sticker);
										newSticker.setStatus(3);
										change.setChangedStickerJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}

							change.setChangedTextJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						}
						case ACTION_LOGO_MOVE: {
							if (change.getStickerJson() != null) {
								Iterator<LogoSticker> iterator =
										change.getStickerJson().iterator();

								while (iterator.hasNext()) {
									LogoSticker moved = iterator.next();
									if (moved != null && moved.getId() != null && moved.getId() == sticker.id) {
										LogoSticker newSticker = logoContainer.toTextEntityUnscaled(sticker);
										newSticker.setStatus(2);
										change.setChangedStickerJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}
							change.setChangedTextJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						}

						case ACTION_ADDED_NEW_TEXT_STICKER:
							if (change.getTextJson() != null) {
								// The cast needs a TextStickerData; any other sticker throws, the
								// catch returns, and nothing is pushed.
								TextSticker textSticker = ((TextStickerData) sticker).toTextSticker();
								textSticker.setStatus(1);
								change.setChangedTextJson(textSticker);

								updateMasterJson(action, change);
							}
							change.setChangedStickerJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						case ACTION_TEXT_STICKER_REPLACE:
							if (change.getTextJson() != null) {
								Iterator<TextSticker> iterator =
										change.getTextJson().iterator();
								while (iterator.hasNext()) {
									TextSticker replaced = iterator.next();
									if (replaced != null && replaced.getId() != null && replaced.getId() == sticker.id) {
										TextSticker newSticker = ((TextStickerData) sticker).toTextSticker();
										newSticker.setStatus(2);
										change.setChangedTextJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}
							change.setChangedStickerJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;

						case ACTION_TEXT_STICKER_DELETE:
							if (change.getTextJson() != null) {
								Iterator<TextSticker> iterator =
										change.getTextJson().iterator();

								while (iterator.hasNext()) {

									TextSticker deleted = iterator.next();
									if (deleted != null && deleted.getId() != null && deleted.getId() == sticker.id) {
										TextSticker newSticker = ((TextStickerData) sticker).toTextSticker();
										newSticker.setStatus(3);
										change.setChangedTextJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}

							change.setChangedStickerJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						case ACTION_TEXT_STICKER_MOVE: {
							if (change.getTextJson() != null) {
								Iterator<TextSticker> iterator =
										change.getTextJson().iterator();

								while (iterator.hasNext()) {
									TextSticker moved = iterator.next();
									if (moved != null && moved.getId() != null && moved.getId() == sticker.id) {
										TextSticker newSticker = ((TextStickerData) sticker).toTextSticker();
										newSticker.setStatus(2);
										change.setChangedTextJson(newSticker);
										updateMasterJson(action, change);
										break;
									}
								}
							}
							change.setChangedStickerJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						}
						case ACTION_BG_CHANGE: {
							// The background entry records both image and colour as they stand
							// at this edit, even if only one of them changed.
							String image = backgroundSettings.getBackgroundImage();
							String color = backgroundSettings.getBackgroundColor();

							BackgroundJson newSticker = new BackgroundJson();
							newSticker.setBackgroundColor(color);
							newSticker.setBackgroundImage(image);

							change.setChangedBackgroundJson(newSticker);
							updateMasterJson(action, change);
							change.setChangedStickerJson(null);
							change.setChangedTextJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedLayerJson(null);

							break;
						}
					}

					// Pushed whether or not a changed entry was set; an unknown action code pushes
					// the copy unchanged.
					undoStack.add(change);

				} catch (Throwable e) {
					e.printStackTrace();
					return;
				}

				try {
					// A detached fragment has no buttons to refresh.
					Activity activity = getActivity();
					if (activity == null)
						return;

					// The buttons are views and must be updated on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Undo needs two entries and redo one, so the buttons are re-evaluated
							// after every push.
							updateUndoRedoButtons();
						}
					});

				} catch (Throwable e) {

				}
			}
		}.run();
	}

	boolean pickingMedia = false;

	/* edit mode: start */
	/**
	 * Apply the change carried by the model to a copy of the master JSON, keep it as the master JSON and persist it
	 * @param type operation performed for which key is referred such as background image, frame image, text sticker, text etc.
	 * @param model {@link Card} object that is to be modified for retrieve the modification in content
	 */
	private void updateMasterJson(final int type, final Card model) {
		// The update runs at once on the caller's thread, so successive updates apply in call
		// order and the next history entry already copies it. Each one builds on the currentJson
		// left by the previous one.
		new Runnable() {
			@Override
			public final void run() {
				try {
					// Works on a fresh copy with every changed* field cleared, so the new
					// currentJson carries no pending change, then applies the model's single
					// change, matching list entries by id.
					Card updatedCard = copyJson(currentJson);
					if (updatedCard != null) {
						updatedCard.setChangedImageStickerJson(null);
						updatedCard.setChangedStickerJson(null);
						updatedCard.setChangedTextJson(null);
						updatedCard.setChangedBackgroundJson(null);
						updatedCard.setChangedLayerJson(null);
					}
					if (updatedCard != null) {
						switch (type) {
							case ACTION_ADDED_NEW_STICKER:
								if (updatedCard.getImageStickerJson() != null) {
									// An added entry is appended at the end, so a new sticker is
									// last in the saved order.
									updatedCard.getImageStickerJson().add(model.getChangedImageStickerJson());
								}
								break;
							case ACTION_STICKER_REPLACE:
								if (updatedCard.getImageStickerJson() != null && updatedCard.getImageStickerJson().size() > 0) {
									for (ImageSticker entity : updatedCard.getImageStickerJson()) {
										if (entity != null && entity.getId() != null) {
											ImageSticker newEntity = model.getChangedImageStickerJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													// setAllValues overwrites the stored entry with the
													// recorded one, keeping its list position.
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_STICKER_DELETE:
								if (updatedCard.getImageStickerJson() != null && updatedCard.getImageStickerJson().size() > 0) {
									for (ImageSticker entity : updatedCard.getImageStickerJson()) {
										if (entity != null && entity.getId() != null) {
											ImageSticker newEntity = model.getChangedImageStickerJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													// The loop breaks right after remove, so the
													// for-each iterator is never advanced over the
													// changed list.
													updatedCard.getImageStickerJson().remove(entity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_STICKER_MOVE:
								if (updatedCard.getImageStickerJson() != null && updatedCard.getImageStickerJson().size() > 0) {
									for (ImageSticker entity : updatedCard.getImageStickerJson()) {
										if (entity != null && entity.getId() != null) {
											ImageSticker newEntity = model.getChangedImageStickerJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_ADDED_NEW_LOGO:
								if (updatedCard.getStickerJson() != null) {
									updatedCard.getStickerJson().add(model.getChangedStickerJson());
								}
								break;
							case ACTION_LOGO_REPLACE:
								if (updatedCard.getStickerJson() != null && updatedCard.getStickerJson().size() > 0) {
									for (LogoSticker entity : updatedCard.getStickerJson()) {
										if (entity != null && entity.getId() != null) {
											LogoSticker newEntity = model.getChangedStickerJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_LOGO_DELETE:
								if (updatedCard.getStickerJson() != null && updatedCard.getStickerJson().size() > 0) {
									for (LogoSticker entity : updatedCard.getStickerJson()) {
										if (entity != null && entity.getId() != null) {
											LogoSticker newEntity = model.getChangedStickerJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													updatedCard.getStickerJson().remove(entity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_LOGO_MOVE:
								if (updatedCard.getStickerJson() != null && updatedCard.getStickerJson().size() > 0) {
									for (LogoSticker entity : updatedCard.getStickerJson()) {
										if (entity != null && entity.getId() != null) {
											LogoSticker newEntity = model.getChangedStickerJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_ADDED_NEW_TEXT_STICKER:
								if (updatedCard.getTextJson() != null) {
									updatedCard.getTextJson().add(model.getChangedTextJson());
								}
								break;
							case ACTION_TEXT_STICKER_REPLACE:
								if (updatedCard.getTextJson() != null && updatedCard.getTextJson().size() > 0) {
									for (TextSticker entity : updatedCard.getTextJson()) {
										if (entity != null && entity.getId() != null) {
											TextSticker newEntity = model.getChangedTextJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_TEXT_STICKER_DELETE:
								if (updatedCard.getTextJson() != null && updatedCard.getTextJson().size() > 0) {
									for (TextSticker entity : updatedCard.getTextJson()) {
										if (entity != null && entity.getId() != null) {
											TextSticker newEntity = model.getChangedTextJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													updatedCard.getTextJson().remove(entity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_TEXT_STICKER_MOVE:
								if (updatedCard.getTextJson() != null && updatedCard.getTextJson().size() > 0) {
									for (TextSticker entity : updatedCard.getTextJson()) {
										if (entity != null && entity.getId() != null) {
											TextSticker newEntity = model.getChangedTextJson();
											if (newEntity != null) {
												if (entity.getId().equals(newEntity.getId())) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case ACTION_BG_CHANGE:
								if (updatedCard.getBackgroundJson() != null) {
									// setAllValues copies the recorded image and colour into the
									// existing background entry; a card without one gains nothing.
									updatedCard.getBackgroundJson().setAllValues(model.getChangedBackgroundJson());
								}
								break;
							case ACTION_LOGO_LAYER_UPDATE:
								if (updatedCard.getStickerJson() != null && model.getChangedLayerJson() != null
										&& model.getChangedLayerJson().getLayerPositionList() != null &&
										model.getChangedLayerJson().getLayerPositionList().size() != 0) {
									// Each recorded pair is applied as a swap in order, matching
									// the redo direction.
									for (LayerPosition step : model.getChangedLayerJson().getLayerPositionList()) {
										updatedCard.setStickerJson(swapStickerPositions(updatedCard.getStickerJson(),
												step.getFromPosition(), step.getToPosition()));
									}
								}
								break;

						}
						// The updated copy replaces currentJson, marks the card as changed and is
						// written to the database at once.
						currentJson = updatedCard;
						hasProcessed = true;
						persistMasterJson("");
						Gson gson = new Gson();
						String json = gson.toJson(currentJson);
						new StringBuilder("updated Main Master Json 2 : ").append(json);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}.run();
	}

	/**
	 * Swaps two entries of the list and returns it. Example: A,B,C with 0 and 2 gives C,B,A; with
	 * 0 and 3 it stays A,B,C, since a position at or beyond the size leaves the list unchanged.
	 */
	public static ArrayList<LogoSticker> swapStickerPositions
			(ArrayList<LogoSticker> oldStickers, int fromPosition, int toPosition) {
		// No copy is made: the argument itself is changed and returned, so callers that must keep
		// the original pass a clone.
		ArrayList<LogoSticker> updatedStickers = oldStickers;
		if (updatedStickers.size() > fromPosition &&
				updatedStickers.size() > toPosition)
			Collections.swap(updatedStickers, fromPosition, toPosition);
		return updatedStickers;
	}

	/**
	 * Reload the modified or changed image file in the image view
	 * @param path path of the image file
	 * @param parentView sticker view that holds the current sticker
	 */
	private void reloadStickerDrawable(String path, final StickerView parentView) {
		// Acts only when the view's current sticker is a DrawableSticker. That sticker is captured
		// now, so the load changes it even if the selection moves before the image arrives.
		final Sticker currentSticker = parentView.getCurrentSticker();
		if (currentSticker instanceof DrawableSticker) {
			new StringBuilder("sticker: ").append(currentSticker.tag);
			new StringBuilder("sticker Dim: ").append(currentSticker.getWidth()).append("*").append(currentSticker.getHeight());

			final String imagePath = path;
			imageLoader.loadDrawable(imagePath, new ImageLoadCallback() {

				@Override
				public final boolean onLoadFailed() {
					return false;
				}

				@Override
				public final boolean onResourceReady(Object resource) {
					return onDrawableReady((Drawable) resource);
				}

				private boolean onDrawableReady(Drawable resource) {
					try {
						// The drawable and image path change, while the sticker keeps its current
						// width and height.
						currentSticker.imagePath = imagePath;
						currentSticker.setDrawable(resource,
								currentSticker.getWidth(),
								currentSticker.getHeight());
						// The changed sticker is handed back to the view with
						// replaceStickerSilently.
						parentView.replaceStickerSilently(currentSticker);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}

					return false;
				}
			}, new ImageTarget() {
				@Override
				public final void onResourceReady(Object resource, LoadResult loadResult) {

				}
			}, LoadPriority.IMMEDIATE);

			new StringBuilder("Updated DrawableSticker -> Total stickers are: ").append(parentView.getChildCount());
		}
	}

	// The result of this check is not used.
	static void checkCropImagePath(String path) {
		path.contains("U_Crop_Image_");
	}

	/**
	 * Save the card bitmap, store the current card as a re-edit JSON in the database
	 * @param fragment editor whose card is saved
	 * @param finalBitmap rendered card image
	 * @param imageName name of the saved image file
	 * @return path of the saved image file
	 */
	static String saveCardImage(EditorFragment fragment, Bitmap finalBitmap, String imageName) {
		// Runs on the save tasks' background thread. It writes the full image and a separate
		// sample image, then builds an offline, free Card from the live layers with jsonId 0 and
		// stores it in the database row for jsonRowId. Returns the full image's path.
		String appName = BusinessCardApplication.appName;
		// The full image is written first; its path is what this method returns.
		String realPath = saveImageFile(fragment, finalBitmap, appName, imageName);
		String tag = Long.valueOf(System.currentTimeMillis()).toString();
		// The sample image gets a name from the current millisecond, separate from the full
		// image's name.
		String fileName = FileUtils.saveSampleImage(fragment.getActivity(), finalBitmap,
				appName, tag, Bitmap.CompressFormat.PNG);
		String sample = FileUtils.getSampleImagePath(fileName);
		Card json = new Card();
		FrameJson frameJson = new FrameJson();
		BackgroundJson backgroundJson = new BackgroundJson();
		ArrayList<ImageSticker> imageStickerArrayList = new ArrayList<>();
		ArrayList<LogoSticker> stickerArrayList = new ArrayList<>();
		ArrayList<TextSticker> textStickerArrayList = new ArrayList<>();
		json.setSampleImg(sample);
		// Featured flag and size come from templateJson, while the background color comes from
		// currentJson. A missing background or color is stored as an empty string.
		json.setIsFeatured(fragment.templateJson.getIsFeatured());
		// Saved cards are marked offline, so bare sticker names are first turned into full remote
		// paths by resolveStickerImage.
		json.setIsOffline(1);
		json.setIsFree(1);
		json.setJsonId(0);
		json.setWidth(fragment.templateJson.getWidth());
		json.setHeight(fragment.templateJson.getHeight());
		new StringBuilder("frameImageView : ").append(fragment.frameImagePath);
		frameJson.setFrameImage(fragment.frameImagePath);
		new StringBuilder("bgImageView : ").append(fragment.backgroundImagePath);
		backgroundJson.setBackgroundImage(fragment.backgroundImagePath);
		backgroundJson.setBackgroundColor(fragment.currentJson.getBackgroundJson() != null &&
				fragment.currentJson.getBackgroundJson().getBackgroundColor() != null ?
				fragment.currentJson.getBackgroundJson().getBackgroundColor() : "");
		new StringBuilder("stickerContainer Sticker Size : ").append(fragment.imageStickerView.getStickerCount());
		List<Sticker> imageStickerEntities = new ArrayList<>();
		imageStickerEntities.addAll(fragment.imageStickerView.getAllSticker());
		// Image stickers and logos are stored in getAllSticker order, as unscaled entities with
		// resolved image paths.
		for (int i = 0; i < imageStickerEntities.size(); i++) {
			ImageSticker entity = fragment.imageStickerView.toImageEntityUnscaled(imageStickerEntities.get(i));
			entity.setImageStickerImage(fragment.resolveStickerImage(imageStickerEntities.get(i).getImagePath()));
			imageStickerArrayList.add(entity);
		}

		new StringBuilder("logoContainer Sticker Size : ").append(fragment.logoContainer.getStickerCount());
		List<Sticker> stickerEntities = new ArrayList<>();
		stickerEntities.addAll(fragment.logoContainer.getAllSticker());
		for (int i = 0; i < stickerEntities.size(); i++) {
			LogoSticker entity = fragment.logoContainer.toTextEntityUnscaled(stickerEntities.get(i));
			entity.setStickerImage(fragment.resolveStickerImage(stickerEntities.get(i).getImagePath()));
			stickerArrayList.add(entity);
		}
		new StringBuilder("textContainer Sticker Size : ").append(fragment.textContainer.getStickerCount());
		List<Sticker> textEntities = new ArrayList<>();
		textEntities.addAll(fragment.textContainer.getAllSticker());
		// Text entries come from toTextSticker; the cast requires every sticker in textContainer
		// to be a TextStickerData.
		for (int i = 0; i < textEntities.size(); i++) {
			TextSticker entity = ((TextStickerData) textEntities.get(i)).toTextSticker();
			textStickerArrayList.add(entity);
		}
		json.setFrameJson(frameJson);
		json.setBackgroundJson(backgroundJson);
		json.setImageStickerJson(imageStickerArrayList);
		json.setStickerJson(stickerArrayList);
		json.setTextJson(textStickerArrayList);

		if (fragment.catalogDatabase != null && fragment.cardStore != null) {
			// Example: jsonRowId 7 with row 7 present updates that row; if row 7 no longer exists,
			// a new row is inserted and jsonRowId becomes its id.
			if (fragment.jsonRowId != -1) {
				long tempId = fragment.jsonRowId;
				if (fragment.catalogDatabase.isRecordExist(BusinessCardContentProvider.RE_EDIT_JSON_URI , "id" , tempId)) {
					fragment.cardStore.updateJson(new Gson().toJson(json) , fragment.jsonRowId);
				} else {
					fragment.jsonRowId =
							Integer.valueOf(fragment.cardStore.insertJson(new Gson().toJson(json)));
				}
			} else {
				fragment.jsonRowId = Integer.valueOf(fragment.cardStore.insertJson(new Gson().toJson(json)));
			}
		}

		new StringBuilder("Re Edit Json : ").append(json.toString());

		return realPath;
	}

	/**
	 * Writes the bitmap as a PNG through FileUtils in the app's folder and returns its path.
	 */
	private static String saveImageFile(EditorFragment fragment, Bitmap finalBitmap, String appName, String imageName) {
		return FileUtils.saveImage(fragment.getActivity(),
				finalBitmap, appName, imageName, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Open the share screen for the saved image
	 * @param fragment editor that saved the image
	 * @param imagePath path of the saved image file
	 */
	static void openShareScreen(EditorFragment fragment, String imagePath) {
		// Clears hasProcessed so back no longer auto-saves, dismisses progress, then opens the
		// share screen with the image path and the current configuration orientation.
		fragment.hasProcessed = false;
		try {
			fragment.dismissProgress();
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				Intent intent = new Intent(activity, ShareImgActivity.class);
				intent.putExtra("img_path", imagePath);
				intent.putExtra("orientation", fragment.getResources().getConfiguration().orientation);
				// The shared-element transition is used only above API 21, that is from API 22;
				// older versions start the activity plainly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

					fragment.cardView.setTransitionName(fragment.getString(R.string.touch_view_transition));
					Pair<View, String> cardPair = Pair.create((View) fragment.cardView, fragment.getString(R.string.touch_view_transition));
					Activity currentActivity = fragment.getActivity();
					@SuppressWarnings("unchecked")
					Pair<View, String>[] pairs = new Pair[]{cardPair};
					// status and navigation bar backgrounds take part in the transition too
					View decorView = currentActivity.getWindow().getDecorView();
					View statusBar = decorView.findViewById(android.R.id.statusBarBackground);
					View navigationBar = decorView.findViewById(android.R.id.navigationBarBackground);
					List<Pair<View, String>> participants = new ArrayList<>(3);
					TransitionHelper.addIfNotNull(statusBar, participants);
					TransitionHelper.addIfNotNull(navigationBar, participants);
					if (pairs[0] != null) {
						participants.addAll(Arrays.asList(pairs));
					}
					@SuppressWarnings("unchecked")
					Pair<View, String>[] allPairs = participants.toArray(new Pair[participants.size()]);
					ActivityOptionsCompat options =
							ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity(), allPairs);
					fragment.startActivity(intent , options.toBundle());
				} else {
					fragment.startActivity(intent);
				}
			}
		} catch (Throwable ex) {
			Snackbar.make(fragment.anchorView, "Please try again.", Snackbar.LENGTH_LONG)
					.show();
			ex.printStackTrace();
		}
	}

	/**
	 * Starts a capture through a new CameraPicker; devices without a camera get a message instead.
	 * Unlike openGallery it does not set editMode.
	 */
	static void openCamera(EditorFragment fragment) {
		if (!SystemUtils.hasCameraFeature(fragment.getActivity())) {
			Snackbar.make(fragment.anchorView, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
			return;
		}
		fragment.pickingMedia = true;
		fragment.cameraPicker = new CameraPicker(fragment.getActivity());
		fragment.cameraPicker.setImagePickCallback(fragment.imagesChosenListener);
		// Metadata and thumbnails are not generated for the picked image.
		fragment.cameraPicker.generateMetadata = false;
		fragment.cameraPicker.generateThumbnails = false;
		// The path from pickImage is kept because the capture result is reported through
		// imagesChosenListener, not returned here.
		fragment.cameraFilePath = fragment.cameraPicker.pickImage();
		new StringBuilder("filepath: ").append(fragment.cameraFilePath);
	}

	/**
	 * Sets editMode, then starts a gallery pick whose result returns under PICK_IMAGE_DEVICE.
	 */
	static void openGallery(EditorFragment fragment) {
		fragment.editMode = true;
		fragment.pickingMedia = true;
		fragment.galleryPicker = new GalleryPicker(fragment.getActivity());
		fragment.galleryPicker.setImagePickCallback(fragment.imagesChosenListener);
		fragment.galleryPicker.generateMetadata = false;
		fragment.galleryPicker.generateThumbnails = false;
		fragment.galleryPicker.pickImage();
	}


	/**
	 * Saves the share render in the background behind a progress dialog, then opens the share
	 * screen with the saved path.
	 */
	final class ShareImageTask extends AsyncTask<Bitmap, Integer, String> {

		private ShareImageTask() {
		}

		@Override
		protected final String doInBackground(Bitmap[] params) {
			Bitmap finalBitmap = params[0];
			// The name is the app's prefix plus day, month, year, hour, minute and second in the
			// default locale; two saves within one second get the same name.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault());
			String imgName = sdf.format(new Date());
			return saveCardImage(EditorFragment.this, finalBitmap, BusinessCardApplication.imagePrefix + imgName);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			EditorFragment fragment = EditorFragment.this;
			String message = getString(R.string.save_image_msg);
			// One dialog is created on first use and reused by later saves.
			if (fragment.progressDialog == null) {
				fragment.progressDialog = new ProgressDialog(fragment.getActivity());
				fragment.progressDialog.setMessage(message);
				fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				fragment.progressDialog.setIndeterminate(true);
				fragment.progressDialog.setCancelable(false);
				fragment.progressDialog.show();
				return;
			}
			if (!fragment.progressDialog.isShowing()) {
				fragment.progressDialog.show();
			}
		}

		@Override
		protected final void onPostExecute(String imagePath) {
			super.onPostExecute(imagePath);
			dismissProgress();
			openShareScreen(EditorFragment.this, imagePath);
		}
	}

	/**
	 * Auto-save for mode 3: saves the same files and row as ShareImageTask, then records the saved
	 * image as the card's sample, clears hasProcessed and leaves edit mode instead of opening the
	 * share screen.
	 */
	final class SaveImageTask extends AsyncTask<Bitmap, Integer, String> {

		private SaveImageTask() {
		}

		@Override
		protected final String doInBackground(Bitmap[] params) {
			Bitmap finalBitmap = params[0];
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault());
			String imgName = sdf.format(new Date());
			return saveCardImage(EditorFragment.this, finalBitmap, BusinessCardApplication.imagePrefix + imgName);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			EditorFragment fragment = EditorFragment.this;
			if (fragment.progressDialog == null) {
				fragment.progressDialog = new ProgressDialog(fragment.getActivity());
				fragment.progressDialog.setMessage(fragment.getString(R.string.please_wait));
				fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				fragment.progressDialog.setIndeterminate(true);
				fragment.progressDialog.setCancelable(false);
				fragment.progressDialog.show();
				return;
			}
			if (!fragment.progressDialog.isShowing()) {
				fragment.progressDialog.show();
			}
		}

		@Override
		protected final void onPostExecute(String imagePath) {
			super.onPostExecute(imagePath);
			dismissProgress();
			persistMasterJson("file://" + imagePath);
			hasProcessed = false;
			// editMode goes false only after the save; the next user change sets it again.
			resetEditState();
		}
	}
	/* edit mode: end */

	/**
	 * Copy the provided JSON model object into the another model
	 * @param in model object to be copied
	 * @return returned copied model object
	 */
	private static Card copyJson(Card in) {
		// Deep copy through a Gson round trip, so nested lists and entries are new objects; fields
		// Gson does not serialize are not carried over. A null input gives null, since Gson writes
		// null and reads it back as null, and any failure also returns null.
		try {
			Gson gson = new Gson();
			String stringNode = gson.toJson(in);
			return new Gson().fromJson(stringNode, Card.class);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/** The image of a bundled asset; its stream is closed once it is decoded. */
	private static Drawable assetDrawable(Context context, String name) throws IOException {
		try (InputStream in = context.getAssets().open(name)) {
			return Drawable.createFromStream(in, null);
		}
	}

	/* Undo/Redo: start */
	/**
	 * Show the undo and redo button based on the list size reference of list
	 */
	private void updateUndoRedoButtons() {
		// Undo stays disabled at one entry because that entry is the loaded template.
		if (undoStack != null && undoStack.size() > 1) {
			undoButton.setEnabled(true);
			undoButton.setImageResource(R.drawable.ic_editor_undo_arrow);
		} else {
			undoButton.setEnabled(false);
			undoButton.setImageResource(R.drawable.ic_editor_undo_arrow_disable);
		}

		// Redo is enabled whenever at least one undone entry waits.
		if (redoStack != null && redoStack.size() > 0) {
			redoButton.setEnabled(true);
			redoButton.setImageResource(R.drawable.ic_editor_redo_arrow);
		} else {
			redoButton.setEnabled(false);
			redoButton.setImageResource(R.drawable.ic_editor_redo_arrow_disable);
		}
	}
	/* Undo/Redo: end */

	/**
	 * A bare name of an online card is stored with its remote location, since the saved card is
	 * offline (the same rule persistMasterJson applies to the sample image).
	 */
	private String resolveStickerImage(String path) {
		if (path != null && !path.startsWith("http://") && !path.startsWith("https://")
				&& !path.startsWith("file://") && templateJson.getIsOffline() == 0) {
			return "https://assets.example/backend/image_bucket/resource/" + path;
		}
		return path;
	}

	/**
	 * After the auto-save the editor leaves edit mode; the next change by the user sets it again.
	 */
	private void resetEditState() {
		editMode = false;
	}

	/**
	 * Update or persist the modification of Model object JSON in database
	 * @param sampleImage thumbnail image file name
	 */
	private void persistMasterJson(String sampleImage) {
		// Stores a copy of currentJson marked free. An empty argument keeps the card's sample
		// image, prefixing a bare name of an online card; a non-empty argument becomes the sample.
		// The row is updated while it exists, otherwise a new one is inserted and its id kept.
		Card updatedCard = copyJson(currentJson);
		if (updatedCard != null) {
			updatedCard.setIsFree(1);
			if (sampleImage.isEmpty()) {
				// A null or empty sample image is left as it is.
				if (updatedCard.getSampleImg() != null && updatedCard.getSampleImg() != null &&
						!updatedCard.getSampleImg().equals("")) {
					String sampleImg = updatedCard.getSampleImg();
					if (!sampleImg.startsWith("http://") && !sampleImg.startsWith("https://")
							&& !sampleImg.startsWith("file://") && updatedCard.getIsOffline() == 0) {
						sampleImg = "https://assets.example/app_backend/image_bucket/resource/" + sampleImg;
					}
					updatedCard.setSampleImg(sampleImg);
				}
			} else {
				updatedCard.setSampleImg(sampleImage);
			}

			if (catalogDatabase != null && cardStore != null) {
				if (jsonRowId != -1) {
					long tempId = jsonRowId;
					boolean isExist = catalogDatabase.isRecordExist(BusinessCardContentProvider.RE_EDIT_JSON_URI , "id" , tempId);
					if (isExist) {
						cardStore.updateJson(new Gson().toJson(updatedCard) , jsonRowId);
					} else {
						jsonRowId =
								Integer.valueOf(cardStore.insertJson(new Gson().toJson(updatedCard)));
					}
				} else {
					jsonRowId = Integer.valueOf(cardStore.insertJson(new Gson().toJson(updatedCard)));
				}
			}
		}
	}
}
