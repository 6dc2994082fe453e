/*
 * Shows the lines of an order read-only, setting item, price, quantity with unit, and line total
 * straight from the given strings with no parsing, formatting or click handling.
 */
package id.jalsato.seeapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdapterItemOrder extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * The four arrays are read at the same position, and the count comes from item.length, so the
     * other three must be at least as long.
     */
    String[] item;
    String[] harga;
    String[] qtysatuan;
    String[] total;
    DatabaseHelper myDb;

    public AdapterItemOrder(Context context, String[] item, String[] harga, String[] qtysatuan, String[] total) {
        this.context = context;
        this.item = item;
        this.harga = harga;
        this.qtysatuan = qtysatuan;
        this.total = total;
        myDb = new DatabaseHelper(context.getApplicationContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View baris = LayoutInflater.from(context).inflate(R.layout.costume_itemorder, parent, false);


        // This local named item hides the item array field only inside this method.
        Item item = new Item(baris);

        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((Item) holder).txtItem.setText(item[position]);
        ((Item) holder).txtHarga.setText(harga[position]);
        ((Item) holder).txtQtySatuan.setText(qtysatuan[position]);
        ((Item) holder).txtTotal.setText(total[position]);
    }

    @Override
    public int getItemCount() {
        return item.length;
    }

    public class Item extends RecyclerView.ViewHolder {

        TextView txtItem;
        TextView txtHarga;
        TextView txtQtySatuan;
        TextView txtTotal;

        public Item(View itemView) {
            super(itemView);
            txtItem = (TextView) itemView.findViewById(R.id.txtItem);
            txtHarga = (TextView) itemView.findViewById(R.id.txtHarga);
            txtQtySatuan = (TextView) itemView.findViewById(R.id.txtQtySatuan);
            txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);

        }
    }

}
