/*
 * Lighter talk entry, identified by short_url and stored as a row of tablk_thumb_table by TalkDao.
 * bookmarked and downloaded are int flags that TalkDao's list queries match against 1. The object
 * can cross a Parcel, with the Parcel constructor reading fields in the order writeToParcel writes
 * them.
 */
package com.tellador.videos.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TalkThumb implements Parcelable {

    private String shortUrl;
    private String title;
    private String largeImageUrl;

    private String post;
    private String duration;
    private String speaker;

    public TalkThumb() {
    }

    /**
     * Builds a new entry with both flags cleared. The no-argument constructor is the one TalkDao
     * uses before filling fields from a row.
     */
    public TalkThumb(String shortUrl, String title, String largeImageUrl, String post, String duration, String speaker) {
        this.shortUrl = shortUrl;
        this.title = title;
        this.largeImageUrl = largeImageUrl;
        this.post = post;
        this.duration = duration;
        this.speaker = speaker;
        bookmarked = 0;
        downloaded = 0;
    }

    /**
     * Reads six strings and then two ints, mirroring writeToParcel. Changing one side without the
     * other corrupts every later field.
     */
    protected TalkThumb(Parcel in) {
        shortUrl = in.readString();
        title = in.readString();
        largeImageUrl = in.readString();
        post = in.readString();
        duration = in.readString();
        speaker = in.readString();
        bookmarked = in.readInt();
        downloaded = in.readInt();
    }

    public static final Creator<TalkThumb> CREATOR = new Creator<TalkThumb>() {
        @Override
        public TalkThumb createFromParcel(Parcel in) {
            return new TalkThumb(in);
        }

        @Override
        public TalkThumb[] newArray(int size) {
            return new TalkThumb[size];
        }
    };

    /**
     * Declared after CREATOR, but still initialised before any constructor body runs. Only the
     * value 1 makes a thumb appear in the bookmarked or downloaded lists.
     */
    private int bookmarked = 0;
    private int downloaded = 0;

    public int getBookmarked() {
        return bookmarked;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public String getDuration() {
        return duration;
    }

    public String getPost() {
        return post;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Set to 1 to include the thumb in getBookmarkedTalkThumbs after saving; any other value
     * leaves it out.
     */
    public void setBookmarked(int bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setShortUrl(String vShortUrl) {
        shortUrl = vShortUrl;
    }

    public void setLargeImageUrl(String vLargeImageUrl) {
        largeImageUrl = vLargeImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor.
        dest.writeString(shortUrl);
        dest.writeString(title);
        dest.writeString(largeImageUrl);
        dest.writeString(post);
        dest.writeString(duration);
        dest.writeString(speaker);
        dest.writeInt(bookmarked);
        dest.writeInt(downloaded);
    }
}
