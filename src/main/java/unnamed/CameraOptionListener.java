/*
 * Carries out the choice made in the picker's options dialog. Index 0 checks for a camera, creates
 * a CameraPicker wired to the fragment's pickCallback and stores the capture path that pickImage
 * returns in imagePath, which the later camera result and crop read. Index 1 opens the gallery,
 * and any other index does nothing.
 */
package unnamed;

import android.support.design.widget.Snackbar;

final class CameraOptionListener implements DialogClickListener {

	final BackgroundImagePickFragment fragment;

	CameraOptionListener(BackgroundImagePickFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onOptionSelected(int which) {
        switch (which) {
            case 0://Camera
                if (!SystemUtils.hasCameraFeature(fragment.getActivity())) {
                    Snackbar.make(fragment.addToGalleryButton, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
                    return;
                }
                fragment.cameraPicker = new CameraPicker(fragment.getActivity());
                fragment.cameraPicker.setImagePickCallback(fragment.pickCallback);

                fragment.cameraPicker.generateThumbnails = false;
                fragment.cameraPicker.allowMultiple = false;
                fragment.imagePath = fragment.cameraPicker.pickImage();
                new StringBuilder("filepath: ").append(fragment.imagePath);
                break;
            case 1://Open Gallery
                fragment.openGallery();
                break;
        }
	}
}
