/*
 * Carries a sentence's text, its start and end times and the token spans within it, and can be
 * passed in a Parcel. The Parcel constructor must read fields in the order writeToParcel writes
 * them.
 */
package com.tellador.videos.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellador.videos.utils.Span;

public class Sentence implements Parcelable {

    private String text;
    /**
     * Times are boxed Longs that writeToParcel and getDuration unbox, so both must be non-null
     * there.
     */
    private Long startTime;
    private Long endTime;
    private Span[] spans;

    protected Sentence(Parcel in) {
        text = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        spans = in.createTypedArray(Span.CREATOR);
    }

    public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
        @Override
        public Sentence createFromParcel(Parcel in) {
            return new Sentence(in);
        }

        @Override
        public Sentence[] newArray(int size) {
            return new Sentence[size];
        }
    };

    public Sentence(String text, Long startTime, Long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }


    /**
     * Duration is end minus start; for example, start 1000 and end 3500 give 2500.
     */
    public Long getDuration() {
        return endTime - startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Span[] getSpans() {
        return spans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getStartTime() {
        return startTime;
    }

    /**
     * Copies each OpenNLP span's start and end into this package's Span, replacing any earlier
     * spans. The result has the same length as the input.
     */
    public void setSpans(opennlp.tools.util.Span[] vSpans) {
        spans = new Span[vSpans.length];
        for (int i = 0; i < vSpans.length; i++) {
            spans[i] = new Span(vSpans[i].getStart(), vSpans[i].getEnd());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeTypedArray(spans, flags);
    }
}
