/* Stand-in for the Play Core task listener (see Task). */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
