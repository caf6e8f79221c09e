/*
 * Lists the references stored as a comma-terminated string under the referenceHistorySepco
 * preference and lets the user open or delete each one. Tapping an entry puts it in the reference
 * field, then shows the interstitial if one is loaded. showBill, called directly or from the ad's
 * dismiss or fail callback, opens QuickBill with that reference and save "false", so it is not
 * recorded again. Deleting rewrites the preference and restarts this screen.
 */
package pk.zenlemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class History extends AppCompatActivity {

    /**
     * Loaded only in onCreate; non-null means the next entry tap shows the ad, and the dismiss and
     * fail callbacks clear it before calling showBill.
     */
    private InterstitialAd interstitialAd;
    private ListView mylist;
    private List<String> data;
    /**
     * Shared by the row listeners and showBill: a tap sets it before the ad is shown, because the
     * ad callback reads it later when it calls showBill.
     */
    private String reference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        loadAd();
        // Used when nothing is stored, so the list shows one row that opens nothing; its delete
        // button still calls removeReference, which leaves an empty value empty.
        String[] references={"No reference history."};
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("referenceHistorySepco", MODE_PRIVATE);
        String refhis=sharedPreferences.getString("referenceHistorySepco","");
        Log.d("refhis",refhis);
        if(!refhis.isEmpty()){
            // split drops trailing empty strings, so "111,222," gives the entries 111 and 222 with
            // no blank row.
            references=refhis.split(",");
        }
        ImageButton back=findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mylist = findViewById(R.id.mylist);

        data=new ArrayList<String>(Arrays.asList(references));
        MyListAdaper adapter = new MyListAdaper(this, R.layout.activity_listview, data);
        mylist.setAdapter(adapter);

    }

    public void showBill(){

        Intent intent=new Intent(History.this, QuickBill.class);
        intent.putExtra("reference", reference);
        intent.putExtra("save", "false");
        startActivity(intent);
        // History closes as the bill opens, so going back from QuickBill skips this list.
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
                        History.this.interstitialAd = null;
                        showBill();
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        History.this.interstitialAd = null;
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
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                interstitialAd = null;
            }
        });
    }


    /**
     * Binds each stored reference to a row with a title and a delete button, reusing row views
     * through the ViewHolder kept in the view tag.
     */
    private class MyListAdaper extends ArrayAdapter<String> {
        private int layout;
        private List<String> mObjects;
        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder = null;
            // A row view is inflated only when the list offers none to recycle; its child views
            // are looked up once and kept in the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.title = convertView.findViewById(R.id.textView);
                viewHolder.button=convertView.findViewById(R.id.delBtn);
                convertView.setTag(viewHolder);
            }
            mainViewholder = (ViewHolder) convertView.getTag();

            // Listeners are replaced on every bind so a recycled row acts on its current position,
            // not the one it was first built for.
            mainViewholder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reference=getItem(position);
                    removeReference(reference);
                }
            });


            mainViewholder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reference=getItem(position);
                    // The placeholder row is recognised by its text, so a stored reference equal
                    // to that text would also open nothing.
                    if(!reference.equals("No reference history.")) {
                        if(interstitialAd!=null) {
                            interstitialAd.show(History.this);
                        }else{
                            showBill();
                        }
                    }
                }
            });

            mainViewholder.title.setText(getItem(position));

            return convertView;
        }

    }
    public class ViewHolder {
        TextView title;
        ImageButton button;
    }
    /**
     * Removes the whole entry together with its trailing comma, matching how CheckBill and
     * QuickBill append. The screen is then restarted so the list is rebuilt from the stored value.
     */
    private void removeReference(String reference){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("referenceHistorySepco", MODE_PRIVATE);
        String refHis=sharedPreferences.getString("referenceHistorySepco","");
        // Example: removing 222 from "111,222,333," turns ",111,222,333," into ",111,333," and
        // then "111,333,"; the added leading comma lets the first entry match too.
        refHis=(","+refHis).replace(","+reference+",",",").substring(1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("referenceHistorySepco",refHis);
        editor.apply();
        Toast.makeText(History.this, "Reference # "+reference+" has been removed.", Toast.LENGTH_SHORT).show();
        finish();
        startActivity(new Intent(History.this, History.class));
    }
}
