package com.aldelin.sgcp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


/** Helpers of the home screens' tests. */
public abstract class HomeTestSupport extends AppTestSupport {

    /** The view under root whose text is the given one (only a shown one when shownOnly). */
    protected static TextView text(View root, String text, boolean shownOnly) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && (!shownOnly || root.isShown())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
