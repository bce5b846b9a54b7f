/*
 * Immutable character range, with start inclusive and end exclusive as passed to subSequence, that
 * can be sent through a Parcel as two ints.
 */
package com.tellador.videos.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class Span implements Parcelable {

    private final int start;

    private final int end;

    public Span(final int start, final int end) {

        this.start = start;
        this.end = end;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: start, then end.
     */
    protected Span(Parcel in) {
        start = in.readInt();
        end = in.readInt();
    }

    public static final Creator<Span> CREATOR = new Creator<Span>() {
        @Override
        public Span createFromParcel(Parcel in) {
            return new Span(in);
        }

        @Override
        public Span[] newArray(int size) {
            return new Span[size];
        }
    };

    public CharSequence extract(final CharSequence text) {

        // Only end is checked against the length. For example, span 2..5 on a 4-character text
        // throws here with a descriptive message, while a bad start is left to subSequence's own
        // checks.
        if(this.end > text.length())
            throw new IllegalArgumentException("The span " + this.toString() +  " is outside the given text which has length " + text.length() + "!");

        return text.subSequence(this.start, this.end);
    }

    public int getEnd() {

        return this.end;
    }

    public int getStart() {

        return this.start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
    }
}
