/*
 * Shows a text-entry dialog whose value goes to an OnTextSubmitListener, with a side button that
 * either clears the field or opens a quote picker. newInstance stores the starting text and update
 * flag as arguments, and onCreate copies them into fields. onCreateView finds the views;
 * onViewCreated fills the field for updates, picks the side button's role from the quote.json
 * asset and wires the clicks. onActivityCreated styles the dialog window, onClick submits, clears,
 * picks or closes, and onActivityResult writes the quote chosen in the picker back into the field.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nra.biodatamaker.R;
import com.ui.activity.BaseFragmentActivity;

/**
 * Dialog for entering or editing a text, optionally picked from a quote list.
 */
public class EditTextDialogFragment extends DialogFragment implements View.OnClickListener {

	public static String TEXT_KEY = "ip_text";
	public static String IS_UPDATE_KEY = "is_update";
	private static String DIALOG_TAG = EditTextDialogFragment.class.getSimpleName();
	/**
	 * Set by the caller after creation; while it is null, OK just closes the dialog without
	 * delivering any text.
	 */
	public OnTextSubmitListener listener;
	private EditText inputField;
	private ImageView okButton;
	private ImageView clearButton;
	private ImageView closeButton;
	boolean isUpdate = false;

	/**
	 * Replaced by the argument text in onCreate but shown only when isUpdate is true, so a dialog
	 * for new text opens empty even if a text was passed.
	 */
	String initialText = "";

	public static EditTextDialogFragment newInstance(String text, boolean isUpdate) {

		EditTextDialogFragment fragment = new EditTextDialogFragment();

		Bundle args = new Bundle();
		args.putString(TEXT_KEY, text);
		args.putBoolean(IS_UPDATE_KEY, isUpdate);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			initialText = bundle.getString(TEXT_KEY);
			isUpdate = bundle.getBoolean(IS_UPDATE_KEY);
		}
		String tag = "is_update: " + isUpdate + "\ttext: " + initialText;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Retrieve layout elements
		View view = inflater.inflate(R.layout.text_dialog_edit_text_picker, container, false);
		inputField = view.findViewById(R.id.ipText);
		okButton = view.findViewById(R.id.btnOk);
		clearButton = view.findViewById(R.id.btnClear);
		closeButton = view.findViewById(R.id.btnClose);
		return view;
	}

	/**
	 * Decided once in onViewCreated and read in onClick, where true makes the side button open the
	 * quote list instead of clearing the field.
	 */
	private boolean showQuoteList = false;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		inputField.requestFocus();
		if (isUpdate) {
			inputField.setText(initialText);
		}
		Gson gson = new Gson();
		String quoteListJson = AssetReader.readFromAssets(getActivity(), "quote.json");
		QuoteList quoteList = gson.fromJson(quoteListJson, QuoteList.class);
		// The picker is offered when the asset parses to a QuoteList holding a categorised or a
		// flat list; if Gson yields null or both lists are absent, the button keeps its plain
		// clear role and icon.
		if (quoteList != null && (quoteList.getQuoteByCatList() != null || quoteList.getQuoteList() != null)) {
			showQuoteList = true;
		} else {
			showQuoteList = false;
		}
		new StringBuilder("isShowList: ").append(showQuoteList);
		if (showQuoteList) {
			clearButton.setImageResource(R.drawable.ic_quote_list);
		} else {
			clearButton.setImageResource(R.drawable.obgallerylib_ic_delete);
		}
		okButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Sets the enter and exit animation, a translucent backdrop colour and a soft input
			// mode that keeps the keyboard shown. Any exception here, such as getDialog()
			// returning null when the fragment is not shown as a dialog, is printed and ignored so
			// the content still appears.
			if ((getDialog().getWindow() != null)) {
				getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.black_70_per)));
				getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOk:
				if (listener != null) {
					// Empty or whitespace-only input skips the listener but still dismisses the
					// dialog.
					if (inputField.getText().toString().trim().length() > 0) {
						// The submitted text is trimmed, so "  Hello " arrives as "Hello".
						listener.onTextSubmitted(isUpdate, inputField.getText().toString().trim());
					}
				}
				dismissDialog();
				break;
			case R.id.btnClear:
				if (showQuoteList) {
					// show quote list screen
					Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
					QuoteListFragment quoteFragment = new QuoteListFragment();
					intent.putExtra("EXTRA_FRAGMENT_SIGNUP", quoteFragment);
					// The request code 523 is matched in onActivityResult, which reads the
					// "selected_quote" extra from the returned Intent.
					startActivityForResult(intent, 523);
				} else {
					// clear text
					inputField.setText("");
				}
				break;
			case R.id.btnClose:
				dismissDialog();
				break;
			default:
				break;
		}
	}

	private void dismissDialog() {
		try {
			// Dismisses only a dialog that exists and is showing; any exception is printed and
			// swallowed.
			if (getDialog() != null && getDialog().isShowing()) {
				getDialog().dismiss();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 523:
				// A null result Intent leaves the field as it was; otherwise its text is replaced,
				// not appended to. The result code is not checked.
				if (data != null) {
					inputField.setText(data.getStringExtra("selected_quote"));
					String tag = "Result Quote :" + data.getStringExtra("selected_quote");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Listener notified with the submitted text
	 */
	public interface OnTextSubmitListener {
		/**
		 * isUpdate echoes the flag given to newInstance.
		 */
		public void onTextSubmitted(boolean isUpdate, String text);
	}
}
