/*
 * Order screen with three swipeable tabs (Kiloan, Premium, Dry Clean) backed by fragments. Two
 * local broadcast receivers update the displayed total and the flags for "something selected" and
 * "minimum order met". The button reads these flags before opening MetodeBayar. The receivers are
 * registered in onCreate and removed in onDestroy.
 */
package id.jalsato.seeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import id.jalsato.seeapp.FrgItem.FrgDryclean;
import id.jalsato.seeapp.FrgItem.FrgKiloan;
import id.jalsato.seeapp.FrgItem.FrgPremium;

import java.text.NumberFormat;

import me.anwarshahriar.calligrapher.Calligrapher;

public class Item extends AppCompatActivity implements FrgKiloan.OnFragmentInteractionListener,
        FrgPremium.OnFragmentInteractionListener, FrgDryclean.OnFragmentInteractionListener  {

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Default-locale grouping, so 15000 shows as "15,000" in an English locale and "15.000" in an
     * Indonesian one.
     */
    NumberFormat duwik = NumberFormat.getNumberInstance();
    TextView txtTotal;
    Button tmbRefresh;
    /**
     * Boxed flags, set false in onCreate before the receivers are registered, so no broadcast or
     * click ever unboxes a null.
     */
    Boolean PilihBeres,MinOrderBeres;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);


        tabLayout =(TabLayout)findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Kiloan"));
        tabLayout.addTab(tabLayout.newTab().setText("Premium"));
        tabLayout.addTab(tabLayout.newTab().setText("Dry Clean"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager =(ViewPager)findViewById(R.id.viewPager);
        // The page count is taken from the three tabs added just above, so the tabs must be added
        // before this line.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Together with the tab listener below, this keeps both in sync: swiping updates the
        // selected tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        tmbRefresh = (Button)findViewById(R.id.tmbRefresh);
        PilihBeres = false;
        MinOrderBeres = false;
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mResponTerima,
                new IntentFilter("kirimcoy"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mResponTerima2,
                new IntentFilter("kirimcoy2"));

        GlobalVal globalVal = (GlobalVal)getApplicationContext(); //ambil nilai Vgobal
        String huruf_defaul = globalVal.getHuruf_defaul();        //nyimpen Nilai Vglobal huruf_defaul
        // The font path comes from the global value, so it must be set before this screen opens.
        new Calligrapher(this).setFont(this, huruf_defaul, true);



        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tmbRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Selection is checked before minimum order. With a total of 0, the user sees
               // "choose first" whatever the minimum-order flag says.
               if(PilihBeres==false){
                   Toast.makeText(getBaseContext(),"Pilih Terlebih Dahulu!",
                           Toast.LENGTH_SHORT).show();
               }else{
                   if(MinOrderBeres==false){
                        Toast.makeText(getBaseContext(),"Layanan yang dipilih harus sesuai minimum order!",
                             Toast.LENGTH_SHORT).show();
                   }else{
                       Intent intent = new Intent(Item.this,MetodeBayar.class);
                       startActivity(intent);

                   }
               }

            }
        });

    }
    public BroadcastReceiver mResponTerima = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "totale" extra must be a numeric string; a missing or non-numeric value makes
            // parseDouble throw inside onReceive.
            String isix = intent.getStringExtra("totale");

            Double Hasile = Double.parseDouble(isix);
            // Any positive total counts as a selection. For example, "12500" sets the flag and
            // shows "Rp 12,500", while "0" clears it and shows "Rp 0".
            if(Hasile>0){
                PilihBeres=true;
            }else{
                PilihBeres=false;
            }
            txtTotal.setText("Rp "+duwik.format(Hasile));
        }
    };
    public BroadcastReceiver mResponTerima2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "sminorder" extra is parsed the same way and must also be numeric.
            String sminorderx = intent.getStringExtra("sminorder");

            Double Hasilee = Double.parseDouble(sminorderx);
            // A positive value means the minimum order is met; this value is never shown on
            // screen.
            if(Hasilee>0){
                MinOrderBeres=true;
            }else{
                MinOrderBeres=false;
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Unregisters the same two instances registered in onCreate, so later broadcasts no longer
        // touch this destroyed activity's views.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mResponTerima);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mResponTerima2);
        super.onDestroy();
    }
    /**
     * Required by the three fragment listener interfaces; URIs sent here are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
