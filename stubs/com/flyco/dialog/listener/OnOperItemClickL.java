// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/** Called when an item of a dialog's list is clicked. */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
