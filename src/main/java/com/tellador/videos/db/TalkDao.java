/*
 * Reads and writes talks in two SQLite tables obtained from TalkDatabaseHelper: talk_ted, keyed by
 * _id, holds full Talk records, and tablk_thumb_table, keyed by short_url, holds TalkThumb
 * entries. Queries turn each row into an entity through cursorToTalk or cursorToTalkThumb, and
 * return null or an empty list when nothing matches. Saves act as upserts: an insert with
 * CONFLICT_IGNORE returns -1 on a key clash, and the code then updates the existing row. The save
 * methods close the database when done, and each call fetches it again from the helper, which
 * reopens it.
 */
package com.tellador.videos.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellador.videos.entity.Talk;
import com.tellador.videos.entity.TalkThumb;

import java.util.ArrayList;

public class TalkDao {

    /**
     * Source of the database for every statement; methods call getWritableDatabase each time
     * rather than keeping a handle.
     */
    private TalkDatabaseHelper helper;

    public TalkDao(TalkDatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Builds a Talk from the row the cursor currently points at, so the caller must have moved the
     * cursor onto a row and queried every column. Each name here must match the talk_ted schema in
     * TalkDatabaseHelper exactly as spelled, since getColumnIndex returns -1 for an unknown name
     * and reading column -1 fails.
     */
    private static Talk cursorToTalk(Cursor cursor) {
        Talk talk = new Talk();
        talk.setTalkId(cursor.getLong(cursor.getColumnIndex("_id")));
        talk.setShortUrl(cursor.getString(cursor.getColumnIndex("short_url")));
        talk.setLargeImageUrl(cursor.getString(cursor.getColumnIndex("large_image_url")));
        talk.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        talk.setDescription(cursor.getString(cursor.getColumnIndex("desciption")));
        talk.setDurationInSecond(cursor.getInt(cursor.getColumnIndex("duration_in_second")));
        talk.setIntroductionDurationInSeconds(cursor.getLong(cursor.getColumnIndex("introductiondurationinseconds")));
        talk.setAudioUrl(cursor.getString(cursor.getColumnIndex("audiourl")));
        talk.setVideoStream1500kUrl(cursor.getString(cursor.getColumnIndex("videoStream1500kUrl")));
        talk.setVideoStream950kUrl(cursor.getString(cursor.getColumnIndex("videoStream950kUrl")));
        talk.setVideoStream600kUrl(cursor.getString(cursor.getColumnIndex("videoStream600kUrl")));
        talk.setVideoStream450kUrl(cursor.getString(cursor.getColumnIndex("videoStream450kUrl")));
        talk.setVideoStream320kUrl(cursor.getString(cursor.getColumnIndex("videoStream320kUrl")));
        talk.setVideoStream180kUrl(cursor.getString(cursor.getColumnIndex("videoStream180kUrl")));
        talk.setVideoStream64kUrl(cursor.getString(cursor.getColumnIndex("videoStream64kUrl")));
        talk.setSpeakerFirstName(cursor.getString(cursor.getColumnIndex("speakerfirstname")));
        talk.setSpeakerLastName(cursor.getString(cursor.getColumnIndex("speakerlastname")));
        talk.setSpeakerWhoTheyAre(cursor.getString(cursor.getColumnIndex("speakerwhotheyare")));
        talk.setSpeakerWhyListen(cursor.getString(cursor.getColumnIndex("speakerwhylisten")));
        talk.setDownloadedAudioUrl(cursor.getString(cursor.getColumnIndex("downloadedaudiourl")));
        // Download and dictation flags are stored as INTEGER columns and read back as ints, 0
        // unless set.
        talk.setDownloadedAudio(cursor.getInt(cursor.getColumnIndex("downloadedaudio")));
        talk.setDownloadedVideoUrl(cursor.getString(cursor.getColumnIndex("downloaded_video_url")));
        talk.setDownloadedVideo(cursor.getInt(cursor.getColumnIndex("downloaded_video")));
        talk.setIsDictationCreate(cursor.getInt(cursor.getColumnIndex("is_dictation_create")));
        talk.setSentenceDictationStatusText(cursor.getString(cursor.getColumnIndex("mSentenceDictationStatusText")));
        talk.setDownloadedLanguageCode(cursor.getInt(cursor.getColumnIndex("mDownloadedLanguageCode")));
        return talk;
    }

    /*For talk thumb table column*/
    private static TalkThumb cursorToTalkThumb(Cursor cursor) {
        // Fills only the eight thumb columns. The two flags come back as the ints that the
        // bookmarked and downloaded queries compare with 1.
        TalkThumb talkThumb = new TalkThumb();
        talkThumb.setShortUrl(cursor.getString(cursor.getColumnIndex("short_url")));
        talkThumb.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        talkThumb.setLargeImageUrl(cursor.getString(cursor.getColumnIndex("large_image_url")));
        talkThumb.setPost(cursor.getString(cursor.getColumnIndex("post")));
        talkThumb.setSpeaker(cursor.getString(cursor.getColumnIndex("speaker")));
        talkThumb.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        talkThumb.setBookmarked(cursor.getInt(cursor.getColumnIndex("bookmarked")));
        talkThumb.setDownloaded(cursor.getInt(cursor.getColumnIndex("downloaded")));
        return talkThumb;
    }

    /**
     * Removes the talk_ted row with this _id and reports whether any row went; the matching thumb
     * row is left in place. The id is appended as a number, so no quoting is needed.
     */
    public boolean deleteTalk(long rowId) {
        return helper.getWritableDatabase().delete("talk_ted", "_id = " + rowId, null) > 0;
    }

    public Talk getTalkById(long id) throws SQLException {
        Talk talk = null;
        String query = "_id = " + id;
        Cursor cursor = helper.getWritableDatabase().query("talk_ted", null, query, null, null, null, null);

        // _id is the primary key, so at most one row matches. With none, moveToFirst is false and
        // null is returned.
        if ((cursor != null) && cursor.moveToFirst()) {
            talk = cursorToTalk(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return talk;
    }

    public Talk getTalkByShortUrl(String shortUrl) throws SQLException {
        Talk talk = null;
        String query = "short_url = ?";
        // short_url is bound as a parameter. String.valueOf of a null argument gives the text
        // "null", so a null shortUrl looks for that literal rather than for NULL.
        Cursor cursor = helper.getWritableDatabase().query("talk_ted", null, query,
                new String[]{String.valueOf(shortUrl)}, null, null, null);

        if ((cursor != null) && cursor.moveToFirst()) {
            talk = cursorToTalk(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return talk;
    }

   /*for talk thumb table column*/

    public ArrayList<TalkThumb> getBookmarkedTalkThumbs() {
        // 40 is only the starting capacity; the list grows to hold every bookmarked row and stays
        // empty when none match.
        ArrayList<TalkThumb> list = new ArrayList<>(40);
        String query = "bookmarked = 1";
        Cursor cursor = helper.getWritableDatabase().query("tablk_thumb_table", null, query, null, null, null, null);
        if (cursor != null) {
            // moveToFirst adds the first row and the loop continues from the second. For 3 rows
            // the loop adds two more and stops when moveToNext returns false; for 0 rows both
            // calls return false.
            if (cursor.moveToFirst()) {
                list.add(cursorToTalkThumb(cursor));
            }
            while (cursor.moveToNext()) {
                list.add(cursorToTalkThumb(cursor));
            }
            cursor.close();
        }
        return list;
    }


    public ArrayList<TalkThumb> getDownloadedTalkThumbs() {
        // Same walk as getBookmarkedTalkThumbs, selecting rows whose downloaded flag is exactly 1.
        ArrayList<TalkThumb> list = new ArrayList<>(40);
        String query = "downloaded = 1";
        Cursor cursor = helper.getWritableDatabase().query("tablk_thumb_table", null, query, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                list.add(cursorToTalkThumb(cursor));
            }
            while (cursor.moveToNext()) {
                list.add(cursorToTalkThumb(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /*End for talk thumb table column*/

    public void saveTalk(Talk talk) {
        // Writes every persisted Talk field, _id included, so the talk's id must be set before
        // saving; a Talk whose id was never set stores -1.
        ContentValues values = new ContentValues();
        values.put("_id", talk.getTalkId());
        values.put("short_url", talk.getShortUrl());
        values.put("large_image_url", talk.getLargeImageUrl());
        values.put("title", talk.getTitle());
        values.put("desciption", talk.getDescription());
        values.put("duration_in_second", talk.getDurationInSecond());
        values.put("introductiondurationinseconds", talk.getIntroductionDurationInSeconds());
        values.put("audiourl", talk.getAudioUrl());
        values.put("videoStream1500kUrl", talk.getVideoStream1500kUrl());
        values.put("videoStream950kUrl", talk.getVideoStream950kUrl());
        values.put("videoStream600kUrl", talk.getVideoStream600kUrl());
        values.put("videoStream450kUrl", talk.getVideoStream450kUrl());
        values.put("videoStream320kUrl", talk.getVideoStream320kUrl());
        values.put("videoStream180kUrl", talk.getVideoStream180kUrl());
        values.put("videoStream64kUrl", talk.getVideoStream64kUrl());
        values.put("speakerfirstname", talk.getSpeakerFirstName());
        values.put("speakerlastname", talk.getSpeakerLastName());
        values.put("speakerwhotheyare", talk.getSpeakerWhoTheyAre());
        values.put("speakerwhylisten", talk.getSpeakerWhyListen());
        values.put("downloadedaudiourl", talk.getDownloadedAudioUrl());
        values.put("downloadedaudio", talk.getDownloadedAudio());
        values.put("downloaded_video_url", talk.getDownloadedVideoUrl());
        values.put("downloaded_video", talk.getDownloadedVideo());
        values.put("is_dictation_create", talk.getIsDictationCreate());
        values.put("mSentenceDictationStatusText", talk.getSentenceDictationStatusText());
        values.put("mDownloadedLanguageCode", talk.getDownloadedLanguageCode());
        // CONFLICT_IGNORE makes the insert return -1 instead of failing when the _id or the unique
        // short_url already exists. The update then rewrites the row whose _id equals this talk's
        // id. For example, saving talk 5 a second time gives -1 and then an UPDATE where _id = 5.
        int id = (int) helper.getWritableDatabase().insertWithOnConflict("talk_ted", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            helper.getWritableDatabase().update("talk_ted", values,
                    "_id = " + talk.getTalkId(), null);
        }
        // Closing here means the next getWritableDatabase call on the helper opens a fresh
        // connection.
        helper.getWritableDatabase().close();
    }


    /*For talk thumb*/

    //inserts the thumb, or updates the stored row when the insert is ignored
    public void saveTalkThumb(TalkThumb talkThumb) {
        // No _id column here; short_url is this table's primary key and identifies the thumb.
        ContentValues values = new ContentValues();
        values.put("short_url", talkThumb.getShortUrl());
        values.put("large_image_url", talkThumb.getLargeImageUrl());
        values.put("title", talkThumb.getTitle());
        values.put("speaker", talkThumb.getSpeaker());
        values.put("post", talkThumb.getPost());
        values.put("duration", talkThumb.getDuration());
        values.put("bookmarked", talkThumb.getBookmarked());
        values.put("downloaded", talkThumb.getDownloaded());
        // The insert is ignored when the short_url or the unique large_image_url already exists,
        // and the fallback update matches on short_url.
        int id = (int) helper.getWritableDatabase().insertWithOnConflict("tablk_thumb_table", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            int rowsAffected = helper.getWritableDatabase().update("tablk_thumb_table", values,
                    "short_url = ?", new String[]{String.valueOf(talkThumb.getShortUrl())});
            // rowsAffected is only logged; 0 means no row had this short_url.
            Log.d("ky.nd", "Number of row effected: " + rowsAffected);
        }
        helper.getWritableDatabase().close();
    }

    public boolean hasTalk(String shortUrl) {
        // Only short_url is fetched, since the method needs just whether a row exists.
        String columns[] = {"short_url"};
        String query = "short_url = ?";
        Cursor cursor = helper.getWritableDatabase().query("talk_ted", columns, query,
                new String[]{String.valueOf(shortUrl)}, null, null, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public void saveDictationStatus(Talk talk) {
        // Only the two dictation columns are set. short_url and title are NOT NULL in talk_ted and
        // absent here, so the ignored insert returns -1 and the update by _id is what stores these
        // two fields. The talk must already be saved under its id for the update to change a row.
        ContentValues values = new ContentValues();
        values.put("is_dictation_create", talk.getIsDictationCreate());
        values.put("mSentenceDictationStatusText", talk.getSentenceDictationStatusText());
        int id = (int) helper.getWritableDatabase().insertWithOnConflict("talk_ted", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            helper.getWritableDatabase().update("talk_ted", values,
                    "_id = " + talk.getTalkId(), null);
            Log.d("ky.nd", "update dictation...");
        }
        helper.getWritableDatabase().close();
    }
}
