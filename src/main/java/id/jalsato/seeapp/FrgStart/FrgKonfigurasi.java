/*
 * Builds the settings menu. Each TextView found in fragment_konfigurasi gets a click listener that
 * opens another activity, launches an external app by URI, or logs the user out. Apart from the
 * view references, nothing is kept between clicks, and the shared-preference files "lapp" and
 * "lpengguna" are the only stored data touched here. External launches try the app-specific URI
 * first and fall back to a web or store link when no activity can handle it.
 */
package id.jalsato.seeapp.FrgStart;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.jalsato.seeapp.FaqDesk;
import id.jalsato.seeapp.GantiPassword;
import id.jalsato.seeapp.ProfilPelanggan;
import id.jalsato.seeapp.R;
import id.jalsato.seeapp.TentangKami;

public class FrgKonfigurasi extends Fragment {
    /**
     * Each of the seven must be present in fragment_konfigurasi, because the views returned by
     * findViewById are used directly when the listeners are attached.
     */
    TextView txtBeriRating,txtAboutUs,txtWA,txtKeluarAkun, txtGantiPassword, txtFaq,txtProfilPelanggan;

    public FrgKonfigurasi() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View returnView = inflater.inflate(R.layout.fragment_konfigurasi, container, false);
        txtBeriRating = (TextView) returnView.findViewById(R.id.txtBeriRating);
        txtAboutUs = (TextView) returnView.findViewById(R.id.txtAboutUs);
        txtWA = (TextView) returnView.findViewById(R.id.txtWA);
        txtKeluarAkun = (TextView) returnView.findViewById(R.id.txtKeluarAkun);
        txtGantiPassword = (TextView) returnView.findViewById(R.id.txtGantiPassword);
        txtFaq = (TextView) returnView.findViewById(R.id.txtFaq);
        txtProfilPelanggan = (TextView) returnView.findViewById(R.id.txtProfilPelanggan);


        txtBeriRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens the store app for this package; if nothing handles
                    // it, ActivityNotFoundException drops to the browser URL below.
                    Uri urirate = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, urirate);
                    startActivity(gotoPlayStore);
                } catch (ActivityNotFoundException e) {
                    Uri urirate = Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, urirate);
                    startActivity(gotoPlayStore);
                }

            }
        });

        txtAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), TentangKami.class);
                startActivity(it);
            }
        });


        txtWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support number comes from "wa_cs" in the "lapp" preferences, defaults to ""
                // when unset, and goes into the phone parameter unencoded.
                SharedPreferences sPref = getContext().getSharedPreferences("lapp", Context.MODE_PRIVATE);
                // Falls back in three steps: the WhatsApp send URI, then the store app page for
                // com.whatsapp, then the web store page, each tried only when the step before
                // throws ActivityNotFoundException.
                try {
                    Uri urirate = Uri.parse("whatsapp://send?text=Halo"+"&phone="+sPref.getString("wa_cs","").toString());
                    Intent gotoWA = new Intent(Intent.ACTION_VIEW, urirate);
                    startActivity(gotoWA);
                } catch (ActivityNotFoundException e) {
                    try {
                        Uri urirate = Uri.parse("market://details?id=com.whatsapp");
                        Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, urirate);
                        startActivity(gotoPlayStore);
                    }catch (ActivityNotFoundException b){
                        Uri urirate = Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp&hl=in");
                        Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, urirate);
                        startActivity(gotoPlayStore);
                    }

                }

            }
        });


        txtKeluarAkun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the user confirms; the "Tidak" button has a null listener,
                // so it only dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Keluar dari Akun")
                        .setMessage("Anda yakin akan keluar dari Akun?")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Logout
                                SharedPreferences settings = getContext().getSharedPreferences("lpengguna", Context.MODE_PRIVATE);
                                // commit writes synchronously, so the cleared "lpengguna" data,
                                // including the "cif" id that FrgHistori reads, is gone before the
                                // activities close.
                                settings.edit().clear().commit();
                                getActivity().finish();
                                // finish closes the current activity, and finishAffinity then
                                // finishes the activities below it in the task that share its
                                // affinity.
                                getActivity().finishAffinity();

                            }
                        })
                        .setNegativeButton("Tidak", null)
                        .show();
               }
        });

        txtProfilPelanggan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ProfilPelanggan, GantiPassword and FaqDesk are each started with a plain intent
                // that carries no extras.
                Intent it = new Intent(getActivity(), ProfilPelanggan.class);
                startActivity(it);
            }
        });

        txtGantiPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), GantiPassword.class);
                startActivity(it);
            }
        });

        txtFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), FaqDesk.class);
                startActivity(it);
            }
        });


        return returnView;
    }
}
