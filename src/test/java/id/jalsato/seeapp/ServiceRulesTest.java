/*
 * Robolectric tests of the service catalogue screen and the date helper. itemScreen seeds five
 * items in the local database across three tabs and opens Item. The tests tap plus and minus on
 * rows, read the total and the toasts, and search within tabs. They then check the quantity and
 * minimum-order queries behind the screen. The date test converts between the displayed and stored
 * forms under a fixed time zone.
 */
package id.jalsato.seeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.TimeZone;

import id.jalsato.seeapp.FrgItem.FrgDryclean;
import id.jalsato.seeapp.FrgItem.FrgKiloan;
import id.jalsato.seeapp.FrgItem.FrgPremium;

/** The rules that choosing services rests on: counts, totals, the minimum order and search. */
public class ServiceRulesTest extends AppTestBase {

    private Item itemScreen() {
        launch();
        DatabaseHelper db = new DatabaseHelper(app);
        // As the tests read them, the third number puts each item on a tab: 0 kiloan, 1 premium, 2
        // dry clean. K01's last number, 3, is the amount the first test treats as K01's minimum.
        db.inputDataItem("K01", "Cuci Kering Setrika", 0, 7000.0, "kg", 0, 3);
        db.inputDataItem("P01", "Bed Cover", 0, 25000.0, "pcs", 1, 1);
        db.inputDataItem("P02", "Boneka Besar", 0, 30000.0, "pcs", 1, 1);
        db.inputDataItem("D01", "Jas", 0, 35000.0, "pcs", 2, 1);
        db.inputDataItem("D02", "Gaun Pesta", 0, 50000.0, "pcs", 2, 1);
        return Robolectric.buildActivity(Item.class).setup().get();
    }

    private static RecyclerView list(Item item, Class<? extends Fragment> tab) {
        return fragment(item, tab).getView().findViewById(R.id.rview);
    }

    @Test
    public void countsTotalsAndTheMinimumOrderDecideWhetherToGoOn() {
        Item item = itemScreen();
        click(item, R.id.tmbRefresh);
        assertEquals("Pilih Terlebih Dahulu!", toast());

        View k01 = row(list(item, FrgKiloan.class), 0);
        TextView count = k01.findViewById(R.id.txtAngka);
        // Minus at zero leaves the count at zero.
        k01.findViewById(R.id.tmbKurang).performClick();
        assertEquals("0", count.getText().toString());
        k01.findViewById(R.id.tmbTambah).performClick();
        idle(10);
        assertEquals("Rp 7,000", item.txtTotal.getText().toString());
        click(item, R.id.tmbRefresh);
        assertEquals("Layanan yang dipilih harus sesuai minimum order!", toast());
        View p01 = row(list(item, FrgPremium.class), 0);
        // Three Bed Covers clear their own minimum while K01 is still at 1 kg, and going on is
        // still refused.
        for (int i = 0; i < 3; i++) {
            p01.findViewById(R.id.tmbTambah).performClick();
        }
        idle(10);
        click(item, R.id.tmbRefresh);
        assertFalse("an item above its minimum must not make up for one below", startedClass(MetodeBayar.class));
        for (int i = 0; i < 3; i++) {
            p01.findViewById(R.id.tmbKurang).performClick();
        }

        // From 1 kg, three pluses and one minus give 3 kg: 3 × 7,000 = 21,000, which meets the
        // minimum.
        k01.findViewById(R.id.tmbTambah).performClick();
        k01.findViewById(R.id.tmbTambah).performClick();
        k01.findViewById(R.id.tmbTambah).performClick();
        k01.findViewById(R.id.tmbKurang).performClick();
        idle(10);
        assertEquals("3", count.getText().toString());
        assertEquals("Rp 21,000", item.txtTotal.getText().toString());
        click(item, R.id.tmbRefresh);
        assertTrue(startedClass(MetodeBayar.class));

        DatabaseHelper db = new DatabaseHelper(app);
        android.database.Cursor qty = db.tampilJumlahQty();
        qty.moveToFirst();
        assertEquals(3, qty.getInt(0));
        // Once K01 meets its minimum, the first column of cekMinOrder's query is expected to be 0.
        android.database.Cursor min = db.cekMinOrder();
        min.moveToFirst();
        assertEquals(0, min.getInt(0));
    }

    @Test
    public void searchFiltersPremiumAndDryCleanByName() {
        Item item = itemScreen();
        item.viewPager.setCurrentItem(2);
        idle(100);
        assertEquals(2, rows(list(item, FrgPremium.class)));
        ((EditText) fragment(item, FrgPremium.class).getView().findViewById(R.id.txtCari)).setText("bed");
        // The lowercase search text "bed" matched "Bed Cover", so the filter ignores case.
        assertEquals(1, rows(list(item, FrgPremium.class)));
        assertEquals("Bed Cover", ((TextView) row(list(item, FrgPremium.class), 0).findViewById(R.id.txtItem)).getText().toString());
        ((EditText) fragment(item, FrgDryclean.class).getView().findViewById(R.id.txtCari)).setText("Gaun");
        assertEquals(1, rows(list(item, FrgDryclean.class)));
        ((EditText) fragment(item, FrgDryclean.class).getView().findViewById(R.id.txtCari)).setText("");
        // Clearing the search shows both dry-clean items again.
        assertEquals(2, rows(list(item, FrgDryclean.class)));
    }

    @Test
    public void datesConvertBetweenTheShownAndTheStoredForm() {
        // The zone is fixed so the conversions do not depend on the machine's zone;
        // setDefault(null) in finally restores the JVM's own default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        try {
            FungsiTanggal tgl = new FungsiTanggal(app);
            // 5/1/2027 is read day first: its shown form equals that of the stored 2027-01-05.
            String shown = tgl.indoTgl("5/1/2027");
            assertEquals(shown, tgl.iTgls("2027-01-05"));
            Date parsed = tgl.keDate(shown);
            assertEquals("2027-01-05", tgl.iTglx(parsed));
            // endsWith allows for text before the date.
            assertTrue(tgl.dateTimeS("2027-01-05 14:30:00").endsWith("05 Jan 27 - 14:30"));
        } finally {
            TimeZone.setDefault(null);
        }
    }
}
