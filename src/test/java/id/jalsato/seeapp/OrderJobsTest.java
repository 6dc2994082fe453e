/*
 * Robolectric tests that drive the customer's ordering screens against a backend the tests post to
 * and can stop. They cover a full order from the start screen through date, saved location, note,
 * services, payment method and confirmation. They also cover the promotions tab and its image
 * binding, the order form's refusals and offline retry view, the confirmation screen's checks on
 * an empty draft, and saved and new locations picked on the map. Each test signs in, seeds server
 * or local data, clicks through activities and asserts on the texts, toasts and server replies.
 * Later steps read state that earlier ones left, such as the local draft order head and the last
 * started intent, so the order of steps matters.
 */
package id.jalsato.seeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import id.jalsato.seeapp.FrgItem.FrgKiloan;

public class OrderJobsTest extends AppTestBase {

    @Test
    public void customerOrdersFromHomeToConfirmation() {
        signedIn("Budi", "+62812345678", "rahasia");
        // Seeds one saved location for customer 1 on the server, so the location list later holds
        // exactly one row; its alamat and detail reappear, joined, on the confirmation screen.
        post("lokasi_api.php", "cud=tambah&idcostumer=1&label=Rumah&detail=Pagar+hijau&alamat=Jl.+Mawar+5&lat=-7.9&lng=112.6");
        StartScreen start = launch();
        click(start, R.id.tmbMulai);
        Orderan orderan = open(Orderan.class);
        // Tomorrow is picked (offset 1) so all five pickup slots are on offer; for today only the
        // slots still ahead would be, as the third test counts.
        pickDate(orderan, 1);
        waitFor("pickup slots", () -> orderan.cbWaktu.getAdapter() != null && orderan.cbWaktu.getAdapter().getCount() == 5);
        orderan.txtLokasi.performClick();
        Lokasi lokasi = open(Lokasi.class);
        waitFor("saved locations", () -> rows(lokasi.rviewlok) == 1);
        row(lokasi.rviewlok, 0).performClick();
        // Lokasi's result is handed back to Orderan, with the intent last started at that point,
        // so the result answers the request Orderan made.
        returnResult(orderan, lokasi, lastIntent);
        assertEquals("Rumah", orderan.txtLokasi.getText().toString());
        orderan.txtCatatan.setText("Tolong cepat");
        idle(100);
        click(orderan, R.id.tmbLanjut);
        waitFor("catalogue", () -> startedClass(Item.class));
        // Going on to the catalogue has written a local draft order head, and its column 5 is
        // expected to hold the chosen location's label.
        Cursor head = new DatabaseHelper(app).tampilDataOrderan_Head();
        assertTrue(head.moveToFirst());
        assertEquals("Rumah", head.getString(5));

        Item item = open(Item.class);
        RecyclerView kiloan = fragment(item, FrgKiloan.class).getView().findViewById(R.id.rview);
        View k01 = row(kiloan, 0);
        assertEquals("Cuci Kering Setrika", ((TextView) k01.findViewById(R.id.txtItem)).getText().toString());
        // Three taps of plus on the 7,000-per-kg Cuci Kering Setrika row make 3 × 7,000 = 21,000,
        // shown as "Rp 21,000".
        for (int i = 0; i < 3; i++) {
            k01.findViewById(R.id.tmbTambah).performClick();
        }
        idle(10);
        assertEquals("Rp 21,000", item.txtTotal.getText().toString());
        click(item, R.id.tmbRefresh);

        MetodeBayar bayar = open(MetodeBayar.class);
        waitFor("payment methods", () -> rows(bayar.rview) == 2);
        // Row 1 is the second of the two payment methods, which the confirmation screen then shows
        // as Transfer Bank BCA.
        row(bayar.rview, 1).performClick();

        KonfirmasiOrder konfirmasi = open(KonfirmasiOrder.class);
        assertEquals("Transfer Bank BCA", konfirmasi.txtMbayar.getText().toString());
        // The first slot, 08:00 - 10:00, is expected because the test never chose another one on
        // the spinner.
        assertEquals("08:00 - 10:00", konfirmasi.txtWaktuPengambilan.getText().toString());
        // The address joins alamat, a space, a line break and the detail seeded at the start.
        assertEquals("Jl. Mawar 5 \nPagar hijau", konfirmasi.txtAlamat.getText().toString());
        assertEquals("Tolong cepat", konfirmasi.txtCatatan.getText().toString());
        assertEquals("Rp 21,000", konfirmasi.txtTotal.getText().toString());
        // The grand total is the 21,000 subtotal plus the 6,000 delivery fee: 27,000.
        assertEquals("Rp 6,000", konfirmasi.txtOngkir.getText().toString());
        assertEquals("Rp 27,000", konfirmasi.txtGrandTotal.getText().toString());
        click(konfirmasi, R.id.tmbRefresh);
        // Answering yes to the confirm dialog posts the order; Sukses then opens with a toast, and
        // StartScreen is started as well.
        answer(true);
        waitFor("order stored", () -> startedClass(Sukses.class));
        assertEquals("Order Sukses!", toast());
        assertTrue(startedClass(StartScreen.class));
        // The stored order is read back from the server; the reply text is the assertion message,
        // so a failure shows what came back.
        String detail = post("order_api.php", "cud=load_detail_head&idorderan=1");
        assertTrue(detail, detail.contains("\"subtotal\":\"21000\"") && detail.contains("\"status_orderan\":\"3\""));
        Sukses sukses = open(Sukses.class);
        click(sukses, R.id.tmbRefresh);
        assertTrue(sukses.isFinishing());
    }

