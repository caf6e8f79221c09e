/*
 * Shows the full bill for a reference in a WebView that loads the app server's full.php page, with
 * the server base taken from the appserver system property. The reference comes from the launching
 * intent, or from saved state after recreation, and onSaveInstanceState stores it again. The web
 * view stays hidden while a progress bar shows, until a page finishes loading.
 */
package pk.zenlemex;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class FullBill extends AppCompatActivity {

    public String reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_bill);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // A null reference is concatenated into the URL as the text "null".
                reference = null;
            } else {
                reference = extras.getString("reference");
            }
        } else {
            reference= (String) savedInstanceState.getSerializable("reference");
        }


        ImageButton back=findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView=findViewById(R.id.webView);
        webView.setVisibility(View.GONE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        final ProgressBar progressBar=findViewById(R.id.progressBar);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Returning false lets this WebView load every link and redirect itself instead of
                // passing it to another app.
                return false;
            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                progressBar.setVisibility(View.GONE);
                webView.getSettings().setJavaScriptEnabled(true);
                Log.d("currentUrl",url);
                // When the finished page is the one address compared here, the view stays hidden
                // and only the progress bar goes; any other finished page is revealed.
                if(!url.equals("https://bill.pitc.com.pk/zenlemex/")){
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.loadUrl(System.getProperty("appserver", "https://appserver.example") + "/android/php/full.php?disco=sepco&reference="+reference);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("reference", reference);
    }
}
