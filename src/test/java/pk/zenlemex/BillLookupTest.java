package pk.zenlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import appserver.BillServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BillLookupTest {
    private static final String KNOWN = "03151110000100";
    private BillServer server;

    @Before
    public void startServer() throws Exception {
        server = new BillServer(0, Paths.get("stubs/appserver/bills.csv"));
        System.setProperty("appserver", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("appserver");
    }

    /** Types the reference on the CheckBill launcher, taps Check and waits for QuickBill's answer. */
    private static QuickBill checkBill(String reference, boolean save) throws InterruptedException {
        CheckBill checkBill = Screens.launch(CheckBill.class);
        ((EditText) checkBill.findViewById(R.id.reference)).setText(reference);
        ((CheckBox) checkBill.findViewById(R.id.saveRef)).setChecked(save);
        checkBill.findViewById(R.id.checkBtn).performClick();
        return answered(Screens.next(checkBill, QuickBill.class));
    }

    private static QuickBill answered(QuickBill bill) throws InterruptedException {
        View spinner = bill.findViewById(R.id.progressBar);
        for (int i = 0; i < 200 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("spinner", View.GONE, spinner.getVisibility());
        return bill;
    }

    private static String shown(QuickBill bill) {
        return shadowOf((WebView) bill.findViewById(R.id.webView)).getLastLoadData().data;
    }

    private static void assertButtons(QuickBill bill, int fullBill) {
        assertEquals("back", View.VISIBLE, bill.findViewById(R.id.backBtn).getVisibility());
        assertEquals("full bill", fullBill, bill.findViewById(R.id.fullBill).getVisibility());
    }

    @Test
    public void knownReferenceShowsItsBillAndIsSavedOnce() throws Exception {
        QuickBill bill = checkBill(KNOWN, true);
        assertTrue(shown(bill), shown(bill).contains("<td>Asif Mehmood</td>"));
        assertButtons(bill, View.VISIBLE);
        assertEquals(KNOWN + ",", HistoryTest.history().getString("referenceHistorySepco", null));
    }

    @Test
    public void unknownReferenceShowsTheServersMessageWithBackOnly() throws Exception {
        QuickBill bill = checkBill("999", false);
        assertEquals("<p>No bill found for reference 999.</p>", shown(bill));
        assertButtons(bill, View.GONE);
        bill.findViewById(R.id.backBtn).performClick();
        assertTrue(bill.isFinishing());
    }

    @Test
    public void serverThatDoesNotAnswerLeavesBackOnly() throws Exception {
        server.stop();
        QuickBill bill = checkBill(KNOWN, false);
        assertButtons(bill, View.GONE);
    }

    @Test
    public void savedReferenceOpensFromHistoryWithoutSavingAgain() throws Exception {
        History history = HistoryTest.openHistory(KNOWN + ",");
        ListView list = HistoryTest.assertRows(history, KNOWN);
        list.getChildAt(0).findViewById(R.id.textView).performClick();

        QuickBill bill = Screens.next(history, QuickBill.class);
        assertEquals("false", bill.getIntent().getStringExtra("save"));
        assertTrue(shown(answered(bill)).contains("<td>Asif Mehmood</td>"));
    }

    @Test
    public void fullBillLoadsItsPageAndShowsItOnceNotTheLandingPage() throws Exception {
        QuickBill bill = checkBill(KNOWN, false);
        bill.findViewById(R.id.fullBill).performClick();
        FullBill full = Screens.next(bill, FullBill.class);

        WebView page = full.findViewById(R.id.webView);
        String url = System.getProperty("appserver") + "/android/php/full.php?disco=sepco&reference=" + KNOWN;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://bill.pitc.com.pk/zenlemex/");
        assertEquals(View.GONE, page.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
        full.findViewById(R.id.backBtn).performClick();
        assertTrue(full.isFinishing());
    }
}
