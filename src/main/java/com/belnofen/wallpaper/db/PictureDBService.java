package com.belnofen.wallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnofen.wallpaper.bean.CategoryInfo;

/**
 * The downloaded pictures, one row per identity. The pager and DetailActivity record each
 * completed download here and look a picture up by identity before downloading it again.
 */
public class PictureDBService extends SQLiteOpenHelper {
    private static final String DB_NAME = "picture.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "picture";

    public PictureDBService(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " identity TEXT UNIQUE, name TEXT, pic_url TEXT, icon_url TEXT,"
                + " width INTEGER, height INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records a downloaded picture. A second record for the same identity is refused by the
     * UNIQUE column, so the first one stays; the row id is -1 then.
     */
    public long insert(CategoryInfo info) {
        ContentValues values = new ContentValues();
        values.put("identity", info.getIdentity());
        values.put("name", info.getName());
        values.put("pic_url", info.getPic_url());
        values.put("icon_url", info.getIcon_url());
        values.put("width", info.getWidth());
        values.put("height", info.getHeight());
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The recorded picture with this identity, or null when it has not been downloaded.
     */
    public CategoryInfo query(String identity) {
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"identity", "name", "pic_url", "icon_url", "width", "height"},
                "identity = ?", new String[]{identity}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CategoryInfo info = new CategoryInfo();
            info.setIdentity(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setPic_url(cursor.getString(2));
            info.setIcon_url(cursor.getString(3));
            info.setWidth(cursor.getInt(4));
            info.setHeight(cursor.getInt(5));
            return info;
        } finally {
            cursor.close();
        }
    }
}
