/*
 * Drives a bill lookup from typing a reference to the answer on screen, against a local BillServer
 * that reads its bills from stubs/appserver/bills.csv. CheckBill takes the reference and starts
 * QuickBill, which fetches the quick answer in the background, hides its spinner and shows the
 * HTML in a WebView; FullBill then loads the full page. Each test gets a fresh server and points
 * the app at it through the appserver system property. Saved references are read back from the
 * SharedPreferences that HistoryTest's helpers open.
 */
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

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BillLookupTest {
    /**
     * Expected to be a row of bills.csv: the tests that look it up assert that its bill table
     * comes back.
     */
    private static final String KNOWN = "03151110000100";
    private BillServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, so the property below can only be
        // built once the server is up and reports the port it bound.
        server = new BillServer(0, Paths.get("stubs/appserver/bills.csv"));
        System.setProperty("appserver", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        // Stopping the server and clearing the property keeps a later test from reaching this
        // test's port.
        server.stop();
        System.clearProperty("appserver");
    }

    /** Types the reference on the CheckBill launcher, taps Check and waits for QuickBill's answer. */
    private static QuickBill checkBill(String reference, boolean save) throws InterruptedException {
        // Screens.launch fails unless CheckBill is a launcher entry in the manifest.
        CheckBill checkBill = Screens.launch(CheckBill.class);
        ((EditText) checkBill.findViewById(R.id.reference)).setText(reference);
        ((CheckBox) checkBill.findViewById(R.id.saveRef)).setChecked(save);
        checkBill.findViewById(R.id.checkBtn).performClick();
        // The click only records the intent; Screens.next builds QuickBill from it, and answered
        // then waits for its request.
        return answered(Screens.next(checkBill, QuickBill.class));
    }

    /**
     * Polls up to 200 times, 25 ms apart, for about five seconds: each sleep gives the background
     * request time, and idling the main looper runs whatever it posted back. The loop ends as soon
     * as the spinner is no longer VISIBLE, and the assertion then fails on a timeout or on a
     * spinner left INVISIBLE rather than GONE.
     */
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
        // Robolectric's WebView shadow records what loadData was given, which is the HTML
        // QuickBill put on screen.
        return shadowOf((WebView) bill.findViewById(R.id.webView)).getLastLoadData().data;
    }

    /**
     * Back is expected on every answer; fullBill is the visibility the full-bill button must have,
     * VISIBLE in these tests only when the server found the bill.
     */
    private static void assertButtons(QuickBill bill, int fullBill) {
        assertEquals("back", View.VISIBLE, bill.findViewById(R.id.backBtn).getVisibility());
        assertEquals("full bill", fullBill, bill.findViewById(R.id.fullBill).getVisibility());
    }

    @Test
    public void knownReferenceShowsItsBillAndIsSavedOnce() throws Exception {
        QuickBill bill = checkBill(KNOWN, true);
        // The page itself is the failure message, so a mismatch prints what was shown.
        assertTrue(shown(bill), shown(bill).contains("<td>Asif Mehmood</td>"));
        assertButtons(bill, View.VISIBLE);
        // Saved references are one string with a comma after each, so a single save of KNOWN gives
        // KNOWN followed by one comma.
        assertEquals(KNOWN + ",", HistoryTest.history().getString("referenceHistorySepco", null));

        // Recreated, e.g. after a rotation, it asks for the same bill and still saves it once.
        ActivityController<QuickBill> screen = Robolectric.buildActivity(QuickBill.class, bill.getIntent()).setup();
        // The first answer is awaited before recreating, so both requests complete inside the
        // test.
        answered(screen.get());
        assertTrue(shown(answered(screen.recreate().get())).contains("<td>Asif Mehmood</td>"));
        // Still one comma-terminated entry: the second answer did not append the reference again.
        assertEquals(KNOWN + ",", HistoryTest.history().getString("referenceHistorySepco", null));
    }

    @Test
    public void unknownReferenceShowsTheServersMessageWithBackOnly() throws Exception {
        // 999 is not in the file, so the server answers with flag 0 and a message.
        QuickBill bill = checkBill("999", false);
        // The exact match shows that the flag and its & are dropped and only the message HTML
        // reaches the WebView.
        assertEquals("<p>No bill found for reference 999.</p>", shown(bill));
        assertButtons(bill, View.GONE);
        bill.findViewById(R.id.backBtn).performClick();
        assertTrue(bill.isFinishing());
    }

    @Test
    public void serverThatDoesNotAnswerOrAnswersWithoutAFlagLeavesBackOnly() throws Exception {
        // With nothing listening the request fails, yet the spinner must still end up GONE and
        // only Back remain.
        server.stop();
        QuickBill bill = checkBill(KNOWN, false);
        assertButtons(bill, View.GONE);

        // A second server on a free loopback port answers 200 with plain text that has no & and so
        // no flag.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = "Service unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        System.setProperty("appserver", "http://127.0.0.1:" + errorPage.getAddress().getPort());
        try {
            bill = checkBill(KNOWN, false);
            // Without a flag the body is shown whole, and the full-bill button stays hidden.
            assertEquals("Service unavailable", shown(bill));
            assertButtons(bill, View.GONE);
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the port open.
            errorPage.stop(0);
        }
    }

    @Test
    public void savedReferenceOpensFromHistoryWithoutSavingAgain() throws Exception {
        // Seeds the history with KNOWN and opens History through CheckBill.
        History history = HistoryTest.openHistory(KNOWN + ",");
        ListView list = HistoryTest.assertRows(history, KNOWN);
        list.getChildAt(0).findViewById(R.id.textView).performClick();

        QuickBill bill = Screens.next(history, QuickBill.class);
        // The extra is compared as the string false, not as a boolean.
        assertEquals("false", bill.getIntent().getStringExtra("save"));
        assertTrue(shown(answered(bill)).contains("<td>Asif Mehmood</td>"));
    }

    @Test
    public void fullBillLoadsItsPageAndShowsItOnceNotTheLandingPage() throws Exception {
        QuickBill bill = checkBill(KNOWN, false);
        // The button starts FullBill for the same reference, which asks the server's full.php for
        // the whole page.
        bill.findViewById(R.id.fullBill).performClick();
        FullBill full = Screens.next(bill, FullBill.class);

        WebView page = full.findViewById(R.id.webView);
        // The address is built from the appserver property, so it follows the port of each test's
        // server.
        String url = System.getProperty("appserver") + "/android/php/full.php?disco=sepco&reference=" + KNOWN;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // A page finishing at some other URL must leave the WebView hidden; only the finish of the
        // requested URL shows it.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://bill.pitc.com.pk/zenlemex/");
        assertEquals(View.GONE, page.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());

        // Recreated, e.g. after a rotation, it loads the same bill.
        FullBill recreated = Robolectric.buildActivity(FullBill.class, full.getIntent()).setup().recreate().get();
        // The recreated screen loads the same URL again from the intent it was started with.
        assertEquals(url, shadowOf((WebView) recreated.findViewById(R.id.webView)).getLastLoadedUrl());
        full.findViewById(R.id.backBtn).performClick();
        assertTrue(full.isFinishing());
    }
}
