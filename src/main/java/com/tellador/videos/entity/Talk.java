/*
 * Describes one talk: title and description, audio and per-bitrate video stream URLs, speaker
 * details, download flags and local paths, and per-sentence dictation progress. TalkDao copies
 * most fields to and from talk_ted column by column. transcriptUrl, bookmarked and speakerImageUrl
 * travel only through the Parcel, since TalkDao neither reads nor writes them. The Parcel
 * constructor and writeToParcel must keep the same field order and types. Dictation progress is
 * held as a string of '0' and '1' characters, which setDictationFlags and getDictationFlags
 * convert to and from a boolean array.
 */
package com.tellador.videos.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Talk implements Parcelable {
    private String shortUrl;
    private String largeImageUrl;
    private String title;
    /**
     * transcriptUrl has no setter or getter in this class and is only copied through the Parcel.
     */
    private String transcriptUrl;
    private String description;
    private int durationInSecond;
    /**
     * -1 until setTalkId is called; saveTalk writes this value as the row's _id.
     */
    private long talkId = -1;
    /**
     * A long, unlike durationInSecond, matching the getLong read in TalkDao.
     */
    private long introductionDurationInSeconds;

    private String downloadedAudioUrl;
    /**
     * Int flag, 0 by default, stored in the downloadedaudio column; downloadedVideo works the same
     * way with downloaded_video.
     */
    private int downloadedAudio = 0;

    private String downloadedVideoUrl;
    private int downloadedVideo = 0;

    /**
     * Not stored by TalkDao; kept only across Parcels as a single byte.
     */
    private boolean bookmarked = false;

    private String audioUrl;

    /**
     * One URL per video bitrate, each stored in talk_ted under a column of the same name.
     */
    private String videoStream1500kUrl;
    private String videoStream950kUrl;
    private String videoStream600kUrl;
    private String videoStream450kUrl;
    private String videoStream320kUrl;
    private String videoStream180kUrl;
    private String videoStream64kUrl;
    /**
     * No setter exists in this class, so this is set only when a Talk is rebuilt from a Parcel.
     */
    private String speakerImageUrl;

    private String speakerFirstName;
    private String speakerLastName;
    private String speakerWhoTheyAre;
    private String speakerWhyListen;

    /**
     * Repeats the field initializers; 27 for the language code matches the column DEFAULT in the
     * talk_ted schema.
     */
    public Talk() {
        downloadedAudio = 0;
        downloadedVideo = 0;
        bookmarked = false;
        isDictationCreate = 0;
        downloadedLanguageCode = 27;
    }

    /**
     * Reads in exactly the order writeToParcel writes, since each read takes the next value in the
     * stream. Moving or dropping one line shifts every later field; for example, swapping talkId
     * and speakerImageUrl would read a string where a long was written.
     */
    protected Talk(Parcel in) {
        audioUrl = in.readString();
        videoStream1500kUrl = in.readString();
        videoStream950kUrl = in.readString();
        videoStream600kUrl = in.readString();
        videoStream450kUrl = in.readString();
        videoStream320kUrl = in.readString();
        videoStream180kUrl = in.readString();
        videoStream64kUrl = in.readString();
        speakerImageUrl = in.readString();
        talkId = in.readLong();
        shortUrl = in.readString();
        largeImageUrl = in.readString();
        title = in.readString();
        transcriptUrl = in.readString();
        description = in.readString();
        durationInSecond = in.readInt();
        introductionDurationInSeconds = in.readLong();
        downloadedAudio = in.readInt();
        downloadedAudioUrl = in.readString();
        downloadedVideo = in.readInt();
        downloadedVideoUrl = in.readString();
        // The boolean was written as one byte, 1 for true, and any nonzero byte reads back as
        // true.
        bookmarked = in.readByte() != 0;
        speakerFirstName = in.readString();
        speakerLastName = in.readString();
        speakerWhoTheyAre = in.readString();
        speakerWhyListen = in.readString();
        isDictationCreate = in.readInt();
        sentenceDictationStatusText = in.readString();
        downloadedLanguageCode = in.readInt();
    }

    /**
     * Lets Android rebuild Talk objects and arrays from a Parcel through the Parcel constructor.
     */
    public static final Creator<Talk> CREATOR = new Creator<Talk>() {
        @Override
        public Talk createFromParcel(Parcel in) {
            return new Talk(in);
        }

        @Override
        public Talk[] newArray(int size) {
            return new Talk[size];
        }
    };


    public String getVideoStream64kUrl() {
        return videoStream64kUrl;
    }

    public String getVideoStream950kUrl() {
        return videoStream950kUrl;
    }

    public String getSpeakerImageUrl() {
        return speakerImageUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Int flag kept in is_dictation_create; 0 until set.
     */
    private int isDictationCreate = 0;

    /**
     * One character per sentence, '1' where the flag is true and '0' otherwise; null until set.
     */
    private String sentenceDictationStatusText;

    //the language code. saved the downloaded language to db
    private int downloadedLanguageCode = 27;

    public void setDescription(String vDescription) {
        description = vDescription;
    }

    public void setDownloadedLanguageCode(int vDownloadedLanguageCode) {
        this.downloadedLanguageCode = vDownloadedLanguageCode;
    }

    public void setDownloadedAudio(int vDownloadedAudio) {
        this.downloadedAudio = vDownloadedAudio;
    }

    public void setDownloadedAudioUrl(String vDownloadedAudioUrl) {
        downloadedAudioUrl = vDownloadedAudioUrl;
    }

    public void setDownloadedVideo(int vDownloadedVideo) {
        this.downloadedVideo = vDownloadedVideo;
    }

    public void setDownloadedVideoUrl(String vDownloadedVideoUrl) {
        downloadedVideoUrl = vDownloadedVideoUrl;
    }

    public void setDurationInSecond(int vDurationInSecond) {
        this.durationInSecond = vDurationInSecond;
    }

    public void setTalkId(long vTalkId) {
        this.talkId = vTalkId;
    }

    public void setIntroductionDurationInSeconds(long introductionDurationInSeconds) {
        this.introductionDurationInSeconds = introductionDurationInSeconds;
    }

    public void setIsDictationCreate(int isCreate) {
        isDictationCreate = isCreate;
    }

    public void setLargeImageUrl(String url) {
        largeImageUrl = url;
    }

    //the array contains status of each dictation in a talk
    public void setDictationFlags(boolean[] dictationFlags) {
        // Builds the status text one character per flag: {true, false, true} becomes "101", and an
        // empty array becomes the empty string. A null array fails at length.
        String text = "";
        for (int i = 0; i < dictationFlags.length; i++) {
            text += dictationFlags[i] ? "1" : "0";
        }
        this.sentenceDictationStatusText = text;
    }

    public void setSentenceDictationStatusText(String status) {
        this.sentenceDictationStatusText = status;
    }

    public void setShortUrl(String vShortUrl) {
        shortUrl = vShortUrl;
    }

    public void setSpeakerFirstName(String vSpeakerFirstName) {
        this.speakerFirstName = vSpeakerFirstName;
    }

    public void setSpeakerLastName(String vSpeakerLastName) {
        this.speakerLastName = vSpeakerLastName;
    }

    public void setSpeakerWhoTheyAre(String vSpeakerWhoTheyAre) {
        speakerWhoTheyAre = vSpeakerWhoTheyAre;
    }

    public void setSpeakerWhyListen(String vSpeakerWhyListen) {
        speakerWhyListen = vSpeakerWhyListen;
    }

    public void setTitle(String pTitle) {
        title = pTitle;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setVideoStream1500kUrl(String videoStream1500kUrl) {
        this.videoStream1500kUrl = videoStream1500kUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setVideoStream180kUrl(String vVideoStream180kUrl) {
        videoStream180kUrl = vVideoStream180kUrl;
    }

    public int getDownloadedLanguageCode() {
        return downloadedLanguageCode;
    }

    public void setVideoStream320kUrl(String videoStream320kUrl) {
        this.videoStream320kUrl = videoStream320kUrl;
    }

    public int getDownloadedAudio() {
        return downloadedAudio;
    }

    public void setVideoStream450kUrl(String videoStream450kUrl) {
        this.videoStream450kUrl = videoStream450kUrl;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDownloadedAudioUrl() {
        return downloadedAudioUrl;
    }

    public void setVideoStream600kUrl(String videoStream600kUrl) {
        this.videoStream600kUrl = videoStream600kUrl;
    }

    public int getDownloadedVideo() {
        return downloadedVideo;
    }

    public void setVideoStream64kUrl(String videoStream64kUrl) {
        this.videoStream64kUrl = videoStream64kUrl;
    }

    public String getDownloadedVideoUrl() {
        return downloadedVideoUrl;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setVideoStream950kUrl(String videoStream950kUrl) {
        this.videoStream950kUrl = videoStream950kUrl;
    }

    public long getTalkId() {
        return talkId;
    }

    public long getIntroductionDurationInSeconds() {
        return introductionDurationInSeconds;
    }

    public int getIsDictationCreate() {
        return isDictationCreate;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    //the array contains status of each dictation in a talk
    public boolean[] getDictationFlags() {
        // Inverts setDictationFlags: "101" gives {true, false, true}, and any character other than
        // '1' reads as false. The status text must be non-null, so call this only after it has
        // been set or loaded.
        boolean[] dictationFlags = new boolean[sentenceDictationStatusText.length()];
        for (int i = 0; i < sentenceDictationStatusText.length(); i++) {
            dictationFlags[i] = sentenceDictationStatusText.charAt(i) == '1';
        }

        return dictationFlags;
    }

    public String getSentenceDictationStatusText() {
        return sentenceDictationStatusText;
    }


    public String getShortUrl() {
        return shortUrl;
    }

    public String getSpeakerFirstName() {
        return speakerFirstName;
    }

    public String getSpeakerLastName() {
        return speakerLastName;
    }

    public String getSpeakerWhoTheyAre() {
        return speakerWhoTheyAre;
    }

    public String getSpeakerWhyListen() {
        return speakerWhyListen;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoStream1500kUrl() {
        return videoStream1500kUrl;
    }

    public String getVideoStream180kUrl() {
        return videoStream180kUrl;
    }

    public String getVideoStream320kUrl() {
        return videoStream320kUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads by, so a new field goes at
        // the same position in both.
        dest.writeString(audioUrl);
        dest.writeString(videoStream1500kUrl);
        dest.writeString(videoStream950kUrl);
        dest.writeString(videoStream600kUrl);
        dest.writeString(videoStream450kUrl);
        dest.writeString(videoStream320kUrl);
        dest.writeString(videoStream180kUrl);
        dest.writeString(videoStream64kUrl);
        dest.writeString(speakerImageUrl);
        dest.writeLong(talkId);
        dest.writeString(shortUrl);
        dest.writeString(largeImageUrl);
        dest.writeString(title);
        dest.writeString(transcriptUrl);
        dest.writeString(description);
        dest.writeInt(durationInSecond);
        dest.writeLong(introductionDurationInSeconds);
        dest.writeInt(downloadedAudio);
        dest.writeString(downloadedAudioUrl);
        dest.writeInt(downloadedVideo);
        dest.writeString(downloadedVideoUrl);
        // Written as byte 1 or 0 and decoded by the != 0 test in the Parcel constructor.
        dest.writeByte((byte) (bookmarked ? 1 : 0));
        dest.writeString(speakerFirstName);
        dest.writeString(speakerLastName);
        dest.writeString(speakerWhoTheyAre);
        dest.writeString(speakerWhyListen);
        dest.writeInt(isDictationCreate);
        dest.writeString(sentenceDictationStatusText);
        dest.writeInt(downloadedLanguageCode);
    }

    public String getVideoStream450kUrl() {
        return videoStream450kUrl;
    }

    public String getVideoStream600kUrl() {
        return videoStream600kUrl;
    }
}
