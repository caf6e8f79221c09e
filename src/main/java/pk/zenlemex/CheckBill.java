/*
 * Takes a bill reference from the user, can record it in the comma-terminated history kept in
 * shared preferences, and opens QuickBill with the reference and a save flag. A press with a
 * non-empty field shows the interstitial if one has loaded, and showBill then runs from the ad's
 * dismiss or fail callback; otherwise showBill runs at once. loadAd is called only in onCreate, so
 * once an ad has been used or has failed, later presses go straight to showBill.
 */
package pk.zenlemex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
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

public class CheckBill extends AppCompatActivity {

    /**
     * Set only by onAdLoaded and cleared by the dismiss, fail-to-show and fail-to-load callbacks;
     * non-null means the next valid press shows the ad instead of opening the bill directly.
     */
    private InterstitialAd interstitialAd;
    /**
     * Read in showBill to decide whether the reference is stored and which save flag goes to
     * QuickBill.
     */
    private CheckBox saveRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_bill);
        loadAd();
        saveRef=findViewById(R.id.saveRef);
        ImageButton checkBtn=findViewById(R.id.checkBtn);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the only empty-field check on this path; showBill reads the field again
                // without testing it, so it relies on being reached from here or from the ad
                // callbacks this press starts.
                if(TextUtils.isEmpty(((EditText)findViewById(R.id.reference)).getText().toString())){
                    Toast.makeText(CheckBill.this, "Please enter reference number.", Toast.LENGTH_LONG).show();
                }else{
                    if(interstitialAd!=null) {
                        interstitialAd.show(CheckBill.this);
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

        ImageButton history=findViewById(R.id.history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CheckBill.this, History.class);
                startActivity(intent);
                // CheckBill leaves the back stack, so leaving History returns to the screen
                // beneath it.
                finish();
            }
        });
    }

    public void showBill(){
        String reference=((EditText)findViewById(R.id.reference)).getText().toString();
        Intent intent=new Intent(CheckBill.this, QuickBill.class);
        intent.putExtra("reference", reference);
        String save;
        // With the box ticked the reference is stored now, before the bill is fetched, and
        // QuickBill gets "true" and stores it again on a found bill; the duplicate test keeps that
        // from adding a second entry.
        if(saveRef.isChecked()){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("referenceHistorySepco", MODE_PRIVATE);
        StringBuffer stringBuffer = new StringBuffer(sharedPreferences.getString("referenceHistorySepco",""));
            // The check looks for the whole reference between commas, so a reference already
            // present is not appended again.
            if (("," + stringBuffer).contains("," + reference + ",")) {
                Log.d("refhistory", "already exists");
            } else {
                // Each entry carries its own trailing comma, so the stored value looks like
                // "111,222,"; History splits on commas and removeReference deletes an entry with
                // its comma.
                stringBuffer.append(reference + ",");
                Log.d("references", "appended" + reference);
            }
            Log.d("references", stringBuffer.toString());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("referenceHistorySepco",stringBuffer.toString());
            editor.apply();
            save="true";
        }else{
            save="false";
        }
        intent.putExtra("save",save);
        startActivity(intent);
        // The checker closes once the bill opens, so going back from QuickBill skips it.
        finish();
    }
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
                        CheckBill.this.interstitialAd = null;
                        // This is where the bill opens when an ad was shown; the field is already
                        // null, so any later press goes straight to showBill.
                        showBill();
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        CheckBill.this.interstitialAd = null;
                        // A failed show still calls showBill, so an ad error does not stop the
                        // bill from opening.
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
            // loadAd is not called again after a load failure, so presses on this screen open the
            // bill directly.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                interstitialAd = null;
            }
        });
    }
}
