/*
 * Shows the pending order held in the local SQLite cart through DatabaseHelper, works out the item
 * total and the shipping charge, and, once the user confirms, posts the order to the server.
 * TampilDataSQLITE fills parallel item arrays and calls TampilTotal, which sets Ongkirx, and
 * TampilDataOrderan_head fills the header arrays. The refresh button sends the header through
 * inputOrderan_head_MySQL; its success callback calls inputItemOrder, which sends one request per
 * item. The itemTerkirim counter, shared by those callbacks, decides when every item has answered
 * so the screen can move on to StartScreen and Sukses.
 */
package id.jalsato.seeapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class KonfirmasiOrder extends AppCompatActivity {

    FungsiTanggal iTgl;
    ImageButton tmbRefresh;
    RecyclerView rview;
    TextView txtTgl,txtLokasiPengambilan,txtCatatan,txtWaktuPengambilan,txtAlamat,txtTotal,txtOngkir,txtGrandTotal,txtMbayar;

    DatabaseHelper myDb;

    String ipserver,Ongkirx;
    RequestQueue requestQueue;

    /**
     * Shipping rate read from the "biayaongkir" preference (default 1000); TampilTotal applies it
     * per unit or per order depending on JenisOngkir.
     */
    int ByOngkir;
    /**
     * Parallel arrays where index i is the same cart row; they stay null until TampilDataSQLITE
     * finds rows, which the refresh button checks before sending anything.
     */
    String[] item    = null;
    String[] harga   = null;
    String[] harga_num   = null;
    String[] qtysatuan   = null;
    String[] total   = null;
    String[] iditem = null;
    String[] qty = null;

    /**
     * Header arrays from TampilDataOrderan_head; only index 0 of each is sent to the server.
     */
    String[] tgl       = null;
    String[] idlokasi  = null;
    String[] catatan   = null;
    String[] idwaktuambil  = null;

    String lpengguna_cif;
    String[] mbayar  = null;

    /**
     * Formats amounts with the default locale's digit grouping, so 15000 shows as "15,000" in an
     * English locale.
     */
    NumberFormat duwik = NumberFormat.getNumberInstance();
    /**
     * Chooses the shipping branch in TampilTotal; it is fixed at 1 here, so only the per-quantity
     * branch runs.
     */
    int JenisOngkir = 1; // 0 bebas, 1 perqty, 2 perorder
    /**
     * Counts item requests that got a response; it is compared with item.length to detect the last
     * one.
     */
    int itemTerkirim = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_order);
        myDb = new DatabaseHelper(this);

        //IP SERVER
        GlobalVal globalVal = (GlobalVal) getApplicationContext();
        ipserver = globalVal.getIpserver();

        //get info local pengguna
        SharedPreferences sPref   = getSharedPreferences("lpengguna", MODE_PRIVATE);
        lpengguna_cif = sPref.getString("cif","");

        //get biaya ongkir
        SharedPreferences sPref2   = getSharedPreferences("lapp", MODE_PRIVATE);
        // Integer.valueOf throws NumberFormatException if the stored value is not a whole number.
        ByOngkir = Integer.valueOf(sPref2.getString("biayaongkir","1000"));

        tmbRefresh = (ImageButton) findViewById(R.id.tmbRefresh);
        rview = (RecyclerView) findViewById(R.id.rview);
        txtTgl = (TextView)findViewById(R.id.txtTgl);
        txtLokasiPengambilan = (TextView)findViewById(R.id.txtLokasiPengambilan);
        txtCatatan = (TextView)findViewById(R.id.txtCatatan);
        txtWaktuPengambilan = (TextView)findViewById(R.id.txtWaktuPengambilan);
        txtAlamat = (TextView)findViewById(R.id.txtAlamat);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        txtOngkir = (TextView)findViewById(R.id.txtOngkir);
        txtGrandTotal = (TextView)findViewById(R.id.txtGrandTotal);
        txtMbayar = (TextView)findViewById(R.id.txtMbayar);

        // The starting intent must carry a "metode_bayar" extra; if it is absent, getStringExtra
        // returns null and the toString call throws.
        txtMbayar.setText(getIntent().getStringExtra("metode_bayar").toString());
        iTgl = new FungsiTanggal(getApplicationContext());

        tmbRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both loads must have found rows, otherwise the index-0 reads below would fail.
                if (tgl == null || item == null) {
                    Toast.makeText(getBaseContext(),"Tidak ada Data Ditampilkan!", Toast.LENGTH_SHORT ).show();
                    return;
                }

                new AlertDialog.Builder(KonfirmasiOrder.this)
                        .setTitle("Konfirmasi Order")
                        .setMessage("Proses Order Sekarang ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Sends the note as it appears on screen, plus the shipping string
                                // that TampilTotal left in Ongkirx.
                                inputOrderan_head_MySQL(tgl[0], idlokasi[0], txtCatatan.getText().toString(), lpengguna_cif.toString(), idwaktuambil[0], mbayar[0], Ongkirx);

                            }})
                        .setNegativeButton(android.R.string.no, null).show();

            }
        });

        // Must run before the user can confirm, because it ends in TampilTotal, which fills
        // Ongkirx.
        TampilDataSQLITE();
        TampilDataOrderan_head();
    }



    /**
     * Reads cart columns in this order: 0 item id, 1 quantity, 2 unit price, 3 name, 4 unit, 5
     * line total. Prices and totals are parsed with Double.parseDouble, so a non-numeric value
     * throws.
     */
    public void TampilDataSQLITE(){
        Cursor hasil = myDb.tampilData();
        if(hasil.getCount() == 0){
            Toast.makeText(getBaseContext(),"Tidak ada Data Ditampilkan!", Toast.LENGTH_SHORT ).show();
            hasil.close();
            return;
        }
        else {
            int i=0;
            item = new String[hasil.getCount()];
            harga = new String[hasil.getCount()];
            harga_num = new String[hasil.getCount()];
            qtysatuan = new String[hasil.getCount()];
            total = new String[hasil.getCount()];
            iditem = new String[hasil.getCount()];
            qty = new String[hasil.getCount()];

            while (hasil.moveToNext()) {
                iditem[i]=hasil.getString(0);
                qty[i]   =hasil.getString(1);
                item[i]       =hasil.getString(3);

                // The raw price string is kept for the server; harga holds only the display form.
                harga_num[i]  =hasil.getString(2);

                Double hargae = Double.parseDouble(hasil.getString(2)); //string ke duwit
                harga[i]      =duwik.format(hargae); //convert string ke duwit

                // Builds the quantity label, e.g. quantity "2" and unit "pcs" give "x 2 pcs".
                qtysatuan[i]       ="x "+ hasil.getString(1) + " "+hasil.getString(4);

                Double totale = Double.parseDouble(hasil.getString(5));
                total[i]      =duwik.format(totale);

                i++;
            }
            hasil.close();

            rview.setLayoutManager(new LinearLayoutManager(this));
            rview.setAdapter(new AdapterItemOrder(this,item,harga,qtysatuan,total));

            TampilTotal();
        }
    }

    /**
     * The loop overwrites the text views on every row, so the screen shows the last header row
     * while the arrays keep every row.
     */
    public void TampilDataOrderan_head(){
        Cursor hasil = myDb.tampilDataOrderan_Head();
        if(hasil.getCount() == 0){
            Toast.makeText(getBaseContext(),"Tidak ada Data Ditampilkan!", Toast.LENGTH_SHORT ).show();
            hasil.close();
            return;
        }
        else {
            int i=0;
            tgl  = new String[hasil.getCount()];
            idlokasi = new String[hasil.getCount()];
            catatan = new String[hasil.getCount()];
            idwaktuambil = new String[hasil.getCount()];
            mbayar = new String[hasil.getCount()];
            while (hasil.moveToNext()) {
                // The date is displayed through FungsiTanggal.iTgls, while tgl keeps the raw value
                // for sending.
                txtTgl.setText(iTgl.iTgls(hasil.getString(0)));
                txtLokasiPengambilan.setText(hasil.getString(5));
                txtCatatan.setText(hasil.getString(2));
                txtWaktuPengambilan.setText(hasil.getString(4));
                txtAlamat.setText(hasil.getString(6));

                tgl[i] = hasil.getString(0);
                idlokasi[i] = hasil.getString(1);
                idwaktuambil[i] = hasil.getString(3);

                mbayar[i]      =hasil.getString(7);
                i++;
            }
            hasil.close();


        }


    }

    /**
     * Cancelable dialog with a title and message only, with no buttons.
     */
    public void msgBox(String judul, String pesan){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(judul);
        builder.setMessage(pesan);
        builder.show();
    }

    /**
     * Column 0 of tampilTotal is the item total; a null value shows "Rp 0". The grand total is
     * written only in the per-quantity and per-order branches.
     */
    public void TampilTotal(){
        //*********************************************begin hitung total item
        Cursor hasil = myDb.tampilTotal();
        if(hasil.getCount()==0){
            Toast.makeText(getApplicationContext(),"Tidak ada Data Ditampilkan!", Toast.LENGTH_SHORT).show();
        }
        else{
            if (hasil.moveToFirst()) {
                if (hasil.isNull(0) == true ) {
                    txtTotal.setText("Rp 0");
                }else {
                    Double Hasile = Double.parseDouble(hasil.getString(0)); //string ke duwit
                    txtTotal.setText("Rp "+duwik.format(Hasile));
                }
            }

            //*********************************************begin hitung total all (total item + ongkir)
            if (JenisOngkir == 0){ //0 bebas ongkir
                txtOngkir.setText("Rp 0");
                Ongkirx="0";
            }

            // Per-quantity shipping is the summed quantity times ByOngkir, e.g. 3 units × 1000 =
            // 3000; with an item total of 50000 the grand total is 53000.
            if (JenisOngkir == 1){ //1 perqty
                Cursor ongkir = myDb.tampilJumlahQty();
                if (ongkir.moveToFirst()) {
                    if (ongkir.isNull(0) == true) {
                        txtOngkir.setText("Rp 0");
                        Ongkirx="0";
                    } else {
                        Double Ongkire = Double.parseDouble(ongkir.getString(0)) * ByOngkir;
                        txtOngkir.setText("Rp " + duwik.format(Ongkire));

                        // Reuses hasil, which is still on its first row from the moveToFirst
                        // above.
                        txtGrandTotal.setText("Rp " + duwik.format(Ongkire + Double.parseDouble(hasil.getString(0))));
                        // String.valueOf of a double, so 3000 is sent as "3000.0".
                        Ongkirx=String.valueOf(Ongkire);
                    }
                }
                ongkir.close();
            }

            // Flat charge per order, e.g. ByOngkir 1000 with items 50000 gives 51000, and "1000"
            // is sent.
            if (JenisOngkir == 2) { //2 perorder
                txtOngkir.setText("Rp " + duwik.format(ByOngkir));

                txtGrandTotal.setText("Rp " + duwik.format(ByOngkir + Double.parseDouble(hasil.getString(0))));
                Ongkirx=String.valueOf(ByOngkir);
            }

        }
        // hasil is closed only after the shipping branch, because that branch reads it again.
        hasil.close();
    }

    /**
     * Posts the header with cud "tambah". Any successful response, whatever its body, moves on to
     * the items; a network error shows a toast and sends no items, so the user can tap again.
     */
    public void inputOrderan_head_MySQL(final String tgl, final String idlokasi, final String catatan, final String idcostumer, final String idwaktuambil, final String mbayar, final String ongkir){
        requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ipserver + "api-serv/order_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        inputItemOrder();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "Koneksi Internet Terputus! Pastikan Terkoneksi dan Tap Ulang!", Toast.LENGTH_SHORT).show();
                    }
                }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cud", "tambah");
                params.put("tgl",tgl);
                params.put("idlokasi",idlokasi);
                params.put("catatan",catatan);
                params.put("idcostumer",idcostumer);
                params.put("idwaktuambil",idwaktuambil);
                params.put("mbayar",mbayar);
                params.put("ongkir",ongkir);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts one item with cud "tambah_item", sending the raw price from harga_num rather than the
     * formatted one.
     */
    public void inputOrderan_MySQL(final String iditem, final String namaitem, final String qty, final String harga){

        requestQueue = ((GlobalVal) getApplicationContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ipserver + "api-serv/order_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Every item has its own request: the order is done when the last one answers.
                        if (++itemTerkirim < item.length) return;

                        // Reached only once the count of answered items equals the cart size; a
                        // failed item never increments it.
                        Toast.makeText(getBaseContext(), "Order Sukses!", Toast.LENGTH_SHORT).show();

                        Intent it= new Intent(getApplicationContext(), StartScreen.class);
                        // CLEAR_TOP removes the activities above StartScreen; Sukses is then
                        // started on top of it and this screen is finished.
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);

                        Intent itn= new Intent(getApplicationContext(), Sukses.class);
                        startActivity(itn);
                        finish();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "Koneksi Internet Terputus! Item order " + namaitem + " tidak terkirim!", Toast.LENGTH_SHORT).show();
                    }
                }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cud", "tambah_item");
                params.put("iditem",iditem);
                params.put("namaitem",namaitem);
                params.put("qty",qty);
                params.put("harga",harga);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        // A 30-second timeout with zero retries sends each item once, and Volley never posts it a
        // second time.
        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Queues every item at once, so the responses can arrive in any order; the counter, not the
     * order of replies, marks completion.
     */
    public void inputItemOrder(){
            for (int i = 0; i < item.length; i++) {
                inputOrderan_MySQL(iditem[i], item[i], qty[i], harga_num[i]);
            }
    }

}
