/*
 * Lists payment methods as rows with a name and a logo loaded by Picasso. Tapping a row saves the
 * chosen method's id through DatabaseHelper and opens KonfirmasiOrder with the method's name.
 */
package id.jalsato.seeapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class AdapterBayar extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * idbayar, namabayar and img_logo are read at the same position, and the row count comes from
     * idbayar.length, so the other two must be at least as long.
     */
    String[] idbayar;
    String[] namabayar;
    String[] img_logo;
    String url_gambar;
    DatabaseHelper myDb;

    public AdapterBayar(Context context, String[] idbayar, String[] namabayar, String[] img_logo) {
        this.context = context;
        this.idbayar = idbayar;
        this.namabayar = namabayar;
        this.img_logo = img_logo;
        myDb = new DatabaseHelper(context.getApplicationContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View baris = LayoutInflater.from(context).inflate(R.layout.costume_bayar, parent, false);


        Item item = new Item(baris);

        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((Item) holder).txtNamaBayar.setText(namabayar[position]);
        url_gambar = img_logo[position].toString();

        // An empty logo string skips loading and shows no_image. For a non-empty one, no_image is
        // shown both while loading and when the load fails.
        if(!img_logo[position].equals("")) {
            Picasso.with(context).load(img_logo[position].toString())
                    .placeholder( R.drawable.no_image )
                    .error( R.drawable.no_image )
                    .into(((Item) holder).imgLogo);
        } else {
            // Cancelling stops a load started for this recycled view's previous row from replacing
            // no_image when it finishes.
            Picasso.with(context).cancelRequest(((Item) holder).imgLogo);
            ((Item) holder).imgLogo.setImageResource(R.drawable.no_image);
        }

        ((Item) holder).clok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idbayar entries must be integer text or parseInt throws. The choice is stored
                // before the screen opens, and the name is passed as the "metode_bayar" extra.
                myDb.updateMetodeBayar(Integer.parseInt(idbayar[position]));
                Intent intent = new Intent(context, KonfirmasiOrder.class);
                intent.putExtra("metode_bayar", namabayar[position]);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return idbayar.length;
    }

    public class Item extends RecyclerView.ViewHolder {

        TextView txtNamaBayar;
        ImageView imgLogo;
        LinearLayout clok;

        public Item(View itemView) {
            super(itemView);
            txtNamaBayar = (TextView) itemView.findViewById(R.id.txtNamaBayar);
            imgLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
            clok = (LinearLayout) itemView.findViewById(R.id.clok);
        }
    }

}
