// Stand-in for exomedia 4's listener of the same name (that exomedia version is not available here).
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
