// Stand-in for exomedia 4's listener of the same name (that exomedia version is not available here).
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    /** @param percent how much of the media is buffered, 0 to 100 */
    void onBufferingUpdate(int percent);
}
