/*
 * Lets the user supply a background image from the camera or the gallery, then crops it and hands
 * the result back to the host activity. A tap on the button first checks the camera and storage
 * permissions, then shows an options dialog whose choice CameraOptionListener carries out. Picker
 * results come back through onActivityResult to the pickers' submit, which calls pickCallback.
 * pickCallback checks the file type and size, stores the path in imagePath and calls startCrop.
 * The crop result goes to jumpActivity, which sets the activity result and finishes the activity.
 * imagePath, cameraPicker and addToGalleryButton are shared with CameraOptionListener, which
 * writes the first two.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nra.biodatamaker.R;
import com.ui.fragment.background.new_ui.BackgroundActivityLandscape;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackgroundImagePickFragment extends Fragment implements View.OnClickListener {

    LinearLayout addToGalleryButton;

    /**
     * Path of the image to crop. CameraOptionListener sets it to the capture path before the
     * camera opens, pickCallback sets it to a checked picked file, and startCrop reads it.
     */
    String imagePath;

    private GalleryPicker galleryPicker;
    CameraPicker cameraPicker;

    /**
     * Overwritten from the "orientation" argument in onCreate; jumpActivity uses it to choose the
     * result class.
     */
    int orientation = AppConstants.ORIENTATION_PORTRAIT;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments the value stays portrait; with a bundle that lacks the key, getInt
        // yields 0.
        if (b != null) {
            orientation = b.getInt("orientation");
            new StringBuilder(" Orientation : ").append(orientation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background_fragment_pick_image, container, false);
        addToGalleryButton = (LinearLayout) view.findViewById(R.id.btnAddToGallery);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wired here because the button is looked up in onCreateView, which runs before this.
        addToGalleryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.btnAddToGallery) {
            return;
        }
        // Collects each of the three permissions that is not yet granted.
        List<String> permissions = new ArrayList<>();
        checkPermission(permissions, Manifest.permission.CAMERA);
        checkPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
        checkPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If any is missing, all missing ones are requested in one batch under code 123 and the
        // click ends; onRequestPermissionsResult takes over.
        if (permissions.size() > 0) {
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            requestPermissions(permissionArray, 123);
            return;
        }

        // Order matters: index 0 is capture and index 1 is choose, matching the switch in
        // CameraOptionListener.
        ArrayList<String> options = new ArrayList<>();
        options.add("Capture Image");
        options.add("Choose Image");
        OptionsDialog dialog = OptionsDialog.newInstance(options, "Camera Options:");
        dialog.setOptionListener(new CameraOptionListener(this));
        OptionsDialog.showDialog(dialog, getActivity());
    }

    /**
     * Adds the permission to the list only when it is not granted. Returns true when it is
     * granted, otherwise the rationale flag.
     */
    private boolean checkPermission(List<String> permissions, String permission) {
        int permissionState = ContextCompat.checkSelfPermission(getActivity(), permission);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only code 123 is handled here; all other codes go to the superclass.
        if (requestCode != 123) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Seeding all three as granted means a permission left out of the request, because it was
        // already held, still counts as granted. Example: only CAMERA is requested and denied, so
        // the map holds CAMERA=denied and both storage entries granted, and the toast is shown.
        Map<String, Integer> perms = new HashMap<>();
        // Initial
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // Fill with results
        new StringBuilder("total permission: ").append(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
            // After a grant the gallery opens directly, without the options dialog.
            openGallery();
        } else {
            Toast.makeText(getActivity(), R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    final void openGallery() {
        galleryPicker = new GalleryPicker(getActivity());
        galleryPicker.setImagePickCallback(pickCallback);
        galleryPicker.generateThumbnails = false;
        galleryPicker.allowMultiple = false;
        galleryPicker.pickImage();
    }

    /**
     * Crops the file at imagePath, so imagePath must be set before this is called.
     */
    private void startCrop() {
        try {

            // The timestamp in the cache file name gives each crop its own output file.
            UCrop uCrop = UCrop.of(Uri.parse("file://" + imagePath),
                    Uri.fromFile(new File(getActivity().getCacheDir(), "U_Crop_Image_" + System.currentTimeMillis() + ".png")));
            // Larger images are scaled down to fit within 1024 x 1024.
            uCrop = uCrop.withMaxResultSize(1024, 1024);

            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setCompressionQuality(100);
            options.setHideBottomControls(false);
            options.setFreeStyleCropEnabled(true);
            options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            options.setToolbarWidgetColor(ContextCompat.getColor(getActivity(), R.color.color_app_font_secondary));

            uCrop = uCrop.withOptions(options);
            // The crop is started from the host activity, so the UCrop.REQUEST_CROP result reaches
            // this fragment only when it is forwarded, as BgCatalogFragment.onActivityResult does
            // for its current page.
            uCrop.start(getActivity());

        } catch (Throwable e) {
            // A failure, such as a detached fragment with no activity, is only printed and no crop
            // starts.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GalleryPicker.PICK_IMAGE_DEVICE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker is rebuilt if the fragment no longer holds one, for example after
                // being recreated while the picker was open.
                if (galleryPicker == null) {
                    galleryPicker = new GalleryPicker(getActivity());
                    galleryPicker.setImagePickCallback(pickCallback);
                }
                galleryPicker.submit(data);
            }
        } else if (requestCode == CameraPicker.PICK_IMAGE_CAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraPicker(getActivity());
                    // Gives the new picker the capture path that was stored when the camera was
                    // started.
                    cameraPicker.filePath = imagePath;
                    cameraPicker.setImagePickCallback(pickCallback);
                }
                cameraPicker.submit(data);
            } else if (resultCode == Activity.RESULT_OK) {
                // An OK camera result without data goes to crop when a capture path exists.
                if (imagePath != null && imagePath.length() > 0) {
                    startCrop();
                } else {
                    Snackbar.make(addToGalleryButton, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // Output URI of the cropped PNG written to the cache directory.
                final Uri resultUri = UCrop.getOutput(data);
                new StringBuilder("Cropped image: ").append(resultUri);
                if (resultUri != null) {
                    try {
                        String fileName = resultUri.toString();
                        if (fileName.length() > 0) {
                            jumpActivity(fileName);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                try {
                    // The crop error is only read; the user is shown nothing.
                    final Throwable cropError = UCrop.getError(data);
                    if (cropError != null && cropError.getMessage() != null) {
                        new StringBuilder("cropError: ").append(cropError.getMessage());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does not start the chosen activity. The Intent only serves as the result for the host, which
     * then finishes. Portrait orientation selects the portrait class, and any other value selects
     * landscape.
     */
    private void jumpActivity(String fileName) {
        Activity activity = getActivity();
        // The result may arrive after the fragment has detached, so nothing is done without an
        // activity or a non-blank name.
        if (activity == null || fileName == null || fileName.trim().isEmpty()) return;

        if (orientation == AppConstants.ORIENTATION_PORTRAIT) {
            Intent intent = new Intent(activity, BackgroundActivityPortrait.class);
            intent.putExtra("img_path", fileName);
            intent.putExtra("orientation", orientation);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            Intent intent = new Intent(getActivity(), BackgroundActivityLandscape.class);
            intent.putExtra("img_path", fileName);
            intent.putExtra("orientation", orientation);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Receives the picker's output. Only the first item is used, because both pickers are set to
     * single selection.
     */
    MediaPickCallback pickCallback = new MediaPickCallback() {
        @Override
        public void onImagesChosen(final List<PickedMedia> mediaList) {
            try {
                new StringBuilder("onImagesChosen() ").append(mediaList.size());
                if (mediaList.size() == 0) {
                    Snackbar.make(addToGalleryButton, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                PickedMedia media = mediaList.get(0);

                // The result is dropped if the fragment has left its activity, because the steps
                // below need both.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                // The rest is posted to the UI thread because it shows Snackbars and starts the
                // crop activity.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (media != null) {
                            String path = media.originalPath;
                            new StringBuilder("getOriginalPath Path:").append(media.originalPath);

                            String imgType = FileUtils.getFileExtension(path);
                            // Only these three exact extension strings pass.
                            boolean isValidImg = imgType.equals("jpg") || imgType.equals("png") || imgType.equals("jpeg");
                            if (isValidImg) {
                                if (path != null) {
                                    long fileSize = new File(path).length();
                                    // 20 MB limit
                                    if (fileSize > 20971520L) {
                                        Snackbar.make(addToGalleryButton, getString(R.string.err_img_too_large), Snackbar.LENGTH_LONG).show();
                                        FileUtils.deleteFile(path);
                                    } else {
                                        // Stored before startCrop because startCrop builds its
                                        // source URI from this field.
                                        imagePath = path;
                                        startCrop();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), R.string.err_failed_to_pick_img, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Snackbar.make(addToGalleryButton, "Please select valid file", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(addToGalleryButton, "Failed to choose image", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
}
