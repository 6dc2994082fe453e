/*
 * Robolectric tests of the start screen's settings tab, bottom bar, menu and back button, and of
 * the push-message service. Links to the store and WhatsApp are checked both when their apps would
 * open and when only a browser answers, so the code's web fallbacks run. Screen changes are read
 * from the last started intent. The push test feeds RemoteMessage bundles straight to the
 * registered service and checks the notification it posts and the driver name it broadcasts
 * locally.
 */
package id.jalsato.seeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import id.jalsato.seeapp.FrgStart.FrgHistori;
import id.jalsato.seeapp.FrgStart.FrgKonfigurasi;
import id.jalsato.seeapp.FrgStart.FrgMain;
import id.jalsato.seeapp.FrgStart.FrgPromo;

public class SettingsJobsTest extends AppTestBase {

    private StartScreen signedInStart() {
        signedIn("Budi", "+62812345678", "rahasia");
        StartScreen start = launch();
        // Tests go on only once wa_cs is stored in the lapp preferences, since the WhatsApp links
        // checked below carry a phone number.
        waitFor("app info", () -> prefs("lapp").contains("wa_cs"));
        return start;
    }

    private StartScreen settings() {
        StartScreen start = signedInStart();
        click(start, R.id.tab_setting);
        idle(500);
        return start;
    }

    /** Only a browser answers links, so the code's fallbacks for missing market and WhatsApp apps run. */
    private void onlyABrowserIsInstalled() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so market: and whatsapp: links fail and only http(s) links open.
        shadowOf(app).checkActivities(true);
    }

    private String lastLink() {
        List<Intent> intents = started();
        // Gives the data URI of the most recently started intent; the tests click and then read
        // it.
        return intents.get(intents.size() - 1).getDataString();
    }

    @Test
    public void settingsOpenRatingAboutWhatsAppFaqProfileAndPassword() {
        StartScreen start = settings();
        click(start, R.id.txtBeriRating);
        // Robolectric does not check activities by default, so the market link opens as it is.
        assertEquals("market://details?id=id.jalsato.seeapp", lastLink());
        click(start, R.id.txtWA);
        assertEquals("whatsapp://send?text=Halo&phone=6281234567890", lastLink());

        onlyABrowserIsInstalled();
        click(start, R.id.txtBeriRating);
        // With no market app, rating falls back to the Play Store page over http, and WhatsApp
        // falls back to its store page over https.
        assertEquals("http://play.google.com/store/apps/details?id=id.jalsato.seeapp", lastLink());
        click(start, R.id.txtWA);
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp&hl=in", lastLink());
        // Checks are turned off again so the remaining screens start unchecked.
        shadowOf(app).checkActivities(false);

        click(start, R.id.txtAboutUs);
        TentangKami about = open(TentangKami.class);
        assertEquals("SeeApp Laundry menjemput, mencuci dan mengantar kembali cucian Anda.", about.txtTentangKami.getText().toString());
        assertEquals("Jl. Merdeka No. 1, Malang", about.txtKantorPusat.getText().toString());
        click(about, R.id.txtBiznizo);
        assertEquals("http://developer.example", lastLink());

        click(start, R.id.txtFaq);
        FaqDesk faq = open(FaqDesk.class);
        // The FAQ text is gathered from the whole content view, since the question may sit in any
        // nested text view.
        assertTrue(shownText(faq.findViewById(android.R.id.content)).contains("Bagaimana cara membayar?"));

        click(start, R.id.txtProfilPelanggan);
        assertTrue(startedClass(ProfilPelanggan.class));
        click(start, R.id.txtGantiPassword);
        assertTrue(startedClass(GantiPassword.class));
    }

    @Test
    public void bottomBarMenuAndBackOfTheStartScreen() {
        StartScreen start = signedInStart();
        // tabs and shown are paired by index, and the loop ends on the home tab, back at FrgMain.
        int[] tabs = {R.id.tab_order, R.id.tab_histori, R.id.tab_setting, R.id.tab_home};
        Class<?>[] shown = {FrgPromo.class, FrgHistori.class, FrgKonfigurasi.class, FrgMain.class};
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.frg_isi) instanceof FrgMain);
        for (int i = 0; i < tabs.length; i++) {
            click(start, tabs[i]);
            idle(500);
            assertTrue(shown[i].isInstance(start.getSupportFragmentManager().findFragmentById(R.id.frg_isi)));
            assertTrue(start.findViewById(tabs[i]).isSelected());
        }

        // The menu's refresh item opens the same WhatsApp link as the settings row.
        shadowOf(start).clickMenuItem(R.id.tmbRefresh);
        assertEquals("whatsapp://send?text=Halo&phone=6281234567890", lastLink());

        // Back asks first: no keeps the screen, yes finishes it.
        start.onBackPressed();
        answer(false);
        assertFalse(start.isFinishing());
        start.onBackPressed();
        answer(true);
        assertTrue(start.isFinishing());
    }

    @Test
    public void pushMessageShowsANotificationAndPassesTheDriverOn() {
        // The manifest must register a service for the messaging event, and that service must be
        // MyFirebaseMessagingService.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo registered = app.getPackageManager().resolveService(event, 0);
        assertNotNull("no messaging service registered", registered);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(
                MyFirebaseMessagingService.class, event).create().get();
        assertEquals(registered.serviceInfo.name, service.getClass().getName());

        final List<String> drivers = new ArrayList<>();
        // Collects the getDriver extra of every local broadcast on the wait-order action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                drivers.add(intent.getStringExtra("getDriver"));
            }
        }, new IntentFilter("id.jalsato.joexpress_FCM-WaitOrder"));

        // The gcm.notification keys make RemoteMessage carry a notification with a title, body and
        // click action; getDriver is a plain data key.
        Bundle message = new Bundle();
        message.putString("from", "server");
        message.putString("gcm.notification.title", "Order Diproses");
        message.putString("gcm.notification.body", "Kurir menuju lokasi Anda");
        message.putString("gcm.notification.click_action", "id.jalsato.seeapp.BUKA");
        message.putString("getDriver", "Andi");
        service.onMessageReceived(new RemoteMessage(message));
        idle(10);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification has id 0; the next message reuses it, so its title replaces the first
        // one.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Order Diproses", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kurir menuju lokasi Anda", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("id.jalsato.seeapp.BUKA", shadowOf(shown.contentIntent).getSavedIntent().getAction());
        assertEquals(1, drivers.size());
        assertEquals("Andi", drivers.get(0));

        // Without getDriver no broadcast is sent, so the list keeps one entry.
        message.remove("getDriver");
        message.putString("gcm.notification.title", "Order Selesai");
        service.onMessageReceived(new RemoteMessage(message));
        idle(10);
        assertEquals("Order Selesai", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, drivers.size());

        // A message with data only and no notification still passes its driver on.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("from", "server");
        dataOnly.putString("getDriver", "Budi");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        idle(10);
        assertEquals("Budi", drivers.get(1));
    }

    /**
     * Concatenates the text of a view tree depth first, with a line break after each child; leaves
     * that are not text add nothing.
     */
    private static String shownText(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }
}
