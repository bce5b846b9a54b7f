/*
 * Stores a caption's text with a start time and a duration, and derives the end time instead of
 * storing it.
 */
package com.tellador.videos.entity;

/**
 * Holds a caption's text and times; startOffset and endOffset stay 0 until their setters are
 * called.
 */
public class SentenceTiming {
    private String text;
    private Long startTime;
    private Long duration;
    private int startOffset;
    private int endOffset;

    public SentenceTiming(String text, Long startTime, Long duration) {
        this.text = text;
        this.startTime = startTime;
        this.duration = duration;
    }

    public String getText() {
        return text;
    }

    public Long getDuration() {
        return duration;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * End is start plus duration: start 2000 and duration 1500 give 3500. Both must be non-null
     * for the unboxing.
     */
    public Long getEndTime() {
        return startTime + duration;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setEndOffset(int vEndOffset) {
        endOffset = vEndOffset;
    }
    public void setStartOffset(int vStartOffset) {
        this.startOffset = vStartOffset;
    }
}
