package id.jalsato.seeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void newCustomerRegistersWithPhoneCode() {
        launch();
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg.txtNama, "Budi");
        type(reg.txtPass, "rahasia");
        click(reg, R.id.tmbDaftar);
        assertEquals(View.VISIBLE, reg.frmTokenSMS.getVisibility());
        type(reg.txtPhone, "0812345678");
        assertEquals("+62812345678", reg.txtPhone.getText().toString());
        click(reg, R.id.tmbKirimToken);
        idle(10);
        reg.txtKodeToken.setText(smsCode());
        click(reg, R.id.tmbVerifikasiKode);
        waitFor("account made", () -> prefs("lpengguna").contains("cif"));
        assertEquals("Budi", prefs("lpengguna").getString("nama", ""));
        assertEquals("+62812345678", prefs("lpengguna").getString("phone", ""));
        assertEquals("1", prefs("lpengguna").getString("cif", ""));
        assertTrue(reg.isFinishing());
    }
}
