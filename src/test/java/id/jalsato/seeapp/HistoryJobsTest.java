/*
 * Checks the history tab, the order detail and the transfer confirmation against orders posted
 * straight to BackendServer in the form KonfirmasiOrder uses. withOrders builds customer 1,
 * location 1, a transfer order and then a cash order, each followed by its item. detailOf opens
 * the history tab and then the detail for one list row. Expected texts, colours and sums come from
 * that posted data.
 */
package id.jalsato.seeapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HistoryJobsTest extends AppTestBase {

    /** A signed-in customer with a transfer order and then a cash order, posted as KonfirmasiOrder posts them. */
    private StartScreen withOrders() {
        // signedIn makes customer 1, and the location posted next becomes id 1, which both orders
        // reference as idlokasi.
        signedIn("Budi", "+62812345678", "rahasia");
        post("lokasi_api.php", "cud=tambah&idcostumer=1&label=Rumah&detail=&alamat=Jl.+Mawar+5&lat=0&lng=0");
        post("order_api.php", "cud=tambah&tgl=2027-01-05&idlokasi=1&catatan=Pagi&idcostumer=1&idwaktuambil=1&mbayar=2&ongkir=6000.0");
        // Each tambah_item follows its tambah and ends up on that order: the transfer order's
        // detail shows this item's 3 kg.
        post("order_api.php", "cud=tambah_item&iditem=K01&namaitem=Cuci+Kering+Setrika&qty=3&harga=7000.0");
        post("order_api.php", "cud=tambah&tgl=2027-01-06&idlokasi=1&catatan=&idcostumer=1&idwaktuambil=3&mbayar=1&ongkir=2000.0");
        post("order_api.php", "cud=tambah_item&iditem=D01&namaitem=Jas&qty=1&harga=35000.0");
        return launch();
    }

    private DetailOrder detailOf(int position) {
        StartScreen start = withOrders();
        click(start, R.id.tab_histori);
        idle(500);
        RecyclerView list = start.findViewById(R.id.rview);
        // The newest order comes first: row 0 is the cash order and row 1 the transfer order, id
        // "1".
        waitFor("orders", () -> rows(list) == 2);
        row(list, position).performClick();
        DetailOrder detail = open(DetailOrder.class);
        // Waits until both the status text and the single item row are filled before the detail is
        // returned.
        waitFor("order detail", () -> detail.txtStatus.getText().length() > 0 && rows(detail.rview) == 1);
        return detail;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheOrdersWithStatusLabelsAndColours() throws Exception {
        StartScreen start = withOrders();
        click(start, R.id.tab_histori);
        idle(500);
        RecyclerView list = start.findViewById(R.id.rview);
        waitFor("orders", () -> rows(list) == 2);
        FungsiTanggal tgl = new FungsiTanggal(app);
        View cash = row(list, 0);
        assertEquals("Order Baru", text(cash, R.id.txtStatus));
        assertEquals(Color.parseColor("#009933"), ((TextView) cash.findViewById(R.id.txtStatus)).getCurrentTextColor());
        // The date goes through the app's own FungsiTanggal.iTgls, so the test follows its
        // formatting; idwaktuambil 3 shows as 13:00 - 15:00.
        assertEquals("Pickup : " + tgl.iTgls("2027-01-06") + " , 13:00 - 15:00", text(cash, R.id.txtDesk));
        View transfer = row(list, 1);
        assertEquals("Menunggu Transfer", text(transfer, R.id.txtStatus));
        assertEquals(Color.parseColor("#981B1E"), ((TextView) transfer.findViewById(R.id.txtStatus)).getCurrentTextColor());
        transfer.performClick();
        assertEquals("1", open(DetailOrder.class).getIntent().getStringExtra("idorderan"));

        // Switching tabs away and back reloads the list from the server that answers "{}", which
        // must give the refusal toast and close the progress dialog.
        brokenBackend();
        click(start, R.id.tab_home);
        click(start, R.id.tab_histori);
        idle(500);
        waitFor("refusal of a reply without data", () -> "Data Tidak dapat ditampilkan!".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailShowsWhatTheStandInComputedAndOffersTransferConfirmation() {
        DetailOrder detail = detailOf(1);
        assertEquals("Menunggu Transfer", detail.txtStatus.getText().toString());
        assertEquals("08:00 - 10:00", detail.txtWaktuPengambilan.getText().toString());
        assertEquals("Rumah", detail.txtLokasiPengambilan.getText().toString());
        assertEquals("Jl. Mawar 5", detail.txtAlamat.getText().toString());
        // 3 kg at 7,000 is 21,000; adding 6,000 delivery gives 27,000, shown with comma thousands
        // separators.
        assertEquals("21,000", detail.txtTotal.getText().toString());
        assertEquals("6,000", detail.txtOngkir.getText().toString());
        assertEquals("27,000", detail.txtGrandTotal.getText().toString());
        assertEquals("Transfer Bank BCA", detail.txtMbayar.getText().toString());
        assertEquals("Pagi", detail.txtCatatan.getText().toString());
        assertEquals(View.VISIBLE, detail.txtUraianBayar.getVisibility());
        assertTrue(detail.txtUraianBayar.getText().toString().startsWith("Transfer ke BCA"));
        assertEquals(View.VISIBLE, detail.tmbKonfirmasi.getVisibility());
        assertEquals("x 3 kg", text(row(detail.rview, 0), R.id.txtQtySatuan));
    }

    @Test
    public void cashOrderDetailOffersNoTransferConfirmation() {
        DetailOrder detail = detailOf(0);
        // In the detail the cash order reads "Menunggu Kurir", while the list shows "Order Baru".
        assertEquals("Menunggu Kurir", detail.txtStatus.getText().toString());
        assertEquals("35,000", detail.txtTotal.getText().toString());
        assertEquals(View.GONE, detail.tmbKonfirmasi.getVisibility());
        assertEquals(View.GONE, detail.txtUraianBayar.getVisibility());
    }

    @Test
    public void transferConfirmationNeedsBankAndAccountAndIsStored() {
        DetailOrder detail = detailOf(1);
        click(detail, R.id.tmbKonfirmasi);
        KonfirmasiBayar bayar = open(KonfirmasiBayar.class);
        assertEquals("Transfer Bank BCA", bayar.txtMetodeBayar.getText().toString());
        // The amount arrives unformatted, as the grand total's number text.
        assertEquals("27000.0", bayar.txtJumlah.getText().toString());
        click(bayar, R.id.tmbOK);
        assertEquals("Lengkapi Isian!", toast());
        bayar.txtDariBank.setText("BCA");
        click(bayar, R.id.tmbOK);
        // A bank alone is still refused; both the bank and the account number are needed.
        assertEquals("Lengkapi Isian!", toast());

        bayar.txtDariRek.setText("998877");
        click(bayar, R.id.tmbOK);
        assertTrue(startedClass(StartScreen.class));
        waitFor("confirmation stored", () -> "Konfirmasi Sukses!".equals(toast()));
        // The server keeps the confirmation as one text made of the amount, bank and account, read
        // back through load_detail_head.
        assertTrue(post("order_api.php", "cud=load_detail_head&idorderan=1").contains("\"konfirmasi\":\"Transfer 27000.0 dari BCA 998877\""));
    }
}
