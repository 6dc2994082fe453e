/*
 * Loads the signed-in customer's order history from the server and shows it as a list.
 * onCreateView reads the customer id from the "lpengguna" shared preferences, gets the server base
 * address and shared Volley queue from GlobalVal, then calls tampilDataBase once. That method
 * shows a progress dialog and issues a single GET. On success it turns the "data" array into four
 * parallel string arrays (order id, status label, order time, description) bound through
 * AdapterHistori. Success, a parse failure and a network error all dismiss the dialog.
 */
package id.jalsato.seeapp.FrgStart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.jalsato.seeapp.AdapterHistori;
import id.jalsato.seeapp.FungsiTanggal;
import id.jalsato.seeapp.GlobalVal;
import id.jalsato.seeapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrgHistori extends Fragment {
    RequestQueue requestQueue;
    RecyclerView rview;
    String ipserver, lpengguna_cif, status_desk;
    String[] idorderan = null, status = null, waktu = null, desk = null;
    FungsiTanggal iTgl;


    public FrgHistori() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Sesion Login
        SharedPreferences sPref = getActivity().getSharedPreferences("lpengguna", Context.MODE_PRIVATE);
        // Falls back to an empty string when no "cif" is stored; the request below is still sent
        // with that value.
        lpengguna_cif = sPref.getString("cif", "");

        //Set IP Server
        GlobalVal globalVal = ((GlobalVal) getActivity().getApplicationContext());
        // Used as a prefix with no separator added, so the stored address must already end with
        // "/" for the request path to join correctly.
        ipserver = globalVal.getIpserver();

        iTgl = new FungsiTanggal(getActivity().getApplicationContext());

        requestQueue = globalVal.getRequestQueue();
        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.fragment_histori, container, false);
        rview = (RecyclerView) returnView.findViewById(R.id.rview);

        tampilDataBase(lpengguna_cif);
        return returnView;
    }

    /**
     * Volley delivers these callbacks on the main thread, so the views and the dialog can be
     * touched directly inside them.
     */
    public void tampilDataBase(final String idcostumer) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Mohon Tunggu");
        progressDialog.show();
        JsonObjectRequest dataProfil = new JsonObjectRequest(
                Request.Method.GET,
                ipserver + "api-serv/order_api.php?cud=load&idcostumer=" + idcostumer,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray and getString throw JSONException when a key is absent.
                            // In that case the adapter is not replaced and a message is shown.
                            JSONArray dataArray = response.getJSONArray("data");
                            idorderan = new String[dataArray.length()];
                            status = new String[dataArray.length()];
                            waktu = new String[dataArray.length()];
                            desk = new String[dataArray.length()];

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                idorderan[i] = dataObject.getString("idorderan");
                                // Codes 0, 1, 2, 3 and 9 map to the five labels; any other code
                                // leaves status_desk as set for the previous row, or null on the
                                // first row, because the field is not reset per iteration.
                                if (dataObject.getString("status_orderan").equals("0")) {
                                    status_desk = "Order Baru";
                                } else if (dataObject.getString("status_orderan").equals("1")) {
                                    status_desk = "Proses";
                                } else if (dataObject.getString("status_orderan").equals("2")) {
                                    status_desk = "Selesai";
                                } else if (dataObject.getString("status_orderan").equals("3")) {
                                    status_desk = "Menunggu Transfer";
                                } else if (dataObject.getString("status_orderan").equals("9")) {
                                    status_desk = "Dibatalkan";
                                }
                                status[i] = status_desk;

                                // Both dates go through iTgl before display; desk joins the
                                // formatted "tgl" date and "uraian" with " , ", so a date D and
                                // text T give "D , T".
                                waktu[i] = iTgl.dateTimeS(dataObject.getString("waktu_orderan"));
                                desk[i] = iTgl.iTgls(dataObject.getString("tgl")) + " , " + dataObject.getString("uraian");
                            }
                            rview.setLayoutManager(new LinearLayoutManager(getContext()));
                            rview.setAdapter(new AdapterHistori(getContext(), idorderan, status, waktu, desk));
                            // Turns off nested scrolling for the list, so it does not dispatch
                            // nested scroll events to a scrolling parent.
                            rview.setNestedScrollingEnabled(false);

                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();

            }
        }
        );
        // A 30-second timeout with 0 retries means the request is tried exactly once; a slow
        // server produces the error toast after about 30 s instead of a repeated call.
        int socketTimeout = 30000;//30 seconds untuk response time max
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfil.setRetryPolicy(policy);
        requestQueue.add(dataProfil);
    }
}
