/*
 * Builds the text tool panel from a PanelHolder adapter, which creates one page per tool and hands
 * each page the editor callback. In portrait the pages sit in a ViewPager linked to tabs.
 * Otherwise each tool becomes a list row, and a tap replaces the panel container with a fresh page
 * on the activity's back stack. Before any page exists, onCreate copies the selected text's style
 * into the shared ColorConstants, which the pages read when they build their views. editorCallback
 * must be set before the view is created, because pages copy it when they are made.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nra.biodatamaker.R;

/**
 * The text panel (editor panel 3): tabs over the text tool pages (edit, font, shadow, opacity,
 * letter spacing, line spacing, alignment, colour), each calling back to the editor; in landscape
 * a list of the tools, each opened over the panel. The selected text's
 * model comes in the argument "text_sticker" and seeds ColorConstants for the pages.
 */
public class TextEditorFragment extends Fragment {

    /**
     * Copied into each page when the page is created; a page made while this is null never
     * reports.
     */
    EditorCallback editorCallback;
    TextSticker selectedSticker;
    PanelHolder panelHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without this argument, ColorConstants keeps whatever the last text set, so the pages
        // show that style.
        if (args != null && args.getSerializable("text_sticker") instanceof TextSticker) {
            selectedSticker = (TextSticker) args.getSerializable("text_sticker");
            // Missing style values fall back to defaults: no shadow, an empty font name, opacity
            // 100 and zero spacing.
            ColorConstants.shadow = selectedSticker.getShadowDistance() != null ? selectedSticker.getShadowDistance() : 0;
            ColorConstants.fontName = selectedSticker.getFontName() != null ? selectedSticker.getFontName() : "";
            try {
                // If parseColor throws, for instance on an unknown colour name, the colour falls
                // back to black.
                ColorConstants.textColor = Color.parseColor(selectedSticker.getColor());
            } catch (Throwable e) {
                ColorConstants.textColor = Color.BLACK;
            }
            ColorConstants.opacity = selectedSticker.getOpacity() != null ? selectedSticker.getOpacity() : 100;
            ColorConstants.letterSpacing = selectedSticker.getLatter_spacing() != null ? selectedSticker.getLatter_spacing() : 0;
            ColorConstants.lineSpacing = selectedSticker.getLine_spacing() != null ? selectedSticker.getLine_spacing() : 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_editor_fragment, container, false);
        // The child fragment manager owns the pager's pages, so they belong to this panel rather
        // than to the activity.
        panelHolder = new PanelHolder(getChildFragmentManager());
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewPager pager = view.findViewById(R.id.pagerTextTools);
            TabLayout tabs = view.findViewById(R.id.tabTextTools);
            // Keeps one page on each side of the shown one alive.
            pager.setOffscreenPageLimit(1);
            pager.setAdapter(panelHolder);
            // Tab labels come from getPageTitle.
            tabs.setupWithViewPager(pager);
        } else {
            // Landscape: a list of the tools; each opens over this panel and its cancel button
            // pops back to the list.
            ViewGroup tools = view.findViewById(R.id.layTextTools);
            for (int i = 0; i < panelHolder.getCount(); i++) {
                final int index = i;
                TextView item = new TextView(getActivity());
                item.setText(panelHolder.getPageTitle(i));
                item.setPadding(24, 24, 24, 24);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTool(index);
                    }
                });
                tools.addView(item);
            }
        }
        return view;
    }

    private void openTool(int index) {
        // Each tap builds a new page, which reads ColorConstants afresh.
        Fragment page = panelHolder.getItem(index);
        String tag = page.getClass().getName();
        // Uses the activity's manager, so the back-stack pop behind a page's cancel button returns
        // to this list; the class name serves as both the tag and the back-stack name.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutTextFragment, page, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** The tool pages; activeFragment is the one on screen. */
    final class PanelHolder extends FragmentPagerAdapter {

        /**
         * The order sets the page index, so getItem and these titles must stay aligned.
         */
        private final int[] titles = {R.string.text_tool_edit, R.string.text_tool_font, R.string.text_tool_shadow,
                R.string.text_tool_opacity, R.string.text_tool_letter_spacing, R.string.text_tool_line_spacing,
                R.string.text_tool_alignment, R.string.text_tool_color};
        /**
         * Updated by the pager each time a page becomes the shown one; it is null until then.
         */
        Fragment activeFragment;

        PanelHolder(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 6, and anything out of range, falls to the alignment page; 6 is the index
            // of its title.
            switch (position) {
                case 0: {
                    TextEditFragment fragment = new TextEditFragment();
                    // Plain pages get the listener through a field, while the slider and font
                    // pages get it through newInstance.
                    fragment.editorListener = editorCallback;
                    return fragment;
                }
                case 1: {
                    // the font list highlights this path once its fonts are loaded
                    FontListFragment fragment = FontListFragment.newInstance(editorCallback);
                    Bundle args = new Bundle();
                    args.putString("font_path", ColorConstants.fontName);
                    fragment.setArguments(args);
                    return fragment;
                }
                case 2:
                    // The shadow page reads ColorConstants.shadow, which onCreate has set.
                    return ShadowFragment.newInstance(editorCallback);
                case 3:
                    return OpacityFragment.newInstance(editorCallback);
                case 4:
                    return LetterSpacingFragment.newInstance(editorCallback);
                case 5:
                    return LineSpacingFragment.newInstance(editorCallback);
                case 7: {
                    TextColorFragment fragment = new TextColorFragment();
                    fragment.editorListener = editorCallback;
                    return fragment;
                }
                default: {
                    TextAlignmentFragment fragment = new TextAlignmentFragment();
                    fragment.editorListener = editorCallback;
                    return fragment;
                }
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            activeFragment = (Fragment) object;
        }
    }
}
