/*
 * Logs a customer in with a phone number and password. The phone must start with +62; a text
 * watcher rewrites a leading "8" or "08" into that form. cekMasuk posts the credentials and the
 * Firebase token. The server replies either with the literal "gamasuk" or with JSON whose first
 * data element is saved to the "lpengguna" preferences, where "cif" becomes the customer id that
 * KonfirmasiOrder reads. If "nama" is already stored, the screen closes right away.
 */
package id.jalsato.seeapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText txtPhone,txtPass;
    Button tmbDaftar;
    /**
     * GCM_ID holds the Firebase instance token, which can be null if it has not been generated
     * yet.
     */
    String ipserver,GCM_ID;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    TextView txtLupaPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        //IP SERVER
        GlobalVal globalVal = (GlobalVal) getApplicationContext();
        ipserver = globalVal.getIpserver();

        txtPhone = (EditText)findViewById(R.id.txtPhone);
        txtPass = (EditText)findViewById(R.id.txtPass);
        tmbDaftar = (Button)findViewById(R.id.tmbDaftar);
        txtLupaPass = (TextView)findViewById(R.id.txtLupaPass);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        //generate GCMID
        GCM_ID = FirebaseInstanceId.getInstance().getToken();

        tmbDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before the prefix check runs.
                if (txtPhone.getText().toString().equals("") || txtPass.getText().toString().equals("")){
                    Toast.makeText(getBaseContext(), "Lengkapi isian!", Toast.LENGTH_SHORT).show();
                }
                else{
                    //pengecekan kode negara
                    if(txtPhone.getText().toString().startsWith("+62")){
                        cekMasuk(txtPhone.getText().toString(),txtPass.getText().toString());
                    }
                    else{
                        Toast.makeText(getBaseContext(), "No HP harus dimulai dengan format Kode Negara (+62) !", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        //autocompletePhone
        txtPhone.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            // Rewrites local numbers, e.g. "8123" becomes "+628123" and "0812" becomes "+62812".
            // setText fires this watcher again, but the new text starts with "+", so neither
            // branch matches and the rewriting stops. A lone "8" is left as it is until a second
            // character is typed.
            public void afterTextChanged(Editable s) {

                String test = s.toString();

                if(test.length() > 0) {
                    if (test.length() > 1) {
                        String phone = test.substring(0, 1);
                        if (phone.toString().equals("8")) {
                            // phone holds only the prefix, so replaceFirst yields "+628" followed
                            // by the rest of the input.
                            txtPhone.setText(phone.replaceFirst("8", "+628" + test.substring(1).toString()));
                            // Moves the cursor to the end, because setText would otherwise leave
                            // it at the start.
                            txtPhone.setSelection(txtPhone.getText().length());
                        }
                    }

                    if (test.length() > 2) {
                        String phone = test.substring(0, 2);
                        if (phone.toString().equals("08")) {
                            txtPhone.setText(phone.replaceFirst("08", "+628" + test.substring(2).toString()));
                            txtPhone.setSelection(txtPhone.getText().length());
                        }
                    }
                }

            }
        });

        txtLupaPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it;
                it = new Intent(LoginActivity.this, RegisterActivity.class);
                // The "lupapass" extra tells RegisterActivity to run its forgot-password flow.
                it.putExtra("lupapass", "1");
                startActivity(it);
                finish();
            }
        });

        SharedPreferences sPref   = getSharedPreferences("lpengguna", MODE_PRIVATE);
        // cekMasuk stores "nama" on success, so its presence means the user is already logged in.
        if (sPref.contains("nama")){
            finish();
        }
    }

    /**
     * Hides the button and locks the fields while the request runs. Every failure path restores
     * them, while success stores the profile and finishes.
     */
    public void cekMasuk(final String phone, final String pass){

        requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();

        tmbDaftar.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        txtPhone.setEnabled(false);
        txtPass.setEnabled(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ipserver + "api-serv/costumer_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The server signals wrong credentials with this exact body.
                        if(response.toString().equals("gamasuk")){

                            Toast.makeText(getBaseContext(), "No HP atau Password salah!", Toast.LENGTH_SHORT).show();

                            progressBar.setVisibility(View.GONE);
                            tmbDaftar.setVisibility(View.VISIBLE);
                            txtPhone.setEnabled(true);
                            txtPass.setEnabled(true);
                        }
                        else{
                            try {
                                // Expects {"data":[{"nama","phone","idcostumer"}]}; a missing key
                                // or malformed body throws JSONException and takes the same
                                // restore path as a network error.
                                JSONObject jsonResponse = new JSONObject(response);

                                //save nama dan phone
                                SharedPreferences sPref   = getSharedPreferences("lpengguna", MODE_PRIVATE);
                                SharedPreferences.Editor ed   = sPref.edit();
                                ed.putString("nama", jsonResponse.getJSONArray("data").getJSONObject(0).getString("nama").toString());
                                ed.putString("phone", jsonResponse.getJSONArray("data").getJSONObject(0).getString("phone").toString());
                                // The server field "idcostumer" is stored under "cif".
                                ed.putString("cif", jsonResponse.getJSONArray("data").getJSONObject(0).getString("idcostumer").toString());
                                // apply writes asynchronously, so finish does not wait for the
                                // disk.
                                ed.apply();

                                finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(), "Koneksi Internet Bermasalah!", Toast.LENGTH_SHORT).show();

                                progressBar.setVisibility(View.GONE);
                                tmbDaftar.setVisibility(View.VISIBLE);
                                txtPhone.setEnabled(true);
                                txtPass.setEnabled(true);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "Koneksi Internet Bermasalah!", Toast.LENGTH_SHORT).show();

                        progressBar.setVisibility(View.GONE);
                        tmbDaftar.setVisibility(View.VISIBLE);
                        txtPhone.setEnabled(true);
                        txtPass.setEnabled(true);
                    }
                }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cud", "login");
                params.put("phone",phone);
                params.put("pass",pass);
                // A null token is sent as an empty string, so the parameter is always present.
                params.put("gcm_id",GCM_ID == null ? "" : GCM_ID);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        //kasih durasi set timeout
        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Going back opens RegisterActivity, and CLEAR_TOP removes any activities above an existing
     * instance of it.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent it = new Intent(this, RegisterActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

}
