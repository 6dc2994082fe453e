/*
 * Loads promotions from the server and lists them. onCreateView takes the server address and the
 * shared Volley queue from the GlobalVal application object. tampilDataBase then sends one GET
 * request while a progress dialog is shown. The reply's "data" array is copied into three parallel
 * arrays and handed to AdapterPromo for the RecyclerView. On a JSON or network error the dialog is
 * closed and no new list is set.
 */
package id.jalsato.seeapp.FrgStart;

import android.app.ProgressDialog;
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

import id.jalsato.seeapp.AdapterPromo;
import id.jalsato.seeapp.GlobalVal;
import id.jalsato.seeapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrgPromo extends Fragment {
    RecyclerView rview;
    String ipserver;
    RequestQueue requestQueue;

    /**
     * These are parallel arrays: index i in each holds the id, image URL and text of the same
     * promotion. They stay null until a reply is parsed.
     */
    String idpromo[] = null;
    String url_image[] = null;
    String uraian[] = null;

    public FrgPromo() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_promo, container, false);

        // The cast holds only when the app's Application object is a GlobalVal.
        GlobalVal gv = (GlobalVal) getActivity().getApplicationContext();
        ipserver = gv.getIpserver();
        requestQueue = gv.getRequestQueue();

        rview = (RecyclerView) returnView.findViewById(R.id.rview);

        tampilDataBase();

        return returnView;
    }

    public void tampilDataBase () {
        final ProgressDialog pDialog;
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Mohon Tunggu");
        pDialog.show();
        // The URL is built by plain concatenation, so ipserver must already end with "/" for the
        // path to join correctly.
        JsonObjectRequest dataProfil = new JsonObjectRequest(Request.Method.GET, ipserver+"api-serv/promo-api.php?cud=load",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without "data", or an item missing any of the three keys,
                            // throws JSONException before setAdapter, so the previous list stays
                            // shown.
                            JSONArray dataArray = response.getJSONArray("data");

                            // Sizing from the reply means an empty array gives an adapter with no
                            // rows rather than an error.
                            idpromo = new String[dataArray.length()];
                            url_image = new String[dataArray.length()];
                            uraian = new String[dataArray.length()];

                            for (int i=0; i<dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);

                                idpromo[i] = dataObject.getString("idpromo");
                                url_image[i] = dataObject.getString("url_image");
                                uraian[i] = dataObject.getString("uraian");

                            }
                            rview.setLayoutManager(new LinearLayoutManager(getContext()));
                            rview.setAdapter(new AdapterPromo(getContext(), idpromo, url_image, uraian));
                            rview.setNestedScrollingEnabled(false);

                            pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Closing the dialog here too keeps a malformed reply from leaving the
                            // screen blocked, though no message is shown.
                            pDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // Timeouts and network failures end here after the single attempt set
                        // below.
                        Toast.makeText(getContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // 30 s timeout, no retries
        int socketTimeout = 30000;
        // With zero retries, the backoff multiplier has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfil.setRetryPolicy(policy);

        // The request runs asynchronously and its callbacks are delivered later on the main
        // thread, so tampilDataBase returns before any data arrives.
        requestQueue.add(dataProfil);

    }

}
