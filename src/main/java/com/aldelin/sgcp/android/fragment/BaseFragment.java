/*
 * Gives subclasses a helper that replaces the support action bar's title and home icon with a
 * custom layout stretched to full width and height. actionBarActivity must be assigned before
 * setActionBarLayout is called.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

public class BaseFragment extends Fragment {
    public AppCompatActivity  actionBarActivity;

    /**
     * Returns the inflated custom view, or null when the activity has no support action bar.
     */
    public View setActionBarLayout(int customeViewId) {
        ActionBar.LayoutParams layout;
        View v = null;
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(customeViewId, null);
            layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

            actionBar.setCustomView(v, layout);
        }
        return v;
    }
}
