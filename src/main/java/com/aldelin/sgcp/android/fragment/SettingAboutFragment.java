/*
 * Shows an About screen with the app's version name, plus a custom action bar in which the title
 * and back icon pop the back stack. onAttach stores the host activity. onCreateView then builds
 * the action bar through it and fills the version text from the package manager.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;

public class SettingAboutFragment extends Fragment implements View.OnClickListener {
    private View mCreateView;
    private ImageView moodlogCancleImage;
    private ImageView moodlogSubmitImage;
    private ImageView moodlogIconImage;
    private TextView titleTextView;
    private Spinner spinner;
    private String mVersion;
    /**
     * Set in onAttach; provides the support action bar and the fragment manager used by the back
     * action.
     */
    private AppCompatActivity mBaseContext;
    private TextView versionTextView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an AppCompatActivity.
        mBaseContext = (AppCompatActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout parameters are not resolved
        // against the container.
        mCreateView = inflater.inflate(R.layout.fragment_setting_about, null);
        initActionBar();
        try {
            versionTextView = (TextView) mCreateView.findViewById(R.id.versionId);
            // Reads this app's own package info. If NameNotFoundException is thrown, it is only
            // printed, and the version text stays as the layout defines it.
            mVersion = GlobalApplication.getInstance().getPackageManager()
                    .getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0)
                    .versionName;
            // Label and version are joined with nothing between them, so any spacing must come
            // from the version_number string.
            versionTextView.setText(String.format("%s%s", getString(R.string.version_number), mVersion));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mCreateView;
    }

    private void initActionBar() {
        // Reuses the moodlog action-bar layout. The cancel, submit and spinner views are hidden,
        // leaving the title and back icon as the only visible controls.
        View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
        titleTextView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.about);
        titleTextView.setOnClickListener(this);
        moodlogCancleImage = (ImageView) actionBarView.findViewById(R.id.moodlog_addId);
        moodlogCancleImage.setImageResource(R.drawable.cancel);
        moodlogCancleImage.setVisibility(View.GONE);
        moodlogSubmitImage = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
        moodlogSubmitImage.setVisibility(View.GONE);
        spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
        spinner.setVisibility(View.GONE);
        moodlogIconImage = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
        moodlogIconImage.setImageResource(R.drawable.icon_back);
        moodlogIconImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moodlog_title:
            case R.id.moodlog_icon:
                // The title and the back icon both pop the back stack and return to the previous
                // fragment.
                mBaseContext.getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the activity has no support action bar; otherwise it returns the inflated
     * custom view, which fills the bar.
     */
    private View setActionBarLayout(int layoutId) {
        View v = null;
        ActionBar actionBar = mBaseContext.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
        }
        return v;
    }
}
