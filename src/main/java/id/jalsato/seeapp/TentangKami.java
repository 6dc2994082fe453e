/*
 * Shows the about-us text and head-office address that StartScreen cached in the lapp preferences,
 * and opens a web page when the txtBiznizo text is tapped.
 */
package id.jalsato.seeapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class TentangKami extends AppCompatActivity {
    TextView txtNamaApp;
    TextView txtTentangKami;
    TextView txtKantorPusat;
    TextView txtBiznizo;
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tentang_kami);
    txtNamaApp = (TextView)findViewById(R.id.txtNamaApp);
    txtTentangKami = (TextView)findViewById(R.id.txtTentangKami);
    txtKantorPusat = (TextView)findViewById(R.id.txtKantorPusat);
    txtBiznizo = (TextView)findViewById(R.id.txtBiznizo);
    SharedPreferences sPref = getSharedPreferences("lapp", MODE_PRIVATE);
    // Both values default to an empty string, so the two fields stay blank until the server data
    // has been loaded once.
    String tentangkami = sPref.getString("aboutus","").toString();
    String kanpus = sPref.getString("kanpus","").toString();

    txtTentangKami.setText(tentangkami);
    txtKantorPusat.setText(kanpus);

      txtBiznizo.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                  // ACTION_VIEW with an http URI hands the page to whichever browser the system
                  // resolves.
                  Uri url1 = Uri.parse("http://developer.example");
                  Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, url1);
                  startActivity(gotoPlayStore);


          }
      });

    }
}
