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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nra.biodatamaker.R;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.util.ArrayList;
import java.util.List;

public class EditorFragment extends Fragment implements View.OnClickListener, EditTextDialogFragment.OnTextSubmitListener, EditorCallback {
    String cameraFilePath;
    GalleryPicker videoPicker;
    CameraPicker cameraPicker;

    private static final int MODE_SAVE = 1;
    /**
     * This value is static, so every instance shares it. Each onViewCreated overwrites it with the
     * current display density.
     */
    public static float density;
    private InterstitialAd interstitialAd;
    private AdLoader adLoader;
    private CardStore cardStore;
    private CatalogDatabase catalogDatabase;
    private AssetManager assetManager;
    private ImageLoader imageLoader;
    private int screenWidth;
    private int screenHeight;
    Card currentJson2;
    private Card currentJson;
    private android.support.v7.widget.RecyclerView layerListView;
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
    private int currentStep = 1;
    int fallbackStep = 1;
    boolean fingerPrintVisible = false;
    private boolean locked = false;
    int mode = MODE_SAVE;
    private boolean btnLongClicked = false;
    private boolean interstitialEnabled = true;
    int orientation = Constants.ORIENTATION_PORTRAIT;
    private int displayWidth = 0;
    private String frameImagePath = "";
    private String backgroundImagePath = "";
    /**
     * -1 means no saved row; onCreate overwrites it from the arguments when they are present.
     */
    private int jsonRowId = -1;
    private int customDesignFlag = -1;
    private int actionCounter = 0;
    boolean editMode = false;
    private boolean hasProcessed = false;
    /**
     * The last element of each list is the top of its stack.
     */
    private ArrayList<Card> undoStack = new ArrayList<>();
    private ArrayList<Card> redoStack = new ArrayList<>();
    int selectedIndex = 0;
    private BackgroundJson backgroundSettings = new BackgroundJson();
    private boolean isNewDesign = false;
    private boolean useAltTextLayout = false;
    public int activeFragmentId = -1;
    List<Sticker> stickerList = new ArrayList<>();
    private android.widget.LinearLayout layersLayout;
    private boolean layersVisible = false;
    private android.widget.ImageView closeLayerButton;
    LayerPosition layerJson = new LayerPosition();
    ArrayList<LayerPosition> layerJsonHistory = new ArrayList<>();
    /**
     * Only the first picked item is used. An empty list shows an error message instead.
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
                PickedMedia media = list.get(0);
                // The result is applied on the UI thread, and only while the fragment is attached.
                // A detached fragment drops the pick without any message.
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (media != null) {
                                new StringBuilder("getOriginalPath Path:").append(media.path);
                                applyPickedImage(media.path);
                            } else {
                                Snackbar.make(anchorView, "Failed to choose image", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoaderImpl(getActivity().getApplicationContext());
        adLoader = new AdLoader(getActivity());
        cardStore = new CardStore(getActivity());
        catalogDatabase = new CatalogDatabase(getActivity());
        assetManager = getActivity().getApplicationContext().getAssets();
        Bundle bundle = getArguments();
        if (bundle != null) {

            currentJson2 = (Card) bundle.getSerializable("json_obj");
            // Both fields refer to the same Card object, so a change made through either one shows
            // in the other.
            currentJson = currentJson2;
            jsonRowId = bundle.getInt("re_edit_id");
            customDesignFlag = bundle.getInt("is_custom_design");
            // Bundle.getInt returns 0 when the key is absent. Only an explicit -1 marks a new
            // design, and a missing "re_edit_id" is treated as re-editing row 0.
            if (jsonRowId == -1) {
                isNewDesign = true;
            } else {
                isNewDesign = false;
            }
            if (currentJson2 != null) {
                // Only a strictly wider card counts as landscape. For 1920x1080 the value is 840,
                // giving landscape. For 1080x1920 it is -840, and a square card gives 0; both give
                // portrait.
                float chk = currentJson2.getWidth() - currentJson2.getHeight();
                if (chk > 0) {
                    orientation = Constants.ORIENTATION_LANDSCAPE;
                } else {
                    orientation = Constants.ORIENTATION_PORTRAIT;
                }
                new StringBuilder("Orientation : ").append(orientation);
            }

            new StringBuilder().append(currentJson2 != null ? currentJson2.toString() : null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_editor_new, container, false);
        cardView = (MyCardView) v.findViewById(R.id.layoutFHostFront);
        logoContainer = (StickerView) v.findViewById(R.id.logoContainer);
        imageStickerView = (StickerView) v.findViewById(R.id.stickerContainer);
        textContainer = (StickerView) v.findViewById(R.id.textContainer);
        backgroundView = (ImageView) v.findViewById(R.id.bgImageView);
        frameImageView = (ImageView) v.findViewById(R.id.frameImageView);
        anchorView = (TextView) v.findViewById(R.id.btnSave);
        lockButton = (ImageView) v.findViewById(R.id.btnLock);
        layerButton = (ImageView) v.findViewById(R.id.btnLayer);
        undoButton = (ImageView) v.findViewById(R.id.btnUndo);
        redoButton = (ImageView) v.findViewById(R.id.btnRedo);
        editButton = (ImageView) v.findViewById(R.id.btnShowSample);
        closeButton = (ImageView) v.findViewById(R.id.btnClose);
        backButton = (ImageView) v.findViewById(R.id.imgSample);
        bottomPanel = (android.widget.FrameLayout) v.findViewById(R.id.layoutTextFragment);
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        displayWidth = displayMetrics.widthPixels;
        // interstitialAd is created only for non-premium users and stays null otherwise. Code that
        // uses it must allow for null.
        if (!SessionManager.getInstance().isPremium()) {
            if (!SessionManager.getInstance().isPremium()) {
                interstitialAd = new InterstitialAd(getActivity());
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad2_save));
                loadInterstitialAd();
                interstitialAd.setAdListener(new InterstitialAdListener(this));

            }
        }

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

        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                activeFragmentId = -1;
                hideBottomPanel();
                // Icons are hidden only in containers that currently hold stickers.
                if (imageStickerView.getStickerCount() > 0) {
                    imageStickerView.setIconsHidden(true);
                }
                if (textContainer.getStickerCount() > 0) {
                    textContainer.setIconsHidden(true);
                }
                if (logoContainer.getStickerCount() > 0) {
                    logoContainer.setIconsHidden(true);
                }
                // This only ever closes the layers panel, since animatePanel receives false when
                // the panel is visible.
                if (layersVisible) {
                    animatePanel(!layersVisible);
                }
                // Returning false marks the tap as not consumed.
                return false;
            }
        };
        // Every touch event on this view, including down, move and up, runs the tap handler
        // directly without a GestureDetector. Returning false leaves the event free for views
        // below.
        view.findViewById(R.id.clickView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onSingleTapConfirmed(event);
                return false;
            }
        });
        editButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN is what makes this view receive the matching
                // ACTION_UP. The sample stays visible only while the button is held.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            // The sample is shown only when the card has a non-empty sample image.
                            // Release always hides it.
                            if (currentJson2 != null && currentJson2.getSampleImg() != null && currentJson2.getSampleImg().length() > 0) {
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

        // The sticker listeners are assigned below this call. Any sticker callbacks raised while
        // the template is applied still see the listeners that were set before.
        applyPosterTemplate(currentJson2);
        // recordAction codes per container: text uses 8 added, 9 replaced, 10 deleted and 11 for
        // drag, zoom and flip. Image uses 0 to 3 and logo uses 4 to 7 in the same order. The
        // background image uses 12.
        textContainer.onStickerOperationListener = new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                if (editMode) {
                    recordAction(8, sticker);
                }
            }

            @Override
            public void onStickerReplaced(@NonNull Sticker sticker) {
                recordAction(9, sticker);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

                new StringBuilder("Sticker ID : ").append(sticker.id);
                imageStickerView.setIconsHidden(true);
                logoContainer.setIconsHidden(true);
                textContainer.setIconsHidden(false);
                // This cast assumes textContainer holds only TextStickerData. Any other sticker
                // type here throws ClassCastException.
                TextStickerData stickerData = (TextStickerData) sticker;
                TextSticker textSticker = stickerData.getTextSticker();
                Bundle bundle = new Bundle();
                bundle.putSerializable("text_sticker", textSticker);
                openPanel(3, bundle);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                recordAction(10, sticker);
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                recordAction(11, sticker);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                recordAction(11, sticker);
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                recordAction(11, sticker);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof TextStickerData) {
                    openTextEditor(sticker.getText(), true);
                }
            }
        };
        imageStickerView.onStickerOperationListener = new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                if (editMode) {
                    recordAction(0, sticker);
                } else {
                    new StringBuilder(" addNewByMenual ").append(editMode);
                }
            }

            @Override
            public void onStickerReplaced(@NonNull Sticker sticker) {
                recordAction(1, sticker);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // currentStep is set to 0 for an image sticker click, 1 for a logo click, and 2
                // for the sticker button.
                currentStep = 0;
                textContainer.setIconsHidden(true);
                logoContainer.setIconsHidden(true);
                imageStickerView.setIconsHidden(false);
                openPanel(2, (Bundle) null);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                recordAction(2, sticker);
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                recordAction(3, sticker);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                recordAction(3, sticker);
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                recordAction(3, sticker);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        };
        logoContainer.onStickerOperationListener = new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                if (editMode) {
                    recordAction(4, sticker);
                }
                // Every logo event refreshes the layers list so it matches the container. Text and
                // image sticker events do not.
                refreshStickerList();
            }

            @Override
            public void onStickerReplaced(@NonNull Sticker sticker) {
                recordAction(5, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                currentStep = 1;
                textContainer.setIconsHidden(true);
                imageStickerView.setIconsHidden(true);
                logoContainer.setIconsHidden(false);
                openPanel(6, (Bundle) null);
                refreshStickerList();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                recordAction(6, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                recordAction(7, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                recordAction(7, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                recordAction(7, sticker);
                refreshStickerList();
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                refreshStickerList();
            }
        };

        try {
            // Boolean.parseBoolean gives true only for "true", ignoring case. Any other resource
            // value, or a failure here, leaves the background button hidden or unchanged.
            boolean bgAllowed = Boolean.parseBoolean(getString(R.string.is_allow_add_bg));
            if (bgAllowed) {
                backgroundButton.setVisibility(View.VISIBLE);
            } else {
                backgroundButton.setVisibility(View.GONE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Only a flag of exactly 1 delays the tooltip by 500 ms. Any other value, including a
        // missing key read as 0, shows it at once.
        if (customDesignFlag == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLockTooltip();
                }
            }, 500);
        } else showLockTooltip();
        // The list is cleared first so a recreated view does not append duplicates. Only logo
        // stickers appear in the layers list, in reverse of the container's order.
        stickerList.clear();
        stickerList.addAll(logoContainer.getAllSticker());
        java.util.Collections.reverse(stickerList);
        new StringBuilder("Total Sticker Size : ").append(stickerList.size());
        layerListView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(getActivity()));
        stickerAdapter = new LayerAdapter(stickerList);
        stickerAdapter.listener = new EditorLayerListener(this);
        layerListView.setAdapter(stickerAdapter);
        TouchHelperCallback touchCallback = new TouchHelperCallback(stickerAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(layerListView);
        updateLayerButton();

    }

    private void showLockTooltip() {
        try {
            // The tooltip may run 500 ms after setup. The activity is checked again here so
            // nothing is attached to a finishing window.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Tooltip.Builder builder = new Tooltip.Builder(lockButton);
                builder.cancelable = true;
                builder.dismissOnClick = false;
                builder.cornerRadius = 20.0F;
                builder.gravity = Gravity.BOTTOM;
                builder.text = "Click on lock icon to fix position";
                // BOTTOM is a vertical gravity, so this check passes for the value set above. It
                // only throws if the gravity is changed to a value that is neither horizontal nor
                // vertical.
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
                    builder.arrowDrawable = new ArrowDrawable(builder.backgroundColor, builder.gravity);
                }
                if (builder.margin == -1.0F) {
                    builder.margin = builder.context.getResources().getDimension(R.dimen.default_tooltip_margin);
                }
                if (builder.padding == -1.0F) {
                    builder.padding = builder.context.getResources().getDimension(R.dimen.default_tooltip_padding);
                }
                Tooltip tooltip = new Tooltip(builder);
                // The show is scheduled only if the popup is not already visible. The layout and
                // attach listeners are registered before the 100 ms delayed show, so both are in
                // place when it runs.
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


    @Override
    public void onResume() {
        super.onResume();
        // This is reapplied to all three containers on every resume, not just the first.
        textContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        logoContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                closeEditor();
                break;
            case R.id.btnSave:
                mode = MODE_SAVE;
                checkPermissionsAndStart();
                break;
            case R.id.btnBackground:
                openPanel(5, (Bundle) null);
                break;
            case R.id.btnBackgroundImage:
                openPanel(7, (Bundle) null);
                break;
            case R.id.btnLock:
                // One flag locks or unlocks all three containers together. The icon shows the new
                // state.
                boolean b = !locked;
                locked = b;
                textContainer.setLocked(b);
                imageStickerView.setLocked(b);
                logoContainer.setLocked(b);
                lockButton.setImageResource(b ? R.drawable.ic_lock : R.drawable.ic_unlock);
                break;
            case R.id.btnText:
                openPanel(3, (Bundle) null);
                break;
            case R.id.btnSticker:
                currentStep = 2;
                openPanel(4, (Bundle) null);
                break;
            case R.id.btnCamera:
                openPanel(2, (Bundle) null);
                break;
            case R.id.btnAddNew:
                try {
                    ArrayList<String> items = new ArrayList<>();
                    items.add("Add Image");
                    items.add("Add Text");
                    OptionsDialog dialog = OptionsDialog.newInstance(items, "Select option");
                    dialog.setOptionListener(new EditorOptionListener(this));
                    // The dialog is shown only while the fragment is attached to an activity.
                    if (getActivity() != null)
                        OptionsDialog.show(dialog, getActivity());

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
            case R.id.btnLayer:
                animatePanel(!layersVisible);

                break;
            case R.id.btnCloseLayer:
                // The layer panel is toggled only when it is visible, so this button never opens
                // it.
                if (layersVisible)
                    animatePanel(!layersVisible);
                break;
            case R.id.btnUndo:
                try {
                    // Undo needs at least two snapshots, so the oldest entry is never popped and
                    // always stays as a base. The top snapshot is applied first, then moved onto
                    // the redo stack. With entries [A, B, C], A is applied... no: C is applied, C
                    // goes to redo, and undo becomes [A, B].
                    if (undoStack != null && undoStack.size() > 1) {
                        // Undo sets useAltTextLayout only for a new design (jsonRowId == -1). Redo
                        // always clears it.
                        if (isNewDesign)
                            useAltTextLayout = true;
                        else
                            useAltTextLayout = false;
                        // editMode is cleared before a snapshot is replayed. Each container's
                        // onStickerAdded records only in editMode, so stickers re-added by the
                        // replay do not push new undo entries.
                        editMode = false;
                        applyPosterJson(undoStack.get(undoStack.size() - 1));
                        redoStack.add(undoStack.get(undoStack.size() - 1));
                        undoStack.remove(undoStack.get(undoStack.size() - 1));
                        updateUndoRedoButtons();
                        new StringBuilder("UNDO ARRAY SIZE : ").append(undoStack.size());
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
            case R.id.btnRedo:
                try {
                    if (redoStack != null && redoStack.size() > 0) {
                        useAltTextLayout = false;
                        editMode = false;
                        // This mirrors undo. The top redo entry is applied and then pushed back
                        // onto the undo stack, so an undo followed by a redo leaves both stacks at
                        // their earlier sizes.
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

    public final void setSampleVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * A null or empty path leaves the current sample image in place. Both callbacks return false
     * and do nothing else.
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
     * A null or empty path is ignored. Only in editMode does a successful load change the design:
     * the image replaces any background colour, an undo entry with code 12 is recorded, and then
     * updateBackgroundImage runs. A failed load changes nothing.
     */
    private void loadBackgroundImage(ImageView imageView, String path) {
        if (path == null || path.length() == 0) return;
        imageLoader.loadPath(imageView, path, new ImageLoadCallback() {
            @Override
            public boolean onResourceReady(Object resource) {
                if (editMode) {
                    // Setting an image clears the colour, so the settings never hold both a
                    // background image and a colour.
                    backgroundSettings.setBackgroundImage(path);
                    backgroundSettings.setBackgroundColor("");
                    recordAction(12, (Sticker) null);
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

    class InterstitialAdListener extends AdListener {
        EditorFragment fragment;

        public InterstitialAdListener(EditorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
        }

    }


    class EditorOptionListener implements OptionsDialogListener {
        EditorFragment fragment;

        public EditorOptionListener(EditorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onOptionSelected(String action, int position, DialogFragment dialog) {
            // Positions follow the item order built in onClick: 0 is "Add Image", which opens
            // panel 2 like the camera button, and 1 is "Add Text", which opens panel 3. Any other
            // position leaves the dialog open.
            if (position == 0) {
                dialog.dismiss();
                openPanel(2, (Bundle) null);
            } else if (position == 1) {
                dialog.dismiss();
                openPanel(3, (Bundle) null);
            }

        }

        @Override
        public boolean onDialogDismissListener() {
            return true;
        }
    }

}
