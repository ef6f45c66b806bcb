package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.ui.BusinessCardApplication;
import com.ui.activity.ShareImgActivity;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditorFragment extends Fragment
		implements EditorCallback, View.OnClickListener, EditTextDialogFragment.OnTextSubmitListener {

	public static float density;
	TextView anchorView;
	String cameraFilePath;
	boolean pickingMedia = false;
	private ImageView backgroundView;
	private StickerView textContainer;
	private StickerView imageStickerView;
	StickerView logoContainer;
	private MyCardView cardView;
	private boolean sampleVisible = true;
	int orientation = AppConstants.DEFAULT_ORIENTATION;
	private String frameImagePath = "";
	private String backgroundImagePath = "";
	private ImageLoader imageLoader;
	private CatalogDatabase jsonQuery;
	private CardStore jsonStore;
	private Card currentJson;
	Card currentJson2;
	/**
	 * -1 means the card has no re-edit row yet. The first persist inserts a row and stores its id
	 * here.
	 */
	private int jsonRowId = -1;
	ProgressDialog progressDialog;
	boolean editMode = false;
	/**
	 * Set after each master update and cleared once the image is saved or shared.
	 */
	private boolean hasProcessed = false;
	private ImageView closeButton, undoButton, redoButton, lockButton;
	private ArrayList<Card> undoStack = new ArrayList<>();
	private ArrayList<Card> redoStack = new ArrayList<>();
	CameraPicker cameraPicker;
	GalleryPicker videoPicker;
	int selectedIndex = 0;

	public int activeFragmentId = -1;

	/* edit mode: start */
	/**
	 * Apply the change carried by the model to a copy of the master JSON, keep it as the master JSON and persist it
	 * @param type operation performed for which key is referred such as background image, frame image, text sticker, text etc.
	 * @param model {@link Card} object that is to be modified for retrieve the modification in content
	 */
	private void updateMasterJson(final int type, final Card model) {
		// The update runs off the main thread through AsyncTask's default serial executor, so
		// successive updates apply in call order. Each one builds on the currentJson left by the
		// previous one.
		AsyncTask.execute(new Runnable() {
			@Override
			public final void run() {
				try {
					// Work on a Gson deep copy and swap it in only at the end. Readers of
					// currentJson see either the old card or the fully updated one, never a
					// half-edited card. If the copy fails, nothing changes.
					Card updatedCard = copyJson(currentJson);
					if (updatedCard != null) {
						// The changed* fields carry only the delta for this one operation. They
						// are cleared on the copy so the stored master never keeps a stale delta.
						updatedCard.setChangedImageStickerJson(null);
						updatedCard.setChangedStickerJson(null);
						updatedCard.setChangedTextJson(null);
						updatedCard.setChangedBackgroundJson(null);
						updatedCard.setChangedLayerJson(null);
					}
					if (updatedCard != null) {
						// Types 0, 4 and 8 append, 1/3, 5/7 and 9/11 overwrite the matching id, 2,
						// 6 and 10 remove it, 12 overwrites the background and 14 reorders logo
						// stickers. Any other type still replaces and persists the copy, with only
						// the changed* fields cleared.
						switch (type) {
							case 0:
								if (updatedCard.getImageStickerJson() != null) {
									updatedCard.getImageStickerJson().add(model.getChangedImageStickerJson());
								}
								break;
							case 1:
								if (updatedCard.getImageStickerJson() != null && updatedCard.getImageStickerJson().size() > 0) {
									for (ImageSticker entity : updatedCard.getImageStickerJson()) {
										if (entity != null && entity.getId() != null) {
											ImageSticker newEntity = model.getChangedImageStickerJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case 2:
								if (updatedCard.getImageStickerJson() != null && updatedCard.getImageStickerJson().size() > 0) {
									for (ImageSticker entity : updatedCard.getImageStickerJson()) {
										if (entity != null && entity.getId() != null) {
											ImageSticker newEntity = model.getChangedImageStickerJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													// The break right after remove is required.
													// Continuing the for-each over a list modified
													// inside the loop throws
													// ConcurrentModificationException.
													updatedCard.getImageStickerJson().remove(entity);
													break;
												}
											}
										}
									}
								}
								break;
							case 3:
								if (updatedCard.getImageStickerJson() != null && updatedCard.getImageStickerJson().size() > 0) {
									for (ImageSticker entity : updatedCard.getImageStickerJson()) {
										if (entity != null && entity.getId() != null) {
											ImageSticker newEntity = model.getChangedImageStickerJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case 4:
								if (updatedCard.getStickerJson() != null) {
									updatedCard.getStickerJson().add(model.getChangedStickerJson());
								}
								break;
							case 5:
								if (updatedCard.getStickerJson() != null && updatedCard.getStickerJson().size() > 0) {
									for (LogoSticker entity : updatedCard.getStickerJson()) {
										if (entity != null && entity.getId() != null) {
											LogoSticker newEntity = model.getChangedStickerJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case 6:
								if (updatedCard.getStickerJson() != null && updatedCard.getStickerJson().size() > 0) {
									for (LogoSticker entity : updatedCard.getStickerJson()) {
										if (entity != null && entity.getId() != null) {
											LogoSticker newEntity = model.getChangedStickerJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													updatedCard.getStickerJson().remove(entity);
													break;
												}
											}
										}
									}
								}
								break;
							case 7:
								if (updatedCard.getStickerJson() != null && updatedCard.getStickerJson().size() > 0) {
									for (LogoSticker entity : updatedCard.getStickerJson()) {
										if (entity != null && entity.getId() != null) {
											LogoSticker newEntity = model.getChangedStickerJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case 8:
								if (updatedCard.getTextJson() != null) {
									updatedCard.getTextJson().add(model.getChangedTextJson());
								}
								break;
							case 9:
								if (updatedCard.getTextJson() != null && updatedCard.getTextJson().size() > 0) {
									for (TextSticker entity : updatedCard.getTextJson()) {
										if (entity != null && entity.getId() != null) {
											TextSticker newEntity = model.getChangedTextJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case 10:
								if (updatedCard.getTextJson() != null && updatedCard.getTextJson().size() > 0) {
									for (TextSticker entity : updatedCard.getTextJson()) {
										if (entity != null && entity.getId() != null) {
											TextSticker newEntity = model.getChangedTextJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													updatedCard.getTextJson().remove(entity);
													break;
												}
											}
										}
									}
								}
								break;
							case 11:
								if (updatedCard.getTextJson() != null && updatedCard.getTextJson().size() > 0) {
									for (TextSticker entity : updatedCard.getTextJson()) {
										if (entity != null && entity.getId() != null) {
											TextSticker newEntity = model.getChangedTextJson();
											if (newEntity != null) {
												if (entity.getId() == newEntity.getId()) {
													entity.setAllValues(newEntity);
													break;
												}
											}
										}
									}
								}
								break;
							case 12:
								if (updatedCard.getBackgroundJson() != null) {
									updatedCard.getBackgroundJson().setAllValues(model.getChangedBackgroundJson());
								}
								break;
							case 14:
								// A reorder is applied only when a layer change with a non-empty
								// position list was supplied. Otherwise the sticker order stays as
								// it was.
								if (updatedCard.getStickerJson() != null && model.getChangedLayerJson() != null
										&& model.getChangedLayerJson().getLayerPositionList() != null &&
										model.getChangedLayerJson().getLayerPositionList().size() != 0) {
									updatedCard.setStickerJson(swapStickerPositions(updatedCard.getStickerJson(),
											model.getChangedLayerJson().getFromPosition(),
											model.getChangedLayerJson().getToPosition()));
								}
								break;

						}
						// Replace the master first, then persist it. persistMasterJson copies
						// currentJson, so reversing the order would store the previous state.
						currentJson = updatedCard;
						hasProcessed = true;
						persistMasterJson("");
						Gson gson = new Gson();
						String json = gson.toJson(currentJson);
						new StringBuilder("updated Main Master Json 2 : ").append(json);
					}
				} catch (Throwable ex) {
					// Any failure is only logged, and the master keeps its previous value.
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Swaps in place. The returned list is the same object that was passed in, not a copy.
	 */
	public static ArrayList<LogoSticker> swapStickerPositions
			(ArrayList<LogoSticker> oldStickers, int fromPosition, int toPosition) {
		ArrayList<LogoSticker> updatedStickers = oldStickers;
		if (updatedStickers.size() >= fromPosition &&
				updatedStickers.size() >= toPosition)
			Collections.swap(updatedStickers, fromPosition, toPosition);
		return updatedStickers;
	}

	/**
	 * Reload the modified or changed image file in the image view
	 * @param path path of the image file
	 * @param parentView sticker view that holds the current sticker
	 */
	private void reloadStickerDrawable(String path, final StickerView parentView) {
		// Only drawable stickers are reloaded. For any other sticker type the call does nothing.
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
				public final boolean onResourceReady(Object model) {
					return onDrawableReady((Drawable) model);
				}

				private boolean onDrawableReady(Drawable resource) {
					try {
						currentSticker.imagePath = imagePath;
						// The new drawable keeps the sticker's current width and height, so
						// replacing the image does not resize it on the card.
						currentSticker.setDrawable(resource,
								currentSticker.getWidth(),
								currentSticker.getHeight());
						// The sticker is replaced silently, which keeps this reload from being
						// reported as a new edit.
						parentView.replaceStickerSilently(currentSticker);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}

					return false;
				}
			}, new ImageTarget() {
				@Override
				public final void onLoaded(Object img, LoadResult message) {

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
		String appName = BusinessCardApplication.appName;
		String realPath = tp_saveImage(fragment, finalBitmap, appName, imageName);
		String tag = Long.valueOf(System.currentTimeMillis()).toString();
		String fileName = ImageFileUtils.saveSampleImage(fragment.getActivity(), finalBitmap,
				appName, tag, Bitmap.CompressFormat.PNG);
		String sample = ImageFileUtils.getSampleImagePath(fileName);
		Card json = new Card();
		FrameJson frameJson = new FrameJson();
		BackgroundJson backgroundJson = new BackgroundJson();
		ArrayList<ImageSticker> imageStickerArrayList = new ArrayList<>();
		ArrayList<LogoSticker> stickerArrayList = new ArrayList<>();
		ArrayList<TextSticker> textStickerArrayList = new ArrayList<>();
		json.setSampleImg(sample);
		// Featured flag and size come from currentJson2, while the background color comes from
		// currentJson. A missing background or color is stored as an empty string.
		json.setIsFeatured(fragment.currentJson2.getIsFeatured());
		json.setIsOffline(1);
		json.setIsFree(1);
		json.setJsonId(0);
		json.setWidth(fragment.currentJson2.getWidth());
		json.setHeight(fragment.currentJson2.getHeight());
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
		for (int i = 0; i < imageStickerEntities.size(); i++) {
			// Stickers are stored unscaled, so the saved JSON does not depend on the size of the
			// on-screen view.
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
		for (int i = 0; i < textEntities.size(); i++) {
			// Every sticker in textContainer must be a TextStickerData, or this cast throws.
			TextSticker entity = ((TextStickerData) textEntities.get(i)).toTextSticker();
			textStickerArrayList.add(entity);
		}
		json.setFrameJson(frameJson);
		json.setBackgroundJson(backgroundJson);
		json.setImageStickerJson(imageStickerArrayList);
		json.setStickerJson(stickerArrayList);
		json.setTextJson(textStickerArrayList);

		if (fragment.jsonQuery != null && fragment.jsonStore != null) {
			// A row id of -1 means nothing is stored yet. If the remembered row no longer exists,
			// a new row is inserted and its id is kept for later saves.
			if (fragment.jsonRowId != -1) {
				long tempId = fragment.jsonRowId;
				if (fragment.jsonQuery.rowExists(BusinessCardContentProvider.RE_EDIT_JSON_URI , "id" , tempId)) {
					fragment.jsonStore.updateJson(new Gson().toJson(json) , fragment.jsonRowId);
				} else {
					fragment.jsonRowId =
							Integer.valueOf(fragment.jsonStore.insertJson(new Gson().toJson(json)));
				}
			} else {
				fragment.jsonRowId = Integer.valueOf(fragment.jsonStore.insertJson(new Gson().toJson(json)));
			}
		}

		new StringBuilder("Re Edit Json : ").append(json.toString());

		return realPath;
	}

	private static String tp_saveImage(EditorFragment fragment, Bitmap finalBitmap, String appName, String imageName) {
		return ImageFileUtils.saveImage(fragment.getActivity(),
				finalBitmap, appName, imageName, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Open the share screen for the saved image
	 * @param fragment editor that saved the image
	 * @param imagePath path of the saved image file
	 */
	static void openShareScreen(EditorFragment fragment, String imagePath) {
		// Cleared before anything else, so a failed share still leaves the editor out of the
		// processed state.
		fragment.hasProcessed = false;
		try {
			fragment.dismissProgressDialog();
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				Intent intent = new Intent(activity, ShareImgActivity.class);
				intent.putExtra("img_path", imagePath);
				intent.putExtra("orientation", fragment.getResources().getConfiguration().orientation);
				// The shared-element transition applies only above Lollipop. Older versions start
				// the share screen without it.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

					// The card view gets the transition name before the pair is built, so the view
					// and the pair carry the same name.
					fragment.cardView.setTransitionName(fragment.getString(R.string.touch_view_transition));
					Pair<View, String> p2 = Pair.create((View) fragment.cardView, fragment.getString(R.string.touch_view_transition));
					Activity currentActivity = fragment.getActivity();
					@SuppressWarnings("unchecked")
					Pair<View, String>[] pairs = new Pair[]{p2};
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
			// A failure to open the share screen is reported on anchorView rather than thrown.
			Snackbar.make(fragment.anchorView, "Please try again.", Snackbar.LENGTH_LONG)
					.show();
			ex.printStackTrace();
		}
	}

	static void openCamera(EditorFragment fragment) {
		// Without a camera it returns before pickingMedia is set, so no pick is marked as pending.
		if (!DeviceUtils.isCameraAvailable((Context) fragment.getActivity())) {
			Snackbar.make(fragment.anchorView, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
			return;
		}
		fragment.pickingMedia = true;
		fragment.cameraPicker = new CameraPicker(fragment.getActivity());
		fragment.cameraPicker.setPickerCallback(fragment.imagePickerCallback);
		fragment.cameraPicker.generateMetadata = false;
		fragment.cameraPicker.generateThumbnails = false;
		// The path from pickImage is kept because the capture result is reported through
		// imagePickerCallback, not returned here.
		fragment.cameraFilePath = fragment.cameraPicker.pickImage();
		new StringBuilder("filepath: ").append(fragment.cameraFilePath);
	}

	static void openGallery(EditorFragment fragment) {
		// Unlike openCamera, picking from the gallery also switches on editMode.
		fragment.editMode = true;
		fragment.pickingMedia = true;
		fragment.videoPicker = new GalleryPicker(fragment.getActivity());
		fragment.videoPicker.setPickerCallback(fragment.imagePickerCallback);
		fragment.videoPicker.generateMetadata = false;
		fragment.videoPicker.generateThumbnails = false;
		fragment.videoPicker.pickImage();
	}


	/**
	 * Saves the card image, then opens the share screen with the saved path.
	 */
	final class ShareImageTask extends AsyncTask<Bitmap, Integer, String> {

		private ShareImageTask() {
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
			String message = getString(R.string.save_image_msg);
			// One dialog is shared by both tasks. It is created once, then re-shown only if
			// hidden, and it cannot be cancelled by the user.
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
			dismissProgressDialog();
			openShareScreen(EditorFragment.this, imagePath);
		}
	}

	/**
	 * Saves the card image, then stores that image as the master's sample and resets the edit
	 * state, without leaving the editor.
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
			dismissProgressDialog();
			persistMasterJson("file://" + imagePath);
			hasProcessed = false;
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
		// The Gson round trip gives a deep copy, so changes to the result never reach the input.
		// It returns null on failure, and callers then skip their work.
		try {
			Gson gson = new Gson();
			String stringNode = gson.toJson(in);
			return new Gson().fromJson(stringNode, Card.class);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/* Undo/Redo: start */
	/**
	 * Show the undo and redo button based on the list size reference of list
	 */
	private void updateUndoRedoButtons() {
		// Undo needs more than one snapshot. A single entry is the state the editor started from
		// and cannot be undone.
		if (undoStack != null && undoStack.size() > 1) {
			undoButton.setEnabled(true);
			undoButton.setImageResource(R.drawable.ic_editor_undo_arrow);
		} else {
			undoButton.setEnabled(false);
			undoButton.setImageResource(R.drawable.ic_editor_undo_arrow_disable);
		}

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
	 * Update or persist the modification of Model object JSON in database
	 * @param sampleImage thumbnail image file name
	 */
	private void persistMasterJson(String sampleImage) {
		// Persists a copy, so the sample-image rewrite below never alters currentJson itself.
		Card updatedCard = copyJson(currentJson);
		if (updatedCard != null) {
			updatedCard.setIsFree(1);
			if (sampleImage.isEmpty()) {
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

			// Nothing is stored unless both the query and store helpers are set.
			if (jsonQuery != null && jsonStore != null) {
				if (jsonRowId != -1) {
					long tempId = jsonRowId;
					boolean isExist = jsonQuery.rowExists(BusinessCardContentProvider.RE_EDIT_JSON_URI , "id" , tempId);
					if (isExist) {
						jsonStore.updateJson(new Gson().toJson(updatedCard) , jsonRowId);
					} else {
						jsonRowId =
								Integer.valueOf(jsonStore.insertJson(new Gson().toJson(updatedCard)));
					}
				} else {
					jsonRowId = Integer.valueOf(jsonStore.insertJson(new Gson().toJson(updatedCard)));
				}
			}
		}
	}
}
