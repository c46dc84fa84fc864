package com.aldelin.sgcp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.sgcp.util.UnSerialVariable;

import org.junit.After;

/**
 * Set-up of the home screens' tests. The organisation drawer's breadcrumb row is one static view
 * that each screen with the drawer takes on resume and lets go on pause; a test ends with its
 * screens still open, so the row is let go here, as the last pause would.
 */
public abstract class HomeTestSupport extends AppTestSupport {

    @After
    public void releaseTheBreadcrumbRow() {
        View crumbs = UnSerialVariable.ORGLINEARLAYOUT;
        if (crumbs != null && crumbs.getParent() != null) {
            ((ViewGroup) crumbs.getParent()).removeView(crumbs);
        }
    }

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
