/*
 * Shows the about text, filling its two placeholders with the app name and the installed package's
 * versionName.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nra.biodatamaker.R;

/**
 * Settings' "About us" screen: the app's name and version.
 */
public final class AboutFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the view exists, through BaseFragment's helper.
        setToolbarTitle(R.string.drawer_about_us);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Stays empty if the package lookup fails, so the text shows without a version instead of
        // failing.
        String version = "";
        try {
            // Needs the fragment to be attached, since getActivity() is dereferenced directly.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.aboutText)).setText(
                getString(R.string.about_us_text, getString(R.string.app_name), version));
        return view;
    }
}
