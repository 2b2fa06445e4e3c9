/*
 * Stores magazines and their media files in a local SQLite database of two tables, with each media
 * row linked to a magazine through magid. DatabaseHandler creates the tables on first open. Each
 * method opens the database through the helper, builds a ContentValues or a query, and maps rows
 * to MagModelClass or MedModelClass. Ids come from the model objects rather than being generated,
 * so magazineExist and mediaExist let callers check before adding. Removing a magazine with its
 * media takes two calls, deleteMagazine and deleteFromMedia, and the upTable methods add the
 * status, statusdb and dateF columns to tables that lack them.
 */
package com.galvarex.refam.utils

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.galvarex.refam.model.MagModelClass
import com.galvarex.refam.model.MedModelClass

class DatabaseHandler(context: Context):SQLiteOpenHelper(context,DATABASE_NAME, null,DATABASE_VERSION) {

    /**
     * Table and column names used by the schema and the writes; status is a column in both tables,
     * so KEY_STATUS serves each.
     */
    companion object{
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older database file
         * is opened.
         */
        private val DATABASE_VERSION=1
        private val DATABASE_NAME="RefamDatabase"

        private val TABLE_MAGAZINE="MagazineTable"
        private val KEY_ID="id"
        private val KEY_NAME="name"
        private val KEY_DATEF="dateF"


        private val TABLE_MEDIA="MediaTable"
        private val KEY_MED_ID="mediaid"
        private val KEY_MAG_ID="magid"
        private val KEY_FILE="file"
        private val KEY_TYPE="type"
        private val KEY_STATUS="status"
        private val KEY_STATUSDB="statusdb"
    }




    override fun onCreate(db: SQLiteDatabase?) {
        // SQLiteOpenHelper runs this once, when the database file is first created; id and mediaid
        // are INTEGER PRIMARY KEY, so they alias SQLite's rowid and must be unique.
        val CREATE_MAGAZINE_TABLE=("CREATE TABLE "+ TABLE_MAGAZINE+"("
                + KEY_ID+ " INTEGER PRIMARY KEY,"
                + KEY_NAME+" TEXT,"
                + KEY_DATEF+" TEXT,"
                + KEY_STATUS+ " INTEGER)")
        db?.execSQL(CREATE_MAGAZINE_TABLE)



        // magid stores a magazine id but has no foreign key constraint, so SQLite neither checks
        // it nor cascades deletes to media rows.
        val CREATE_MEDIA_TABLE=("CREATE TABLE "+ TABLE_MEDIA+"("
                + KEY_MED_ID+ " INTEGER PRIMARY KEY,"
                + KEY_MAG_ID+ " INTEGER,"
                + KEY_FILE+" TEXT,"
                + KEY_TYPE+" INTEGER,"
                + KEY_STATUS+ " INTEGER,"
                + KEY_STATUSDB+ " INTEGER)")
        db?.execSQL(CREATE_MEDIA_TABLE)


    }

    /**
     * Both tables are dropped and made anew, so every magazine and media row is lost on a version
     * bump.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_MAGAZINE")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_MEDIA")
        onCreate(db)
    }




    /**
     * Inserts one magazine keyed by mag.id and returns the new row id, which equals mag.id, or -1
     * when the insert fails, such as for an id already present.
     */
    fun addMagazine(mag:MagModelClass):Long{
        // writableDatabase opens or creates the file, running onCreate or onUpgrade first when
        // needed; the helper keeps that connection, so it is not closed here.
        val db=this.writableDatabase
        val contentValues= ContentValues()
        contentValues.put(KEY_ID, mag.id)
        contentValues.put(KEY_NAME, mag.name)
        contentValues.put(KEY_STATUS, mag.status)
        contentValues.put(KEY_DATEF, mag.dateF)
        val success=db.insert(TABLE_MAGAZINE,null,contentValues)
        return success
    }

