/*
 * Greets the user by the name saved in the "lpengguna" preferences and, when the start button is
 * tapped, opens Orderan and calls deleteSemua on the fragment's DatabaseHelper.
 */
package id.jalsato.seeapp.FrgStart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import id.jalsato.seeapp.DatabaseHelper;
import id.jalsato.seeapp.Orderan;
import id.jalsato.seeapp.R;

public class FrgMain extends Fragment {
    DatabaseHelper myDb;
    ImageButton tmbMulai;
    TextView txtWelcome;
    String lpengguna_nama;

    public FrgMain() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_main, container, false);

        myDb = new DatabaseHelper(getContext());
        txtWelcome = (TextView) returnView.findViewById(R.id.txtWelcome);

        SharedPreferences sPref = getContext().getSharedPreferences("lpengguna", 0);
        // With an empty default, a missing name still gives "Selamat Datang, !" instead of failing
        // on null.
        lpengguna_nama = sPref.getString("nama", "");

        txtWelcome.setText("Selamat Datang, "+lpengguna_nama.toString()+"!");

        tmbMulai = (ImageButton) returnView.findViewById(R.id.tmbMulai);
        tmbMulai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Orderan.class);
                startActivity(intent);
                // startActivity only queues the launch and returns, so this call runs right after
                // it, within the same click.
                myDb.deleteSemua();
            }
        });

        return returnView;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Reuses the name read in onCreateView, so a name changed in preferences since then is not
        // shown until the view is recreated.
        txtWelcome.setText("Selamat Datang, "+lpengguna_nama.toString()+"!");
    }



}
