// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.dialog.listener;

/** Called when a dialog button is clicked. */
public interface OnBtnClickL {
    void onBtnClick();
}
