package com.tellador.videos.entity;

/**
 * Holds a caption's text and times; index and wordCount stay 0 until their setters are called.
 * The captions are built with the talk site's duration as endTime, so getDuration() (start plus
 * that duration) is the caption's end time, and getEndTime() its duration.
 */
public class SentenceTiming {
    private String text;
    private Long startTime;
    private Long endTime;
    private int index;
    private int wordCount;

    public SentenceTiming(String text, Long startTime, Long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }

    public Long getEndTime() {
        return endTime;
    }

    public int getWordCount() {
        return wordCount;
    }

    public Long getDuration() {
        return startTime + endTime;
    }

    public int getIndex() {
        return index;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setWordCount(int vWordCount) {
        wordCount = vWordCount;
    }
    public void setIndex(int vIndex) {
        this.index = vIndex;
    }
}
