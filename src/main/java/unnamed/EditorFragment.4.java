package unnamed;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.InterstitialAd;
import com.nra.biodatamaker.R;
import com.ui.BusinessCardApplication;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card editor screen; it handles clicks, text dialog submissions and editor callbacks, and routes
 * picked, captured and cropped images into stickers or the background.
 */
public class EditorFragment extends Fragment implements View.OnClickListener, EditTextDialogFragment.OnTextSubmitListener, EditorCallback {

    public static float density;
    String cameraFilePath;
    VideoPicker videoPicker;
    CameraPicker cameraPicker;
    TextView anchorView;
    ProgressDialog progressDialog;
    Card currentJson2;
    StickerView logoContainer;
    private ImageLoader imageLoader;
    private ImageView lockButton;
    private ImageView closeButton;
    private ImageView editButton;
    private ImageView backButton;
    private ImageView closeLayerButton;
    private ImageView backgroundView;
    private ImageView frameImageView;
    private StickerView imageStickerView;
    private StickerView textContainer;
    private MyCardView cardView;
    private InterstitialAd interstitialAd;
    int currentStep = 1;
    private int fallbackStep = 1;
    int mode = 1;
    public int activeFragmentId = -1;
    private boolean layersVisible = false;
    private boolean hasProcessed = false;
    int selectedIndex = 0;
    private boolean isFirstLoad = true;
    int orientation = AppConstants.DEFAULT_ORIENTATION;
    private String backgroundImagePath = "";
    boolean editMode = false;

    /**
     * Runs once the needed permissions are held; mode picks the action: 1 shows a loaded
     * interstitial or saves, 2 offers camera or gallery, 3 renders the card and saves it. Other
     * values do nothing.
     */
    private void onPermissionGranted() {

        switch (mode) {

            case 1:
                // The interstitial is shown only for users without ad-free status and only once it
                // has finished loading; otherwise the image is saved straight away.
                if (!SessionManager.getInstance().isAdFree() && interstitialAd != null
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
                imageOptionsDialog.setOptionListener(new EditorChoiceListener(this));
                OptionsDialog.showDialog(imageOptionsDialog, getActivity());
                break;

            case 3:

                // Layer types are cleared and every sticker handle is hidden before drawing, so
                // the captured bitmap holds the card content without selection icons.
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

                    // The drawing cache is only checked for availability; the bitmap below is
                    // drawn fresh with view.draw, and the cache is destroyed afterwards.
                    if(cardView.getDrawingCache() != null && !cardView.getDrawingCache().isRecycled()) {

                        View view = cardView;
                        Canvas canvas = new Canvas();
                        // The scale factor is 1, so the bitmap matches the view in pixels; a
                        // 1080x1920 view gives 1080*1920*4 = 8,294,400 bytes of ARGB_8888.
                        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 1, view.getHeight() * 1,
                                Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(bitmap);
                        canvas.scale(1.0F, 1.0F);
                        view.draw(canvas);
                        new SaveImageTask().execute(bitmap);
                        cardView.destroyDrawingCache();
                    }

                }
                catch(Throwable t){
                    t.printStackTrace();
                }
                break;
        }

    }

