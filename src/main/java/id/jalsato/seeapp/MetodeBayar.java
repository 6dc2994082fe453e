/*
 * Lists the available payment methods from the server. tampilData requests the list with no user
 * parameter, fills three parallel arrays and passes them to AdapterBayar. On a bad response or a
 * network failure, it swaps the content panel for a disconnected panel with a retry button. The
 * list loads once in onCreate and again on each retry.
 */
package id.jalsato.seeapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class MetodeBayar extends AppCompatActivity {
    String ipserver;
    RecyclerView rview;
    RequestQueue requestQueue;
    ImageButton tmbKonek;
    LinearLayout konek;
    RelativeLayout diskonek;
    /**
     * Parallel arrays: index i in each array describes the same payment method. They are replaced
     * together on every successful load.
     */
    String idbayar[] = null, namabayar[] = null, img_logo[] = null;

    @SuppressLint({"MissingPermission", "WrongConstant"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metode_bayar);

        // The panels are looked up before tampilData runs, because it toggles their visibility as
        // soon as it starts.
        konek               = (LinearLayout) findViewById(R.id.konek);
        diskonek            = (RelativeLayout) findViewById(R.id.diskonek);
        tmbKonek            = (ImageButton) findViewById(R.id.tmbKonek);

        GlobalVal globalVal = (GlobalVal) getApplicationContext();
        ipserver = globalVal.getIpserver();
        String huruf_defaul = globalVal.getHuruf_defaul();
        new Calligrapher(this).setFont(this,huruf_defaul,true);
        rview = (RecyclerView) findViewById(R.id.rview);
        requestQueue        = globalVal.getRequestQueue();
        tampilData();

        tmbKonek            .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tampilData();
            }
        });
    }

    /**
     * Each call shows the content panel and opens a new progress dialog. Each callback dismisses
     * its own dialog, so overlapping calls do not close each other's dialog.
     */
    public void tampilData(){
        konek       .setVisibility(View.VISIBLE);
        diskonek    .setVisibility(View.GONE);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Menampilkan Metode Pembayaran...");
        progressDialog.show();

        // The base URL from GlobalVal is used as a plain prefix, so it must end with a slash for
        // "api-serv/mbayar_api.php" to form a valid path.
        JsonObjectRequest dataProfil = new JsonObjectRequest(Request.Method.GET,ipserver+"api-serv/mbayar_api.php?cud=load", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray  jsonArray = response.getJSONArray("data");

                    // An empty "data" array gives zero-length arrays and an empty list. A missing
                    // key throws before setAdapter, and the disconnected view is shown.
                    idbayar     = new String[jsonArray.length()];
                    namabayar   = new String[jsonArray.length()];
                    img_logo    = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws if any item lacks idbayar, namabayar or img_logo, so
                        // one incomplete item shows the disconnected panel instead of a partial
                        // list.
                        idbayar[i]     = jsonObject.getString("idbayar");
                        namabayar[i]   = jsonObject.getString("namabayar");
                        img_logo[i]    = jsonObject.getString("img_logo");
                    }

                    progressDialog.dismiss();
                    rview.setLayoutManager(new LinearLayoutManager(MetodeBayar.this));
                    // A new adapter is set on every successful load, replacing the list shown
                    // before.
                    rview.setAdapter(new AdapterBayar(MetodeBayar.this, idbayar, namabayar, img_logo));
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
                // A timeout, a connection failure or an HTTP error status all end here, leaving
                // tmbKonek visible as the way to retry.
                progressDialog.dismiss();

                konek       .setVisibility(View.GONE);
                diskonek    .setVisibility(View.VISIBLE);
            }
        });
        // A 5000 ms timeout with 0 retries means one attempt: after 5 s without a reply, the error
        // listener runs.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfil.setRetryPolicy(policy);

        requestQueue.add(dataProfil);
    }
}