    /**
     * Reads every magazine into a list; there is no ORDER BY, so the order is whatever SQLite
     * returns.
     */
    fun viewMagazine():List<MagModelClass>{
        val magList:ArrayList<MagModelClass> =ArrayList<MagModelClass>()
        val selectQuery="SELECT  * FROM $TABLE_MAGAZINE"
        val db=this.readableDatabase
        var cursor: Cursor?=null

        try{
            cursor =db.rawQuery(selectQuery, null)

        }catch (e: SQLiteException){
            db.execSQL(selectQuery)
            return ArrayList()
        }

        var id:Int
        var name:String
        var status: Int
        var dateF: String

        // moveToFirst is false on an empty result, which skips the loop and gives an empty list;
        // otherwise the do-while reads the first row before advancing.
        if (cursor!!.moveToFirst()){
            do {
                // Columns are looked up by literal names here, so these strings must track KEY_ID,
                // KEY_NAME, KEY_STATUS and KEY_DATEF if those change.
                id=cursor.getInt(cursor.getColumnIndex("id"))
                name=cursor.getString(cursor.getColumnIndex("name"))
                status= cursor.getInt(cursor.getColumnIndex("status"))
                dateF= cursor.getString(cursor.getColumnIndex("dateF"))
                val mag= MagModelClass(id=id,name=name, dateF =dateF, status =status)
                magList.add(mag)
            }while (cursor.moveToNext())
        }
        cursor.close()
        return magList
    }

