/*
 * Fragment base that talks to its host only through BaseFragmentActivity. The title and progress
 * calls do nothing when the host is another activity or the fragment is detached, because
 * getActivity then is not an instance of it.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ui.activity.BaseFragmentActivity;

import java.io.Serializable;

/**
 * A screen hosted by BaseFragmentActivity. It is handed over as a Serializable intent extra
 * ("EXTRA_FRAGMENT_SIGNUP"), sets the host toolbar's title and uses the host's progress bar.
 */
public class BaseFragment extends Fragment implements Serializable, Callback {

    public void setToolbarTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity)
            ((BaseFragmentActivity) activity).setToolbarTitle(title);
    }

    public void setToolbarTitle(int resId) {
        // getString needs an attached fragment, so the resource variant does nothing while
        // detached.
        if (getActivity() != null)
            setToolbarTitle(getString(resId));
    }

    @Override
    public void hideProgressBar() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity)
            ((BaseFragmentActivity) activity).showProgress(false);
    }

    @Override
    public void showProgressBarWithoutHide() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity)
            ((BaseFragmentActivity) activity).showProgress(true);
    }

    /** A screen of this kind for the given arguments. */
    public BaseFragment createFragment(Bundle bundle) {
        // Sets the arguments on this same instance and returns it; no new fragment is made. It
        // must run before the fragment is attached.
        setArguments(bundle);
        return this;
    }
}
