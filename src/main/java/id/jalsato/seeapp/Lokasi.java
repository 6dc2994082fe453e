/*
 * Shows the signed-in customer's saved locations in a list loaded from the server. The customer id
 * is read once from the "lpengguna" preferences in onCreate, and tampilData sends it in a GET
 * request. On success it fills four parallel arrays and passes them to AdapterLokasi. On failure
 * it swaps the content panel for a disconnected panel that has a retry button. The list is
 * reloaded when the screen is created, from the retry button, from the refresh menu item, and
 * whenever the activity restarts, such as after returning from LokasiEntry.
 */
package id.jalsato.seeapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lokasi extends AppCompatActivity {
    String ipserver;
    RecyclerView rviewlok;
    RequestQueue requestQueue;
    ImageButton tmbKonek, tmbAddLoc;
    LinearLayout konek;
    RelativeLayout diskonek;
    /**
     * Parallel arrays: index i in each array describes the same location. Each successful load
     * replaces all four arrays together, so their lengths always match when they reach the
     * adapter.
     */
    String idlokasi[] = null, label[] = null, detail[] = null, alamat[] = null;
    /**
     * The customer id is read once in onCreate and is an empty string if "cif" was never stored.
     * Every reload sends this same value as the idcostumer query parameter.
     */
    String lpengguna_cif;

    @SuppressLint({"MissingPermission", "WrongConstant"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi);

        // The application object supplies the server base, the font name and one shared request
        // queue. Because "api-serv/..." is appended straight to ipserver, the base must end with
        // its own slash.
        GlobalVal globalVal = (GlobalVal) getApplicationContext();
        ipserver = globalVal.getIpserver();
        String huruf_defaul = globalVal.getHuruf_defaul();
        new Calligrapher(this).setFont(this,huruf_defaul,true);

        rviewlok = (RecyclerView) findViewById(R.id.rviewlok);
        // Mode 0 is MODE_PRIVATE, so the preferences file is readable only by this app.
        SharedPreferences idlogin =  this.getSharedPreferences("lpengguna", 0);
        lpengguna_cif = idlogin.getString("cif", "");
        requestQueue        = globalVal.getRequestQueue();
        konek               = (LinearLayout) findViewById(R.id.konek);
        diskonek            = (RelativeLayout) findViewById(R.id.diskonek);
        tmbKonek            = (ImageButton) findViewById(R.id.tmbKonek);
        // The first load starts before the click listeners are attached. Its callbacks only run
        // later on the main thread, so this order is harmless.
        tampilData(lpengguna_cif.toString());

        tmbKonek            .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tampilData(lpengguna_cif.toString());
            }
        });

        tmbAddLoc           = (ImageButton) findViewById(R.id.tmbAddLoc);
        tmbAddLoc           .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-location screen is started without waiting for a result. The list picks
                // up additions through onRestart instead.
                Intent  menuloka   = new Intent(Lokasi.this,LokasiEntry.class);
                startActivity(menuloka);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After the refresh item reloads, the call still falls through to super, which handles
        // every other item.
        if (item.getItemId() == R.id.tmbRefresh) {
            tampilData(lpengguna_cif.toString());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the activity comes back from the stopped state, for example after LokasiEntry
     * finishes, so newly saved locations appear without a manual refresh.
     */
    protected void onRestart()
    {
        super.onRestart();
        tampilData(lpengguna_cif.toString());
    }

    /**
     * Each call shows the content panel first, so a retry hides the disconnected panel at once.
     * Each call also creates its own progress dialog and request, so repeated taps put several
     * requests in flight at the same time.
     */
    public void tampilData(String idcostumer){
        konek       .setVisibility(View.VISIBLE);
        diskonek    .setVisibility(View.GONE);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mohon Tunggu");
        progressDialog.show();

        // The id is concatenated as-is into the query. With idcostumer "123", the request path
        // ends in lokasi_api.php?cud=load&idcostumer=123.
        JsonObjectRequest dataProfil = new JsonObjectRequest(Request.Method.GET,ipserver+"api-serv/lokasi_api.php?cud=load&idcostumer="+idcostumer, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray  jsonArray = response.getJSONArray("data");

                    // The arrays are sized from the response. An empty "data" array gives
                    // zero-length arrays and an empty list. A missing key throws before
                    // setAdapter, and the disconnected view is shown as for a failed request.
                    idlokasi    = new String[jsonArray.length()];
                    label       = new String[jsonArray.length()];
                    detail      = new String[jsonArray.length()];
                    alamat      = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws if any item lacks one of the four keys, so a single
                        // malformed item fails the whole list and shows the disconnected panel.
                        idlokasi[i]    = jsonObject.getString("idlokasi");
                        label[i]       = jsonObject.getString("label");
                        detail[i]      = jsonObject.getString("detail");
                        alamat[i]      = jsonObject.getString("alamat");
                    }

                    progressDialog.dismiss();
                    // A fresh layout manager and adapter are set on every successful load, which
                    // fully replaces the previously shown list.
                    rviewlok  .setLayoutManager(new LinearLayoutManager(Lokasi.this));
                    rviewlok.setAdapter(new AdapterLokasi(Lokasi.this, idlokasi, label, detail, alamat));
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    konek       .setVisibility(View.GONE);
                    diskonek    .setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout, a connection failure or an HTTP error status all land here and get
                // the same disconnected panel, which offers tmbKonek as the retry.
                progressDialog.dismiss();

                konek       .setVisibility(View.GONE);
                diskonek    .setVisibility(View.VISIBLE);
            }
        });
        // A 5000 ms timeout with 0 retries means one attempt only. If the server is silent for 5
        // s, the error listener runs and the disconnected panel appears.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfil.setRetryPolicy(policy);

        requestQueue.add(dataProfil);
    }
}
