package id.jalsato.seeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import id.jalsato.seeapp.FrgItem.FrgKiloan;

public class OrderJobsTest extends AppTestBase {

    /** Picks a pickup date this many days from today in Orderan's date dialog. */
    protected void pickDate(Orderan orderan, int daysAhead) {
        click(orderan, R.id.tgl);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void customerOrdersFromHomeToConfirmation() {
        signedIn("Budi", "+62812345678", "rahasia");
        post("lokasi_api.php", "cud=tambah&idcostumer=1&label=Rumah&detail=Pagar+hijau&alamat=Jl.+Mawar+5&lat=-7.9&lng=112.6");
        StartScreen start = launch();
        click(start, R.id.tmbMulai);
        Orderan orderan = open(Orderan.class);
        pickDate(orderan, 1);
        waitFor("pickup slots", () -> orderan.cbWaktu.getAdapter() != null && orderan.cbWaktu.getAdapter().getCount() == 5);
        orderan.txtLokasi.performClick();
        Lokasi lokasi = open(Lokasi.class);
        waitFor("saved locations", () -> rows(lokasi.rviewlok) == 1);
        row(lokasi.rviewlok, 0).performClick();
        returnResult(orderan, lokasi, lastIntent);
        assertEquals("Rumah", orderan.txtLokasi.getText().toString());
        orderan.txtCatatan.setText("Tolong cepat");
        idle(100);
        click(orderan, R.id.tmbLanjut);
        waitFor("catalogue", () -> startedClass(Item.class));
        Cursor head = new DatabaseHelper(app).tampilDataOrderan_Head();
        assertTrue(head.moveToFirst());
        assertEquals("Rumah", head.getString(5));

        Item item = open(Item.class);
        RecyclerView kiloan = fragment(item, FrgKiloan.class).getView().findViewById(R.id.rview);
        View k01 = row(kiloan, 0);
        assertEquals("Cuci Kering Setrika", ((TextView) k01.findViewById(R.id.txtItem)).getText().toString());
        for (int i = 0; i < 3; i++) {
            k01.findViewById(R.id.tmbTambah).performClick();
        }
        idle(10);
        assertEquals("Rp 21,000", item.txtTotal.getText().toString());
        click(item, R.id.tmbRefresh);

        MetodeBayar bayar = open(MetodeBayar.class);
        waitFor("payment methods", () -> rows(bayar.rview) == 2);
        row(bayar.rview, 1).performClick();

        KonfirmasiOrder konfirmasi = open(KonfirmasiOrder.class);
        assertEquals("Transfer Bank BCA", konfirmasi.txtMbayar.getText().toString());
        assertEquals("08:00 - 10:00", konfirmasi.txtWaktuPengambilan.getText().toString());
        assertEquals("Jl. Mawar 5 \nPagar hijau", konfirmasi.txtAlamat.getText().toString());
        assertEquals("Tolong cepat", konfirmasi.txtCatatan.getText().toString());
        assertEquals("Rp 21,000", konfirmasi.txtTotal.getText().toString());
        assertEquals("Rp 6,000", konfirmasi.txtOngkir.getText().toString());
        assertEquals("Rp 27,000", konfirmasi.txtGrandTotal.getText().toString());
        click(konfirmasi, R.id.tmbRefresh);
        answer(true);
        waitFor("order stored", () -> startedClass(Sukses.class));
        assertEquals("Order Sukses!", toast());
        assertTrue(startedClass(StartScreen.class));
        String detail = post("order_api.php", "cud=load_detail_head&idorderan=1");
        assertTrue(detail, detail.contains("\"subtotal\":\"21000\"") && detail.contains("\"status_orderan\":\"3\""));
    }

    protected static <F extends Fragment> F fragment(Item item, Class<F> cls) {
        for (Fragment f : item.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }
}