    // Returns the magazine with the given id, or null if there is none
    fun getMagById(magid: Int): MagModelClass? {
        val selectQuery = "SELECT  * FROM $TABLE_MAGAZINE WHERE id = $magid"
        val db = this.readableDatabase

        // use closes the cursor on both branches, and also when a read throws.
        return db.rawQuery(selectQuery, null).use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val name: String = cursor.getString(cursor.getColumnIndex("name"))
                val status = cursor.getInt(cursor.getColumnIndex("status"))
                val dateF: String =  cursor.getString(cursor.getColumnIndex("dateF"))
                MagModelClass(id = id, name = name, dateF = dateF, status = status)
            } else {
                null
            }
        }
    }




    /**
     * Matches on mag.id and returns the number of rows changed: 0 when no magazine has that id.
     */
    fun updateMagazine(mag: MagModelClass): Int {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        // Writing id with its own value leaves the row's key unchanged.
        contentValues.put(KEY_ID, mag.id)
        contentValues.put(KEY_NAME, mag.name)
        contentValues.put(KEY_STATUS,mag.status)
        contentValues.put(KEY_DATEF,mag.dateF)
        val success = db.update(TABLE_MAGAZINE, contentValues, KEY_ID + "=" + mag.id, null)
        return success
    }

    /**
     * Deletes the magazine whose id equals mag.id and returns the rows removed, 0 or 1 since id is
     * the key; its media rows stay until deleteFromMedia removes them by magid.
     */
    fun deleteMagazine(mag: MagModelClass): Int {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(KEY_ID, mag.id)
        Log.e("BORRAR AR","DEL "+mag.id)
        val success = db.delete(TABLE_MAGAZINE, KEY_ID + "=" + mag.id, null)
        return success
    }

    /**
     * Returns true when at least one row has this id; the cursor is closed on both paths before
     * returning.
     */
    fun magazineExist(id:Int):Boolean{
        val selectQuery="SELECT  * FROM "+ TABLE_MAGAZINE + " WHERE "+KEY_ID+" = " + id
        val db=this.writableDatabase
        val cursor: Cursor =db.rawQuery(selectQuery,null)
        if (cursor.count<=0){
            cursor.close()
            return false
        }
        cursor.close()
        return true
    }






    /**
     * Inserts one media row keyed by med.id and returns the row id, equal to med.id, or -1 when
     * the insert fails, such as for a duplicate id.
     */
    fun addMedia(med: MedModelClass):Long{
        val db=this.writableDatabase
        val contentValues= ContentValues()
        contentValues.put(KEY_MED_ID, med.id)
        contentValues.put(KEY_MAG_ID, med.magazineId)

        contentValues.put(KEY_FILE, med.file)
        contentValues.put(KEY_TYPE, med.typeMedia)
        // SQLite has no Boolean type, so status is stored as 1 for true and 0 for false.
        if(med.status){
            contentValues.put(KEY_STATUS, 1)
        }else{
            contentValues.put(KEY_STATUS, 0)
        }
        contentValues.put(KEY_STATUSDB, med.statusdb)

        val success=db.insert(TABLE_MEDIA,null,contentValues)
        return success
    }

    /**
     * Reads every media row. article and updatedAt are not columns, so every result carries 99999
     * and "" for them.
     */
    fun viewMedia():List<MedModelClass>{
        val mList:ArrayList<MedModelClass> =ArrayList<MedModelClass>()
        val selectQuery="SELECT  * FROM $TABLE_MEDIA"
        val db=this.readableDatabase
        var cursor: Cursor?=null

        try{
            cursor =db.rawQuery(selectQuery, null)

        }catch (e: SQLiteException){
            db.execSQL(selectQuery)
            return ArrayList()
        }

        var mediaId:Int
        var magId:Int
        var status: Boolean
        var file: String
        var type: Int
        var id: Int= 99999
        var statusDb: Int
        var statusDate: String=""

        if (cursor!!.moveToFirst()){
            do {
                mediaId=cursor.getInt(cursor.getColumnIndex("mediaid"))
                magId=cursor.getInt(cursor.getColumnIndex("magid"))
                file=cursor.getString(cursor.getColumnIndex("file"))
                type=cursor.getInt(cursor.getColumnIndex("type"))
                // Any stored value above 0 reads back as true, so a written 1 gives true and 0
                // gives false.
                status= cursor.getInt(cursor.getColumnIndex("status")) > 0
                statusDb=cursor.getInt(cursor.getColumnIndex("statusdb"))

                val med= MedModelClass(id=mediaId, magazineId = magId, file = file, typeMedia = type, statusdb = statusDb, status =status, article = id, updatedAt = statusDate)
                mList.add(med)
            }while (cursor.moveToNext())
        }
        cursor.close()
        return mList
    }

    /**
     * Rewrites every column except mediaid on the row whose mediaid equals medId; med.id is not
     * used, so the row keeps its key. Returns rows changed, 0 when medId matches nothing.
     */
    fun updateMedia(med: MedModelClass, medId:Int): Int {
        val db = this.writableDatabase
        val contentValues = ContentValues()

        contentValues.put(KEY_MAG_ID,med.magazineId)
        contentValues.put(KEY_FILE,med.file)
        contentValues.put(KEY_TYPE,med.typeMedia)
        if(med.status){
            contentValues.put(KEY_STATUS, 1)
        }else{
            contentValues.put(KEY_STATUS, 0)
        }
        contentValues.put(KEY_STATUSDB, med.statusdb)

        val success = db.update(TABLE_MEDIA, contentValues, KEY_MED_ID + "=" + medId, null)
        return success
    }

    /**
     * Deletes the media row whose mediaid equals med.id and returns 0 or 1, since mediaid is the
     * key.
     */
    fun deleteMedia(med: MedModelClass): Int {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(KEY_MED_ID, med.id)

        val success = db.delete(TABLE_MEDIA, KEY_MED_ID + "=" + med.id, null)
        return success
    }

    /**
     * Same count check as magazineExist, applied to MediaTable by mediaid.
     */
    fun mediaExist(mediaid:Int):Boolean{
        val selectQuery="SELECT  * FROM "+ TABLE_MEDIA+ " WHERE "+KEY_MED_ID+" = " + mediaid
        val db=this.writableDatabase
        val cursor: Cursor =db.rawQuery(selectQuery,null)
        if (cursor.count<=0){
            cursor.close()
            return false
        }
        cursor.close()
        return true
    }



    /**
     * Returns the row with this mediaid wrapped in a list, which holds at most one element because
     * mediaid is the primary key and is empty when the id is absent; article and updatedAt get the
     * same fixed values as in viewMedia.
     */
    fun getMedia(mediaid: Int):List<MedModelClass>{
        val mList:ArrayList<MedModelClass> =ArrayList<MedModelClass>()
        val selectQuery="SELECT  * FROM "+ TABLE_MEDIA + " WHERE "+KEY_MED_ID+" = " + mediaid

        val db=this.readableDatabase
        var cursor: Cursor?=null

        try{
            cursor =db.rawQuery(selectQuery, null)

        }catch (e: SQLiteException){
            db.execSQL(selectQuery)
            return ArrayList()
        }

        var mediaId:Int
        var magId:Int
        var status: Boolean
        var file: String
        var type: Int
        var id: Int= 99999
        var statusDb: Int
        var statusDate: String=""

        if (cursor!!.moveToFirst()){
            do {
                mediaId=cursor.getInt(cursor.getColumnIndex("mediaid"))
                magId=cursor.getInt(cursor.getColumnIndex("magid"))
                file=cursor.getString(cursor.getColumnIndex("file"))
                type=cursor.getInt(cursor.getColumnIndex("type"))
                status= cursor.getInt(cursor.getColumnIndex("status")) > 0
                statusDb=cursor.getInt(cursor.getColumnIndex("statusdb"))

                val med= MedModelClass(id=mediaId, magazineId = magId, file = file, typeMedia = type, statusdb = statusDb, status =status, article = id, updatedAt = statusDate)
                mList.add(med)
            }while (cursor.moveToNext())
        }
        cursor.close()
        return mList
    }



    /**
     * Returns all media of one magazine matched on magid; for example, two rows with magid 5 give
     * a two-element list for idMag 5, and none give an empty list. article and updatedAt are
     * filled as in viewMedia.
     */
    fun getMediaMag(idMag:Int):ArrayList<MedModelClass>{
        val mList:ArrayList<MedModelClass> =ArrayList<MedModelClass>()
        val selectQuery="SELECT  * FROM "+ TABLE_MEDIA + " WHERE "+KEY_MAG_ID+" = " + idMag

        val db=this.readableDatabase
        var cursor: Cursor?=null

        try{
            cursor =db.rawQuery(selectQuery, null)

        }catch (e: SQLiteException){
            db.execSQL(selectQuery)
            return ArrayList()
        }

        var mediaId:Int
        var magId:Int
        var status: Boolean
        var file: String
        var type: Int
        var id: Int= 99999
        var statusDb: Int
        var statusDate: String=""

        if (cursor!!.moveToFirst()){
            do {
                mediaId=cursor.getInt(cursor.getColumnIndex("mediaid"))
                magId=cursor.getInt(cursor.getColumnIndex("magid"))
                file=cursor.getString(cursor.getColumnIndex("file"))
                type=cursor.getInt(cursor.getColumnIndex("type"))
                status= cursor.getInt(cursor.getColumnIndex("status")) > 0
                statusDb=cursor.getInt(cursor.getColumnIndex("statusdb"))

                val med= MedModelClass(id=mediaId, magazineId = magId, file = file, typeMedia = type, statusdb = statusDb, status =status, article = id, updatedAt = statusDate)
                mList.add(med)
            }while (cursor.moveToNext())
        }
        cursor.close()
        return mList
    }

    /**
     * Deletes every media row whose magid equals idMag and returns how many went, 0 when the
     * magazine had none.
     */
    fun deleteFromMedia(idMag: Int): Int {
        val db = this.writableDatabase
        val success = db.delete(TABLE_MEDIA, KEY_MAG_ID + "=" + idMag, null)
        return success
    }


    /**
     * Adds statusdb with default 0, so existing rows read as 0; on a table made by onCreate the
     * column already exists, the ALTER throws SQLiteException and only a warning is logged, so
     * repeating the call changes nothing.
     */
    fun upTableMedia(){
        val dbase= this.writableDatabase
        try{
            dbase.execSQL("ALTER TABLE "+ TABLE_MEDIA+" ADD COLUMN statusdb INTEGER default 0")
        }catch (e: SQLiteException){
            Log.w("TAG", "Altering " + TABLE_MEDIA + ": " + e.message)
        }
    }

    /**
     * Same pattern as upTableMedia, adding the magazine status column with default 0 for existing
     * rows.
     */
    fun upTableMagazine(){
        val dbase= this.writableDatabase
        try{
            dbase.execSQL("ALTER TABLE "+ TABLE_MAGAZINE+" ADD COLUMN status INTEGER default 0")
        }catch (e: SQLiteException){
            Log.w("TAG", "Altering " + TABLE_MAGAZINE + ": " + e.message)
        }
    }

    /**
     * Same pattern for the dateF column; rows that already exist take the declared default.
     */
    fun upTableMagazineDateF(){
        val dbase= this.writableDatabase
        try{
            dbase.execSQL("ALTER TABLE "+ TABLE_MAGAZINE+" ADD COLUMN dateF TEXT default 0")
        }catch (e: SQLiteException){
            Log.w("TAG", "Altering " + TABLE_MAGAZINE + ": " + e.message)
        }
    }


}
