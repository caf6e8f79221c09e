/*
 * Checks the tariff estimate that Calculator opens from a typed unit count and that EstimateView
 * lays out as slab lines, charges and a total. Calculator is driven from its launcher entry. The
 * interstitial ad classes in use load an ad and report it shown and dismissed within the call
 * itself.
 */
package pk.zenlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EstimateTest {
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void unitsTypedOnCalculatorOpenTheEstimateAfterTheAd() {
        Calculator calculator = Screens.launch(Calculator.class);
        ((EditText) calculator.findViewById(R.id.units)).setText("150");
        calculator.findViewById(R.id.calculate).performClick();

        EstimateView estimate = Screens.next(calculator, EstimateView.class);
        // 150 units: 100 at 9.42 gives 942.00 and the other 50 at 11.74 gives 587.00, so the cost
        // is 1529.00.
        assertEquals("100 x 9.42 = 942.00\n50 x 11.74 = 587.00", text(estimate, R.id.slabs));
        assertEquals("1529.00", text(estimate, R.id.cost));
        assertEquals("64.50", text(estimate, R.id.fc));
        assertEquals("22.94", text(estimate, R.id.ed));
        assertEquals("35.00", text(estimate, R.id.tv));
        assertEquals("274.79", text(estimate, R.id.gst));
        assertEquals("15.00", text(estimate, R.id.nj));
        // The total is the sum of the six figures above: 1529.00 + 64.50 + 22.94 + 35.00 + 274.79
        // + 15.00 = 1941.23.
        assertEquals("1941.23", text(estimate, R.id.total));

        // Recreated, e.g. after a rotation, it shows the same estimate.
        estimate = Robolectric.buildActivity(EstimateView.class, estimate.getIntent()).setup().recreate().get();
        assertEquals("1941.23", text(estimate, R.id.total));
    }

    @Test
    public void eachTierEndsAtItsBoundary() {
        // Slabs depend on the whole count, not only on units past a boundary: 200 splits into 100
        // and 100, but 300 moves its first 200 to 11.74, and 701 bills 700 at 21.23 (14861.00)
        // plus 1 at 24.33.
        String[][] cases = {
            {"100", "100 x 9.42 = 942.00"},
            {"200", "100 x 9.42 = 942.00\n100 x 11.74 = 1174.00"},
            {"300", "200 x 11.74 = 2348.00\n100 x 13.83 = 1383.00"},
            {"700", "300 x 13.83 = 4149.00\n400 x 21.23 = 8492.00"},
            {"701", "700 x 21.23 = 14861.00\n1 x 24.33 = 24.33"},
        };
        for (String[] c : cases) {
            // The count is passed as a string extra, and building EstimateView directly skips
            // Calculator and the ad.
            Intent intent = new Intent().putExtra("units", c[0]);
            EstimateView estimate = Robolectric.buildActivity(EstimateView.class, intent).setup().get();
            assertEquals(c[0] + " units", c[1], text(estimate, R.id.slabs));
        }
    }

    @Test
    public void emptyUnitsToastAndOpenNothing() {
        Calculator calculator = Screens.launch(Calculator.class);
        // With the field left empty the tap only shows a toast, and no intent is recorded.
        calculator.findViewById(R.id.calculate).performClick();

        assertEquals("Please enter units to calculate bill amount.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(calculator).getNextStartedActivity());
    }
}
