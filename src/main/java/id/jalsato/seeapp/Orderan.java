/*
 * Collects the header of a pickup order: a date from today up to seven days ahead, a pickup time
 * slot loaded from the server, a location returned by the Lokasi activity, and an optional note.
 * Picking today's date sends the current HH:mm as the skrg query parameter when the slots are
 * reloaded; any other date sends it empty. Once the continue button's checks pass, the order
 * header is written to the local DatabaseHelper store and the item table is cleared. The item list
 * is then fetched from the server and inserted, and only after that is the Item activity started.
 * When the slot load fails, the form is swapped for a reconnect panel whose button repeats the
 * load.
 */
package id.jalsato.seeapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orderan extends AppCompatActivity {

    EditText txtCatatan,txtLokasi;
    /**
     * desk_idlokasi comes from the Lokasi result. idwaktu_select is set by the spinner listener
     * from idwaktu at the selected position. Both stay null until those events happen.
     */
    Integer desk_idlokasi,idwaktu_select;
    ImageButton tmbLanjut,tmbKonek;
    /**
     * idwaktu runs parallel to the spinner entries. The item arrays run parallel to the server's
     * item "data" array, and the same index means the same row.
     */
    String idwaktu[]=null,iditem[]=null,namaitem[]=null,harga[]=null,satuan[]=null,qtyitem[]=null,kategori[]=null,minorder[]=null;
    RequestQueue requestQueue;

    Spinner cbWaktu;

    /**
     * Today's date as day/month/year with no zero padding, rebuilt on each tap of the date field
     * and compared with the picked date string, which has the same format.
     */
    String tglskr;
    DatePickerDialog.OnDateSetListener mTgl;
    FungsiTanggal iTgl;
    TextView tgl;
    /**
     * Becomes true once any date is picked; the continue button refuses to proceed until then.
     */
    Boolean TglBeres;
    String ipserver,desk_detail,desk_alamat,wa_cs,skrgW;
    TextView txtHotline;
    /**
     * Captured once when the activity is created, so the picker's minimum date is that moment, not
     * the time of the tap.
     */
    long Sekarang = System.currentTimeMillis();
    DatabaseHelper myDb;
    LinearLayout konek;
    RelativeLayout diskonek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderan);

        SharedPreferences pref = this.getSharedPreferences("lapp", 0);
        wa_cs = pref.getString("wa_cs", "");

        GlobalVal g = (GlobalVal) getApplicationContext();
        ipserver = g.getIpserver();
        String huruf_defaul = g.getHuruf_defaul();
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this,huruf_defaul, true);

        requestQueue = g.getRequestQueue();

        tmbLanjut = (ImageButton)findViewById(R.id.tmbLanjut);
        txtCatatan=(EditText) findViewById(R.id.txtCatatan);
        txtLokasi=(EditText)findViewById(R.id.txtLokasi);
        txtHotline = (TextView) findViewById(R.id.txtHotline);

        iTgl = new FungsiTanggal(getApplicationContext());
        myDb=new DatabaseHelper(getApplicationContext());
        tgl=(TextView) findViewById(R.id.tgl);
        konek=(LinearLayout) findViewById(R.id.konek);
        diskonek=(RelativeLayout)findViewById(R.id.diskonek);

        tmbKonek=(ImageButton)findViewById(R.id.tmbKonek);

        // The first slot load runs before any date is chosen, with skrgW empty.
        TglBeres=false;
        skrgW="";
        tampilData();

        tmbKonek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tampilData();
            }
        });

        tmbLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItem is null until an adapter with at least one entry is set. This
                // covers a server reply with no slots for today, which ends in the past-deadline
                // toast.
                if (cbWaktu != null && cbWaktu.getSelectedItem() != null) {
                    if (TglBeres == false) {
                        Toast.makeText(getBaseContext(), "Pilih Tanggal terlebih dahulu!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (txtLokasi.getText().toString().equals("") || txtLokasi.getText().toString().isEmpty()) {
                            Toast.makeText(getBaseContext(), "Pilih Lokasi terlebih dahulu!", Toast.LENGTH_SHORT).show();
                        } else {
                            //date to sql date
                            Date tglPilih = iTgl.keDate(tgl.getText().toString());
                            String tglSQL = iTgl.iTglx(tglPilih);

                            // The header table is emptied before the insert, so the row written
                            // here replaces whatever an earlier pass left.
                            myDb.deleteSemuaOrderan_Head();
                            // desk_detail already starts with a newline, so the stored address is
                            // the street address, a space, a line break, then the detail.
                            myDb.inputDataOrderan_Head(tglSQL.toString(), desk_idlokasi, txtCatatan.getText().toString(), idwaktu_select, cbWaktu.getSelectedItem().toString()
                                    , txtLokasi.getText().toString(),desk_alamat + " " + desk_detail);


                            // The item table is emptied before tampilDataBase refills it, so
                            // repeating the flow does not pile up rows from an earlier pass.
                            myDb.deleteSemuaItem();
                            tampilDataBase();
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Waktu PickUp Hari ini telah melewati batas waktu. Silahkan pilih Tanggal Hari Berikutnya!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        txtLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Orderan.this,Lokasi.class);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(i, 1);

            }
        });
        tgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar tanggalan = Calendar.getInstance();
                int tahun,bulan,hari;
                tahun = tanggalan.get(Calendar.YEAR);
                bulan = tanggalan.get(Calendar.MONTH);
                hari = tanggalan.get(Calendar.DAY_OF_MONTH);

                // Calendar.MONTH is zero-based, hence the +1: day 5 with MONTH 2 gives "5/3/"
                // followed by the year.
                tglskr=hari+"/"+(bulan+1)+"/"+tahun;

                // On API 18 and lower an inline listener is used, the calendar view is hidden, and
                // the maximum comes from adding seven days to the Calendar. Newer versions use
                // mTgl with a millisecond offset. Both listeners update the same state.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    DatePickerDialog kalender = new DatePickerDialog(Orderan.this,android.R.style.Theme_Holo_Light_Dialog_MinWidth,new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int tahun, int bulan, int hari) {

                            String tgle=hari+"/"+(bulan+1)+"/"+tahun;
                            tgl.setText(iTgl.indoTgl(tgle));
                            TglBeres=true;
                            // A match with today sets skrgW to the current HH:mm; any other date
                            // clears it. Either way the slots are reloaded for the new value.
                            if(tgle.toString().equals(tglskr)){
                                Date Wkt = Calendar.getInstance().getTime();
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                String WaktuBos = sdf.format(Wkt);
                                skrgW=WaktuBos.toString();
                                tampilData();
                            }else{
                                skrgW="";
                                tampilData();
                            }

                        }
                    },tahun, bulan,hari);

                    kalender.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    kalender.getDatePicker().setMinDate(Sekarang);
                    // tglskr was already built from tanggalan, so moving it seven days ahead here
                    // affects only the maximum date.
                    tanggalan.add(Calendar.DATE, 7);
                    kalender.getDatePicker().setCalendarViewShown(false);
                    kalender.getDatePicker().setMaxDate(tanggalan.getTimeInMillis());
                    kalender.show();
                } else {
                    // mTgl is assigned further down in onCreate, but clicks are handled only after
                    // onCreate returns, so it is set by the time this runs.
                    DatePickerDialog kalender = new DatePickerDialog(Orderan.this,android.R.style.Theme_Holo_Light_Dialog_MinWidth,mTgl, tahun, bulan,hari);
                    kalender.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    kalender.getDatePicker().setMinDate(Sekarang);
                    // 1000*60*60*24*7 = 604,800,000 ms, which is computed in int arithmetic, stays
                    // below the int limit and is then added to the long.
                    kalender.getDatePicker().setMaxDate(Sekarang + (1000 * 60 * 60 * 24 * 7));
                    kalender.show();
                }
            }
        });

        mTgl = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int tahun, int bulan, int hari) {
                //bulan +1
                String tgle=hari+"/"+(bulan+1)+"/"+tahun;
                tgl.setText(iTgl.indoTgl(tgle));

                TglBeres=true;

                if(tgle.toString().equals(tglskr)){
                    Date Wkt = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    String WaktuBos = sdf.format(Wkt);
                    skrgW=WaktuBos.toString();
                    tampilData();
                }else{
                    skrgW="";
                    tampilData();
                }

            }
        };

        cbWaktu = (Spinner) findViewById(R.id.cbWaktu);
        cbWaktu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes idwaktu, which tampilData replaces together with the adapter,
                // so the two stay aligned.
                idwaktu_select=Integer.parseInt(idwaktu[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The number comes from the "lapp" preferences; if it is missing, only "Hotline : +" is
        // shown.
        txtHotline.setText("Hotline : +"+wa_cs.toString());
        txtHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri urirate = Uri.parse("tel:+"+wa_cs.toString());
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in and does
                // not place the call.
                Intent callIntent = new Intent(Intent.ACTION_VIEW,urirate);
                startActivity(callIntent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                // The extras arrive as strings; idlokasi_lok must hold an integer for parseInt.
                // The detail gets a leading newline for the stored address.
                desk_idlokasi=Integer.parseInt(data.getStringExtra("idlokasi_lok"));
                txtLokasi.setText(data.getStringExtra("label_lok"));
                desk_detail = "\n"+data.getStringExtra("detail_lok");
                desk_alamat = data.getStringExtra("alamat_lok");
            }
        }
    }

    /**
     * Shows the form again, then requests the time slots for the current skrgW. On success it
     * fills the spinner and idwaktu. A JSON error or any Volley error shows the reconnect panel.
     * Each call creates its own progress dialog and request.
     */
    public void tampilData(){
        konek.setVisibility(View.VISIBLE);
        diskonek.setVisibility(View.GONE);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mohon Tunggu");
        progressDialog.show();

        JsonObjectRequest dataProfil = new JsonObjectRequest(Request.Method.GET, ipserver + "api-serv/master_api.php?cud=load_waktu&skrg="+skrgW, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray dataArray = response.getJSONArray("data");
                    // items and idwaktu are filled in the same loop, so the label at index i and
                    // its id stay paired.
                    String[] items = new String[dataArray.length()];
                    idwaktu = new String[dataArray.length()];

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject hasil = dataArray.getJSONObject(i);
                        items[i] = hasil.getString("uraian");
                        idwaktu[i] = hasil.getString("idwaktuambil");
                    }

                    ArrayAdapter<String> adapterWaktu = new ArrayAdapter<String>(Orderan.this, android.R.layout.simple_spinner_item,items);
                    adapterWaktu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Once the new adapter is set, the spinner selects its first entry, which sets
                    // idwaktu_select through the listener.
                    cbWaktu.setAdapter(adapterWaktu);

                    progressDialog.dismiss();

                } catch (JSONException e) {

                    e.printStackTrace();
                    progressDialog.dismiss();
                    konek.setVisibility(View.GONE);
                    diskonek.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The type checks have empty bodies, so every error type ends in the same
                // dismissal and panel swap below.
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {

                }
                progressDialog.dismiss();
                konek.setVisibility(View.GONE);
                diskonek.setVisibility(View.VISIBLE);
            }
        });

        // 5 s timeout, 0 retries: exactly one attempt.
        int socketTimeout = 5000;
        // A 5 s timeout with 0 retries means a single attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfil.setRetryPolicy(policy);
        requestQueue.add(dataProfil);

    }

    /**
     * Fetches the item catalog and inserts each row into the local database, then opens Item. The
     * request gets a 30 s timeout and a single attempt.
     */
    public void tampilDataBase() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Tampilkan Pilihan Layanan...");
        progressDialog.show();

        JsonObjectRequest dataProfil = new JsonObjectRequest(Request.Method.GET, ipserver + "api-serv/item_api.php?cud=load", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray dataArray = response.getJSONArray("data");
                    iditem = new String[dataArray.length()];
                    namaitem = new String[dataArray.length()];
                    harga = new String[dataArray.length()];
                    satuan = new String[dataArray.length()];
                    kategori = new String[dataArray.length()];
                    minorder = new String[dataArray.length()];

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        iditem[i] = dataObject.getString("iditem");
                        namaitem[i] = dataObject.getString("namaitem");

                        harga[i] = dataObject.getString("harga");
                        // The price is stored as a double, and the category and minimum order as
                        // integers; the arrays keep the original strings.
                        Double hargax = Double.parseDouble(harga[i]);

                        satuan[i] = dataObject.getString("satuan");
                        kategori[i] = dataObject.getString("kategori");

                        Integer kategorix = Integer.parseInt(kategori[i]);

                        minorder[i] = dataObject.getString("minorder");
                        Integer minorderx = Integer.parseInt(minorder[i]);

                        myDb.inputDataItem(iditem[i], namaitem[i], 0 , hargax, satuan[i], kategorix, minorderx);
                    }

                    progressDialog.dismiss();
                    // Item starts only after every row has been inserted, so it opens on the
                    // complete table.
                    Intent intent=new Intent(Orderan.this,Item.class);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    // A malformed reply is reported to the user with the raw exception text.
                    Toast.makeText(getBaseContext(),e.toString() , Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              progressDialog.dismiss();
              Toast.makeText(getBaseContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dataProfil.setRetryPolicy(policy);
        requestQueue.add(dataProfil);
    }


}
