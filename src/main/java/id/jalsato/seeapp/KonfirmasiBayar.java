/*
 * Payment transfer confirmation screen. The method and amount come prefilled from the launching
 * intent, and the user adds the sender's bank and account. After all three fields are filled,
 * inputKonfirmasiTransfer queues a form POST with the order id. The screen then returns to
 * StartScreen without waiting for the reply.
 */
package id.jalsato.seeapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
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

public class KonfirmasiBayar extends AppCompatActivity {
    TextView txtMetodeBayar;
    EditText txtJumlah,txtDariBank,txtDariRek;
    ImageButton tmbOk;
    String idorderan,ipserver;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_bayar);

        GlobalVal globalVal = (GlobalVal)getApplicationContext(); //ambil nilai Vgobal
        ipserver = globalVal.getIpserver();                     //nyimpen Nilai Vglobal ipserver

        txtMetodeBayar = (TextView)findViewById(R.id.txtMetodeBayar);
        txtJumlah      = (EditText)findViewById(R.id.txtJumlah);
        txtDariBank    = (EditText)findViewById(R.id.txtDariBank);
        txtDariRek     = (EditText)findViewById(R.id.txtDariRek);
        tmbOk          = (ImageButton)findViewById(R.id.tmbOK);
        // The "mbayar" extra must be present, since toString() is called on it directly; a caller
        // that omits it makes onCreate throw.
        txtMetodeBayar.setText(getIntent().getStringExtra("mbayar").toString());
        // The amount starts out as the "totalkabeh" extra but stays editable, and the edited text
        // is what gets sent.
        txtJumlah.setText(getIntent().getStringExtra("totalkabeh"));

        tmbOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the amount and account number go out as typed,
                // without any numeric validation.
                if(txtJumlah.getText().toString().isEmpty()
                        || txtDariBank.getText().toString().isEmpty()
                        || txtDariRek.getText().toString().isEmpty()){
                    Toast.makeText(getBaseContext(),"Lengkapi Isian!",
                            Toast.LENGTH_SHORT).show();
                }else{
                    // The order id is read from the launching intent at click time and passed
                    // through as-is.
                    idorderan = getIntent().getStringExtra("idorderan");
                    // Arguments go in the method's order (order id, amount, account, bank), so
                    // account comes before bank here.
                    inputKonfirmasiTransfer(idorderan,txtJumlah.getText().toString()
                            ,txtDariRek.getText().toString(),txtDariBank.getText().toString());
                    // Navigation runs right after enqueueing, so the toasts from the listeners
                    // appear over StartScreen.
                    Intent i = new Intent(getApplicationContext(), StartScreen.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    public void inputKonfirmasiTransfer(final String idorder,final String jumlah,final String darirek,final String daribank){
        requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();
        // The URL is built by appending the API path to the global server base.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ipserver+"api-serv/konfirmasibayar_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any successful HTTP reply counts as success; the body is not read.
                Toast.makeText(getBaseContext(),"Konfirmasi Sukses!",Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                 // Shows the VolleyError's own string, which names the failure type.
                 Toast.makeText(getBaseContext(),error.toString(),Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // "cud" is sent with the fixed value tambah alongside the four form values.
                params.put("cud","tambah");
                params.put("idorder",idorder);
                params.put("jumlah",jumlah);
                params.put("darirek",darirek);
                params.put("daribank",daribank);
                return params;

            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // Marks the body as URL-encoded form data to match getParams.
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

        };
        // One 30-second attempt with no retries, so a slow server produces the error toast instead
        // of a duplicate confirmation.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0
                ,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
}
