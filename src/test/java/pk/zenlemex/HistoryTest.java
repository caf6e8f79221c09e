/*
 * Checks History, the list of saved references, and holds the helpers that BillLookupTest reuses.
 * References live under the key referenceHistorySepco, in the preferences file of the same name,
 * as one string with a comma after each. openHistory seeds that string before opening the screen
 * the way the app does, and assertRows reads the rows back.
 */
package pk.zenlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    static SharedPreferences history() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("referenceHistorySepco", Context.MODE_PRIVATE);
    }

    /** Opens History as the app does: CheckBill's history button, which closes CheckBill. */
    static History openHistory(String saved) {
        // commit writes synchronously, so the value is stored before History reads it.
        history().edit().putString("referenceHistorySepco", saved).commit();
        CheckBill checkBill = Screens.launch(CheckBill.class);
        checkBill.findViewById(R.id.history).performClick();
        assertTrue(checkBill.isFinishing());
        return Screens.next(checkBill, History.class);
    }

    /** Lays out History's rows and checks that their titles are these. */
    static ListView assertRows(History history, String... titles) {
        ListView list = history.findViewById(R.id.mylist);
        // The shadow builds the adapter's rows so getChildAt has views to return.
        shadowOf(list).populateItems();
        assertEquals(titles.length, list.getChildCount());
        for (int row = 0; row < titles.length; row++) {
            assertEquals(titles[row], ((TextView) list.getChildAt(row).findViewById(R.id.textView)).getText().toString());
        }
        return list;
    }

    @Test
    public void savedReferencesAreListedAndDeleteRemovesJustOne() {
        History history = openHistory("111,222,");
        ListView list = assertRows(history, "111", "222");

        list.getChildAt(0).findViewById(R.id.delBtn).performClick();
        // Deleting the first row of 111,222, leaves 222, with its trailing comma kept.
        assertEquals("222,", history().getString("referenceHistorySepco", null));
        assertEquals("Reference # 111 has been removed.", ShadowToast.getTextOfLatestToast());
        // History closes and starts itself again, so the next screen shows the shortened list.
        assertTrue(history.isFinishing());

        assertRows(Screens.next(history, History.class), "222");
    }

    @Test
    public void withNothingSavedThePlaceholderRowOpensNothing() {
        // An empty string lists a single placeholder row, and tapping it starts nothing.
        History history = openHistory("");
        ListView list = assertRows(history, "No reference history.");

        list.getChildAt(0).findViewById(R.id.textView).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void backClosesEachScreen() {
        // Each screen here has a back button; EstimateView is built with no units extra.
        Activity[] screens = {
            Screens.launch(Calculator.class), Screens.launch(CheckBill.class),
            openHistory(""), Robolectric.buildActivity(EstimateView.class).setup().get(),
        };
        for (Activity screen : screens) {
            screen.findViewById(R.id.backBtn).performClick();
            // The class name labels which screen failed to finish.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
