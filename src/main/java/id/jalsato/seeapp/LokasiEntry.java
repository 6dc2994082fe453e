/*
 * Lets the signed-in customer save a new pickup location with a typed label, an optional detail,
 * and an address chosen on a map, then posts it to lokasi_api.php. Tapping the address field opens
 * MapsActivity for a result. onActivityResult fills in the address and keeps the coordinates in
 * late and lnge, and getParams sends them later. Saving needs a label and an address. A reply
 * closes the screen, while a failed request only shows a toast and leaves the form as it was.
 */
package id.jalsato.seeapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * Adds a saved location for the logged-in customer. The address and its coordinates come from
 * MapsActivity, the label and detail are typed. Lokasi reloads its list when this closes.
 */
public class LokasiEntry extends AppCompatActivity {
    EditText txtLabel, txtDetail, txtAlamat;
    Button tmbSimpan;
    /**
     * lpengguna_cif is read once in onCreate and is an empty string when no session is stored; it
     * is sent as idcostumer.
     */
    String ipserver, lpengguna_cif;
    /**
     * These stay empty until a map result arrives, and are then sent as empty lat and lng.
     */
    String late = "", lnge = "";
    RequestQueue requestQueue;
    /**
     * Request code that onActivityResult checks, so only the map's reply fills the address.
     */
    private static final int PILIH_PETA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi_entry);

        GlobalVal globalVal = (GlobalVal) getApplicationContext();
        ipserver = globalVal.getIpserver();
        new Calligrapher(this).setFont(this, globalVal.getHuruf_defaul(), true);

        // Mode 0 is a private preferences file; a missing "cif" gives "".
        lpengguna_cif = getSharedPreferences("lpengguna", 0).getString("cif", "");

        txtLabel = (EditText) findViewById(R.id.txtLabel);
        txtDetail = (EditText) findViewById(R.id.txtDetail);
        txtAlamat = (EditText) findViewById(R.id.txtAlamat);
        tmbSimpan = (Button) findViewById(R.id.tmbSimpan);

        txtAlamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so the picked place comes back through onActivityResult
                // under PILIH_PETA.
                startActivityForResult(new Intent(LokasiEntry.this, MapsActivity.class), PILIH_PETA);
            }
        });

        tmbSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only label and address are required; detail may be empty. A label of spaces
                // passes, because isEmpty does not trim.
                if (txtLabel.getText().toString().isEmpty() || txtAlamat.getText().toString().isEmpty()) {
                    Toast.makeText(getBaseContext(), "Lengkapi Label dan Alamat!", Toast.LENGTH_SHORT).show();
                } else {
                    simpanLokasi(txtLabel.getText().toString(), txtDetail.getText().toString(), txtAlamat.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map or another request code leaves the address and the coordinates
        // unchanged. The extras are read under the keys "alamate", "late" and "lnge".
        if (requestCode == PILIH_PETA && resultCode == RESULT_OK) {
            txtAlamat.setText(data.getStringExtra("alamate"));
            late = data.getStringExtra("late");
            lnge = data.getStringExtra("lnge");
        }
    }

    public void simpanLokasi(final String label, final String detail, final String alamat) {
        requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();

        // The URL is built by concatenation, so ipserver has to end with a slash.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ipserver + "api-serv/lokasi_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(getBaseContext(), "Lokasi Tersimpan!", Toast.LENGTH_SHORT).show();
                        // Any successful reply counts as saved: the body is not read before the
                        // screen closes and Lokasi reloads.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "Koneksi Internet Bermasalah!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // label, detail and alamat are fixed when Simpan is tapped, but late and lnge are
                // read from the fields when Volley builds the body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("cud", "tambah");
                params.put("idcostumer", lpengguna_cif);
                params.put("label", label);
                params.put("detail", detail);
                params.put("alamat", alamat);
                params.put("lat", late);
                params.put("lng", lnge);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Matches how Volley encodes the getParams map in the body.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTimeout = 30000;
        // A 30 s timeout with 0 retries means a slow save is never sent a second time. The error
        // toast then appears after at most about 30 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
}
