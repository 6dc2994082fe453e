/*
 * Shows a product list in which each row has a name, a formatted unit price with its minimum
 * order, and a quantity with plus and minus buttons. A button click changes the displayed count,
 * replaces that item's row in the local database through DatabaseHelper, and then runs two checks.
 * TampilTotal reads the current total and sends it on the "kirimcoy" local broadcast. MinOrderCek
 * reads the minimum-order state and sends it on "kirimcoy2". The five data arrays and the database
 * helper are set once in the constructor and shared by every row's listeners.
 */
package id.jalsato.seeapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

public class Adapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Every array is read at the same adapter position, and getItemCount uses items.length, so
     * each of the other arrays must be at least that long or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] items;
    String[] iditem;
    DatabaseHelper myDb;
    /**
     * Uses the device's default locale for grouping, so 15000.0 is formatted as 15,000 under an
     * English locale.
     */
    NumberFormat duwik = NumberFormat.getNumberInstance();
    String[] hargax;
    String[] satuanx;
    String[] qtyitem;
    String[] minorder;

    public Adapter(Context context, String[] iditem, String[] items, String[] hargax, String[] satuanx, String[] qtyitem, String[] minorder) {
        this.context = context;
        this.iditem = iditem;
        this.items = items;
        this.hargax = hargax;
        this.satuanx = satuanx;
        this.qtyitem = qtyitem;
        this.minorder = minorder;

        myDb = new DatabaseHelper(context.getApplicationContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View baris = LayoutInflater.from(context).inflate(R.layout.costume_row, parent, false);


        Item item = new Item(baris);

        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((Item) holder).txtItem.setText(items[position]);
        // Prices arrive as text, and parseDouble throws NumberFormatException on a non-numeric
        // entry; with hargax "15000", satuanx "kg" and minorder "2", the row reads "Rp 15,000/kg
        // (min. 2)" in an English locale.
        Double hargae = Double.parseDouble(hargax[position]);
        ((Item) holder).txtItemisi.setText("Rp " +duwik.format(hargae)+"/"+satuanx[position] +" (min. "+minorder[position]+")");
        ((Item) holder).txtAngka.setText(qtyitem[position]);

        Typeface hurufX = Typeface.createFromAsset(context.getAssets(), "fonts/Bariol.otf");
        ((Item) holder).txtItem.setTypeface(hurufX, Typeface.BOLD);
        ((Item) holder).txtItemisi.setTypeface(hurufX);
        ((Item) holder).txtAngka.setTypeface(hurufX);

        ((Item) holder).tmbTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read back from the displayed text, so txtAngka is this adapter's
                // only record of the row's quantity; a row showing "3" becomes 4.
                Integer angkae = Integer.parseInt(((Item) holder).txtAngka.getText().toString());
                angkae = angkae+1;
                ((Item) holder).txtAngka.setText(angkae.toString());

                // The stored row is replaced, not updated in place: HapusItem removes any row for
                // this id, then TambahItem inserts one with the new count.
                HapusItem(iditem[position].toString(), Integer.parseInt(angkae.toString()));
                TambahItem(iditem[position].toString(), Integer.parseInt(angkae.toString()), Double.parseDouble(hargax[position].toString()),items[position].toString(), satuanx[position].toString(), Integer.parseInt(minorder[position].toString()));
                // Both checks run after the database change so that they read the new quantity.
                TampilTotal();
                MinOrderCek();
            }
        });

        ((Item) holder).tmbKurang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer angkae = Integer.parseInt(((Item) holder).txtAngka.getText().toString());
                // At zero a click does nothing at all: the count is unchanged, no database call is
                // made and nothing is broadcast, so the count never goes negative here.
                if (angkae>0) {
                    angkae = angkae-1;
                    ((Item) holder).txtAngka.setText(angkae.toString());
                    // Going down to zero deletes the row, and TambahItem then inserts nothing, so
                    // the item drops out of the database.
                    HapusItem(iditem[position].toString(), Integer.parseInt(angkae.toString()));
                    TambahItem(iditem[position].toString(), Integer.parseInt(angkae.toString()), Double.parseDouble(hargax[position].toString()),items[position].toString(), satuanx[position].toString(), Integer.parseInt(minorder[position].toString()));
                    TampilTotal();
                    MinOrderCek();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * Finds the row's views once per inflated row, so binding only has to set values on them.
     */
    public class Item extends RecyclerView.ViewHolder {

        TextView txtItem;
        TextView txtItemisi;
        TextView txtAngka;

        ImageButton tmbTambah;
        ImageButton tmbKurang;
        public Item(View itemView) {
            super(itemView);
            txtItem = (TextView) itemView.findViewById(R.id.txtItem);
            txtItemisi = (TextView) itemView.findViewById(R.id.txtItemisi);
            txtAngka = (TextView) itemView.findViewById(R.id.txtAngka);

            tmbTambah = (ImageButton) itemView.findViewById(R.id.tmbTambah);
            tmbKurang = (ImageButton) itemView.findViewById(R.id.tmbKurang);
        }
    }


    public void TambahItem(String iditem, Integer qty, Double harga, String namaitem, String satuan, Integer minorder){

        // A zero quantity inserts nothing.
        if (qty!=0){
                boolean isInserted = myDb.inputData(iditem, qty, harga, namaitem, satuan, minorder);
                if(isInserted == true) {
                    // qtyitem runs only when inputData reports success; on failure a toast is
                    // shown and nothing else changes.
                    myDb.qtyitem(iditem, qty);
                }else{
                    Toast.makeText(context , "Input Gagal!", Toast.LENGTH_SHORT).show();
                }
        }
    }

    public void HapusItem(String iditem,  Integer qty){
        // deleteData returns a count, and qtyitem runs only when at least one row was removed, so
        // it is skipped for an item not yet stored.
        Integer AdiSQL = myDb.deleteData(iditem);
        if(AdiSQL > 0) {
            myDb.qtyitem(iditem,  qty);
        }
    }

    public void TampilTotal(){
        Cursor hasil = myDb.tampilTotal();

        // An empty cursor shows a toast and sends no broadcast, so listeners keep the last total
        // they received.
        if(hasil.getCount() == 0) {
            Toast.makeText(context , "Tidak ada Data Ditampilkan!", Toast.LENGTH_SHORT).show();
        }else {
            // Receivers of "kirimcoy" get the total as text in "totale", and a NULL first column
            // is sent as "0".
            Intent it = new Intent("kirimcoy");
            if (hasil.moveToFirst()) {
                if (hasil.isNull(0)){
                    it.putExtra("totale", "0");
                }else{
                    it.putExtra("totale", hasil.getString(0));
                }
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(it);
        }
        hasil.close();
    }

    public void MinOrderCek(){
        Cursor hasil = myDb.cekMinOrder();
        Intent it = new Intent("kirimcoy2");

        // With no rows, nothing is shown or sent, and a NULL value only shows a toast. Otherwise
        // the value must be integer text and is sent as "sminorder": "0" when above zero, "1" when
        // zero or less, so 2 gives "0" and 0 gives "1".
        if (hasil.moveToFirst()) {

            String cekminorder = hasil.getString(0);
            if (cekminorder==null){
                Toast.makeText(context, "Tidak ada item dipilih!", Toast.LENGTH_SHORT).show();
            }else {
                Integer minorder = Integer.parseInt(hasil.getString(0));
                if (minorder>0){
                    it.putExtra("sminorder", "0");
                }else{
                    it.putExtra("sminorder", "1");
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(it);
            }
        }
        hasil.close();
    }

}
