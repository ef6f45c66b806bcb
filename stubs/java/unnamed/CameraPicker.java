package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image picker library's camera picker (the picker library is not served).
 * pickImage() asks the system camera to write a new file (request code 4222) and returns that
 * file's path; submit(data) hands the captured file to the callback (an empty list when the
 * camera wrote nothing). filePath is the capture path, to be set again on a rebuilt picker.
 */
public class CameraPicker {
    public static final int PICK_IMAGE_CAMERA = 4222;

    public boolean generateThumbnails;
    public boolean generateMetadata;
    public boolean allowMultiple;
    public String filePath;

    final Activity activity;
    MediaPickCallback callback;

    public CameraPicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickCallback(MediaPickCallback callback) {
        this.callback = callback;
    }

    public String pickImage() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, "CAM_" + System.currentTimeMillis() + ".jpg");
        filePath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, PICK_IMAGE_CAMERA);
        return filePath;
    }

    public void submit(Intent data) {
        List<PickedMedia> list = new ArrayList<>();
        if (filePath != null && new File(filePath).length() > 0) {
            list.add(new PickedMedia(filePath));
        }
        if (callback != null) {
            callback.onImagesChosen(list);
        }
    }
}
