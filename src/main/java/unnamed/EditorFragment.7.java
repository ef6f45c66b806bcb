package unnamed;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.ui.view.sticker.StickerView;
import java.util.ArrayList;
import java.util.Iterator;

public class EditorFragment extends Fragment
		implements View.OnClickListener, EditTextDialogFragment.OnTextSubmitListener, EditorCallback {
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
	public static float density;
	ProgressDialog progressDialog;
	private Card currentJson;
	TextView textView;
	private StickerView imageStickerView;
	StickerView logoContainer;
	int orientation = EditorConfig.DEFAULT_ORIENTATION;
	private ArrayList<Card> undoStack = new ArrayList<>();
	private ArrayList<Card> redoStack = new ArrayList<>();

	int selectedIndex = 0;

	private BackgroundJson backgroundSettings = new BackgroundJson();

	public int activeFragmentId = -1;
	LayerPosition layerJson = new LayerPosition();

	/**
	 * Records the given action on a copy of the current state, pushes it onto the
	 * undo stack and refreshes the undo/redo buttons on the UI thread.
	 */
	private void recordAction(final int action, final Sticker sticker) {

		// The task runs on AsyncTask's shared background executor, so currentJson, layerJson and
		// backgroundSettings are read when it runs, not when recordAction is called.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Redo history is dropped before anything else, so it is lost even if the copy
					// is null or a later step throws and nothing is pushed.
					redoStack.clear();
					// work on a copy of the current state

					Card change = copyJson(currentJson);

					// Without a copy nothing is pushed and the buttons are not refreshed.
					if(change == null)
						return;

					switch (action) {
						case ACTION_LOGO_LAYER_UPDATE: {
							// The from and to positions are captured into a new LayerPosition so
							// the entry keeps the values read at this point. This case always
							// calls updateMasterJson, with no null check on the stored lists.
							Integer fromPosition = layerJson.getFromPosition();
							Integer toPosition = layerJson.getToPosition();
							ArrayList<LayerPosition> layerPositionList =
									layerJson.getLayerPositionList();
							LayerPosition newLayerJson = new LayerPosition();
							newLayerJson.setFromPosition(fromPosition);
							newLayerJson.setToPosition(toPosition);
							newLayerJson.setLayerPositionList(layerPositionList);

							change.setChangedLayerJson(newLayerJson);
							updateMasterJson(action, change);
							change.setChangedStickerJson(null);
							change.setChangedTextJson(null);
							change.setChangedImageStickerJson(null);
							change.setChangedBackgroundJson(null);
							break;
						}

						case ACTION_ADDED_NEW_STICKER:
							if (change.getImageStickerJson() != null) {
								getActivity();
								ImageSticker newSticker =
										imageStickerView.toImageEntity(sticker);
								// Status 1 marks an added entry. Replace and move use 2 and delete
								// uses 3, the same across image, logo and text stickers.
								newSticker.setStatus(1);
								change.setChangedImageStickerJson(newSticker);

								updateMasterJson(action, change);
							}
							// The other changed fields are cleared only after updateMasterJson has
							// run, so the pushed entry names just this action's change.
							change.setChangedStickerJson(null);
							change.setChangedTextJson(null);
							change.setChangedBackgroundJson(null);
							change.setChangedLayerJson(null);
							break;
						case ACTION_STICKER_REPLACE:
							if (change.getImageStickerJson() != null) {
								Iterator<ImageSticker> iterator =
										change.getImageStickerJson().iterator();
								while (iterator.hasNext()) {
									ImageSticker sticker1 = iterator.next();
									// The first entry whose id matches is used and the loop stops.
									// Null entries and null ids are skipped.
									if (sticker1 != null && sticker1.getId() != null && sticker1.getId() == sticker.id) {
										// Replace and move store the unscaled form, while add and
										// delete store the form from toImageEntity.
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
										getActivity();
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
								getActivity();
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
										// Logo replace and move also store the unscaled form, like
										// image stickers.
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
										getActivity();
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
								// Text actions take the sticker as a TextStickerData; any other
								// type throws and is handled by the outer catch.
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
									TextSticker sticker1 = iterator.next();
									if (sticker1 != null && sticker1.getId() != null && sticker1.getId() == ((TextStickerData) sticker).id) {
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
									if (deleted != null && deleted.getId() != null && deleted.getId() == ((TextStickerData) sticker).id) {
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
									if (moved != null && moved.getId() != null && moved.getId() == ((TextStickerData) sticker).id) {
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
							// when the task runs, even if only one of them changed.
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

					// This push happens even when no stored entry matched the id or the action
					// code matched no case; such an entry then carries no changed record of its
					// own.
					undoStack.add(change);

				} catch (Throwable e) {
					// Any failure, including a sticker that is not a TextStickerData in the text
					// cases, ends the task here with no push and no button refresh.
					e.printStackTrace();
					return;
				}

				try {
					// The fragment can be detached by the time the background work ends, so a null
					// activity skips the refresh.
					Activity activity = getActivity();
					if (activity == null)
						return;

					// The buttons are views and must be updated on the UI thread, not on this
					// worker.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUndoRedoButtons();
						}
					});

				} catch (Throwable e) {

				}
			}
		});
	}

}
