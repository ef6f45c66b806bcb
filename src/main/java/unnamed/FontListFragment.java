/*
 * Lists the font files in the app's "fonts" asset folder as names drawn in their own typeface and
 * forwards a tap to the editor callback. onViewCreated gives the adapter the shared fonts list. A
 * background task then fills that list with one FontItem per loadable file and posts to the UI
 * thread, which picks a layout manager, applies the selected index and scrolls to it. The
 * selection is kept in the static ColorConstants.selectedFontIndex, which the load and refresh()
 * set and adapter.selected copies, so it outlives this fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * Shows every font file in the "fonts" asset folder as a list of names drawn in their own typeface
 * and reports the tapped font to the callback. The highlight follows
 * ColorConstants.selectedFontIndex and ColorConstants.fontName.
 */
public class FontListFragment extends Fragment implements View.OnClickListener {
    /**
     * Receives onFontChanged with the tapped position, asset path and typeface.
     */
    EditorCallback callback;
    private ImageView btnCancel;
    /**
     * Asset path of the font in use; the load marks the font with the same path as selected. It
     * stays "" when the fragment has no arguments.
     */
    String fontPath = "";
    /**
     * Final, so the adapter and the loader always share one list. It is appended on the background
     * thread and cleared on the UI thread.
     */
    final ArrayList<FontItem> fonts = new ArrayList<>();
    FontAdapter adapter;
    RecyclerView recyclerView;

    /**
     * The callback is set on the instance and not passed through arguments, so a fragment the
     * system re-creates has a null callback. Every use checks for null.
     */
    public static FontListFragment newInstance(EditorCallback callback) {
        FontListFragment fragment = new FontListFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            fontPath = arguments.getString("font_path");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page comes into view, the highlight is synced again with
        // ColorConstants.fontName, which may have changed while the page was hidden.
        if (isVisibleToUser) {
            refresh();
        }
    }

