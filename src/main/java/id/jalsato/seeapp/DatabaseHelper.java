/*
 * Keeps a local SQLite store with three tables: the lines of the order being built (orderan),
 * order header rows (orderan_head) and a cached item catalogue (item). Each method opens the
 * writable database and runs one insert, update, delete or query. The queries return open cursors
 * that the caller reads and closes. A header row is inserted without a payment method, and
 * updateMetodeBayar fills that column in afterwards.
 */
package id.jalsato.seeapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column names for the orderan table. onCreate writes the same names out literally in its SQL,
     * so renaming a constant here also needs the matching change there.
     */
    public static final String DATABASE_NAMA = "laundry.db";
    public static final String TABLE_NAMA = "orderan";
    public static final String COL1 = "iditem";
    public static final String COL2 = "qty";
    public static final String COL3 = "harga";
    public static final String COL4 = "namaitem";
    public static final String COL5 = "satuan";
    public static final String COL6 = "total";
    public static final String COL7 = "minorder";

    /**
     * Columns of orderan_head. tgl is its primary key, so a second header with the same tgl cannot
     * be inserted.
     */
    public static final String TABLE_NAMAb = "orderan_head";
    public static final String COL1b = "tgl";
    public static final String COL2b = "idlokasi";
    public static final String COL3b = "catatan";
    public static final String COL4b = "idwaktuambil";
    public static final String COL5b = "desk_waktuambil";
    public static final String COL6b = "desk_label";
    public static final String COL7b = "desk_alamat";
    public static final String COL8b = "mbayar";

    /**
     * Columns of the item catalogue, which is keyed by iditem like orderan.
     */
    public static final String TABLE_NAMAc = "item";
    public static final String COL1c = "iditem";
    public static final String COL2c = "namaitem";
    public static final String COL3c = "qty";
    public static final String COL4c = "harga";
    public static final String COL5c = "satuan";
    public static final String COL6c = "kategori";
    public static final String COL7c = "minorder";

    public DatabaseHelper(Context context) {
        // This is version 1 of laundry.db. SQLiteOpenHelper runs onCreate only when the file does
        // not exist yet, and onUpgrade only when this number is raised, so schema edits in
        // onCreate never reach an existing file.
        super(context, DATABASE_NAMA, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAMA +
                "(iditem TEXT PRIMARY KEY, qty Integer, harga Numeric, namaitem Text, satuan Text, total Numeric, minorder Numeric)");
        db.execSQL("create table " + TABLE_NAMAb +
                "(tgl TEXT PRIMARY KEY, idlokasi Integer, catatan TEXT, idwaktuambil Integer, desk_waktuambil TEXT, desk_label TEXT, desk_alamat TEXT, mbayar Numeric)");

        // qty is declared TEXT here, unlike in orderan, so SQLite's column affinity stores the
        // integer from inputDataItem as text.
        db.execSQL("create table " + TABLE_NAMAc +
                "(iditem TEXT PRIMARY KEY, namaitem TEXT, qty TEXT, harga Numeric, satuan TEXT, kategori Integer, minorder Numeric)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //INPUT DATA KE ORDERAN
    public boolean inputData(String iditem, Integer qty, Double harga, String namaitem, String satuan, Integer minorder){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL1, iditem);
        contentValues.put(COL2, qty);
        contentValues.put(COL3, harga);
        contentValues.put(COL4, namaitem);
        contentValues.put(COL5, satuan);
        // total is fixed at insert time as qty times harga, e.g. qty 3 and harga 7500.0 give
        // 22500.0. A null qty or harga throws a NullPointerException when unboxed.
        contentValues.put(COL6, qty*harga);
        contentValues.put(COL7, minorder);
        long result = db.insert(TABLE_NAMA, null, contentValues);
        // insert returns -1 when the row is rejected, for example a second row with the same
        // iditem, and that maps to false.
        if(result == -1)
            return false;
        else
            return true;
    }

    //TAMPIL DATA ORDERAN
    public Cursor tampilData() {

        SQLiteDatabase db = this.getWritableDatabase();

        // The caller owns the returned cursor and must close it. Without ORDER BY, the row order
        // is not fixed.
        Cursor AdiSQL = db.rawQuery("select * from "+TABLE_NAMA,null);
        return AdiSQL;
    }

    //UPDATE METODE BAYAR
    public boolean updateMetodeBayar(Integer mbayar){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(COL8b, mbayar);

        // An empty where clause makes Android update every row of orderan_head, so every header
        // row gets the same payment method. inputDataOrderan_Head leaves mbayar out, so this is
        // how the column gets a value.
        db.update(TABLE_NAMAb, contentValues, "", null);
        return true;
    }

    //UPDATE DATA ORDERAN
    public boolean updateData(String iditem, String qty, String harga){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(COL1, iditem);
        contentValues.put(COL2, qty);
        contentValues.put(COL3, harga);

        // qty and harga arrive as strings, and the Integer and Numeric column affinities store
        // numeric text such as "4" as a number. total is not rewritten here, but tampilTotal
        // multiplies harga by qty itself, so its sum follows this change.
        db.update(TABLE_NAMA, contentValues, "iditem = ?",new String[] {iditem});
        return true;
    }

    //DELETE DATA ORDERAN
    public Integer deleteData(String iditem){

        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed: 1 when iditem matched a row, 0 otherwise.
        return db.delete(TABLE_NAMA, "iditem = ?",new String[] {iditem});
    }

    //DELETE ALL ORDERAN
    public Integer deleteSemua(){

        SQLiteDatabase db = this.getWritableDatabase();
        // An empty where clause removes every order line.
        return db.delete(TABLE_NAMA, "", null);
    }

    //TAMPIL DETAIL DATA ORDERAN
    public Cursor tampilDetail(String iditem){
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor AdiSQL = db.rawQuery("select * from "+TABLE_NAMA+" where iditem=?",new String[] {String.valueOf(iditem)});
        return AdiSQL;
    }

    //TAMPIL TOTAL ORDERAN
    public Cursor tampilTotal() {

        SQLiteDatabase db = this.getWritableDatabase();

        // Rows 7500 x 3 and 5000 x 2 give a total of 32500. On an empty table, sum gives one row
        // whose total is NULL, not 0.
        Cursor AdiSQL = db.rawQuery("select sum(harga*qty) as total from "+TABLE_NAMA,null);
        return AdiSQL;
    }

    //TAMPIL DATA MINORDER
    public Cursor cekMinOrder() {

        SQLiteDatabase db = this.getWritableDatabase();

        // Sums each row's shortfall: minorder 5 with qty 3 adds 2, while an item at or above its
        // minimum adds 0, so it cannot offset another row. An empty table gives NULL.
        Cursor AdiSQL = db.rawQuery("select sum(max(minorder-qty,0)) as total from "+TABLE_NAMA,null);
        return AdiSQL;
    }

    //TAMPIL JUMLAH QTY
    public Cursor tampilJumlahQty() {

        SQLiteDatabase db = this.getWritableDatabase();

        // As with tampilTotal, jumlah is NULL when orderan holds no rows.
        Cursor AdiSQL = db.rawQuery("select sum(qty) as jumlah from "+TABLE_NAMA,null);
        return AdiSQL;
    }

    //INPUT DATA ORDERAN_HEAD
    public boolean inputDataOrderan_Head(String tgl, Integer idlokasi, String catatan, Integer idwaktuambil, String desk_waktuambil, String desk_label, String desk_alamat){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL1b, tgl);
        contentValues.put(COL2b, idlokasi);
        contentValues.put(COL3b, catatan);
        contentValues.put(COL4b, idwaktuambil);
        contentValues.put(COL5b, desk_waktuambil);
        contentValues.put(COL6b, desk_label);
        contentValues.put(COL7b, desk_alamat);
        // mbayar is not set here, so it stays NULL until updateMetodeBayar runs.
        long result = db.insert(TABLE_NAMAb, null, contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    //TAMPIL DATA ORDERAN_HEAD
    public Cursor tampilDataOrderan_Head() {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor AdiSQL = db.rawQuery("select * from "+TABLE_NAMAb,null);
        return AdiSQL;
    }

    //DELETE ALL ORDERAN_HEAD
    public Integer deleteSemuaOrderan_Head(){

        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAMAb, "", null);
    }

    //INPUT DATA ITEM
    public boolean inputDataItem(String iditem, String namaitem, Integer qty, Double harga, String satuan, Integer kategori, Integer minorder){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL1c, iditem);
        contentValues.put(COL2c, namaitem);
        contentValues.put(COL3c, qty);
        contentValues.put(COL4c, harga);
        contentValues.put(COL5c, satuan);
        contentValues.put(COL6c, kategori);
        contentValues.put(COL7c, minorder);
        // Returns false when insert gives -1, e.g. for an iditem already in the catalogue.
        long result = db.insert(TABLE_NAMAc, null, contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    //DELETE ALL ITEMS
    public Integer deleteSemuaItem(){

        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAMAc, "", null);
    }

    //UPDATE QTY ITEM
    public boolean qtyitem(String iditem, Integer qty){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(COL1c, iditem);
        contentValues.put(COL3c, qty);

        // Only the qty of the item whose iditem matches changes, and iditem is rewritten with its
        // own value. When nothing matches, no row changes.
        db.update(TABLE_NAMAc, contentValues, "iditem = ?",new String[] {iditem});
        return true;
    }

    //TAMPIL DATA ITEM
    public Cursor tampilItem(String kategori, String namaitem_klu) {

        SQLiteDatabase db = this.getWritableDatabase();

        // The name filter wraps the text in %, so "cuci" matches any name containing it, ignoring
        // ASCII case, and an empty string matches every name. kategori is bound as text, and the
        // INTEGER affinity of the column lets "2" match 2.
        Cursor AdiSQL = db.rawQuery("select * from "+TABLE_NAMAc+" where kategori=? and namaitem like ?",new String[] {String.valueOf(kategori), "%"+namaitem_klu+"%"});
        return AdiSQL;
    }

}
