/*
 * Changes the signed-in customer's password. The click handler checks that the new password is not
 * empty and matches its confirmation, then asks for confirmation in a dialog. On "yes",
 * updatePassword queues a form POST carrying the customer id read from the "lpengguna"
 * preferences. The activity then returns to StartScreen straight away. The request runs on
 * Volley's shared queue, so its result toast appears after this screen has already finished.
 */
package id.jalsato.seeapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class GantiPassword extends AppCompatActivity {
    EditText txtGantiPassword,txtKGantiPassword;
    TextInputLayout lblGantiPassword,lblKGantiPassword;
    Button tmbGantiPassword;
    Animation anim;
    String ipserver,lpengguna_cif;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ganti_password);

        GlobalVal globalVal = (GlobalVal)getApplicationContext(); //ambil nilai Vgobal
        ipserver = globalVal.getIpserver();                     //nyimpen Nilai Vglobal ipserver
        txtGantiPassword    = (EditText)findViewById(R.id.txtGantiPassword);
        lblGantiPassword    = (TextInputLayout)findViewById(R.id.lblGantiPassword);
        txtKGantiPassword    = (EditText)findViewById(R.id.txtKGantiPassword);
        lblKGantiPassword   = (TextInputLayout)findViewById(R.id.lblKGantiPassword);
        tmbGantiPassword    = (Button)findViewById(R.id.tmbGanti);

        anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.labeltext);
        SharedPreferences lpengguna = getSharedPreferences("lpengguna",Context.MODE_PRIVATE);
        // The customer id is read once at creation; if no "cif" is stored, the empty default is
        // what gets sent as idcostumer.
        lpengguna_cif = lpengguna.getString("cif","");

        tmbGantiPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the new-password field is tested for emptiness, because the equality check
                // below covers the confirmation: once the first field is non-empty, an empty
                // confirmation can never match it. Example: "abc" and "abd" reach the mismatch
                // toast.
                if(txtGantiPassword.getText().toString().isEmpty()){
                    Toast.makeText(getBaseContext(),"Password tidak boleh kosong!",
                            Toast.LENGTH_SHORT).show();
                }else{
                    String kPass = txtKGantiPassword.getText().toString();
                    if(txtGantiPassword.getText().toString().equals(kPass)){
                        // Nothing is sent until the user confirms. The negative button has a null
                        // listener, so "no" just closes the dialog and leaves both fields as
                        // typed.
                        new AlertDialog.Builder(GantiPassword.this).setTitle("Password Baru")
                                .setMessage("Ganti Password Sekarang ?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // updatePassword only enqueues the request and returns at
                                        // once, so the navigation below runs without waiting for
                                        // the server's answer.
                                        updatePassword(lpengguna_cif.toString(),txtGantiPassword.getText().toString());
                                        Intent i = new Intent(getApplicationContext(), StartScreen.class);
                                        // With CLEAR_TOP, if StartScreen is already in the back
                                        // stack, the activities above it are removed instead of
                                        // stacking a new copy on top.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                    }})
                                .setNegativeButton(android.R.string.no,null).show();


                    }else{
                        Toast.makeText(getBaseContext(),"Password dan Konfirmasi Password tidak sama!",
                                Toast.LENGTH_SHORT).show();

                    }

                }
            }
        });


    }
    /**
     * Builds a POST to the customer API and hands it to the app-wide queue; the response and error
     * listeners run later on the main thread.
     */
    public void updatePassword(final String idcostumer,final String pass){
        requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();
        // The URL is the global server base plus a relative path, so the stored base must already
        // include the scheme and end with a separator.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ipserver+"api-serv/costumer_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server's reply body is shown verbatim as the toast text; its content is not
                // checked for success or failure.
                Toast.makeText(getBaseContext(),response.toString(),Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure gives the same fixed message; the VolleyError
                // details are not shown.
                Toast.makeText(getBaseContext(),"Koneksi Error!",
                        Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these fields as the form body; "cud" carries the fixed value
                // ganti_password next to the id and the new password.
                Map<String,String> params = new HashMap<String,String>();
                params.put("cud","ganti_password");
                params.put("idcostumer",idcostumer);
                params.put("pass",pass);
                return params;

            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // Declares the body as URL-encoded form data, which matches the key/value pairs
                // from getParams.
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

        };
        // 30000 ms gives the request 30 seconds, and zero retries means one attempt only; with no
        // retry, the backoff multiplier never takes effect.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0
                ,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
}
