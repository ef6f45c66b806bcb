/*
 * Gson target for the bundled quote file: quotes grouped by category, plus a flat list.
 */
package unnamed;

import java.util.ArrayList;

/** assets/quote.json: quotes by category and a plain list; the text dialog offers them. */
public class QuoteList {

    /**
     * Filled by Gson. Either list is null when its key is missing from the JSON, so readers must
     * check.
     */
    private ArrayList<QuoteCategory> quoteByCatList;
    private ArrayList<String> quoteList;

    public ArrayList<QuoteCategory> getQuoteByCatList() {
        return quoteByCatList;
    }

    public ArrayList<String> getQuoteList() {
        return quoteList;
    }

    /** One category of quotes. */
    public static class QuoteCategory {
        public String category;
        public ArrayList<String> quoteList;
    }
}
