/*
 * Lists saved locations by label and address for the hosting activity to pick from. A tap puts the
 * row's id, label, detail and address into a result Intent, sets RESULT_OK and finishes the
 * activity, so the result reaches whichever screen started it for a result.
 */
package id.jalsato.seeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterLokasi extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * The four arrays are read at the same position, and the count comes from label.length, so the
     * others must be at least as long; detail is never shown, only returned.
     */
    String[] idlokasi;
    String[] label;
    String[] detail;
    String[] alamat;

    public AdapterLokasi(Context context, String[] idlokasi, String[] label, String[] detail, String[] alamat) {
        this.context = context;
        this.idlokasi = idlokasi;
        this.label = label;
        this.detail = detail;
        this.alamat = alamat;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View baris = LayoutInflater.from(context).inflate(R.layout.costume_lokasi, parent, false);

        Item item = new Item(baris);

        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((Item) holder).txtLabel.setText(label[position]);
        ((Item) holder).txtAlamat.setText(alamat[position]);
        // createFromAsset throws if fonts/Bariol.otf is not among the app's assets.
        Typeface hurufX = Typeface.createFromAsset(context.getAssets(), "fonts/Bariol.otf");
        ((Item) holder).txtLabel.setTypeface(hurufX, Typeface.BOLD);
        ((Item) holder).txtAlamat.setTypeface(hurufX);

        ((Item) holder).clok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buat Intent
                Intent intent = new Intent();
                // The receiving screen reads the result by these four key names, so any change
                // must be matched there.
                intent.putExtra("idlokasi_lok", idlokasi[position]);
                intent.putExtra("label_lok", label[position]);
                intent.putExtra("detail_lok", detail[position]);
                intent.putExtra("alamat_lok", alamat[position]);

                // Set hasil
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return label.length;
    }

    public class Item extends RecyclerView.ViewHolder {

        TextView txtLabel;
        TextView txtAlamat;
        LinearLayout clok;

        public Item(View itemView) {
            super(itemView);
            txtLabel = (TextView) itemView.findViewById(R.id.txtLabel);
            txtAlamat = (TextView) itemView.findViewById(R.id.txtAlamat);
            clok = (LinearLayout) itemView.findViewById(R.id.clok);
        }
    }
}
