/*
 * Drives sign-up, sign-in, forgotten password, profile edit, password change and log-out through
 * the real activities against the BackendServer that AppTestBase starts before each test. It
 * checks toasts, view visibility and the "lpengguna" and "lapp" preferences. registerForm fills
 * the first sign-up form, and sendAndVerify sends the phone code and enters it from the log.
 * canLogIn posts a login straight to the server, which shows that the account itself changed and
 * not only the device's preferences.
 */
package id.jalsato.seeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test gets a fresh server, so customer ids follow insertion order: the first customer added
 * is "1", the second "2".
 */
public class AccountJobsTest extends AppTestBase {

    /** From the start to the phone-code form of a new user's registration. */
    private RegisterActivity registerForm(String nama, String pass) {
        // With no session, StartScreen starts RegisterActivity, which open() then builds from that
        // intent.
        launch();
        RegisterActivity reg = open(RegisterActivity.class);
        // type appends one character at a time, so text watchers run once per keystroke, as with a
        // keyboard.
        type(reg.txtNama, nama);
        type(reg.txtPass, pass);
        click(reg, R.id.tmbDaftar);
        return reg;
    }

    private void sendAndVerify(RegisterActivity reg, String phone, boolean rightCode) {
        type(reg.txtPhone, phone);
        click(reg, R.id.tmbKirimToken);
        // Lets the main looper run the code-sending callback, which logs the code under
        // "PhoneAuthProvider" for smsCode to read.
        idle(10);
        String code = smsCode();
        // For a wrong code it picks "111111" when the real code is "000000" and "000000"
        // otherwise, so it never matches the real one.
        reg.txtKodeToken.setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.tmbVerifikasiKode);
        idle(10);
    }

    private boolean canLogIn(String phone, String pass) {
        // A bare "+" in a form body decodes as a space, hence %2B. A reply starting with "{" is
        // taken as a JSON account and anything else as a refusal.
        return post("costumer_api.php", "cud=login&phone=" + phone.replace("+", "%2B") + "&pass=" + pass + "&gcm_id=x")
                .startsWith("{");
    }

    @Test
    public void startWithSessionLoadsAppInfoAndShowsHome() throws Exception {
        signedIn("Budi", "+62812345678", "rahasia");
        StartScreen start = launch();
        // The app-info reply comes back through Volley and is delivered on the main looper, so the
        // test polls instead of asserting at once.
        waitFor("app info", () -> prefs("lapp").contains("biayaongkir"));
        assertEquals("2000", prefs("lapp").getString("biayaongkir", ""));
        assertEquals("6281234567890", prefs("lapp").getString("wa_cs", ""));
        assertEquals("Selamat Datang, Budi!", ((TextView) start.findViewById(R.id.txtWelcome)).getText().toString());
        assertFalse(startedClass(RegisterActivity.class));

        // From here every call returns "{}". The next start must refuse that reply with a toast
        // and dismiss its progress dialog.
        brokenBackend();
        launch();
        waitFor("refusal of a reply without data", () -> "Data Tidak dapat ditampilkan!".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newCustomerRegistersWithPhoneCode() {
        RegisterActivity reg = registerForm("Budi", "rahasia");
        assertEquals(View.VISIBLE, reg.frmTokenSMS.getVisibility());
        sendAndVerify(reg, "0812345678", true);
        waitFor("account made", () -> prefs("lpengguna").contains("cif"));
        assertEquals("Budi", prefs("lpengguna").getString("nama", ""));
        assertEquals("+62812345678", prefs("lpengguna").getString("phone", ""));
        // "1" because this is the first customer on the fresh server.
        assertEquals("1", prefs("lpengguna").getString("cif", ""));
        assertTrue(reg.isFinishing());
        assertTrue(canLogIn("+62812345678", "rahasia"));
    }

    @Test
    public void registeredPhoneSignsInToTheOldAccount() {
        post("costumer_api.php", "cud=tambah&nama=Lama&phone=%2B62811111111&pass=a&gcm=");
        // Ani becomes customer "2". Reaching "2" below proves the app found the existing account
        // by phone instead of adding "Baru" as a third customer.
        post("costumer_api.php", "cud=tambah&nama=Ani&phone=%2B62822222222&pass=b&gcm=");
        RegisterActivity reg = registerForm("Baru", "c");
        // Typed without 0 or +62; the phone field adds +62 itself, as the check on "812345678"
        // below shows.
        sendAndVerify(reg, "822222222", true);
        waitFor("old account", () -> "2".equals(prefs("lpengguna").getString("cif", "")));
        assertEquals("Ani", prefs("lpengguna").getString("nama", ""));
    }

    @Test
    public void registrationRefusesMissingFieldsForeignNumbersAndWrongCodes() throws Exception {
        launch();
        RegisterActivity reg = open(RegisterActivity.class);
        // Empty fields are refused locally and the code form stays hidden.
        click(reg, R.id.tmbDaftar);
        assertEquals("Lengkapi form isian! Jika sudah lengkap sentuh ulang Tombol Daftar!", toast());
        assertEquals(View.GONE, reg.frmTokenSMS.getVisibility());

        type(reg.txtNama, "Budi");
        type(reg.txtPass, "rahasia");
        click(reg, R.id.tmbDaftar);
        // A +1 number is refused before any code is sent.
        type(reg.txtPhone, "+15551234");
        click(reg, R.id.tmbKirimToken);
        assertEquals("No HP harus dimulai dengan format Kode Negara (+62) !", toast());
        // setText also triggers the rewrite, so a leading 0 becomes +62 on any text change, not
        // only on typing.
        reg.txtPhone.setText("0812345678");
        assertEquals("+62812345678", reg.txtPhone.getText().toString());

        // Cleared so the digits typed by sendAndVerify start from an empty field.
        reg.txtPhone.setText("");
        sendAndVerify(reg, "812345678", false);
        assertEquals("+62812345678", reg.txtPhone.getText().toString());
        assertEquals("Kode verifikasi salah!", toast());
        assertFalse(prefs("lpengguna").contains("nama"));
        assertFalse(reg.isFinishing());

        // With the server down, even the right code ends in a failed request whose Volley
        // exception text is shown as the toast. Nothing is stored and the screen stays open.
        backend.stop();
        reg.txtKodeToken.setText(smsCode());
        click(reg, R.id.tmbVerifikasiKode);
        waitFor("registration failed", () -> toast().startsWith("com.android.volley"));
        assertFalse(prefs("lpengguna").contains("nama"));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void forgotPasswordSignsInToTheExistingAccount() {
        post("costumer_api.php", "cud=tambah&nama=Budi&phone=%2B62812345678&pass=lama&gcm=");
        launch();
        RegisterActivity reg = open(RegisterActivity.class);
        click(reg, R.id.tvMasuk);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.txtLupaPass);
        RegisterActivity lupa = open(RegisterActivity.class);
        // The "lupapass" extra puts the screen in forgotten-password mode: the code form shows at
        // once, and success signs in to account "1" and keeps its name.
        assertTrue(lupa.getIntent().hasExtra("lupapass"));
        assertEquals(View.VISIBLE, lupa.frmTokenSMS.getVisibility());
        sendAndVerify(lupa, "0812345678", true);
        waitFor("signed in", () -> "1".equals(prefs("lpengguna").getString("cif", "")));
        assertEquals("Budi", prefs("lpengguna").getString("nama", ""));
    }

    @Test
    public void logInChecksPhoneAndPassword() throws Exception {
        post("costumer_api.php", "cud=tambah&nama=Budi&phone=%2B62812345678&pass=rahasia&gcm=");
        launch();
        click(open(RegisterActivity.class), R.id.tvMasuk);
        LoginActivity login = open(LoginActivity.class);
        // On the login screen tmbDaftar is the sign-in button; empty fields are refused without a
        // request.
        click(login, R.id.tmbDaftar);
        assertEquals("Lengkapi isian!", toast());

        type(login.txtPhone, "0812345678");
        type(login.txtPass, "salah");
        click(login, R.id.tmbDaftar);
        waitFor("refusal", () -> "No HP atau Password salah!".equals(toast()));
        // After a refusal the button is shown again so the user can retry.
        assertEquals(View.VISIBLE, login.tmbDaftar.getVisibility());

        String server = login.ipserver;
        // Only this screen's ipserver is redirected; it is restored below so the last attempt
        // reaches the real server.
        login.ipserver = brokenBackend();
        click(login, R.id.tmbDaftar);
        waitFor("reply without data", () -> "Koneksi Internet Bermasalah!".equals(toast()));
        assertEquals(View.VISIBLE, login.tmbDaftar.getVisibility());
        assertTrue(login.txtPhone.isEnabled());
        login.ipserver = server;

        login.txtPass.setText("rahasia");
        click(login, R.id.tmbDaftar);
        waitFor("signed in", () -> prefs("lpengguna").contains("cif"));
        assertEquals("Budi", prefs("lpengguna").getString("nama", ""));
        assertEquals("1", prefs("lpengguna").getString("cif", ""));
        assertTrue(login.isFinishing());
    }

    /** Signed in, started, and on the settings tab. */
    private StartScreen settings() {
        signedIn("Budi", "+62812345678", "rahasia");
        StartScreen start = launch();
        click(start, R.id.tab_setting);
        // Gives the tab switch time to show the settings views before they are clicked.
        idle(500);
        return start;
    }

    @Test
    public void editProfileChecksFieldsAndChangesTheAccount() {
        click(settings(), R.id.txtProfilPelanggan);
        ProfilPelanggan profil = open(ProfilPelanggan.class);
        assertEquals("+62812345678", profil.txtPhone.getText().toString());
        profil.txtNama.setText("");
        click(profil, R.id.tmbGanti);
        assertEquals("Nama dan No HP tidak boleh kosong!", toast());
        profil.txtNama.setText("Budi Santoso");
        profil.txtPhone.setText("12345");
        click(profil, R.id.tmbGanti);
        assertEquals("No HP harus dimulai dengan format Kode Negara (+62) !", toast());

        // The leading 0 is rewritten to +62, which passes the country-code check.
        profil.txtPhone.setText("0899999999");
        assertEquals("+62899999999", profil.txtPhone.getText().toString());
        click(profil, R.id.tmbGanti);
        // Saving asks first; only the positive answer sends the change.
        answer(true);
        waitFor("profile changed", () -> "Budi Santoso".equals(prefs("lpengguna").getString("nama", "")));
        assertEquals("+62899999999", prefs("lpengguna").getString("phone", ""));
        assertEquals("Profil berhasil diubah!", toast());
        assertTrue(startedClass(StartScreen.class));
        // The new number logs in with the old password, so the server record changed.
        assertTrue(canLogIn("+62899999999", "rahasia"));
    }

    @Test
    public void changePasswordChecksBothFieldsAndChangesTheAccount() {
        click(settings(), R.id.txtGantiPassword);
        GantiPassword ganti = open(GantiPassword.class);
        click(ganti, R.id.tmbGanti);
        assertEquals("Password tidak boleh kosong!", toast());
        ganti.txtGantiPassword.setText("baru1");
        ganti.txtKGantiPassword.setText("baru2");
        click(ganti, R.id.tmbGanti);
        assertEquals("Password dan Konfirmasi Password tidak sama!", toast());

        ganti.txtKGantiPassword.setText("baru1");
        click(ganti, R.id.tmbGanti);
        answer(true);
        assertTrue(startedClass(StartScreen.class));
        // StartScreen is started before the reply; the success toast comes only when the reply
        // arrives.
        waitFor("password changed", () -> "Password berhasil diganti!".equals(toast()));
        assertTrue(canLogIn("+62812345678", "baru1"));
        // The old password no longer works.
        assertFalse(canLogIn("+62812345678", "rahasia"));
    }

    @Test
    public void logOutClearsTheSessionAndTheNextStartAsksToRegister() {
        StartScreen start = settings();
        click(start, R.id.txtKeluarAkun);
        // Answering no keeps every session key.
        answer(false);
        assertTrue(prefs("lpengguna").contains("nama"));
        click(start, R.id.txtKeluarAkun);
        answer(true);
        // Answering yes empties the whole "lpengguna" file and closes the screen.
        assertTrue(prefs("lpengguna").getAll().isEmpty());
        assertTrue(start.isFinishing());
        // Moves the intents started by the log-out into pending; launch's open() then clears them,
        // so the count below covers only the new start.
        started();
        launch();
        // Exactly one start proves that a start without a session goes straight to registration.
        assertEquals(1, timesStarted(RegisterActivity.class));
    }
}
