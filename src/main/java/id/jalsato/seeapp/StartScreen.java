/*
 * Hosts the main screen, where a bottom bar swaps one of four fragments into the frg_isi
 * container. On create and on every restart it checks the lpengguna preferences for a saved user
 * name. If the name is there, it fetches app settings from the server through the shared Volley
 * queue and caches them in the lapp preferences. The options menu's WhatsApp shortcut and the
 * TentangKami screen read that cache. If no name is saved, it opens RegisterActivity instead. Back
 * asks for confirmation before closing.
 */
package id.jalsato.seeapp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import id.jalsato.seeapp.FrgStart.FrgHistori;
import id.jalsato.seeapp.FrgStart.FrgKonfigurasi;
import id.jalsato.seeapp.FrgStart.FrgMain;
import id.jalsato.seeapp.FrgStart.FrgPromo;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONException;
import org.json.JSONObject;

public class StartScreen extends AppCompatActivity {
    BottomBar bottomBar;
    DatabaseHelper myDb;
    RequestQueue requestQueue;
    FirebaseAuth frbAuth;
    /**
     * Set by ceklogin: true when a saved user name exists, false when registration was launched.
     */
    Boolean pLogin;
    /**
     * True only until the home tab is first shown, so that first display skips the slide
     * animation.
     */
    boolean tasmulai;
    /**
     * Base server URL copied from GlobalVal; request paths are appended to it directly, so it must
     * end with a slash.
     */
    String ipserver;

  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);
        GlobalVal globalVal =( GlobalVal) getApplicationContext();

        ipserver = globalVal.getIpserver();
        String huruf_defaul = globalVal.getHuruf_defaul();
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this,huruf_defaul,true);
        // The shared Volley queue from GlobalVal; tampilDataApp adds its request here.
        requestQueue = globalVal.getRequestQueue();
        frbAuth=FirebaseAuth.getInstance();

        // Must run after ipserver and requestQueue are set just above, because tampilDataApp uses
        // both.
        ceklogin();

      myDb = new DatabaseHelper(this);
      tasmulai = true;
      bottomBar = (BottomBar) findViewById(R.id.bottombar);
      bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
          @Override
          public void onTabSelected(@IdRes int tabId) {
              // Each branch replaces the fragment in frg_isi with a new instance, so a tab's state
              // is not kept between switches. Home slides in from the right; the other three tabs
              // slide in from the left.
              if (tabId == R.id.tab_home)
              {
                  FragmentManager fragmentManager = getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                  // On the first home display tasmulai is still true, so the fragment appears
                  // without animation; every later return to home slides in.
                  if (tasmulai==false){
                      fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                  }
                  FrgMain frgMain  = new FrgMain();
                  fragmentTransaction.replace(R.id.frg_isi,frgMain);
                  fragmentTransaction.commit();
                  tasmulai=false;
              }
              if (tabId == R.id.tab_order)
              {
                  FragmentManager fragmentManager = getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                  fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                  FrgPromo frgPromo  = new FrgPromo();
                  fragmentTransaction.replace(R.id.frg_isi, frgPromo);
                  fragmentTransaction.commit();
              }

              if (tabId == R.id.tab_histori) {
                  FragmentManager fragmentManager = getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                  fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);

                  FrgHistori frgHistori  = new FrgHistori();
                  fragmentTransaction.replace(R.id.frg_isi, frgHistori);
                  fragmentTransaction.commit();
              }

              if (tabId == R.id.tab_setting) {
                  FragmentManager fragmentManager = getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                  fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                  FrgKonfigurasi frgKonfigurasi = new FrgKonfigurasi();
                  fragmentTransaction.replace(R.id.frg_isi, frgKonfigurasi);
                  fragmentTransaction.commit();
              }
          }
      });
  }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rechecking on restart means that coming back from RegisterActivity with a saved name
        // starts the data load, while coming back without one opens registration again.
        ceklogin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tmbRefresh item opens a WhatsApp chat, prefilled with Halo, to the number cached
        // under wa_cs; before tampilDataApp has stored a number, the phone parameter is empty.
        if(item.getItemId()==R.id.tmbRefresh)
        {
            final SharedPreferences sPref = getSharedPreferences("lapp", MODE_PRIVATE);
            try {
                Uri urirate = Uri.parse("whatsapp://send?text="+"Halo" +"&phone="+ sPref.getString("wa_cs","").toString());
                Intent gotoWA = new Intent(Intent.ACTION_VIEW, urirate);
                startActivity(gotoWA);
            } catch (ActivityNotFoundException e) {
                // If nothing handles the whatsapp scheme, it tries the Play Store app, and if that
                // is also missing, the store web page.
                try {
                    Uri urirate = Uri.parse("market://details?id="+"com.whatsapp");
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, urirate);
                    startActivity(gotoPlayStore);
                } catch (ActivityNotFoundException ex) {
                    Uri urirate = Uri.parse("https://play.google.com/store/apps/details?id="+"com.whatsapp" + "&hl=in");
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, urirate);
                    startActivity(gotoPlayStore);
                }

            }

        }
        // Even after tmbRefresh is handled, the call still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Login is judged only by whether a nama key exists in the lpengguna preferences; FirebaseAuth
     * plays no part here.
     */
    public void ceklogin()
    {
        SharedPreferences sFirstCall = getSharedPreferences("lpengguna",MODE_PRIVATE);
        if (sFirstCall.contains("nama") )
        {
            pLogin = true;
            tampilDataApp();
        }
        else
        {
            Intent iDaftar = new Intent(StartScreen.this,RegisterActivity.class);
            startActivity(iDaftar);
            pLogin = false;
        }
    }

    @Override
    public void onBackPressed() {

        // Back never closes the activity directly: only the positive button calls finish, and the
        // negative button just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Keluar")
                .setMessage("Anda Yakin akan keluar dari Aplikasi ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }

                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Fetches app settings and caches them in the lapp preferences. The progress dialog is
     * dismissed on every outcome: success, parse failure, or network error.
     */
    public void tampilDataApp()
    {
        final ProgressDialog pDialog ;
        pDialog = new ProgressDialog(StartScreen.this);
        pDialog.setMessage("Mohon Tunggu");
        pDialog.show();
        // A null token is concatenated into the URL as the text null; cif defaults to an empty
        // string.
        String GCM_ID = FirebaseInstanceId.getInstance().getToken();

        String lpengguna_cif = (getSharedPreferences("lpengguna", MODE_PRIVATE)).getString("cif", "");

        // Example: with cif 123, the request goes to ipserver followed by
        // api-serv/app_api.php?cud=load&gcm=<token>&idcostumer=123.
        JsonObjectRequest dataProfil = new JsonObjectRequest(Request.Method.GET, ipserver + "api-serv/app_api.php?cud=load&gcm="+ GCM_ID + "&idcostumer=" + lpengguna_cif,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the first element of the data array is read; a missing key or
                            // an empty array throws JSONException, and the catch branch then
                            // stores nothing.
                            JSONObject jResponse = response.getJSONArray("data").getJSONObject(0);
                            String aboutus_app = jResponse.getString("TentangKami");
                            String kanpus_app = jResponse.getString("KantorPusat");
                            String wa_cs = jResponse.getString("wa_cs");
                            String biayaongkir = jResponse.getString("biayaongkir");

                            final SharedPreferences sPref = getSharedPreferences("lapp", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sPref.edit();

                            editor.putString("aboutus", aboutus_app.toString());
                            editor.putString("kanpus", kanpus_app.toString());
                            editor.putString("wa_cs", wa_cs.toString());
                            editor.putString("biayaongkir", biayaongkir.toString());
                            // apply commits the four values to memory together and writes them to
                            // disk asynchronously.
                            editor.apply();
                            pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                            Toast.makeText(getBaseContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(getBaseContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();

            }
        });

        // A 30000 ms timeout with zero retries: a slow or failed request goes straight to the
        // error listener.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfil.setRetryPolicy(policy);
        requestQueue.add(dataProfil);
    }

}
