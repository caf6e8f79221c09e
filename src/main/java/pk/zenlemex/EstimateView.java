/*
 * Shows an itemised estimate for the units passed in as the string extra "units". The units fall
 * into one of five brackets, each billed as a fixed first block at one rate plus the rest at a
 * higher rate, and those lines go to the slabs view. Charges based on units and cost, 17% (gst) on
 * their sum, a fixed 35 and units/10 then make up the total.
 */
package pk.zenlemex;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class EstimateView extends AppCompatActivity {

    private int units;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_view);
        units=0;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                units = 0;
            } else {
                units = Integer.parseInt(extras.getString("units"));
            }
        } else {
            // The value was boxed by putSerializable in onSaveInstanceState and the cast unboxes
            // it, so a recreated screen recomputes the same figures.
            units= (int) savedInstanceState.getSerializable("units");
        }

        ImageButton back=findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        double cost = 0.00;
        double fc = 0.00;
        double gst=0.00;
        double ed=0.00;
        double total=0.00;
        TextView slabs = findViewById(R.id.slabs);
        // Zero and negative values also take this branch; 0 shows "0 x 9.42 = 0.00" and nothing
        // below is filled in.
        if(units<=100){
            cost=units*9.42;
            slabs.setText(units+" x 9.42 = "+String.format("%.2f",cost));
        }else if(units<=200){
            // Example for 150 units: 100 x 9.42 = 942.00 plus 50 x 11.74 = 587.00, so cost is
            // 1529.00.
            double slab1=100*9.42;
            slabs.setText("100 x 9.42 = "+String.format("%.2f",slab1));
            int slab2=(units-100);
            double slab2cost=(units-100)*11.74;
            cost=slab1+slab2cost;
            slabs.append("\n"+slab2+" x 11.74 = "+String.format("%.2f",slab2cost));
        }else if(units<=300){
            // From 201 units the first block is 200 units at 11.74 rather than 100 at 9.42; for
            // 250 units that is 2348.00 + 50 x 13.83 = 691.50, so cost is 3039.50.
            double slab1=200*11.74;
            slabs.setText("200 x 11.74 = "+String.format("%.2f",slab1));
            int slab2=(units-200);
            double slab2cost=(units-200)*13.83;
            cost=slab1+slab2cost;
            slabs.append("\n"+slab2+" x 13.83 = "+String.format("%.2f",slab2cost));
        }else if(units<=700){
            double slab1=300*13.83;
            slabs.setText("300 x 13.83 = "+String.format("%.2f",slab1));
            int slab2=(units-300);
            double slab2cost=(units-300)*21.23;
            cost=slab1+slab2cost;
            slabs.append("\n"+slab2+" x 21.23 = "+String.format("%.2f",slab2cost));
        }else if(units>700){
            double slab1=700*21.23;
            slabs.setText("700 x 21.23 = "+String.format("%.2f",slab1));
            int slab2=(units-700);
            double slab2cost=(units-700)*24.33;
            cost=slab1+slab2cost;
            slabs.append("\n"+slab2+" x 24.33 = "+String.format("%.2f",slab2cost));
        }

        // Only positive units fill the breakdown fields and the total; otherwise those views keep
        // the layout's contents.
        if(units>0){
            fc=units*0.43;
            ed=cost*1.5/100;
            double val=(cost+fc+ed);
            // Traced for 150 units: fc 64.50, ed 22.935, val 1616.435, gst 274.79, nj 15.00, total
            // 1616.435 + 35 + 274.79 + 15 = 1941.23.
            gst=val*0.17;
            double nj=(double)units/10;


            TextView electricityCost = findViewById(R.id.cost);
            electricityCost.setText(String.format("%.2f",cost));

            TextView fuelCovered = findViewById(R.id.fc);
            fuelCovered.setText(String.format("%.2f",fc));

            TextView electricityDuty = findViewById(R.id.ed);
            electricityDuty.setText(String.format("%.2f",ed));

            TextView tvValue = findViewById(R.id.tv);
            tvValue.setText(String.format("%.2f",(double)35));

            TextView gstValue = findViewById(R.id.gst);
            gstValue.setText(String.format("%.2f",gst));


            TextView njTv = findViewById(R.id.nj);
            njTv.setText(String.format("%.2f",nj));

            // The fixed 35 shown in the tv field is added here and not to val, so gst is not
            // charged on it.
            total=val+35+gst+nj;

            TextView totalTV = findViewById(R.id.total);
            totalTV.setText(String.format("%.2f",total));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("units", units);
    }
}
