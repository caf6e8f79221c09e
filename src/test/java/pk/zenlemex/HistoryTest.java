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
        history().edit().putString("referenceHistorySepco", saved).commit();
        CheckBill checkBill = Screens.launch(CheckBill.class);
        checkBill.findViewById(R.id.history).performClick();
        assertTrue(checkBill.isFinishing());
        return Screens.next(checkBill, History.class);
    }

    static ListView rows(History history) {
        ListView list = history.findViewById(R.id.mylist);
        shadowOf(list).populateItems();
        return list;
    }

    static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void savedReferencesAreListedAndDeleteRemovesJustOne() {
        History history = openHistory("111,222,");
        ListView list = rows(history);
        assertEquals(2, list.getChildCount());
        assertEquals("111", title(list, 0));
        assertEquals("222", title(list, 1));

        list.getChildAt(0).findViewById(R.id.delBtn).performClick();
        assertEquals("222,", history().getString("referenceHistorySepco", null));
        assertEquals("Reference # 111 has been removed.", ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());

        ListView reopened = rows(Screens.next(history, History.class));
        assertEquals(1, reopened.getChildCount());
        assertEquals("222", title(reopened, 0));
    }

    @Test
    public void withNothingSavedThePlaceholderRowOpensNothing() {
        History history = openHistory("");
        ListView list = rows(history);
        assertEquals(1, list.getChildCount());
        assertEquals("No reference history.", title(list, 0));

        list.getChildAt(0).findViewById(R.id.textView).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void backClosesEachScreen() {
        Activity[] screens = {
            Screens.launch(Calculator.class), Screens.launch(CheckBill.class),
            openHistory(""), Robolectric.buildActivity(EstimateView.class).setup().get(),
        };
        for (Activity screen : screens) {
            screen.findViewById(R.id.backBtn).performClick();
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
