/*
 * Lets the user pick a line-spacing amount with a slider and passes each change to an
 * EditorCallback. The slider and its label are filled from the shared static
 * ColorConstants.lineSpacing, truncated to int, when the view is built and again whenever the page
 * becomes visible. In portrait the sbControl view is used as a plain SeekBar; otherwise it is used
 * as a VerticalSeekBar, and a cancel button pops the back stack. onCreateView must look up the
 * views before onViewCreated attaches listeners to them.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.nra.biodatamaker.R;

public class LineSpacingFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private float value = 0;
    EditorCallback callback;
    private SeekBar seekBar;
    private VerticalSeekBar verticalSeekBar;
    private TextView valueText;
    private ImageView btnCancel;

    /**
     * The callback is set on the field, not passed through arguments, so a fragment recreated by
     * the framework through its no-argument constructor has a null callback; the listener methods
     * check for that.
     */
    public static LineSpacingFragment newInstance(EditorCallback callback) {
        LineSpacingFragment fragment = new LineSpacingFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, value keeps its default of 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            value = arguments.getFloat("line_spacing");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads the shared value each time the page is shown.
        if (isVisibleToUser) {
            refresh();
        }
    }


    /**
     * The null checks cover calls that arrive before onCreateView. A null valueText throws, and
     * the catch prints it. Because the listener is attached by then, setProgress can report the
     * new value back through onProgressChanged.
     */
    public final void refresh() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (this.seekBar != null) {
                    this.seekBar.setProgress((int) ColorConstants.lineSpacing);
                }
            } else if (this.verticalSeekBar != null) {
                verticalSeekBar.setProgress((int) ColorConstants.lineSpacing);
            }
            this.valueText.setText(String.valueOf((int) ColorConstants.lineSpacing));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the view itself.
        View inflate = layoutInflater.inflate(R.layout.text_control_fragment, viewGroup, false);
        try {
            this.valueText = inflate.findViewById(R.id.txtValue);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.seekBar = inflate.findViewById(R.id.sbControl);
                this.seekBar.setProgress((int) ColorConstants.lineSpacing);
            } else {
                // btnCancel is only looked up here, so it stays null in portrait.
                this.btnCancel = inflate.findViewById(R.id.btnCancel);
                this.verticalSeekBar = inflate.findViewById(R.id.sbControl);
                this.verticalSeekBar.setProgress((int) ColorConstants.lineSpacing);
            }
            // Truncates rather than rounds: a lineSpacing of 12.7 shows as 12.
            this.valueText.setText(String.valueOf((int) ColorConstants.lineSpacing));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // If a lookup failed, the inflated view is still returned.
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // This branch must match the one in onCreateView, which set only the matching views. A
        // missing view throws here, outside any catch.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.seekBar.setOnSeekBarChangeListener(this);
            return;
        }
        this.btnCancel.setOnClickListener(this);
        this.verticalSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic setProgress calls also reach the callback.
        valueText.setText(String.valueOf(seekBar.getProgress()));
        if (callback != null) {
            callback.onLineSpacingChanged(seekBar.getProgress());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (callback != null) {
            callback.onTrackingStopped();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button in the non-portrait layout has this listener.
        if (view.getId() == R.id.btnCancel) {
            FragmentManager supportFragmentManager = getFragmentManager();
            // Pops at once when an entry exists; with an empty back stack, nothing is closed.
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                supportFragmentManager.popBackStackImmediate();
                return;
            }
            new StringBuilder("Back Stack Entry Count : ").append(getChildFragmentManager().getBackStackEntryCount());
        }
    }
}
