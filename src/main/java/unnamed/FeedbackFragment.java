/*
 * Collects free-text feedback and, on submit, hands it to EmailHelper with a subject built from
 * the app name, or shows a Snackbar prompt when the field is blank. onCreate sets the drawer
 * title, onCreateView finds the button and field, and onViewCreated makes this fragment the
 * button's click listener.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.nra.biodatamaker.R;

public final class FeedbackFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = FeedbackFragment.class.getSimpleName();
    private Button btnSubmit;
    private EditText feedback;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.drawer_feedback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        feedback = (EditText) view.findViewById(R.id.feedback);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            // The trim only rejects blank input such as three spaces, which shows the Snackbar;
            // the text sent in the e-mail is the untrimmed field content.
            if (feedback.getText().toString().trim().length() > 0) {
                String feedbackText = feedback.getText().toString();
                // Address, subject and feedback text of the e-mail
                EmailHelper.sendEmail(getActivity(), "support@feedback.example", "FeedBack Support (" + getString(R.string.app_name) + ")", feedbackText);
            } else {
                // The Snackbar is anchored on the feedback field's view.
                Snackbar.make(feedback, "Write your feedback.", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
