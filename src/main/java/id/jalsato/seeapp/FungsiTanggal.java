/*
 * Converts date strings between the server's formats and display text such as a weekday, day,
 * short month and two-digit year, using the device's default locale for names. Each method builds
 * its own SimpleDateFormat, so no formatter state is shared between calls. When parsing fails, the
 * Date stays null: keDate returns null, and the other methods pass null to format, which then
 * throws.
 */
package id.jalsato.seeapp;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FungsiTanggal {

    Context gContext;

    public FungsiTanggal(Context context) {
        gContext = context;
    }

    /**
     * Reverses the display format, parsing text such as "Monday, 05 Mar 21" in the default time
     * zone. It returns null if the text does not match.
     */
    public Date keDate(String Tanggal){
        String dtStart = Tanggal.toString();
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMM yy");
        try {
            date = format.parse(dtStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String indoTgl(String Tanggal){
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        TimeZone tz = TimeZone.getTimeZone("GMT");
        dateFormat.setTimeZone(tz);
        Date convertedTanggal = null;
        try {
            convertedTanggal = dateFormat.parse(Tanggal);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The input was parsed as midnight GMT, and printing it at GMT+07:00 moves it to 07:00 on
        // the same calendar day, so the day shown does not shift.
        SimpleDateFormat tulisTgl = new SimpleDateFormat("EEEE, dd MMM yy");
        tulisTgl.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        String formatted = tulisTgl.format(convertedTanggal);

        return formatted;
    }

    /**
     * Formats in the device's default time zone, the reverse of the yyyy-MM-dd input that iTgls
     * reads.
     */
    public String iTglx(Date Tanggal){
        SimpleDateFormat tulisTgl = new SimpleDateFormat("yyyy-MM-dd");
        String formatted = tulisTgl.format(Tanggal);
        return formatted;
    }

    public String iTgls(String Tanggal){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone tz = TimeZone.getTimeZone("GMT");
        dateFormat.setTimeZone(tz);
        Date convertedTanggal = null;
        try {
            convertedTanggal = dateFormat.parse(Tanggal);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat tulisTgl = new SimpleDateFormat("EEEE, dd MMM yy");
        tulisTgl.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        String formatted = tulisTgl.format(convertedTanggal);
        return formatted;
    }

    /**
     * Both the parse and the output use the default time zone, so the clock time passes through
     * unchanged and only the layout changes.
     */
    public String dateTimeS(String Tanggal){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date convertedTanggal = null;
        try {
            convertedTanggal = dateFormat.parse(Tanggal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat tulisTgl = new SimpleDateFormat("EEEE, dd MMM yy - HH:mm");
        String formatted = tulisTgl.format(convertedTanggal);
        return formatted;
    }
}