    /**
     * Returns true when the permission is already granted. Otherwise the permission is added to
     * the list, and the result tells whether a rationale should be shown.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 123 is handled here; all others go to the superclass.
        if (requestCode == 123) {
            // The map is seeded with GRANTED, so any of the three permissions missing from the
            // result counts as granted. An empty result leaves all three granted.
            Map<String, Integer> perms = new HashMap<String, Integer>();

            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            new StringBuilder("total permission: ").append(permissions.length);

            // grantResults is indexed in step with permissions; each reported result overwrites
            // the seeded value.
            for (int i = 0; i < permissions.length; i++) {

                perms.put(permissions[i], grantResults[i]);
            }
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
     * Crops a local image into a cache file and opens the cropping screen.
     */
    private void startCrop(String path){

        String extension = FileUtils.getExtension(path);

        // The extension check uses exact equals, so only lowercase jpg, png and jpeg pass; "JPG"
        // is rejected.
        if( !(extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg")) ){
            Snackbar.make(anchorView, "Please select valid file",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (path != null) {

            File file = new File(path);
            long size = file.length();


            // Max Image Size can be close to 20 MB
            if (size > 20971520L) {

                Snackbar.make(anchorView, getString(R.string.err_img_too_large),
                        Toast.LENGTH_SHORT).show();
                // This deletes the file that cameraFilePath held before this call, because path is
                // only assigned in the else branch.
                FileUtils.deleteFile(cameraFilePath);
                return;
            } else {
                cameraFilePath = path;
            }

            try {

                // Each crop writes to a new timestamped PNG in the cache directory, and the result
                // is capped at 1024x1024 pixels.
                UCrop uCrop = UCrop.of(Uri.parse("file://" + cameraFilePath),
                        Uri.fromFile(new File(getActivity().getCacheDir()
                                , "U_Crop_Image_" + System.currentTimeMillis() + ".png")))
                        .withMaxResultSize(1024, 1024);

                // Options

                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                // PNG is lossless, so Bitmap.compress ignores this quality value.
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
     * activeFragmentId 5 replaces the background. 2 or 4 use fallbackStep: 0 targets the image
     * sticker view, 1 the logo view, and 2 always adds a new logo sticker. Other ids are ignored.
     */
    private void replaceStickerOrBackground(String imgPath) {

        new StringBuilder("replaceStickerOrBgImage() -> CURRENT_MENU_MODE: ").append(activeFragmentId).append("\taddStickerTo: ").append(fallbackStep);


        switch (activeFragmentId) {

            case 5:
                editMode = true;
                backgroundImagePath = imgPath;
                loadBackgroundImage(backgroundView, imgPath);
                break;

            case 2:
            case 4:

                switch (fallbackStep) {

                    case 0:

                        StickerView imgContainer = imageStickerView;

                        Sticker currentSticker = imgContainer.getCurrentSticker();

                        // A selected sticker that is not a DrawableSticker leaves the image
                        // unused.
                        if (currentSticker == null) {
                            // no sticker selected: add a new one
                            addImageSticker(imgPath, imgContainer);
                        } else if (currentSticker instanceof DrawableSticker) {

                            new StringBuilder("sticker: ").append(currentSticker.id);
                            new StringBuilder("sticker Dim: ").append(currentSticker.getWidth()).append("*").append(currentSticker.getHeight());

                            // The replacement happens in the loader callback, after this method
                            // returns.
                            imageLoader.loadDrawable(imgPath, new StickerLoadCallback(this,
                                            imgPath, imgContainer),
                                   new NoOpLoadListener(this), LoadPriority.IMMEDIATE);

                            new StringBuilder("Updated DrawableSticker -> Total stickers are: ").append(imgContainer.getChildCount());

                        }

                        break;

                    case 1:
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
                        editMode = true;
                        addImageSticker(imgPath, logoContainer);
                        break;
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: crop result, 1712 picked path, 3111 video picker, 4222 camera capture,
        // 3112 background image.
        switch (requestCode) {

            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {

                    Uri resultUri = UCrop.getOutput(data);
                    new StringBuilder("Cropped image: ").append(resultUri);
                    if (resultUri != null) {

                        try {
                            if(resultUri.toString().length() > 0 ) {

                                // currentStep 1 always adds a new logo sticker; 2 replaces
                                // according to activeFragmentId and fallbackStep.
                                switch (currentStep) {

                                    case 1:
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

            case 3111:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // The picker is created on first use and reused after that, with
                    // imagesChosenListener as its callback.
                    if (videoPicker == null) {
                        videoPicker = new VideoPicker(getActivity());
                        videoPicker.setPickerCallback(imagesChosenListener);
                    }
                    videoPicker.processResult(data);
                }
                break;

            case 4222:

                if (resultCode == Activity.RESULT_OK && data != null) {


                    if (cameraPicker == null) {
                        cameraPicker = new CameraPicker(getActivity());
                        cameraPicker.setPickerCallback(imagesChosenListener);
                        // outputPath is copied only when the picker is first created; later
                        // changes to cameraFilePath do not reach an existing picker.
                        cameraPicker.outputPath = cameraFilePath;
                    }
                    cameraPicker.processResult(data);
                } else {

                    // Without an OK result carrying data, the file at cameraFilePath is cropped
                    // directly, if a path was set.
                    if (cameraFilePath != null && cameraFilePath.length() > 0) {

                        startCrop(cameraFilePath);
                    } else {
                        Snackbar.make(anchorView, R.string.err_failed_to_pick_img,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 3112:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getStringExtra("img_path");
                    if(path != null && !path.isEmpty()) {

                        editMode = true;

                        backgroundImagePath = path;
                        loadBackgroundImage(backgroundView, path);
                    }
                }
                break;
        }
    }
    /**
     * Loads the image asynchronously, then adds it as a new DrawableSticker to the given view.
     */
    private void addImageSticker(final String imgPath, final StickerView imgContainer) {

        imageLoader.loadDrawable(imgPath,
                new ImageLoadCallback() {
                    @Override
                    public boolean onResourceReady(Object item) {
                        return addSticker((Drawable)item);
                    }

                    private boolean addSticker(Drawable drawable) {

                        new StringBuilder("Logo Ready : ").append(drawable.getIntrinsicWidth()).append("*")
                                .append(drawable.getIntrinsicHeight());

                        try {
                            Sticker sticker = new DrawableSticker(drawable);
                            // selectedIndex grows by one for each added sticker and is passed as
                            // the new sticker's index.
                            selectedIndex = selectedIndex + 1;
                            sticker.imagePath = imgPath;

                            imgContainer.addStickerToView(sticker, selectedIndex);
                            onStickerAdded(imgPath);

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
                    public void onDataReady(Object data, LoadResult loadResult) {

                    }
                },
                LoadPriority.IMMEDIATE);
    }
    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. The file is
     * named with the current time in milliseconds.
     */
    private String saveDrawableToFile(Drawable drawable) {

        String tempName = Long.valueOf(System.currentTimeMillis())
                .toString();

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        String path = FileUtils.resolvePath(FileUtils.saveBitmap(getActivity(), bitmap,
                BusinessCardApplication.appName, tempName, Bitmap.CompressFormat.PNG));
        return path;
    }
    final void loadInterstitial() {

        if (interstitialAd != null)
            interstitialAd.loadAd(AdRequestProvider.create());
    }

    public final void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Order matters: an open layers panel closes first, then a back-stack entry is popped, and
     * only then does the editor save or ask to exit.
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
                // Popping a child screen clears activeFragmentId so later picks do not target the
                // closed menu.
                activeFragmentId = -1;
                return;
            }
            new StringBuilder("Back Stack Entry Count : ").append(getChildFragmentManager().getBackStackEntryCount());
        }
        catch(Throwable t) {
            t.printStackTrace();
        }


        // Once the card has been processed, back saves it through the permission check in mode 3
        // instead of asking to exit.
        if (hasProcessed) {
            mode = 3;
            checkPermissionsAndStart();
        } else {
            showExitDialog();
        }
    }

    public final void showExitDialog() {

        try {

            ConfirmDialog alertDialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm),
                    getString(R.string.stop_editing_dialog), getString(R.string.yes)
                    , getString(R.string.no));

            alertDialog.setDialogListener(new DialogClickListener() {
                @Override
                public void onDialogClick(int which) {
                    // Only the positive button finishes the activity; any other button just closes
                    // the dialog.
                    switch (which){
                        case Dialog.BUTTON_POSITIVE:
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed here so it is not left attached to a destroyed window.
        dismissProgress();
    }


}
