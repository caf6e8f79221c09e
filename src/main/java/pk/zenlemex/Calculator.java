package pk.zenlemex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Screen that takes a unit count and opens EstimateView with it. It shows an interstitial ad first
 * when one has been loaded.
 */
public class Calculator extends AppCompatActivity {
    /**
     * Per instance, so an ad loaded by an earlier Calculator never runs that one's showBill.
     * onAdLoaded sets it, and the dismiss and fail callbacks clear it.
     */
    private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        loadAd();
        ImageButton calculate=findViewById(R.id.calculate);
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(((EditText)findViewById(R.id.units)).getText().toString())){
                    Toast.makeText(Calculator.this, "Please enter units to calculate bill amount.", Toast.LENGTH_LONG).show();
                }else{
                    // With an ad, showBill runs only from the ad's dismiss or fail callback, so
                    // the estimate opens after the ad. Without an ad it opens at once.
                    if(interstitialAd!=null) {
                        interstitialAd.show(Calculator.this);
                    }else{
                        showBill();
                    }
                }
            }
        });

        ImageButton back=findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the field again and rechecks emptiness because this also runs from ad callbacks, after
     * the click that passed the first check. The units travel as a string, and EstimateView parses
     * them.
     */
    public void showBill(){
        String units=((EditText)findViewById(R.id.units)).getText().toString();
        if(TextUtils.isEmpty(units)){
            Toast.makeText(Calculator.this, "Please enter units to calculate bill amount.", Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent(Calculator.this, EstimateView.class);
            intent.putExtra("units", units);
            startActivity(intent);
        }
    }
    /**
     * Called only from onCreate. Once an ad has been shown and cleared, no new one is requested,
     * so later clicks go straight to showBill.
     */
    public void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load an ad.
        InterstitialAd.load(this, getResources().getString(R.string.live_interstitial_ad), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Calculator.this.interstitialAd = null;
                        showBill();
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Calculator.this.interstitialAd = null;
                        showBill();
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }
            // Leaving the field null makes the click handler call showBill directly.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                interstitialAd = null;
            }
        });
    }

}
