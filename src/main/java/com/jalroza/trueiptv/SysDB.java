/*
 * Keeps the app's SQLite store of channels, categories, favourite channel IDs and user settings
 * held as name/value rows. onCreate builds the four tables and seeds five settings, and onUpgrade
 * drops every table and calls onCreate again, so a version change resets favourites and settings
 * too. The list readers first select only IDs in the wanted order, then load each row through
 * getChannel or getCategory, so those two single-row readers decide how columns map to fields.
 * reNew recreates only CHANNEL and CATEGORY, so a refill starts from empty tables while favourites
 * and settings stay.
 */
package com.jalroza.trueiptv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SysDB extends SQLiteOpenHelper {
private static final String DB_NAME = "MS.db";
/**
 * Raising this makes onUpgrade drop and rebuild all four tables, discarding favourites and
 * settings along with the channel list.
 */
private static final int DB_VERSION = 2;
    public SysDB(Context context){
        super(context,DB_NAME,null,DB_VERSION);

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // CHANNEL.ID carries no primary key or unique constraint, so inserting the same ID twice
        // stores two rows, and getChannel then reads whichever row the cursor yields first.
        String qryCreateChannel = "CREATE TABLE CHANNEL(ID INTEGER  ,NAME TEXT ,IMAGE TEXT ,CATEGORY INTEGER ,STREAM TEXT ,CH_ORDER INTEGER ,ACTIVE INTEGER)";
        // ID is INTEGER PRIMARY KEY, so it is the rowid and a second insert of the same ID is
        // rejected.
        String qryCreateCategory = "CREATE TABLE CATEGORY(ID INTEGER PRIMARY KEY, NAME TEXT, IMAGE TEXT, C_ORDER INTEGER, PARENT INTEGER)";
        // Nothing here keeps META_NAME unique, so every row that setMeta adds under an existing
        // name sits beside the seeded one.
        String qryCreateMeta = "CREATE TABLE USER_META_DATA(ID INTEGER AUTO INCREMENT, META_NAME TEXT, META_VALUE TEXT)";
        // With CHANNEL_ID as the primary key, a channel can be stored as a favourite at most once.
        String qryCreateFavorites = "CREATE TABLE FAVORITES(CHANNEL_ID INTEGER PRIMARY KEY)";
        db.execSQL(qryCreateChannel);
        db.execSQL(qryCreateCategory);
        db.execSQL(qryCreateMeta);
        db.execSQL(qryCreateFavorites);
        //INITIALIZE META
        ContentValues remember_me = new ContentValues();
        // The five seed rows use fixed IDs 0 to 4, so getMeta finds a value for each of these
        // names from the first launch on.
        remember_me.put("ID",0);
        remember_me.put("META_NAME","remember_me");
        remember_me.put("META_VALUE","no");
        db.insert("USER_META_DATA",null,remember_me);

        ContentValues first_time = new ContentValues();
        first_time.put("ID",1);
        first_time.put("META_NAME","first_time");
        first_time.put("META_VALUE","true");
        db.insert("USER_META_DATA",null,first_time);

        ContentValues activation_code = new ContentValues();
        activation_code.put("ID",2);
        activation_code.put("META_NAME","activation_code");
        // This stores the four-letter text "null", not SQL NULL, so getMeta returns that string
        // rather than a Java null for activation_code and bg.
        activation_code.put("META_VALUE","null");
        db.insert("USER_META_DATA",null,activation_code);

        ContentValues bg = new ContentValues();
        bg.put("ID",3);
        bg.put("META_NAME","bg");
        bg.put("META_VALUE","null");
        db.insert("USER_META_DATA",null,bg);

        ContentValues ar = new ContentValues();
        ar.put("ID",4);
        ar.put("META_NAME","ar");
        ar.put("META_VALUE","16:9");
        db.insert("USER_META_DATA",null,ar);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All tables are dropped whatever oldVersion and newVersion are, then onCreate rebuilds
        // and reseeds them.
        String qryDropChannel = "DROP TABLE IF EXISTS CHANNEL";
        String qryDropCategory = "DROP TABLE IF EXISTS CATEGORY";
        String qryDropMeta = "DROP TABLE IF EXISTS USER_META_DATA";
        String qryDropFavorites = "DROP TABLE IF EXISTS FAVORITES";
        db.execSQL(qryDropChannel);
        db.execSQL(qryDropCategory);
        db.execSQL(qryDropMeta);
        db.execSQL(qryDropFavorites);
        onCreate(db);
    }

    /**
     * Returns the rowid from SQLiteDatabase.insert cast to int, which is -1 when the insert is
     * rejected; an exception while opening the database or writing leaves the result at 0. Active
     * is written as given, and Updater always passes 0.
     */
    public int insertChannel(Channel channel){
        int result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ID", channel.ID);
            values.put("NAME", channel.Name);
            values.put("IMAGE", channel.Image);
            values.put("CATEGORY", channel.Category);
            values.put("STREAM", channel.Stream);
            values.put("CH_ORDER", channel.Order);
            values.put("ACTIVE", channel.Active);
            result = (int) db.insert("CHANNEL", null, values);
        }catch(Exception ex){

        }
        return result;
    }
    /**
     * Because ID is the rowid alias, a successful insert returns the category's own ID, for
     * example ID 7 returns 7; a duplicate ID returns -1, and an exception gives 0.
     */
    public int insertCategory(Category category){
        int result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ID", category.ID);
            values.put("NAME", category.Name);
            values.put("IMAGE", category.Image);
            values.put("C_ORDER", category.Order);
            values.put("PARENT", category.Parent);
            result = (int) db.insert("CATEGORY", null, values);
        }catch(Exception ex){

        }
        return result;
    }

    /**
     * Returns null when no row matches. Columns are read by position, in the order of the CREATE
     * TABLE statement.
     */
    public Channel getChannel(int id){
        Channel result;
        try {


            SQLiteDatabase db = getReadableDatabase();
            String qrySelection = "SELECT * FROM CHANNEL WHERE ID = "+String.valueOf(id);
            Cursor c = db.rawQuery(qrySelection, null);
            // An exception thrown while querying or reading also ends in null through the catch,
            // so a null result doesn't tell a missing row from a failure.
            if(c.getCount()==0){
                c.close();
                return null;
            }
            // Only the first matching row is read; any further rows with the same ID are ignored.
            c.moveToFirst();
            result = new Channel();
            result.ID = c.getInt(0);
            result.Name = c.getString(1);
            result.Image = c.getString(2);
            result.Category = c.getInt(3);
            result.Stream = c.getString(4);
            result.Order = c.getInt(5);
            result.Active = c.getInt(6);
            c.close();
        }catch(Exception ex){
            result = null;
        }
        return result;
    }
    /**
     * Follows the same steps as getChannel: null for no row or for any exception, with positions 0
     * to 4 matching the CATEGORY column order ID, NAME, IMAGE, C_ORDER, PARENT.
     */
    public Category getCategory(int id){
        Category result;
        try {


            SQLiteDatabase db = getReadableDatabase();
            String qrySelection = "SELECT * FROM CATEGORY WHERE ID = "+String.valueOf(id);
            Cursor c = db.rawQuery(qrySelection, null);
            if(c.getCount()==0){
                c.close();
                return null;
            }
            c.moveToFirst();
            result = new Category();
            result.ID = c.getInt(0);
            result.Name = c.getString(1);
            result.Image = c.getString(2);
            result.Order = c.getInt(3);
            result.Parent = c.getInt(4);
            c.close();
        }catch(Exception ex){
            result = null;
        }
        return result;
    }
    /**
     * An empty table gives an empty list, while a failure to open the database gives null. Each
     * ID is loaded with its own query, and a failed lookup adds a null entry.
     */
    public List<Channel> getChannels(){
        List<Channel> list = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Sorting by CH_ORDER then NAME puts channels that share an order value in name order,
            // for example order 1 "BBC" before order 1 "CNN", both before any order 2 channel.
            String qryGetChannels = "SELECT ID FROM CHANNEL ORDER BY CH_ORDER,NAME";
            Cursor c = db.rawQuery(qryGetChannels, null);
            if(c.getCount()==0){
                c.close();
                return new ArrayList<>();
            }
            // The first row is read before the loop because moveToNext steps past the current
            // position, so the loop covers rows two onward.
            c.moveToFirst();
            list = new ArrayList<>();
            int id = c.getInt(0);
            Channel channel = getChannel(id);
            list.add(channel);

            while (c.moveToNext()) {
                int ch_id = c.getInt(0);
                channel = getChannel(ch_id);
                list.add(channel);
            }
            c.close();

            return list;
        }catch (Exception ex){}
        return list;
    }
    /**
     * Matches channels whose lowercased NAME contains the trimmed, lowercased filter anywhere: a
     * filter of " News " binds "%news%", and an empty filter binds "%%", which matches every
     * non-null name. A null filter throws inside the try and the method returns null. Any % or _
     * in the filter keeps its LIKE meaning.
     */
    public List<Channel> getChannels(String filter){
        List<Channel> list = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String qryGetChannels = "SELECT ID FROM CHANNEL WHERE LOWER(NAME) LIKE ? ORDER BY CH_ORDER,NAME";
            Cursor c = db.rawQuery(qryGetChannels, new String[]{"%"+filter.toLowerCase().trim()+"%"});
            if(c.getCount()==0){
                c.close();
                return new ArrayList<>();
            }
            c.moveToFirst();
            list = new ArrayList<>();
            int id = c.getInt(0);
            Channel channel = getChannel(id);
            list.add(channel);

            while (c.moveToNext()) {
                int ch_id = c.getInt(0);
                channel = getChannel(ch_id);
                list.add(channel);
            }
            c.close();

            return list;
        }catch (Exception ex){}
        return list;
    }
    /**
     * Returns the channels whose CATEGORY equals cid, in display order; Updater stores 0 when an
     * item has no usable category_id, so cid 0 collects those channels.
     */
    public List<Channel> getChannelsByCategory(int cid){
        List<Channel> list = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String qryGetChannels = "SELECT ID FROM CHANNEL WHERE CATEGORY = "+cid+" ORDER BY CH_ORDER,NAME";
            Cursor c = db.rawQuery(qryGetChannels, null);
            if(c.getCount()==0){
                c.close();
                return new ArrayList<>();
            }
            c.moveToFirst();
            list = new ArrayList<>();
            int id = c.getInt(0);
            Channel channel = getChannel(id);
            list.add(channel);

            while (c.moveToNext()) {
                int ch_id = c.getInt(0);
                channel = getChannel(ch_id);
                list.add(channel);
            }
            c.close();

            return list;
        }catch (Exception ex){}
        return list;
    }
    /**
     * Loads every category whatever its PARENT, sorted by C_ORDER alone, so categories that share
     * a C_ORDER value come back in no set order.
     */
    public List<Category> getCategories(){
        List<Category> list = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String qryGetCategory = "SELECT ID FROM CATEGORY ORDER BY C_ORDER";
            Cursor c = db.rawQuery(qryGetCategory, null);
            if(c.getCount()==0){
                c.close();
                return new ArrayList<>();
            }
            c.moveToFirst();
            list = new ArrayList<>();
            int id = c.getInt(0);
            Category category = getCategory(id);
            list.add(category);

            while (c.moveToNext()) {
                int cid = c.getInt(0);
                category = getCategory(cid);
                list.add(category);
            }
            c.close();

            return list;
        }catch (Exception ex){}
        return list;
    }
    /**
     * Returns only the direct children of pid; deeper levels need one more call for each child.
     */
    public List<Category> getCategoriesByParent(int pid){
        List<Category> list = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String qryGetCategory = "SELECT ID FROM CATEGORY WHERE PARENT = "+pid+" ORDER BY C_ORDER";
            Cursor c = db.rawQuery(qryGetCategory, null);
            if(c.getCount()==0){
                c.close();
                return new ArrayList<>();
            }
            c.moveToFirst();
            list = new ArrayList<>();
            int id = c.getInt(0);
            Category category = getCategory(id);
            list.add(category);

            while (c.moveToNext()) {
                int cid = c.getInt(0);
                category = getCategory(cid);
                list.add(category);
            }
            c.close();

            return list;
        }catch (Exception ex){}
        return list;
    }
    /**
     * Always inserts a new row with ID 0 and never replaces a key, so calling it for a seeded name
     * such as remember_me adds a second row, and updateMeta is the call that changes a stored
     * value. Returns the rowid as int, or -1 if the insert is rejected; exceptions from opening
     * the database aren't caught here.
     */
    public int setMeta(String key, String value){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ID", 0);
        values.put("META_NAME", key);
        values.put("META_VALUE", value);
        int result = (int)db.insert("USER_META_DATA",null,values);
        return result;
    }
    /**
     * Returns the value from the first row the cursor yields for the key, or null when no row has
     * that name.
     */
    public String getMeta(String key){
        String result = null;
        SQLiteDatabase db = getReadableDatabase();
        String qrySelect = "SELECT META_VALUE FROM USER_META_DATA WHERE META_NAME = ?";
        // String.valueOf turns a null key into the text "null", so the bound argument is never a
        // Java null.
        Cursor c = db.rawQuery(qrySelect,new String[]{String.valueOf(key)});
        if(c.getCount()>0){
            c.moveToFirst();
            result = c.getString(0);
        }
        c.close();
        return result;
    }
    /**
     * Changes every row with that name and does nothing when none exists, so the key must already
     * be seeded or added through setMeta. A null value is stored as the text "null", the same text
     * used to seed activation_code and bg.
     */
    public void updateMeta(String key, String value){
        SQLiteDatabase db = getWritableDatabase();

        String querUpdate = "UPDATE USER_META_DATA SET META_VALUE = ? WHERE META_NAME = ?";
        db.execSQL(querUpdate, new Object[]{String.valueOf(value), String.valueOf(key)});
    }
    /**
     * On success the rowid equals channelId, because CHANNEL_ID is the INTEGER PRIMARY KEY; a
     * channel that is already a favourite returns -1.
     */
    public int insertFavorite(int channelId){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CHANNEL_ID",channelId);
        int result = (int) db.insert("FAVORITES",null,values);
        return result;
    }
    /**
     * Only checks FAVORITES, so it returns true for a stored ID even when CHANNEL no longer has
     * that channel.
     */
    public Boolean isFavorite(int channelId){
        SQLiteDatabase db = this.getReadableDatabase();
        String qryCheck = "SELECT * FROM FAVORITES WHERE CHANNEL_ID = "+channelId;
        Cursor c = db.rawQuery(qryCheck,null);
        if(c.getCount()>0){
            c.close();
            return true;
        }else{
            c.close();
            return false;
        }

    }
    /**
     * FAVORITES survives reNew, so an ID whose channel is gone after a refresh is loaded as null
     * by getChannel and still added. With no ORDER BY, the list follows whatever order SQLite
     * returns.
     */
    public List<Channel> getFavoriteChannels(){
        Log.e("Entered Favorites", "----------------------------------------------");
        List<Channel> list = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String qryGetFavorite = "SELECT CHANNEL_ID FROM FAVORITES";
            Cursor c = db.rawQuery(qryGetFavorite, null);
            Log.i("Favorites Count-------", c.getCount()+"");
            if(c.getCount()==0){
                c.close();
                return new ArrayList<>();
            }
            c.moveToFirst();
            list = new ArrayList<>();
            int id = c.getInt(0);
            Channel channel = getChannel(id);
            list.add(channel);

            while (c.moveToNext()) {
                int ch_id = c.getInt(0);
                channel = getChannel(ch_id);
                list.add(channel);
            }
            c.close();

            return list;
        }catch (Exception ex){}
        return list;
    }
    /**
     * Deleting an ID that isn't stored changes nothing and raises no error.
     */
    public void deleteFavorite(int channelId){
        SQLiteDatabase db = getWritableDatabase();
        String qryDelete = "DELETE FROM FAVORITES WHERE CHANNEL_ID= "+channelId;
        db.execSQL(qryDelete);
    }

    /**
     * Drops and recreates only CHANNEL and CATEGORY, using the same definitions as onCreate, so
     * favourites and settings are kept; a change to either table definition in onCreate has to be
     * repeated here.
     */
    public void reNew(){
        SQLiteDatabase db = getWritableDatabase();
        String qryDropChannel = "DROP TABLE IF EXISTS CHANNEL";
        String qryDropCategory = "DROP TABLE IF EXISTS CATEGORY";
        String qryCreateChannel = "CREATE TABLE CHANNEL(ID INTEGER  ,NAME TEXT ,IMAGE TEXT ,CATEGORY INTEGER ,STREAM TEXT ,CH_ORDER INTEGER ,ACTIVE INTEGER)";
        String qryCreateCategory = "CREATE TABLE CATEGORY(ID INTEGER PRIMARY KEY, NAME TEXT, IMAGE TEXT, C_ORDER INTEGER, PARENT INTEGER)";

        db.execSQL(qryDropChannel);
        db.execSQL(qryDropCategory);
        db.execSQL(qryCreateChannel);
        db.execSQL(qryCreateCategory);
    }
}
