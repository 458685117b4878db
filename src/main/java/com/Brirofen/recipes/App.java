package com.Brirofen.recipes;

import android.app.Application;

/**
 * Holds the tap counter shared by every list screen; an interstitial is shown on the tap where it
 * reaches R.string.counter.
 */
public class App extends Application {
    private int counter = 1;

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
