/*
 * Shows promotion rows, each with a description, an order link and an image loaded by Picasso.
 * Tapping the order link opens the Orderan screen and clears the local database tables through
 * DatabaseHelper.deleteSemua.
 */
package id.jalsato.seeapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AdapterPromo extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    String[] idpromo;
    String[] uraian;
    String[] url_image;
    String url_gambar;
    DatabaseHelper myDb;

    /**
     * Arguments come in the order id, image URL, description, which is not the order of the field
     * declarations, so callers must pass the URL array before the descriptions.
     */
    public AdapterPromo(Context context, String[] idpromo, String[] url_image, String[] uraian) {
        this.context = context;
        this.idpromo = idpromo;
        this.url_image = url_image;
        this.uraian = uraian;
        myDb = new DatabaseHelper(context.getApplicationContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View baris = LayoutInflater.from(context).inflate(R.layout.costume_promo, parent, false);


        Item item = new Item(baris);

        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((Item) holder).txtPromo.setText(uraian[position]);

        Typeface hurufX = Typeface.createFromAsset(context.getAssets(), "fonts/Bariol.otf");
        ((Item) holder).txtPromo.setTypeface(hurufX);
        ((Item) holder).txtOrder.setTypeface(hurufX, Typeface.BOLD_ITALIC);

        ((Item) holder).txtOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the order text is clickable; clok is found but gets no listener.
                Intent intent = new Intent(context, Orderan.class);
                context.startActivity(intent);
                // startActivity only requests the launch, so the clear runs before Orderan is
                // created.
                myDb.deleteSemua();
            }
        });

        url_gambar = url_image[position].toString();

        // An empty URL skips loading and shows no_image, so a recycled row drops its old picture.
        if(!url_image[position].equals("")) {
            // A non-empty URL shows no_image while loading and again if the load fails.
            loadImageDariUrl(url_gambar, ((Item) holder).imgPromo);
        } else {
            Picasso.with(context).cancelRequest(((Item) holder).imgPromo);
            ((Item) holder).imgPromo.setImageResource(R.drawable.no_image);
        }

    }

    private void loadImageDariUrl(String url_gambar, ImageView imgPromo) {
        // Both callbacks are empty, so success and failure are handled only by the placeholder and
        // error images.
        Picasso.with(context).load(url_gambar)
                .placeholder( R.drawable.no_image )
                .error( R.drawable.no_image )
                .into(imgPromo, new Callback() {
                    @Override
                    public void onSuccess() {}
                    @Override
                    public void onError() {}
                });
    }

    @Override
    public int getItemCount() {
        // The count comes from idpromo.length, so url_image and uraian must be at least as long.
        return idpromo.length;
    }

    public class Item extends RecyclerView.ViewHolder {

        TextView txtPromo;
        TextView txtOrder;
        ImageView imgPromo;
        LinearLayout clok;

        public Item(View itemView) {
            super(itemView);
            txtPromo = (TextView) itemView.findViewById(R.id.txtPromo);
            txtOrder = (TextView) itemView.findViewById(R.id.txtOrder);
            imgPromo = (ImageView) itemView.findViewById(R.id.imgPromo);
            clok = (LinearLayout) itemView.findViewById(R.id.clok);
        }
    }

}