    @Test
    public void promotionsListTheStandInsPromosWithImagesAndOrderFromThem() throws Exception {
        signedIn("Budi", "+62812345678", "rahasia");
        StartScreen start = launch();
        click(start, R.id.tab_order);
        idle(500);
        RecyclerView list = start.findViewById(R.id.rview);
        // The backend is expected to give two promos, and row 0 is the Monday discount.
        waitFor("promos", () -> rows(list) == 2);
        View promo = row(list, 0);
        assertEquals("Diskon 20% untuk cuci kiloan setiap Senin.", ((TextView) promo.findViewById(R.id.txtPromo)).getText().toString());
        ImageView image = promo.findViewById(R.id.imgPromo);
        // The image counts as loaded only once Picasso's own drawable class is in place, compared
        // by simple name.
        waitFor("promo image", () -> image.getDrawable() != null
                && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        promo.findViewById(R.id.txtOrder).performClick();
        assertTrue(startedClass(Orderan.class));

        // The same view holder is bound again to a promo with an empty image address, as a
        // recycled row would be.
        new AdapterPromo(start, new String[]{"9"}, new String[]{""}, new String[]{"Tanpa gambar"})
                .onBindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        assertFalse("a reused row keeps no other promo's picture",
                image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void newOrderRefusesMissingDateOrLocationAndShowsTodaysSlotsAhead() {
        signedIn("Budi", "+62812345678", "rahasia");
        StartScreen start = launch();
        waitFor("app info", () -> prefs("lapp").contains("wa_cs"));
        click(start, R.id.tmbMulai);
        Orderan orderan = open(Orderan.class);
        waitFor("pickup slots", () -> orderan.cbWaktu.getAdapter() != null);
        assertEquals("Hotline : +6281234567890", orderan.txtHotline.getText().toString());
        // With no date picked, going on is refused before anything else is checked.
        click(orderan, R.id.tmbLanjut);
        assertEquals("Pilih Tanggal terlebih dahulu!", toast());

        pickDate(orderan, 0);
        // Counts today's slots that start later than now. The HH:mm strings are zero-padded, so
        // string order is time order: at 12:30 the slots 13:00, 15:00 and 19:00 are ahead, giving
        // 3. A slot equal to now is not counted.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        int ahead = 0;
        for (String slot : new String[]{"08:00", "10:00", "13:00", "15:00", "19:00"}) {
            ahead += slot.compareTo(now) > 0 ? 1 : 0;
        }
        final int expected = ahead;
        waitFor("today's slots", () -> orderan.cbWaktu.getAdapter().getCount() == expected);
        click(orderan, R.id.tmbLanjut);
        // With slots left, the next refusal is the missing location; with none, the form refuses
        // today outright.
        assertEquals(expected > 0 ? "Pilih Lokasi terlebih dahulu!"
                : "Waktu PickUp Hari ini telah melewati batas waktu. Silahkan pilih Tanggal Hari Berikutnya!", toast());
        assertFalse(startedClass(Item.class));

        pickDate(orderan, 1);
        waitFor("tomorrow's slots", () -> orderan.cbWaktu.getAdapter().getCount() == 5);
        click(orderan, R.id.txtLokasi);
        // A Lokasi result is fed straight to the form against the last started intent, without
        // opening Lokasi; an empty detail is allowed.
        shadowOf(orderan).receiveResult(started().get(started().size() - 1), Activity.RESULT_OK, new Intent()
                .putExtra("idlokasi_lok", "1").putExtra("label_lok", "Rumah").putExtra("detail_lok", "").putExtra("alamat_lok", "Jl. Mawar 5"));
        // With the backend stopped, going on must close the wait dialog and not open the
        // catalogue.
        backend.stop();
        click(orderan, R.id.tmbLanjut);
        waitFor("catalogue wait closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(startedClass(Item.class));

        // Retrying while still offline swaps the connected view for the retry view.
        click(orderan, R.id.tmbKonek);
        waitFor("retry view", () -> orderan.diskonek.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, orderan.konek.getVisibility());
    }

    @Test
    public void confirmationRefusesAnEmptyDraftAndPostsEveryItemOfOneOrder() throws Exception {
        signedIn("Budi", "+62812345678", "rahasia");
        launch();
        // The payment method comes only as an extra; the local draft decides whether confirming
        // may go on.
        Intent intent = new Intent(app, KonfirmasiOrder.class).putExtra("metode_bayar", "Tunai");
        DatabaseHelper db = new DatabaseHelper(app);
        click(Robolectric.buildActivity(KonfirmasiOrder.class, intent).setup().get(), R.id.tmbRefresh);
        // instanceof is false for null too, so this holds whether no dialog or some other kind was
        // shown last: with no order head, no confirm dialog appears.
        assertFalse("no order head", ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        db.inputDataOrderan_Head("2027-01-05", 1, "", 1, "08:00 - 10:00", "Rumah", "Jl. Mawar 5");
        db.updateMetodeBayar(1);
        click(Robolectric.buildActivity(KonfirmasiOrder.class, intent).setup().get(), R.id.tmbRefresh);
        // A head with a payment method but no items is refused the same way.
        assertFalse("no items", ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        // Two items of different kinds, 3 kg of K01 and one Bed Cover, make up one order.
        db.inputData("K01", 3, 7000.0, "Cuci Kering Setrika", "kg", 3);
        db.inputData("P01", 1, 25000.0, "Bed Cover", "pcs", 1);
        click(Robolectric.buildActivity(KonfirmasiOrder.class, intent).setup().get(), R.id.tmbRefresh);
        answer(true);
        // Both item rows of order 1 must reach the server.
        waitFor("both items stored", () -> {
            String items = post("order_api.php", "cud=load_detail_item&idorderan=1");
            return items.contains("Bed Cover") && items.contains("Cuci Kering");
        });
        // The pause lets any late reply arrive, so a second start of Sukses would still be
        // counted.
        Thread.sleep(200);
        idle(10);
        assertEquals(1, timesStarted(Sukses.class));
    }

    @Test
    public void savedLocationsReloadFromTheMenuAndShowTheRetryViewOffline() throws Exception {
        signedIn("Budi", "+62812345678", "rahasia");
        // Locations are seeded for customer 1 and customer 9, and only one of them is expected in
        // the list.
        post("lokasi_api.php", "cud=tambah&idcostumer=1&label=Rumah&detail=&alamat=Jl.+Mawar+5&lat=0&lng=0");
        post("lokasi_api.php", "cud=tambah&idcostumer=9&label=Lain&detail=&alamat=Jl.+Lain&lat=0&lng=0");
        click(launch(), R.id.tmbMulai);
        click(open(Orderan.class), R.id.txtLokasi);
        Lokasi lokasi = open(Lokasi.class);
        waitFor("saved locations", () -> rows(lokasi.rviewlok) == 1);
        // A location added after loading shows only after the menu's refresh, as the second row.
        post("lokasi_api.php", "cud=tambah&idcostumer=1&label=Kantor&detail=&alamat=Jl.+Kerja&lat=0&lng=0");
        shadowOf(lokasi).clickMenuItem(R.id.tmbRefresh);
        waitFor("reloaded", () -> rows(lokasi.rviewlok) == 2);
        assertEquals("Kantor", ((TextView) row(lokasi.rviewlok, 1).findViewById(R.id.txtLabel)).getText().toString());

        // Offline, the refresh falls back to the retry view.
        backend.stop();
        shadowOf(lokasi).clickMenuItem(R.id.tmbRefresh);
        waitFor("retry view", () -> lokasi.diskonek.getVisibility() == View.VISIBLE);

        // A server that replies without data must also end on the retry view, with the loading
        // dialog closed.
        lokasi.ipserver = brokenBackend();
        click(lokasi, R.id.tmbKonek);
        waitFor("retry view on a reply without data", () -> lokasi.diskonek.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newLocationComesFromTheMapAndShowsInTheList() {
        signedIn("Budi", "+62812345678", "rahasia");
        click(launch(), R.id.tmbMulai);
        click(open(Orderan.class), R.id.txtLokasi);
        Lokasi lokasi = open(Lokasi.class);
        // No locations were seeded, so the list starts empty.
        waitFor("saved locations", () -> rows(lokasi.rviewlok) == 0);
        click(lokasi, R.id.tmbAddLoc);
        LokasiEntry entry = open(LokasiEntry.class);
        click(entry, R.id.tmbSimpan);
        // Saving without a label and an address is refused.
        assertEquals("Lengkapi Label dan Alamat!", toast());

        // The permission, an enabled GPS provider and one fix are set up so the map's my-location
        // button has a position to use.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-7.95);
        fix.setLongitude(112.61);
        shadowOf(manager).simulateLocation(fix);

        click(entry, R.id.txtAlamat);
        MapsActivity maps = open(MapsActivity.class);
        // This is kept before the search screen starts, so the map's result is later matched to
        // the intent that opened the map.
        Intent mapsIntent = lastIntent;
        idle(10);
        click(maps, R.id.tmbLokasiQ);
        click(maps, R.id.txtJemput);
        // The first intent started from the map is the place search.
        Intent search = started().get(0);
        assertEquals(PlaceAutocomplete.ACTION, search.getAction());
        // The search result (-7.96, 112.63) differs from the GPS fix (-7.95, 112.61), so the
        // address text shows the point came from the search, written with five decimals.
        shadowOf(maps).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("lat", -7.96).putExtra("lng", 112.63));
        click(maps, R.id.tmbPilihLokasi);
        waitFor("address", () -> maps.isFinishing());
        assertEquals("Titik -7.96000, 112.63000", maps.txtJemput.getText().toString());
        returnResult(entry, maps, mapsIntent);
        // Destroying the map must leave no location listener registered.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(maps);
        assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
        assertEquals("Titik -7.96000, 112.63000", entry.txtAlamat.getText().toString());

        entry.txtLabel.setText("Kos");
        entry.txtDetail.setText("Lantai 2");
        click(entry, R.id.tmbSimpan);
        waitFor("saved", () -> entry.isFinishing());
        assertEquals("Lokasi Tersimpan!", toast());
        // Restarting Lokasi reloads it, so the newly saved Kos location appears as its only row.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(lokasi);
        waitFor("new location listed", () -> rows(lokasi.rviewlok) == 1);
        assertEquals("Kos", ((TextView) row(lokasi.rviewlok, 0).findViewById(R.id.txtLabel)).getText().toString());
    }
}
