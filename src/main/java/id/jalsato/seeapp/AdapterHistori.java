/*
 * Shows order history rows, each with a status, a time and a pickup description prefixed with
 * "Pickup : ". The font comes from a path held by the GlobalVal application object. The status
 * text is coloured by its value, and tapping a row opens DetailOrder for that order's id.
 */
package id.jalsato.seeapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterHistori extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * All four arrays are read at the same position, and the count comes from status.length, so
     * the others must be at least as long.
     */
    String[] idorderan;
    String[] status;
    String[] waktu;
    String[] desk;

    public AdapterHistori(Context context, String[] idorderan, String[] status, String[] waktu, String[] desk) {
        this.context = context;
        this.idorderan = idorderan;
        this.status = status;
        this.waktu = waktu;
        this.desk = desk;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View baris = LayoutInflater.from(context).inflate(R.layout.costume_histori, parent, false);


        Item item = new Item(baris);

        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((Item) holder).txtStatus.setText(status[position]);
        ((Item) holder).txtWaktu.setText(waktu[position]);
        ((Item) holder).txtDesk.setText("Pickup : "+desk[position]);

        // The application object must be a GlobalVal or this cast throws ClassCastException, and
        // createFromAsset throws if the returned path names no asset.
        GlobalVal globalVal = (GlobalVal) context.getApplicationContext();
        String huruf_defaul = globalVal.getHuruf_defaul();

        AssetManager assetManager = context.getAssets();
        Typeface hurufX = Typeface.createFromAsset(assetManager, huruf_defaul);
        
        ((Item) holder).txtStatus.setTypeface(hurufX, Typeface.BOLD);
        ((Item) holder).txtWaktu.setTypeface(hurufX);
        ((Item) holder).txtDesk.setTypeface(hurufX);

        // Only these three exact status strings set a colour. The comparison is case-sensitive,
        // and any other status keeps the layout's text colour.
        ((Item) holder).txtStatus.setTextColor(((Item) holder).warnaAwal);
        // The checks are separate, but the three strings differ, so at most one colour is applied
        // after the reset to warnaAwal.
        if(status[position].equals("Order Baru")) {
            ((Item) holder).txtStatus.setTextColor(Color.parseColor("#009933"));
        }

        if(status[position].equals("Proses")) {
            ((Item) holder).txtStatus.setTextColor(Color.parseColor("#0033FF"));
        }

        if(status[position].equals("Menunggu Transfer")) {
            ((Item) holder).txtStatus.setTextColor(Color.parseColor("#981B1E"));
        }

        ((Item) holder).clok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the order id is passed on, as the "idorderan" extra.
                Intent intent = new Intent(context, DetailOrder.class);
                intent.putExtra("idorderan" , idorderan[position]);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return status.length;
    }

    public class Item extends RecyclerView.ViewHolder {

        TextView txtStatus;
        TextView txtWaktu;
        TextView txtDesk;
        LinearLayout clok;
        ColorStateList warnaAwal;

        public Item(View itemView) {
            super(itemView);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            // The layout's original colours are captured before any binding, so each bind can
            // reset a recycled row whose earlier status was coloured.
            warnaAwal = txtStatus.getTextColors();
            txtWaktu = (TextView) itemView.findViewById(R.id.txtWaktu);
            txtDesk = (TextView) itemView.findViewById(R.id.txtDesk);
            clok = (LinearLayout) itemView.findViewById(R.id.clok);
        }
    }

}
