/*
 * Shows a success screen whose only control, the tmbRefresh image button, closes the activity and
 * returns to the screen that opened it.
 */
package id.jalsato.seeapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class Sukses extends AppCompatActivity {
    ImageButton tmbRefresh;
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sukses);
        tmbRefresh = (ImageButton) findViewById(R.id.tmbRefresh);
        tmbRefresh.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
    }
}