    /**
     * Highlights the first font whose path equals ColorConstants.fontName. It does nothing
     * if the adapter or list is not ready yet, or if no path matches; in that case the previous
     * highlight stays.
     */
    public final void refresh() {
        try {
            if (this.fonts != null && this.adapter != null && this.fonts.size() > 0) {
                for (int i = 0; i < this.fonts.size(); i++) {
                    if (ColorConstants.fontName.equals(this.fonts.get(i).path)) {
                        ColorConstants.selectedFontIndex = i;
                        // Only the adapter is updated here; unlike the load step, the list does
                        // not scroll.
                        this.adapter.selected = ColorConstants.selectedFontIndex;
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.text_font_list, viewGroup, false);
        // Kept in a field for the load task, which sets its layout manager only after the fonts
        // arrive.
        this.recyclerView = inflate.findViewById(R.id.listAllFont);
        // Only the other layout uses a cancel button, so btnCancel stays null in portrait and is
        // used only under the same check.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            this.btnCancel = inflate.findViewById(R.id.btnCancel);
        }
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        try {
            // The adapter keeps this same list object, not a copy, so fonts appended by the loader
            // below appear once notifyDataSetChanged runs. The list is emptied first because the
            // view may be created again for the same fragment, which loads the fonts again.
            this.fonts.clear();
            this.adapter = new FontAdapter(getActivity(), this.fonts);
            this.recyclerView.setAdapter(this.adapter);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            this.btnCancel.setOnClickListener(this);
        }
        // Load the fonts from the assets in the background, then set up the list on the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    AssetManager assets = FontListFragment.this.getActivity().getApplicationContext().getAssets();
                    // Starts as an empty array, so if listing fails no fonts are added and the
                    // load still reaches the UI step.
                    String[] fileNames = new String[0];
                    try {
                        // list returns the names of the entries directly under "fonts", not full
                        // paths, so the prefix is added below.
                        fileNames = assets.list("fonts");
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    // Guards against list() returning null; an empty array adds nothing and still
                    // reaches the UI step.
                    if (fileNames != null) {
                        for (String fileName : fileNames) {
                            // Each file has its own try block, so one file Typeface cannot load is
                            // skipped and the rest still load. The item is added only after
                            // createFromAsset succeeds.
                            try {
                                FontItem fontModel = new FontItem();
                                // Each typeface is built once here and reused on every bind,
                                // rather than being created per row.
                                fontModel.typeface = Typeface.createFromAsset(assets, "fonts/" + fileName);
                                fontModel.path = "fonts/" + fileName;
                                // Drops only the last extension: "Title.ttf" becomes "Title",
                                // "a.b.otf" becomes "a.b", and a name with no dot is kept whole.
                                fontModel.name = fileName.replaceFirst("\\.[^.]*$", "");
                                FontListFragment.this.fonts.add(fontModel);
                                if (FontListFragment.this.fontPath.equals(fontModel.path)) {
                                    // The matching item was just appended, so its index is size -
                                    // 1. For example, if the third font loaded matches, the index
                                    // is 2.
                                    ColorConstants.selectedFontIndex = FontListFragment.this.fonts.size() - 1;
                                }
                            } catch (Throwable th) {
                                new StringBuilder().append(fileName).append("Font Not Found !!");
                                th.printStackTrace();
                            }
                        }
                    }
                    // The fragment may have been detached during the load. Then getActivity() is
                    // null and nothing is posted.
                    Activity activity = FontListFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    // Span count and orientation are set in the constructor.
                                    // Portrait gets two rows scrolling sideways; other
                                    // orientations get one column scrolling down.
                                    GridLayoutManager horizontalLayoutManager = new GridLayoutManager(FontListFragment.this.getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
                                    GridLayoutManager verticalLayoutManager = new GridLayoutManager(FontListFragment.this.getActivity(), 1, GridLayoutManager.VERTICAL, false);
                                    // Checked again because the fragment can detach between
                                    // posting this Runnable and running it.
                                    Activity activity = FontListFragment.this.getActivity();
                                    if (activity != null) {
                                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            horizontalLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                                            FontListFragment.this.recyclerView.setLayoutManager(horizontalLayoutManager);
                                        } else {
                                            verticalLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                                            FontListFragment.this.recyclerView.setLayoutManager(verticalLayoutManager);
                                        }
                                    }
                                    // Applies the index found while loading, or the earlier one if
                                    // nothing matched. It then rebinds all items now that the list
                                    // is filled, and scrolls to the selected one now that the list
                                    // has its adapter and layout manager.
                                    FontListFragment.this.adapter.selected = ColorConstants.selectedFontIndex;
                                    FontListFragment.this.adapter.notifyDataSetChanged();
                                    FontListFragment.this.recyclerView.smoothScrollToPosition(ColorConstants.selectedFontIndex);
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Cancel pops the top back stack entry at once. With an empty back stack nothing is
        // popped.
        if (view.getId() == R.id.btnCancel) {
            // popBackStackImmediate runs the pop synchronously, so the stack has already changed
            // when onClick returns.
            FragmentManager supportFragmentManager = getFragmentManager();
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                supportFragmentManager.popBackStackImmediate();
                return;
            }
            new StringBuilder("Back Stack Entry Count : ").append(getChildFragmentManager().getBackStackEntryCount());
        }
    }

    /**
     * The item at "selected" is drawn in the accent color and all others in the primary font
     * color. A value of -1 marks no item.
     */
    final class FontAdapter extends RecyclerView.Adapter {
        /**
         * Replaced in the constructor by the fragment's list, so this initial empty list is never
         * read.
         */
        ArrayList<FontItem> fonts = new ArrayList<>();
        int selected = -1;
        Context context;
        AssetManager assets;

        public FontAdapter(Context context, ArrayList<FontItem> fonts) {
            this.context = context;
            this.fonts = fonts;
            if (this.context != null) {
                this.assets = this.context.getAssets();
            }
        }

        @Override
        public final int getItemCount() {
            // Counts the live shared list, so fonts appended during the load show up once the
            // adapter is notified.
            return this.fonts.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every row uses the same layout, so viewType is ignored.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_card_font, viewGroup, false);
            return new FontViewHolder(inflate);
        }

        final class FontViewHolder extends RecyclerView.ViewHolder {
            TextView text;

            public FontViewHolder(View view) {
                super(view);
                // previewText shows the font's name drawn in that font.
                this.text = view.findViewById(R.id.previewText);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final FontViewHolder holder = (FontViewHolder) viewHolder;
            try {
                final FontItem fontModel = this.fonts.get(position);
                holder.text.setText(fontModel.name);
                holder.text.setTypeface(fontModel.typeface);
                // Both branches set the color because holders are recycled. Without the else
                // branch, a reused holder would keep the accent color of an earlier item.
                if (this.selected == position) {
                    holder.text.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                } else {
                    holder.text.setTextColor(ContextCompat.getColor(this.context, R.color.color_app_font_primary));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The position is read at tap time, not taken from the bound position, so
                        // it is still right after items move. RecyclerView.NO_POSITION means the item
                        // is no longer bound to a position, and the tap is ignored. The tap is
                        // also ignored while the callback is null.
                        if (FontListFragment.this.callback != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            // The position is the row index in load order, which follows the order
                            // assets.list returned.
                            FontListFragment.this.callback.onFontChanged(holder.getAdapterPosition(), FontAdapter.this.fonts.get(holder.getAdapterPosition()).path, FontAdapter.this.fonts.get(holder.getAdapterPosition()).typeface);
                            // Recolors the tapped item right away. notifyDataSetChanged then
                            // rebinds every item, so the previously selected item loses its accent
                            // color.
                            holder.text.setTextColor(ContextCompat.getColor(FontAdapter.this.context, R.color.colorAccent));
                            // A tap changes only adapter.selected; this class does not write
                            // ColorConstants.selectedFontIndex or fontName on a tap.
                            FontAdapter.this.selected = holder.getAdapterPosition();
                            FontAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
