package id.jalsato.seeapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the app under Robolectric against the backend stand-in: opens the activities the app
 * starts, from the intents it starts them with, and waits for the stand-in's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected Application app;
    /** The intent of the activity that open() last built. */
    protected Intent lastIntent;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(Paths.get("stubs/server/data.txt"), 0);
        backend.start();
        System.setProperty("ipserver", backend.url());
        System.setProperty("geocoder", backend.url());
        app = RuntimeEnvironment.getApplication();
        // On a device the framework and the app read one wall clock; Robolectric's framework clock
        // starts at the day's beginning, so set it just ahead of the real one the app reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000);
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (broken != null) {
            broken.stop(0);
        }
    }

    private HttpServer broken;

    /**
     * Points the app's next screens at a server of this machine that answers every call with an
     * empty JSON object, a reply without the fields the app reads; returns its address.
     */
    protected String brokenBackend() throws IOException {
        broken = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        broken.start();
        String url = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
        System.setProperty("ipserver", url);
        ((GlobalVal) app).setIpserver(url);
        return url;
    }

    /** How many times the app started this activity since the last open(). */
    protected int timesStarted(Class<?> cls) {
        int n = 0;
        for (Intent i : started()) {
            n += i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? 1 : 0;
        }
        return n;
    }

    /** Lets the main looper run until the condition holds, for replies from other threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Activities the app started since the last open(), in order. */
    protected final List<Intent> pending = new ArrayList<>();

    protected List<Intent> started() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            pending.add(i);
        }
        return pending;
    }

    protected boolean startedClass(Class<?> cls) {
        return find(cls) != null;
    }

    private Intent find(Class<?> cls) {
        for (Intent i : started()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Builds the activity of this class that the app started, from the app's own intent. */
    protected <T extends Activity> T open(Class<T> cls) {
        Intent i = find(cls);
        assertNotNull(cls.getSimpleName() + " was not started", i);
        pending.clear();
        lastIntent = i;
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    protected void returnResult(Activity parent, Activity child, Intent startedWith) {
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(startedWith, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The app's start: SplashScreen, then after a second StartScreen. */
    protected StartScreen launch() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        idle(1000);
        return open(StartScreen.class);
    }

    /** A customer registered on the stand-in and signed in on the device. */
    protected void signedIn(String nama, String phone, String pass) {
        String id = post("costumer_api.php", "cud=tambah&nama=" + nama + "&phone=" + phone.replace("+", "%2B") + "&pass=" + pass + "&gcm=");
        prefs("lpengguna").edit().putString("nama", nama).putString("phone", phone).putString("cif", id).commit();
    }

    /** Posts a form to the stand-in as the app's requests do, for state a test starts from. */
    protected String post(String call, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api-serv/" + call).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    protected static void type(TextView view, String text) {
        for (char c : text.toCharArray()) {
            view.append(String.valueOf(c));
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the latest AlertDialog with its positive or negative button. */
    protected void answer(boolean yes) {
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                dialog = d;
            }
        }
        assertNotNull("no dialog asked", dialog);
        ((AlertDialog) dialog).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
    }

    /** The code the phone sign-in stand-in "sent" by SMS, from the log. */
    protected static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** Picks a pickup date this many days from today in Orderan's date dialog. */
    protected void pickDate(Orderan orderan, int daysAhead) {
        click(orderan, R.id.tgl);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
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

    protected static <F extends Fragment> F fragment(Item item, Class<F> cls) {
        for (Fragment f : item.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }
}
