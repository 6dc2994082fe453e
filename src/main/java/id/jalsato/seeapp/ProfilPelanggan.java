/*
 * Lets a signed-in customer edit the name and phone number kept in the "lpengguna" shared
 * preferences and send the change to the server. onCreate fills both fields from the stored values
 * and rewrites local phone numbers into +62 form as they are typed. The change button checks the
 * prefix and the empty fields, then asks for confirmation. updateProfil posts the stored customer
 * id with the new values, and only after the server answers does it save them locally and return
 * to StartScreen.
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
import android.text.Editable;
import android.text.TextWatcher;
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

public class ProfilPelanggan extends AppCompatActivity {
    Animation anim;
    RequestQueue requestQueue;
    /**
     * Loaded from the "lpengguna" preferences in onCreate; the cif is never edited on this screen
     * and is sent unchanged as the customer id in updateProfil.
     */
    String ipserver,lpengguna_cif,lpengguna_nama,lpengguna_phone;
    TextInputLayout lblGantiPassword,lblKGantiPassword;
    EditText txtNama,txtPhone;
    Button tmbGantiPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_pelanggan);
        // ipserver is joined directly to the API path in updateProfil, so it must already carry
        // any trailing slash that the path needs.
        GlobalVal globalVal = ((GlobalVal)getApplicationContext());
        ipserver = globalVal.getIpserver();

        txtNama = (EditText)findViewById(R.id.txtNama);
        lblGantiPassword = (TextInputLayout)findViewById(R.id.lblGantiPassword);
        txtPhone = (EditText)findViewById(R.id.txtPhone);
        lblKGantiPassword = (TextInputLayout)findViewById(R.id.lblKGantiPassword);
        tmbGantiPassword = (Button)findViewById(R.id.tmbGanti);
        anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.labeltext);

        // Missing keys fall back to empty strings, so the fields start blank when no profile has
        // been saved.
        SharedPreferences sPref = getSharedPreferences("lpengguna", Context.MODE_PRIVATE);
        lpengguna_cif = sPref.getString("cif","");
        lpengguna_nama =  sPref.getString("nama","");
        lpengguna_phone =  sPref.getString("phone","");

        txtPhone.setText(lpengguna_phone);
        txtNama.setText(lpengguna_nama);

        // Rewrites a local number starting with "8" or "08" into the +62 format
        txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String test = s.toString();

                // A lone "8" is left as typed, and the rewrite starts only once a second character
                // arrives; for example "81" becomes "+6281".
                if(test.length()>1){
                    String phone = test.substring(0,1);

                    if(phone.toString().equals("8")){
                        // setText fires this watcher again, but the new text begins with "+", so
                        // neither branch matches on that pass and the re-entry stops there.
                        txtPhone.setText(phone.replaceFirst("8","+628" + test.substring(1).toString()));
                        // setText puts the cursor at the start, so it is moved back to the end to
                        // let typing continue.
                        txtPhone.setSelection(txtPhone.getText().length());
                    }
                }
                // Checks the text as it was before any rewrite above; "08" alone is kept until a
                // third digit arrives, so "081" becomes "+6281".
                if(test.length()>2){
                    String phone = test.substring(0,2);

                    if(phone.toString().equals("08")){
                        txtPhone.setText(phone.replaceFirst("08","+628" + test.substring(2).toString()));
                        txtPhone.setSelection(txtPhone.getText().length());
                    }
                }

            }
        });

        tmbGantiPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any number not starting with +62 is refused before the empty check, so an empty
                // phone field is stopped here too.
                if(!txtPhone.getText().toString().startsWith("+62")){
                    Toast.makeText(getBaseContext(), "No HP harus dimulai dengan format Kode Negara (+62) !", Toast.LENGTH_SHORT).show();
                }else{
                    // Only the name can still be empty at this point, because a phone that passed
                    // the prefix check is not empty.
                    if(!txtNama.getText().toString().isEmpty() && !txtPhone.getText().toString().isEmpty()){
                        new AlertDialog.Builder(ProfilPelanggan.this)
                                .setTitle("Ubah Profil")
                                .setMessage("Ganti Profil Sekarang ?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The field values are read when Yes is pressed; No only
                                        // closes the dialog and sends nothing.
                                        updateProfil(lpengguna_cif.toString(),txtNama.getText().toString(), txtPhone.getText().toString());
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();
                    }else{
                        Toast.makeText(getBaseContext(), "Nama dan No HP tidak boleh kosong!", Toast.LENGTH_SHORT).show();
                    }
                }
        }});
    }

    public void updateProfil(final String idcostumer, final String nama, final String phone) {
        // The queue comes from the application object, so this request shares it with the other
        // screens that post to the server.
        this.requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();

        StringRequest req = new StringRequest(Request.Method.POST, ipserver + "api-serv/costumer_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply body counts as success: it is shown as a toast, and the new
                        // name and phone are saved without the reply being inspected.
                        Toast.makeText(getBaseContext(), response.toString(), Toast.LENGTH_SHORT).show();

                        SharedPreferences sPref = getSharedPreferences("lpengguna", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sPref.edit();
                        editor.putString("nama", nama);
                        editor.putString("phone", phone);
                        editor.apply();
                        // CLEAR_TOP closes any activities above an existing StartScreen in the
                        // task, and finish removes this screen as well.
                        Intent intent = new Intent(getApplicationContext(), StartScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the preferences are left untouched, so the stored
                // name and phone keep their old values.
                Toast.makeText(getBaseContext(), "Koneksi Internet Bermasalah!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // cud selects the operation on the shared customer endpoint; RegisterActivity
                // posts to the same URL with the values tambah and autologin.
                params.put("cud", "ganti_profil");
                params.put("idcostumer", idcostumer);
                params.put("nama", nama);
                params.put("phone", phone);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };

        // A 30000 ms timeout with zero retries gives a single attempt, so a slow server produces
        // the error toast after 30 seconds and nothing is resent.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        requestQueue.add(req);
    }



}
