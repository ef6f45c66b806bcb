/*
 * Settings menu with seven entries, all handled by this fragment's onClick. Views are looked up in
 * onCreateView and given listeners in onViewCreated. Each entry either hands off to EmailHelper
 * for the store listing, developer page or share sheet, or uses openFragment to show another
 * BaseFragment inside BaseFragmentActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nra.biodatamaker.R;
import com.ui.activity.BaseFragmentActivity;

public final class SettingsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Looked up in onCreateView; they must be set before onViewCreated attaches the click
     * listeners.
     */
    private LinearLayout  btnMoreApp, btnFeedBack, btnRateUs, btnShare, btnAboutUs, btnPremium, btnVideoTutorial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        btnMoreApp = (LinearLayout) view.findViewById(R.id.btnMoreApp);
        btnFeedBack = (LinearLayout) view.findViewById(R.id.btnFeedBack);
        btnRateUs = (LinearLayout) view.findViewById(R.id.btnRateUs);
        btnShare = (LinearLayout) view.findViewById(R.id.btnShare);
        btnAboutUs = (LinearLayout) view.findViewById(R.id.btnAboutUs);
        btnPremium = (LinearLayout) view.findViewById(R.id.btnPremium);
        btnVideoTutorial = (LinearLayout) view.findViewById(R.id.btnVideoTutorial);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attached here rather than in onCreateView, after every view has been looked up.
        btnMoreApp.setOnClickListener(this);
        btnFeedBack.setOnClickListener(this);
        btnRateUs.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnAboutUs.setOnClickListener(this);
        btnPremium.setOnClickListener(this);
        btnVideoTutorial.setOnClickListener(this);

        setToolbarTitle("Settings");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the system bars are hidden again after the user comes back from
        // an opened screen.
        SystemUtils.hideSystemUi(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ID; any unknown ID falls through to default and does nothing.
        switch (v.getId()){
            case R.id.btnMoreApp:
                EmailHelper.openDeveloperPage(getActivity(), getString(R.string.OB_LAB_DEVELOPER_ID));
                break;
            case R.id.btnFeedBack:
                openFragment(new FeedbackFragment());
                break;
            case R.id.btnRateUs:
                EmailHelper.openStoreListing(getActivity(), getActivity().getPackageName());
                break;
            case R.id.btnShare:
                EmailHelper.shareText(getActivity(), "", "Share Application", "Share with..");
                break;
            case R.id.btnAboutUs:
                openFragment(new AboutFragment());
                break;
            case R.id.btnPremium:
                openFragment(new PurchaseAppFragment());
                break;
            case R.id.btnVideoTutorial:
                openFragment(new TutorialVideoFragment());
                break;
            default:
                break;
        }
    }
    private void openFragment(BaseFragment fragment){
        // The fragment instance itself travels as the EXTRA_FRAGMENT_SIGNUP extra, which the
        // putExtra overload allows only for a Serializable or Parcelable type;
        // BaseFragmentActivity receives it.
        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", fragment);
        startActivity(intent);
    }
}
