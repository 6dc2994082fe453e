/*
 * Registers a customer by first confirming the phone number through Firebase phone authentication
 * and then posting the name, phone, messaging token and password to the server. The register
 * button checks the name and password and reveals the SMS form. The send button starts
 * verification and switches the form to code entry, with a 60-second lock on changing the number.
 * A credential, either detected automatically or built from the typed code and idVerifikasi, then
 * signs in to Firebase. Only a successful sign-in calls inputDaftar, and if the server says the
 * number already exists, autoLogin loads that account instead. Both paths store nama, phone and
 * cif in the "lpengguna" preferences and finish, while pkirimulang ties the back button to the
 * code-entry state.
 */
package id.jalsato.seeapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    EditText txtNama,txtPhone,txtPass,txtGcm,txtKodeToken;
    Button tmbKirimToken,tmbVerifikasiKode,tmbDaftar;
    TextView tvMasuk,txtGantiNomor,txtCountdown;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    String ipserver;
    RelativeLayout frmTokenSMS;
    /**
     * Set to true when a code is requested and to false when the number is changed or verification
     * fails; while it is true, the back button does nothing.
     */
    boolean pkirimulang;
    FirebaseAuth frbAuth;
    LinearLayout kirimulang;
    /**
     * Assigned only in onCodeSent; until then signInCekKode ignores any typed code.
     */
    private String idVerifikasi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        GlobalVal globalVal = ((GlobalVal)getApplicationContext());
        ipserver = globalVal.getIpserver();
        pkirimulang = false;


        txtGcm = (EditText) findViewById(R.id.txtGCM);
        txtNama = (EditText) findViewById(R.id.txtNama);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtPass = (EditText) findViewById(R.id.txtPass);
        txtKodeToken = (EditText) findViewById(R.id.txtKodeToken);

        tmbDaftar = (Button) findViewById(R.id.tmbDaftar);
        tmbKirimToken = (Button) findViewById(R.id.tmbKirimToken);
        tmbVerifikasiKode = (Button) findViewById(R.id.tmbVerifikasiKode);

        tvMasuk = (TextView) findViewById(R.id.tvMasuk);
        txtGantiNomor = (TextView) findViewById(R.id.txtGantiNomor);

        frmTokenSMS = (RelativeLayout) findViewById(R.id.frmTokenSMS);
        txtCountdown = (TextView) findViewById(R.id.txtCountdown);
        kirimulang = (LinearLayout) findViewById(R.id.kirimulang);


        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // When the screen is opened with a "lupapass" extra, the SMS form is shown at once,
        // skipping the register button's name and password check.
        if(getIntent().hasExtra("lupapass")){
            frmTokenSMS.setVisibility(View.VISIBLE);
        }

        // The device messaging token is placed in this field, and its text is later sent to the
        // server as gcm and gcm_id.
        txtGcm.setText(FirebaseInstanceId.getInstance().getToken());

        frbAuth = FirebaseAuth.getInstance();

        tmbDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name and password are checked here; the phone number is validated when
                // the code is requested.
                if(txtNama.getText().toString().equals("") || txtPass.getText().toString().equals("")){
                    Toast.makeText(getBaseContext(), "Lengkapi form isian! Jika sudah lengkap sentuh ulang Tombol Daftar!", Toast.LENGTH_LONG).show();
                }else{
                    frmTokenSMS.setVisibility(View.VISIBLE);
                }
        }});

        tvMasuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iMasuk = new Intent(RegisterActivity.this, LoginActivity.class);
                iMasuk.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iMasuk);
                finish();
            }
        });

        tmbKirimToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!txtPhone.getText().toString().startsWith("+62")){
                    Toast.makeText(getBaseContext(), "No HP harus dimulai dengan format Kode Negara (+62) !", Toast.LENGTH_SHORT).show();
                }else{
                    // Verification runs asynchronously, so the form switches to code entry right
                    // away; onVerificationFailed switches it back if the request fails.
                    KirimKodeSMS(v);
                    txtPhone.setVisibility(View.GONE);
                    tmbKirimToken.setVisibility(View.GONE);
                    txtKodeToken.setVisibility(View.VISIBLE);
                    tmbVerifikasiKode.setVisibility(View.VISIBLE);
                    kirimulang.setVisibility(View.VISIBLE);
                    txtCountdown.setVisibility(View.VISIBLE);
                    // Changing the number stays disabled and greyed out until either the countdown
                    // ends or Firebase reports the auto-retrieval timeout, whichever comes first.
                    txtGantiNomor.setEnabled(false);
                    txtGantiNomor.setTextColor(Color.parseColor("#c4c4c4"));
                    txtCountdown.setTextColor(Color.parseColor("#c4c4c4"));
                    pkirimulang = true;

                    // Blocks changing the number for 60 seconds after an SMS was requested
                    new CountDownTimer(60000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // Integer division drops the fraction, so 45500 ms remaining is shown
                            // as "45 detik".
                            txtCountdown.setText(String.valueOf((millisUntilFinished / 1000) + " detik").toString());
                        }

                        // Only the change-number link is re-enabled; the code-entry views and
                        // pkirimulang stay as they are.
                        public void onFinish() {
                            txtGantiNomor.setTextColor(Color.WHITE);
                            txtCountdown.setVisibility(View.GONE);
                            txtGantiNomor.setEnabled(true);
                        }
                    }.start();

                }
        }});

        tmbVerifikasiKode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a code has been typed and onCodeSent has supplied
                // idVerifikasi.
                signInCekKode(v);
        }});

        txtGantiNomor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to phone entry but leaves the SMS form open; clearing pkirimulang lets
                // the back button close the form again.
                txtPhone.setVisibility(View.VISIBLE);
                tmbKirimToken.setVisibility(View.VISIBLE);
                txtKodeToken.setVisibility(View.GONE);
                tmbVerifikasiKode.setVisibility(View.GONE);
                kirimulang.setVisibility(View.GONE);
                pkirimulang = false;
        }});

        // Rewrites a local number starting with "8" or "08" into the +62 format
        txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String test = s.toString();

                // A lone "8" waits for a second digit, so "81" becomes "+6281"; the setText below
                // re-enters this watcher, which stops because the new text starts with "+".
                if(test.length()>1){
                    String phone = test.substring(0,1);

                    if(phone.toString().equals("8")){
                        txtPhone.setText(phone.replaceFirst("8","+628" + test.substring(1).toString()));
                        // setText puts the cursor at the start, so it is moved back to the end to
                        // let typing continue.
                        txtPhone.setSelection(txtPhone.getText().length());
                    }
                }
                // "08" is kept until a third digit arrives, so "081" becomes "+6281".
                if(test.length()>2){
                    String phone = test.substring(0,2);

                    if(phone.toString().equals("08")){
                        txtPhone.setText(phone.replaceFirst("08","+628" + test.substring(2).toString()));
                        txtPhone.setSelection(txtPhone.getText().length());
                    }
                }

            }
        });


        // A stored name means a session already exists, so the screen closes right after it has
        // been set up; inputDaftar and autoLogin write this same key.
        SharedPreferences sPref = getSharedPreferences("lpengguna", Context.MODE_PRIVATE);
        if (sPref.contains("nama")) {
            finish();
        }
    }

    /**
     * Posts the new account with cud=tambah once Firebase has confirmed the phone; the server's
     * reply decides between storing a new session and reconnecting to an existing account.
     */
    public void inputDaftar(final String nama, final String phone, final String gcm,final String pass) {
        this.requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();

        StringRequest req = new StringRequest(Request.Method.POST, ipserver + "api-serv/costumer_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The exact reply udah_ada_user means the phone is already registered, so
                        // the existing account is loaded through autoLogin with the same phone and
                        // token.
                        if(response.toString().equals("udah_ada_user")){
                            Toast.makeText(getBaseContext(), "No HP Anda sudah terdaftar. Menyambungkan ke Akun lama Anda!", Toast.LENGTH_SHORT).show();
                            autoLogin(phone,gcm);
                        }else{
                            SharedPreferences sPref = getSharedPreferences("lpengguna", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sPref.edit();
                            editor.putString("nama", nama);
                            editor.putString("phone", phone);
                            // Any other reply body is taken as the new customer id and stored as
                            // cif exactly as received; ProfilPelanggan later sends it back as
                            // idcostumer.
                            editor.putString("cif", response.toString());
                            editor.apply();
                            Toast.makeText(getBaseContext(), "Registrasi Sukses!", Toast.LENGTH_SHORT).show();
                            // Closing ends registration, and the nama key saved above also makes a
                            // reopened RegisterActivity close itself at once.
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing else changes, so pressing the verify button again repeats the Firebase
                // sign-in and then this request.
                Toast.makeText(getBaseContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cud", "tambah");
                params.put("nama", nama);
                params.put("phone", phone);
                params.put("gcm", gcm);
                params.put("pass", pass);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };

        // A single attempt with a 30-second timeout, the same settings autoLogin uses.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        requestQueue.add(req);
    }

    /**
     * Loads an already registered account by phone and messaging token with cud=autologin, hiding
     * the register button and locking the inputs while the request runs.
     */
    public void autoLogin(final String phone, final String gcm) {
        this.requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();
        tmbDaftar.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        txtPhone.setEnabled(false);
        txtPass.setEnabled(false);

        StringRequest req = new StringRequest(Request.Method.POST, ipserver + "api-serv/costumer_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply is expected to be an object whose data array holds the
                            // account at index 0 with nama, phone and idcostumer; a non-JSON body,
                            // an empty array or a missing key throws JSONException.
                            JSONObject jsonResponse = new JSONObject(response);

                            SharedPreferences sPref = getSharedPreferences("lpengguna", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sPref.edit();
                            editor.putString("nama",jsonResponse.getJSONArray("data").getJSONObject(0).getString("nama").toString());
                            editor.putString("phone",jsonResponse.getJSONArray("data").getJSONObject(0).getString("phone").toString());
                            // idcostumer is stored as cif, matching the key inputDaftar uses for a
                            // new account.
                            editor.putString("cif",jsonResponse.getJSONArray("data").getJSONObject(0).getString("idcostumer").toString());
                            editor.apply();
                            finish();

                        } catch (JSONException e) {
                            // A malformed reply is reported like a network failure, and the form
                            // is unlocked exactly as in the error listener below.
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), "Koneksi Internet Bermasalah!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            tmbDaftar.setVisibility(View.VISIBLE);
                            txtPhone.setEnabled(true);
                            txtPass.setEnabled(true);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "Koneksi Internet Bermasalah!", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                tmbDaftar.setVisibility(View.VISIBLE);
                txtPhone.setEnabled(true);
                txtPass.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("cud", "autologin");
                params.put("phone", phone);
                params.put("gcm_id", gcm);

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };

        // A single 30-second attempt, the same as inputDaftar.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        requestQueue.add(req);
    }

    /**
     * Starts Firebase phone verification for the typed number and sends nothing if the field is
     * empty; the results arrive through the callbacks below.
     */
    public void KirimKodeSMS(View V){
        String phoneNumber = txtPhone.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The 60-second timeout is the auto-retrieval window and matches the countdown started
            // by the send button; passing this activity ties the callbacks to its lifecycle.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this,
                    new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        @Override
                        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                            // When verification completes without a typed code, the credential
                            // arrives here directly, so sign-in goes ahead without idVerifikasi or
                            // the verify button.
                            txtKodeToken.setText(phoneAuthCredential.getSmsCode());
                            signInWithCredential(phoneAuthCredential);
                        }
                        @Override
                        public void onVerificationFailed(FirebaseException e) {
                            // On failure the whole SMS form is hidden and phone entry is restored,
                            // and clearing pkirimulang makes the back button work again.
                            frmTokenSMS.setVisibility(View.GONE);
                            Toast.makeText(getBaseContext(), "Verifikasi Gagal! Kemungkinan kesalahan No HP. \nUlangi lagi!", Toast.LENGTH_SHORT).show();
                            txtPhone.setVisibility(View.VISIBLE);
                            tmbKirimToken.setVisibility(View.VISIBLE);
                            txtKodeToken.setVisibility(View.GONE);
                            tmbVerifikasiKode.setVisibility(View.GONE);
                            kirimulang.setVisibility(View.GONE);
                            pkirimulang = false;
                        }
                        @Override
                        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                            super.onCodeSent(s, forceResendingToken);
                            // Keeps the verification id that signInCekKode pairs with the typed
                            // code; the resend token is not stored.
                            idVerifikasi = s;
                        }
                        @Override
                        public void onCodeAutoRetrievalTimeOut(String s) {
                            super.onCodeAutoRetrievalTimeOut(s);
                            // After the 60-second window the number can be changed again even if
                            // the countdown has not yet finished.
                            Toast.makeText(getBaseContext(), "Siap kirim SMS Ulang", Toast.LENGTH_SHORT).show();
                            txtGantiNomor.setTextColor(Color.WHITE);
                            txtGantiNomor.setEnabled(true);
                            txtCountdown.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Signs in to Firebase with a credential from either path, and a failed sign-in never reaches
     * the server.
     */
    private void signInWithCredential(PhoneAuthCredential phoneAuthCredential) {
        frbAuth.signInWithCredential(phoneAuthCredential)
                .addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The session is stored, and this screen closed, once the account exists.
                            inputDaftar(txtNama.getText().toString(), txtPhone.getText().toString(), txtGcm.getText().toString(), txtPass.getText().toString());

                        } else {
                            // A wrong or expired code ends here, and the form stays in code entry
                            // so another code can be tried.
                            Toast.makeText(getBaseContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public void signInCekKode(View v){
        String kodeToken = txtKodeToken.getText().toString();
        // Both the typed code and the id from onCodeSent are required; without either, the tap is
        // ignored without any message.
        if(!TextUtils.isEmpty(kodeToken) && idVerifikasi != null){
            signInWithCredential(PhoneAuthProvider.getCredential(idVerifikasi,kodeToken));
        }
    }
    @Override
    public void onBackPressed() {
        // The default back handling is never called, so back never closes this screen directly,
        // and while a code request is active it does nothing at all.
        if(!pkirimulang){
            if (frmTokenSMS.getVisibility()== View.VISIBLE){
                // The first press closes the open SMS form, and once the form is hidden the next
                // press asks whether to exit.
                frmTokenSMS.setVisibility(View.GONE);
            }else{
                new AlertDialog.Builder(RegisterActivity.this)
                        .setTitle("Keluar Aplikasi")
                        .setMessage("Anda yakin akan keluar dari Aplikasi?")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // finishAffinity also closes the activities below this one in the
                                // task that share its affinity.
                                finish();
                                finishAffinity();
                            }})
                        .setNegativeButton("Tidak", null)
                        .show();
            }
        }

    }
}
