/*
 * Saves, lists and deletes designs as rows of Card JSON through the content resolver. Every write
 * calls notifyChange on the same URI, so observers reload. getCards stamps each row id into
 * reEdit_Id, and callers pass that value back to updateJson or removeCard.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;

import java.util.ArrayList;

/** The saved designs (RE_EDIT_JSON_URI): each row holds a Card's JSON; its row id is the re-edit id. */
public class CardStore {
    private final ContentResolver contentResolver;

    public CardStore(Context context) {
        contentResolver = context.getContentResolver();
    }

    /** Stores a design and returns its new row id. */
    public int insertJson(String json) {
        ContentValues values = new ContentValues();
        values.put("json_data", json);
        // The two time stamps come from separate getCurrentTime calls, so they can differ by one
        // second if the clock ticks between them.
        values.put("created_at", CatalogDatabase.getCurrentTime());
        values.put("updated_at", CatalogDatabase.getCurrentTime());
        Uri uri = contentResolver.insert(BusinessCardContentProvider.RE_EDIT_JSON_URI, values);
        contentResolver.notifyChange(BusinessCardContentProvider.RE_EDIT_JSON_URI, null);
        // parseId takes the last path segment of the returned URI as the new row id.
        return (int) ContentUris.parseId(uri);
    }

    public void updateJson(String json, int id) {
        ContentValues values = new ContentValues();
        values.put("json_data", json);
        values.put("updated_at", CatalogDatabase.getCurrentTime());
        // Only json_data and updated_at change, and created_at keeps the insert time. An id with
        // no row updates nothing.
        contentResolver.update(BusinessCardContentProvider.RE_EDIT_JSON_URI, values, "id = ?", new String[]{String.valueOf(id)});
        contentResolver.notifyChange(BusinessCardContentProvider.RE_EDIT_JSON_URI, null);
    }

    /** All saved designs, last saved first, each with its row id as reEdit_Id. */
    public ArrayList<Card> getCards() {
        ArrayList<Card> cards = new ArrayList<>();
        // id DESC breaks ties between rows saved within the same second, putting the later insert
        // first.
        Cursor cursor = contentResolver.query(BusinessCardContentProvider.RE_EDIT_JSON_URI, null, null, null, "updated_at DESC, id DESC");
        if (cursor == null) {
            return cards;
        }
        Gson gson = new Gson();
        try {
            while (cursor.moveToNext()) {
                Card card = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json_data")), Card.class);
                // Gson returns null for a null or empty json_data, and such rows are skipped
                // rather than listed.
                if (card != null) {
                    card.setReEdit_Id(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    cards.add(card);
                }
            }
        } finally {
            // The finally block closes the cursor even when parsing a row throws.
            cursor.close();
        }
        return cards;
    }

    public void removeCard(Integer id) {
        contentResolver.delete(BusinessCardContentProvider.RE_EDIT_JSON_URI, "id = ?", new String[]{String.valueOf(id)});
        contentResolver.notifyChange(BusinessCardContentProvider.RE_EDIT_JSON_URI, null);
    }
}
