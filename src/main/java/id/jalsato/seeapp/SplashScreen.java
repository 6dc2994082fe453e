/*
 * Shows a progress bar for one second while it stores the server base URL and default font path in
 * the shared GlobalVal application object and sets the global Calligraphy font, then opens
 * StartScreen and closes itself.
 */
package id.jalsato.seeapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreen extends AppCompatActivity {
    private ProgressBar pbSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        pbSplash = (ProgressBar) findViewById(R.id.pbSplash);
        pbSplash.setVisibility(View.VISIBLE);

        // The cast works only because the application class is GlobalVal; StartScreen later reads
        // the values set here.
        final GlobalVal globalVal =( GlobalVal) getApplicationContext();

        //Jika ada Perubahan IP silahkan Sesuaikan IP disini.
        globalVal.setIpserver(System.getProperty("ipserver", "http://server.example/"));
        globalVal.setHuruf_defaul("fonts/Bariol.otf");
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Bauhaus-93.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // The Handler is bound to this thread's looper, so the task runs on the UI thread after
        // 1000 ms; finish() keeps the splash from staying beneath StartScreen.
        new Handler().postDelayed(new Runnable(){ 
            @Override
            public void run() {
                //memanggil main activity
                Intent utamaIntent = new Intent(SplashScreen.this,StartScreen.class);
                startActivity(utamaIntent);
                finish();
            };
        }, 1000);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
