/*
 * Lists the items that DatabaseHelper.tampilItem returns from local SQLite for category "2" in a
 * RecyclerView, and narrows the list as the user types in the search box. onCreateView sets up the
 * views and the database helper and loads the full list once with an empty filter. After that,
 * every edit of txtCari reloads the list. Each load rebuilds six parallel string arrays, one entry
 * per cursor row, and hands them to a new Adapter. onAttach requires the host activity to
 * implement FrgKiloan.OnFragmentInteractionListener.
 */
package id.jalsato.seeapp.FrgItem;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;

import id.jalsato.seeapp.Adapter;
import id.jalsato.seeapp.DatabaseHelper;
import id.jalsato.seeapp.GlobalVal;
import id.jalsato.seeapp.R;

import java.text.NumberFormat;

public class FrgDryclean extends Fragment {
    DatabaseHelper myDb;
    private FrgKiloan.OnFragmentInteractionListener mListener;
    RecyclerView rview;
    RequestQueue requestQueue;
    /**
     * TampilDataSQLITE fills these as parallel arrays, where index i in each refers to the same
     * cursor row, so they must always be reallocated and filled together.
     */
    String[] iditem = null, namaitem = null, harga = null, satuan = null, qtyitem = null, kategori = null, minorder = null;
    String ipserver;

    EditText txtCari;



    NumberFormat duwik = NumberFormat.getNumberInstance();

    public FrgDryclean() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        //Panggil Xml
        View returnView = inflater.inflate(R.layout.frg_dryclean, container, false);

        //Set IP Server
        GlobalVal globalVal = ((GlobalVal) getActivity().getApplicationContext());
        ipserver = globalVal.getIpserver();

        // The helper must exist before the first TampilDataSQLITE call below, which queries
        // through it.
        myDb = new DatabaseHelper(getContext());
        rview = (RecyclerView) returnView.findViewById(R.id.rview);
        requestQueue = globalVal.getRequestQueue();

        txtCari = (EditText) returnView.findViewById(R.id.txtCari);

        //TampilanDatabase SQLite
        TampilDataSQLITE("");

        // afterTextChanged runs after every insertion or deletion, so typing a five-letter word
        // triggers five queries and five adapter swaps; the other two callbacks do nothing.
        txtCari.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TampilDataSQLITE(s.toString());
            }
        });


        return returnView;
    }

    private void tampilData() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Mohon Tunggu");
        progressDialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 2000);
    }


    /**
     * Queries with category "2" and the typed text, copies the rows into the field arrays and
     * replaces the adapter. An empty result still shows a toast and then installs an adapter over
     * zero-length arrays, so the list is cleared rather than left showing the last results.
     */
    public void TampilDataSQLITE(String filternamaitem) {
        Cursor hasil = myDb.tampilItem("2",filternamaitem.toString());
        if(hasil.getCount()==0){
            Toast.makeText(getContext(), "Tidak ada Data Ditampilkan!", Toast.LENGTH_SHORT).show();
        }

        int i = 0;
        iditem = new String[hasil.getCount()];
        namaitem = new String[hasil.getCount()];
        harga = new String[hasil.getCount()];
        satuan = new String[hasil.getCount()];
        qtyitem = new String[hasil.getCount()];
        minorder = new String[hasil.getCount()];



        // Columns 0 to 4 and 6 map to id, name, quantity, price, unit and minimum order, and
        // column 5 is not read. With three rows, i runs 0, 1, 2 and every array has length 3.
        while (hasil.moveToNext()){
            iditem[i]=hasil.getString(0);
            namaitem[i]=hasil.getString(1);
            qtyitem[i]=hasil.getString(2);
            harga[i]=hasil.getString(3);
            satuan[i]=hasil.getString(4);
            minorder[i]=hasil.getString(6);
            i++;
        }
        hasil.close();
        rview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adapter takes price and unit before quantity, which is not the cursor's column order.
        rview.setAdapter(new Adapter(getActivity(), iditem, namaitem, harga, satuan, qtyitem, minorder));

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without that interface throws at once, so the fragment cannot be
        // shown in such an activity.
        if (context instanceof FrgKiloan.OnFragmentInteractionListener) {
            mListener = (FrgKiloan.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
