/*
 * Shows one laundry order fetched from the server, using the id passed in the "idorderan" intent
 * extra. Two GET requests to order_api.php go through the app-wide Volley queue. The
 * load_detail_head response fills the text views, sets the status text and computes the grand
 * total kept in TotalKabeh. The load_detail_item response fills four parallel string arrays that
 * AdapterItemOrder shows in the RecyclerView. The confirm button hands the id, the payment method
 * text and TotalKabeh to KonfirmasiBayar, so it reads whatever the head response last wrote.
 */
package id.jalsato.seeapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailOrder extends AppCompatActivity {

    TextView txtTgl, txtWaktuPengambilan, txtLokasiPengambilan, txtAlamat, txtTotal, txtOngkir, txtStatus,
            txtGrandTotal, txtCatatan, txtMbayar, txtUraianBayar;
    Button tmbKonfirmasi;
    RequestQueue requestQueue;
    String ipserver;
    /**
     * Subtotal plus shipping cost from the head response. It stays null until that response parses
     * a row, and String.valueOf then passes the text "null".
     */
    Double TotalKabeh;
    FungsiTanggal iTgl;
    RecyclerView rview;
    /**
     * Formats amounts with the device locale's grouping, e.g. 60000.0 becomes "60,000" in an
     * English locale.
     */
    NumberFormat duwik = NumberFormat.getNumberInstance();

    /**
     * Parallel arrays: index i of each one describes the same order line. They are replaced on
     * each item response.
     */
    String[] item = null, harga = null, qtysatuan = null, total = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);
        // The application object must be a GlobalVal, or this cast throws a ClassCastException.
        GlobalVal globalVal = ((GlobalVal) getApplicationContext());
        ipserver = globalVal.getIpserver();

        iTgl = new FungsiTanggal(getApplicationContext());

        txtTgl = (TextView) findViewById(R.id.txtTgl);
        txtWaktuPengambilan = (TextView) findViewById(R.id.txtWaktuPengambilan);
        txtLokasiPengambilan = (TextView) findViewById(R.id.txtLokasiPengambilan);
        txtAlamat = (TextView) findViewById(R.id.txtAlamat);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtOngkir = (TextView) findViewById(R.id.txtOngkir);
        txtGrandTotal = (TextView) findViewById(R.id.txtGrandTotal);
        txtCatatan = (TextView) findViewById(R.id.txtCatatan);
        txtMbayar = (TextView) findViewById(R.id.txtMbayar);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtUraianBayar = (TextView) findViewById(R.id.txtUraianBayar);
        tmbKonfirmasi = (Button) findViewById(R.id.tmbKonfirmasi);
        rview = (RecyclerView) findViewById(R.id.rview);

        // If the extra is missing this is null, and the toString calls below then throw a
        // NullPointerException.
        final String idOrderan = getIntent().getStringExtra("idorderan");

        // Both requests go out at once, each with its own progress dialog, and they can
        // finish in either order.
        tampilData_OrderanHead(idOrderan.toString());
        tampilData_OrderanItem(idOrderan.toString());

        tmbKonfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DetailOrder.this, KonfirmasiBayar.class);
                intent.putExtra("idorderan", idOrderan.toString());
                intent.putExtra("mbayar", txtMbayar.getText().toString());
                // TotalKabeh goes out as the raw Double text, e.g. "60000.0", not the formatted
                // grand total.
                intent.putExtra("totalkabeh", String.valueOf(TotalKabeh));

                startActivity(intent);
            }
        });
    }

    public void tampilData_OrderanHead(final String idorderan) {
        // Takes the shared queue from GlobalVal rather than creating one, so both requests and
        // their responses run on the same queue.
        requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();
        final ProgressDialog progressDialog = new ProgressDialog(DetailOrder.this);
        progressDialog.setMessage("Mohon Tunggu");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        JsonObjectRequest dataProfil = new JsonObjectRequest(
                Request.Method.GET,
                ipserver+"api-serv/order_api.php?cud=load_detail_head&idorderan="+idorderan,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray dataArray = response.getJSONArray("data");

                            // Every row writes to the same views, so with several rows the last
                            // one wins. With none, the views keep their layout text and TotalKabeh
                            // stays null.
                            for (int i = 0; i <  dataArray.length(); i++){
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                txtTgl.setText(iTgl.iTgls(dataObject.getString("tgl")));
                                txtWaktuPengambilan.setText(dataObject.getString("waktuambil"));
                                txtLokasiPengambilan.setText(dataObject.getString("label"));
                                txtAlamat.setText(dataObject.getString("alamat"));
                                Double SubTotale = Double.parseDouble(dataObject.getString("subtotal"));
                                txtTotal.setText(duwik.format(SubTotale));
                                Double Ongkirex = Double.parseDouble(dataObject.getString("ongkir"));
                                txtOngkir.setText(duwik.format(Ongkirex));
                                // Totale and TotalKabeh hold the same sum, e.g. subtotal "50000"
                                // and ongkir "10000" give 60000.0. Text that is not numeric throws
                                // a NumberFormatException, which the JSONException catch below
                                // does not handle, so the dialog stays open.
                                Double Totale = Double.parseDouble(dataObject.getString("subtotal"))+Double.parseDouble(dataObject.getString("ongkir"));
                                TotalKabeh = Double.parseDouble(dataObject.getString("subtotal"))+Double.parseDouble(dataObject.getString("ongkir"));

                                txtGrandTotal.setText(duwik.format(Totale));
                                txtMbayar.setText(dataObject.getString("mbayar"));
                                txtCatatan.setText(dataObject.getString("catatan"));

                                dataObject.getString("konfirmasi");
                                txtUraianBayar.setText(dataObject.getString("uraianbayar"));

                                String statuse = dataObject.getString("status_orderan");
                                // Each status code sets its own label. Any other code leaves
                                // txtStatus as it was.
                                if(statuse.equals("0")){
                                    txtStatus.setText("Menunggu Kurir");
                                }
                                if(statuse.equals("1")){
                                    txtStatus.setText("Proses Laundry");
                                }
                                if(statuse.equals("2")){
                                    txtStatus.setText("Order Selesai");
                                }
                                // Only status "3" changes visibility. No branch hides these views
                                // again, so their starting state comes from the layout.
                                if(statuse.equals("3")){
                                    txtStatus.setText("Menunggu Transfer");
                                    txtUraianBayar.setVisibility(View.VISIBLE);
                                    tmbKonfirmasi.setVisibility(View.VISIBLE);
                                }
                                if(statuse.equals("9")){
                                    txtStatus.setText("Dibatalkan");
                                }

                            }

                            // Reached only when every row parses; after an exception the catch
                            // below closes the dialog.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getBaseContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Toast.makeText(getBaseContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        int socketTimeout = 30000;
        // Makes one attempt with a 30-second timeout and zero retries, so a slow server ends in
        // onErrorResponse after 30 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfil.setRetryPolicy(policy);

        requestQueue.add(dataProfil);

    }

    public void tampilData_OrderanItem(final String idorderan) {
        requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();
        final ProgressDialog progressDialog = new ProgressDialog(DetailOrder.this);
        progressDialog.setMessage("Mohon Tunggu");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        JsonObjectRequest dataProfilx = new JsonObjectRequest(
                Request.Method.GET,
                ipserver+"api-serv/order_api.php?cud=load_detail_item&idorderan="+idorderan,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray dataArray = response.getJSONArray("data");
                            // All four arrays take the length of the data array, so each line
                            // fills the same index in each array.
                            item = new String[dataArray.length()];
                            harga = new String[dataArray.length()];
                            qtysatuan = new String[dataArray.length()];
                            total = new String[dataArray.length()];

                            for (int i = 0; i <  dataArray.length(); i++){
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                item[i] = dataObject.getString("namaitem");
                                Double hargae = Double.parseDouble(dataObject.getString("harga"));
                                harga[i] = duwik.format(hargae);
                                // Builds text such as "x 3 kg" from the qty and satuan fields.
                                qtysatuan[i] = "x "+dataObject.getString("qty")+" "+dataObject.getString("satuan");
                                Double totale = Double.parseDouble(dataObject.getString("total"));
                                total[i] = duwik.format(totale);

                            }
                            // The adapter is built only after the loop finishes, so a parse error
                            // part way through leaves the previous list on screen.
                            rview.setLayoutManager(new LinearLayoutManager(DetailOrder.this));
                            rview.setAdapter(new AdapterItemOrder(DetailOrder.this, item, harga, qtysatuan, total));
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getBaseContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Toast.makeText(getBaseContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfilx.setRetryPolicy(policy);

        requestQueue.add(dataProfilx);

    }


}
