/*
 * Shows the category "0" items from the local SQLite store in a RecyclerView, loaded once with an
 * empty name filter when the view is created. TampilDataSQLITE turns the cursor rows into six
 * parallel string arrays and binds them through a new Adapter; this fragment wires up no search
 * box. onAttach requires the host activity to implement the nested OnFragmentInteractionListener
 * and throws otherwise.
 */
package id.jalsato.seeapp.FrgItem;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;

import id.jalsato.seeapp.Adapter;
import id.jalsato.seeapp.DatabaseHelper;
import id.jalsato.seeapp.GlobalVal;
import id.jalsato.seeapp.R;

import java.text.NumberFormat;

public class FrgKiloan extends Fragment {
    DatabaseHelper myDb;
    private OnFragmentInteractionListener mListener;
    RecyclerView rview;
    RequestQueue requestQueue;
    String[] iditem = null, namaitem = null, harga = null, satuan = null, qtyitem = null, kategori = null, minorder = null;
    String ipserver;




    NumberFormat duwik = NumberFormat.getNumberInstance();

    public FrgKiloan() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        //Panggil Xml
        View returnView = inflater.inflate(R.layout.frg_kiloan, container, false);

        //Set IP Server
        GlobalVal globalVal = ((GlobalVal) getActivity().getApplicationContext());
        ipserver = globalVal.getIpserver();

        myDb = new DatabaseHelper(getContext());
        rview = (RecyclerView) returnView.findViewById(R.id.rview);
        requestQueue = globalVal.getRequestQueue();


        //TampilanDatabase SQLite
        TampilDataSQLITE("");



        return returnView;
    }



    /**
     * Public, so a caller holding the fragment can re-run the query with a name filter; the first
     * argument "0" picks this fragment's category, where the other item fragments pass "1" and
     * "2".
     */
    public void TampilDataSQLITE(String filternamaitem) {
        Cursor hasil = myDb.tampilItem("0", filternamaitem.toString());
        // On an empty result only the toast is shown; the arrays and adapter from any earlier call
        // are kept, so the list keeps its previous rows.
        if (hasil.getCount() == 0) {
            Toast.makeText(getContext(), "Tidak ada Data Ditampilkan!", Toast.LENGTH_SHORT).show();
        } else {
            int i = 0;
            iditem = new String[hasil.getCount()];
            namaitem = new String[hasil.getCount()];
            harga = new String[hasil.getCount()];
            satuan = new String[hasil.getCount()];
            qtyitem = new String[hasil.getCount()];
            minorder = new String[hasil.getCount()];
            // Cursor columns 0 to 4 and 6 fill id, name, quantity, price, unit and minimum order
            // by row index i; column 5 is skipped.
            while (hasil.moveToNext()) {
                iditem[i] = hasil.getString(0);
                namaitem[i] = hasil.getString(1);
                qtyitem[i] = hasil.getString(2);
                harga[i] = hasil.getString(3);
                satuan[i] = hasil.getString(4);
                minorder[i] = hasil.getString(6);
                i++;
            }
            rview.setLayoutManager(new LinearLayoutManager(getActivity()));
            rview.setAdapter(new Adapter(getActivity(), iditem, namaitem, harga, satuan, qtyitem, minorder));
        }
        // Closed after either branch, so the cursor is released whether or not rows were found.
        hasil.close();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
