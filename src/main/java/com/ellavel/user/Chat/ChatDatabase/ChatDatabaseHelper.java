package com.ellavel.user.Chat.ChatDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ellavel.user.Chat.model.ChatPojo;

import java.util.ArrayList;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "chatDatabase";

    private static final String TABLE_CHAT = "chats";

    private static final String KEY_CHAT_ID = "id";
    private static final String KEY_CHAT_MESSAGE = "chatMessage";
    private static final String KEY_CHAT_TYPE = "chatType";
    private static final String KEY_CHAT_TIME = "chatTime";
    private static final String KEY_CHAT_STATUS = "chatStatus";
    private static final String KEY_CHAT_RIDEID = "chatRideId";
    private static final String KEY_CHAT_TIMECHECK = "chatTimeCheck";

    public ChatDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // chatTimeCheck is UNIQUE, so a second insert with an already stored timecheck is
        // rejected. SQLite still allows several rows whose timecheck is null.
        String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHAT + "(" + KEY_CHAT_ID + " INTEGER PRIMARY KEY," + KEY_CHAT_MESSAGE + " TEXT,"
                + KEY_CHAT_TYPE + " TEXT," + KEY_CHAT_TIME + " TEXT," + KEY_CHAT_STATUS + " TEXT," + KEY_CHAT_RIDEID + " TEXT,"+ KEY_CHAT_TIMECHECK + " TEXT UNIQUE" + ")";
        db.execSQL(CREATE_CHAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the chats table and recreates it empty, so every stored message
        // is lost on upgrade.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
            onCreate(db);
        }
    }

    public void addChat(ChatPojo cp) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_CHAT_MESSAGE, cp.getMessage());
            values.put(KEY_CHAT_TYPE, cp.getType());
            values.put(KEY_CHAT_TIME, cp.getTime());
            values.put(KEY_CHAT_STATUS, cp.getStatus());
            values.put(KEY_CHAT_TIMECHECK, cp.getTimecheck());
            values.put(KEY_CHAT_RIDEID, cp.getRideid());
            // insert() returns -1 instead of throwing when a constraint fails, so a duplicate
            // timecheck is dropped without reaching the catch.
            db.insert(TABLE_CHAT, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Get All Data From Database*/
    public ArrayList<ChatPojo> getAllChat() {

        ArrayList<ChatPojo> logList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT;

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ChatPojo cp = new ChatPojo();
                // Column indexes follow the CREATE TABLE order: 0 id, 1 message, 2 type, 3 time, 4
                // status, 5 rideId, 6 timecheck.
                cp.setID(Integer.parseInt(cursor.getString(0)));
                cp.setMessage(cursor.getString(1));
                cp.setType(cursor.getString(2));
                cp.setTime(cursor.getString(3));
                // Status (4) and timecheck (6) are not read, so the returned items leave them
                // null.
                cp.setRideid(cursor.getString(5));
                logList.add(cp);
            } while (cursor.moveToNext());
        }
        cursor.close();

        Log.d("getAllBooks()", logList.toString());
        return logList;
    }

    //Update Chat Status
    public void updateStatus(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Marks every unviewed (0) chat as viewed (1) across all rides, not only the current one.
        String strSQL = "UPDATE chats SET chatStatus =1 WHERE chatStatus=0";
        db.execSQL(strSQL);
        db.close();
    }

    // Number of chats not yet viewed
    public int ChatUnviewedCount(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts unviewed rows for every ride together.
        Cursor cursor = db.rawQuery("SELECT * FROM chats WHERE chatStatus=0", null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public void clearTable(String rideid) {
        try{
            // An empty ride id deletes nothing. A null one throws here, and the empty catch below
            // swallows it.
            if(!rideid.equals(""))
            {
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT+" WHERE chatRideId=?", new String[]{rideid});
                if (cursor.moveToFirst()) {
                    do {
                        db.delete(TABLE_CHAT, KEY_CHAT_ID + "=" + Integer.parseInt(cursor.getString(0)), null);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
            }

        }catch (Exception e) {

        }
    }
}
