package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Saved designs: stored as Card JSON in the re-edit table and read back with their row id. */
@RunWith(RobolectricTestRunner.class)
public class CardStoreTest {

    @Test
    public void savedDesignReadsBackWithItsReEditIdAndUpdatesInPlace() {
        CardStore store = new CardStore(RuntimeEnvironment.getApplication());
        Card card = new Card();
        card.setWidth(1050);
        card.setHeight(600);
        card.setSampleImg("/data/sample.png");
        ArrayList<TextSticker> texts = new ArrayList<>();
        TextSticker text = new TextSticker(1);
        text.setText("Jane Doe");
        texts.add(text);
        card.setTextJson(texts);

        int id = store.insertJson(new Gson().toJson(card));
        int other = store.insertJson(new Gson().toJson(new Card()));

        card.getTextJson().get(0).setText("Jane Roe");
        store.updateJson(new Gson().toJson(card), id);

        ArrayList<Card> cards = store.getCards();
        assertEquals(2, cards.size());
        Card saved = cards.get(0).getReEdit_Id() == id ? cards.get(0) : cards.get(1);
        assertEquals(Integer.valueOf(id), saved.getReEdit_Id());
        assertEquals("Jane Roe", saved.getTextJson().get(0).getText());
        assertEquals(1050f, saved.getWidth(), 0f);

        store.removeCard(other);
        assertEquals(1, store.getCards().size());
        assertTrue(store.getCards().get(0).getReEdit_Id() == id);
    }
}
