/*
 * Opens the SQLite database named TalkSQLDB at schema version 2, creating talk_ted and
 * tablk_thumb_table on first use and rebuilding when the version changes. TalkDao depends on the
 * column names and constraints defined here.
 */
package com.tellador.videos.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TalkDatabaseHelper extends SQLiteOpenHelper {

    public TalkDatabaseHelper(Context ctx) {
        // Raising the version number makes existing installs go through onUpgrade on their next
        // open.
        super(ctx, "TalkSQLDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // _id INTEGER PRIMARY KEY aliases the rowid, and the UNIQUE short_url is the second
            // key saveTalk can clash on. NOCASE makes title comparisons ignore case. DEFAULT
            // values fill columns an insert leaves out, such as language code 27.
            String createTableString = "create table talk_ted ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "short_url TEXT NOT NULL UNIQUE, "
                    + "large_image_url TEXT, "
                    + "title TEXT COLLATE NOCASE NOT NULL, "
                    + "desciption TEXT,"
                    + "duration_in_second  INTEGER DEFAULT 0,"
                    + "introductiondurationinseconds  INTEGER DEFAULT 0,"
                    + "audiourl TEXT,"
                    + "videoStream1500kUrl TEXT,"
                    + "videoStream950kUrl TEXT,"
                    + "videoStream600kUrl TEXT,"
                    + "videoStream450kUrl TEXT,"
                    + "videoStream320kUrl TEXT,"
                    + "videoStream180kUrl TEXT,"
                    + "videoStream64kUrl TEXT,"
                    + "speakerfirstname TEXT,"
                    + "speakerlastname TEXT,"
                    + "speakerwhotheyare TEXT,"
                    + "speakerwhylisten TEXT,"
                    + "downloadedaudiourl TEXT,"
                    + "downloadedaudio INTEGER DEFAULT 0,"
                    + "downloaded_video_url TEXT,"
                    + "downloaded_video INTEGER DEFAULT 0,"
                    + "is_dictation_create INTEGER DEFAULT 0,"
                    + "mSentenceDictationStatusText TEXT,"
                    + "mDownloadedLanguageCode INTEGER DEFAULT 27"
                    + ");";
            db.execSQL(createTableString);


            // short_url is the primary key that saveTalkThumb upserts on, and large_image_url is
            // UNIQUE, so two thumbs sharing an image also clash.
            String createTableThumb = "create table tablk_thumb_table ("
                    + "short_url TEXT PRIMARY KEY, "
                    + "large_image_url TEXT NOT NULL UNIQUE, "
                    + "title TEXT COLLATE NOCASE NOT NULL ,"
                    + "speaker TEXT , "
                    + "post TEXT,"
                    + "duration  TEXT ,"
                    + "bookmarked  INTEGER DEFAULT 0 ,"
                    + "downloaded INTEGER DEFAULT 0 );";

            db.execSQL(createTableThumb);

            Log.d("ky.nd", "Talk table created");

        } catch (SQLException e) {
            // The error is logged and not rethrown, so opening the database carries on.
            e.printStackTrace();
            Log.d("ky.nd", "Talk table creation error");
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("ky.nd", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Only talk_ted is dropped, so all saved talks are lost on upgrade before onCreate runs
        // again.
        db.execSQL("DROP TABLE IF EXISTS talk_ted");
        onCreate(db);
    }

}
