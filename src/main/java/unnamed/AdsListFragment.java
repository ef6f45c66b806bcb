/*
 * Lists the ads of one ad_type by querying the ads content provider through the ContentResolver.
 * It copies each row's name, logo and url into an in-memory list, which an inner adapter binds.
 * Subclasses only choose the type through adType(). The query runs in onResume, after onCreateView
 * has created the views it updates. Clearing the list first means each resume shows exactly the
 * current rows, and an empty result reveals the empty-state text.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * A tab of the in-house ads screen: the ads of one kind from the ads provider, each opening its
 * store url when tapped. Rows are read again on every resume.
 */
abstract class AdsListFragment extends Fragment {

    /**
     * Each entry is {name, logo, url}, in the column order of the projection in onResume.
     */
    private final ArrayList<String[]> rows = new ArrayList<>();
    private RecyclerView listView;
    private TextView emptyView;
    private ImageLoader imageLoader;

    /** The ad_type this tab lists. */
    abstract int adType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ob_ads_fragment_list, container, false);
        imageLoader = new ImageLoaderImpl(getActivity().getApplicationContext());
        listView = (RecyclerView) view.findViewById(R.id.ob_ads_list);
        emptyView = (TextView) view.findViewById(R.id.ob_ads_empty);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(new AdsAdapter());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        rows.clear();
        // The type is bound as a selection argument, and rows come back ordered by id, which is
        // their insertion order.
        Cursor cursor = getActivity().getContentResolver().query(
                AdsUriBuilder.build(getActivity(), AdsDatabaseHelper.TABLE_ADS),
                new String[]{AdsDatabaseHelper.COLUMN_NAME, AdsDatabaseHelper.COLUMN_LOGO, AdsDatabaseHelper.COLUMN_URL},
                AdsDatabaseHelper.COLUMN_AD_TYPE + "=?", new String[]{String.valueOf(adType())},
                AdsDatabaseHelper.COLUMN_ID);
        // A null cursor leaves the list empty, which shows the empty view.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        // The adapter reads rows directly, so it must be notified after every refill.
        listView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class AdsAdapter extends RecyclerView.Adapter<AdViewHolder> {

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_ads_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AdViewHolder holder, int position) {
            // Final so the click listener captures this row's values.
            final String[] row = rows.get(position);
            holder.nameView.setText(row[0]);
            // A null or empty logo skips the load for this row.
            if (row[1] != null && row[1].length() > 0) {
                imageLoader.loadFullSize(holder.logoView, row[1], null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the stored url with whichever app handles ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(row[2])));
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        final ImageView logoView;
        final TextView nameView;

        AdViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.ob_ads_logo);
            nameView = (TextView) itemView.findViewById(R.id.ob_ads_name);
        }
    }
}
