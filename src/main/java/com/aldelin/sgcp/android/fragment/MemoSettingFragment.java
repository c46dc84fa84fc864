/*
 * Lets the user add or remove a home-screen shortcut to MemoActivity with a single switch. The
 * switch starts from the "memo_shortcut_exist" flag in the "sgcp_sp_name" preferences, read in
 * onAttach. Each toggle writes the new state back and then broadcasts a launcher install or
 * uninstall request. The home action button pops the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MemoActivity;
import com.aldelin.sgcp.widget.SlideSwitchView;

/**
 * 这个Fragment是记事本的设置的内容
 */
public class MemoSettingFragment extends Fragment {

    /**
     * Opened in onAttach, which runs before onCreateView reads hasShortCut, so the switch has its
     * saved state when it is built.
     */
    private SharedPreferences mSharedPreferences;
    private boolean hasShortCut = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSharedPreferences = activity.getSharedPreferences("sgcp_sp_name",
                Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written, so the switch starts off on first
        // use.
        hasShortCut = mSharedPreferences.getBoolean("memo_shortcut_exist",
                false);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((ActionBarActivity) getActivity()).getSupportFragmentManager()
                        .popBackStack();
                break;
        }
        // Returns true for any item, so every menu selection is consumed here, not only home.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_memo_setting_layout, container, false);
        SlideSwitchView slideSwitchView = (SlideSwitchView) view
                .findViewById(R.id.memo_is_open);
        slideSwitchView.setChecked(hasShortCut);
        slideSwitchView
                .setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {

                    @Override
                    public void onSwitchChange(SlideSwitchView switchView,
                                               boolean isChecked) {
                        Intent shortcut = new Intent();
                        // With "duplicate" set to false, the launcher is asked not to add a second
                        // copy if the shortcut already exists.
                        shortcut.putExtra("duplicate", false);
                        // 名字
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                                getActivity().getString(R.string.memo));
                        // 图标
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(getActivity(),
                                        R.drawable.memo_shortcut));
                        // NEW_TASK is needed because the launcher starts the activity from outside
                        // the app's task. CLEAR_TOP removes activities above an existing
                        // MemoActivity instance.
                        Intent intentMain = new Intent(GlobalApplication
                                .getInstance(), MemoActivity.class);
                        intentMain.setAction(Intent.ACTION_MAIN);
                        intentMain
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                                intentMain);
                        SharedPreferences.Editor editor = mSharedPreferences
                                .edit();
                        // Install and uninstall reuse one intent with the same name and target.
                        // Only the action and the stored flag differ between the two cases.
                        if (isChecked) {
                            shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                            editor.putBoolean(
                                    "memo_shortcut_exist", true);
                        } else {
                            shortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                            editor.putBoolean(
                                    "memo_shortcut_exist", false);
                        }
                        // 提交
                        editor.commit();
                        getActivity().sendBroadcast(shortcut);
                    }
                });
        return view;
    }
}
