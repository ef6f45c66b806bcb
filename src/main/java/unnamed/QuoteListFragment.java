/*
 * Lists every quote from the bundled quote file and returns the tapped one to the calling
 * Activity. onCreateView parses the asset with Gson and flattens the categories and the plain list
 * into one list. It then binds that list to a simple adapter whose click handler sets the result
 * and finishes the Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nra.biodatamaker.R;

import java.util.ArrayList;

/**
 * The quotes of assets/quote.json, shown in BaseFragmentActivity for the text dialog. A tap
 * returns the quote as the String extra "selected_quote" with RESULT_OK.
 */
public class QuoteListFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setToolbarTitle(R.string.quote_list_title);
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.quote_list_fragment, container, false);
        final ArrayList<String> quotes = new ArrayList<>();
        // Gson returns null when the asset text is null or empty, hence the null checks that
        // follow.
        QuoteList quoteList = new Gson().fromJson(AssetReader.readFromAssets(getActivity(), "quote.json"), QuoteList.class);
        if (quoteList != null) {
            if (quoteList.getQuoteByCatList() != null) {
                // Category quotes come first, in file order, then the plain list; duplicates are
                // kept.
                for (QuoteList.QuoteCategory category : quoteList.getQuoteByCatList()) {
                    if (category.quoteList != null) {
                        quotes.addAll(category.quoteList);
                    }
                }
            }
            if (quoteList.getQuoteList() != null) {
                quotes.addAll(quoteList.getQuoteList());
            }
        }
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass is created; card_quote's
                // root view is used directly as the row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_quote, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(quotes.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        // The fragment may already be detached, and the holder reports NO_POSITION
                        // while its row is being removed; in either case the tap is ignored.
                        if (activity != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            activity.setResult(Activity.RESULT_OK,
                                    new Intent().putExtra("selected_quote", quotes.get(holder.getAdapterPosition())));
                            // Finishing right after setResult hands the quote back through the
                            // caller's onActivityResult.
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return quotes.size();
            }
        });
        return list;
    }
}
