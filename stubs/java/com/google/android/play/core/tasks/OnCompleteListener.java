// Stand-in for the store library's task listener (not served by any registry).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
