package id.jalsato.seeapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Frequently asked questions and their answers, shown from the string resources.
 */
public class FaqDesk extends AppCompatActivity {
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_desk);
    }
}
