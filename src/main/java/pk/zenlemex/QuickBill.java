/*
 * Fetches a short bill summary for a reference on a background AsyncTask and shows the returned
 * HTML in a WebView. onCreate reads the reference and save flag from the intent or saved state,
 * hides the full-bill and back buttons, and starts MyTask with this activity and the reference.
 * onPostExecute hides the progress bar and shows back in every outcome; for a found bill it also
 * shows full-bill and, when the flag is "true", records the reference in the history preference.
 */
package pk.zenlemex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class QuickBill extends AppCompatActivity {

    WebView webView;

    /**
     * Static, so one value is shared by all QuickBill instances and by MyTask; each onCreate that
     * has extras or saved state overwrites it.
     */
    public static String saveRef;
    public String reference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_bill);
        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                reference = null;
            } else {
                reference = extras.getString("reference");
                saveRef = extras.getString("save");
            }
        } else {
            reference = (String) savedInstanceState.getSerializable("reference");
            saveRef = (String) savedInstanceState.getSerializable("save");
        }

        ImageButton full = findViewById(R.id.fullBill);
        // Both buttons stay hidden while the request runs; onPostExecute reveals back in every
        // case and full only for a found bill.
        full.setVisibility(View.GONE);
        full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuickBill.this, FullBill.class);
                intent.putExtra("reference", reference);
                startActivity(intent);
                finish();
            }
        });
        ImageButton back = findViewById(R.id.backBtn);
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(0xFFF24A64, PorterDuff.Mode.MULTIPLY);

        // Only exceptions from starting the task land here; failures of the request itself are
        // caught in doInBackground and come back as a null result.
        try {
            new MyTask().execute(this, reference);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("reference", reference);
        outState.putSerializable("save", saveRef);
    }

    /**
     * Static nested class, so it reaches the activity only through the field set from params[0];
     * AsyncTask runs doInBackground before onPostExecute, so that field is set when it is used.
     */
    private static class MyTask extends AsyncTask<Object, Void, String> {

        QuickBill activity;
        String reference;

        @Override
        protected String doInBackground(Object... params) {
            activity = (QuickBill) params[0];
            reference = (String) params[1];
            try {
                StringBuilder builder = new StringBuilder();

                // The server base comes from the appserver system property, with the reference
                // appended to the quick.php query.
                URL url = new URL(System.getProperty("appserver", "https://appserver.example") + "/android/php/quick.php?disco=sepco&reference=" + reference);
                InputStream in = url.openStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String str;
                // readLine strips line endings, so the HTML is joined into one line with nothing
                // between the original lines.
                while ((str = reader.readLine()) != null) {
                    builder.append(str);
                }
                reader.close();
                return builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception, such as a network or malformed-URL error, ends here and yields null,
            // which onPostExecute treats as a failed request.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (s == null) {
                // The request failed; let the user leave the screen
                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                activity.findViewById(R.id.backBtn).setVisibility(View.VISIBLE);
                return;
            }
            // The response is expected as "flag&html", where flag 1 means a bill was found and
            // anything else means an error page. The HTML shown is only outputData[1], so it ends
            // at the next '&'; an answer with no '&' is shown whole as an error page.
            String[] outputData = s.split("&");
            WebView webView = activity.findViewById(R.id.webView);
            ProgressBar pb = activity.findViewById(R.id.progressBar);
            pb.setVisibility(View.GONE);
            Log.d("outputData", outputData[0]);
            if (outputData.length > 1 && outputData[0].equals("1")) {
                ImageButton full = activity.findViewById(R.id.fullBill);
                full.setVisibility(View.VISIBLE);
                ImageButton back = activity.findViewById(R.id.backBtn);
                back.setVisibility(View.VISIBLE);
                Log.d("case", "1");
                webView.loadData(outputData[1], "text/html; charset=UTF-8", null);
                // The flag is compared as text; CheckBill already stored the reference when it
                // sent "true", so the duplicate test below normally finds it.
                if (saveRef.equals("true")) {
                    SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("referenceHistorySepco", MODE_PRIVATE);
                    StringBuffer stringBuffer = new StringBuffer(sharedPreferences.getString("referenceHistorySepco", ""));
                    // The leading comma lets the first entry match too; for stored "111,222," and
                    // reference "22" it checks ",111,222," for ",22,", finds none and appends
                    // "22,".
                    if (("," + stringBuffer).contains("," + reference + ",")) {
                        Log.d("refhistory", "already exists");
                    } else {
                        stringBuffer.append(reference + ",");
                        Log.d("references", "appended" + reference);
                    }
                    Log.d("references", stringBuffer.toString());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("referenceHistorySepco", stringBuffer.toString());
                    editor.apply();
                    Log.d("refhistory", stringBuffer.toString());
                } else {
                    Log.d("references", saveRef);
                }
            } else {
                Log.d("case", "2");
                // A reply of "0&page" shows "page"; for "1&" split drops the empty last piece, so
                // the length test fails and "1" is shown here.
                webView.loadData(outputData[outputData.length - 1], "text/html; charset=UTF-8", null);
                ImageButton back = activity.findViewById(R.id.backBtn);
                back.setVisibility(View.VISIBLE);
            }
        }
    }


}
