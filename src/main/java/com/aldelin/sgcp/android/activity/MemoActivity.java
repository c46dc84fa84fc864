/*
 * Hosts the memo screens in the activity's root content view, choosing one fragment from intent
 * extras. A "memoid" extra opens MemoFragment for that memo; otherwise the "isImageBtn" and then
 * "isAudioBtn" flags open a MemoFragment carrying that single flag, and with none of them the memo
 * list is shown. The checks run in that order, so an id wins over either flag.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.aldelin.sgcp.android.fragment.MemoFragment;
import com.aldelin.sgcp.android.fragment.MemoListFragment;

public class MemoActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Within the mask of home and title, the title is shown and the home icon is cleared.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        // On recreation the fragment manager restores the fragment shown before, with its state.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // -1 is the no-memo marker, so a memo whose id is -1 cannot be opened this way.
        int id = getIntent().getIntExtra("memoid", -1);
        if (id != -1) {
            Bundle args = new Bundle();
            args.putInt("memoid", id);
            MemoFragment smf = new MemoFragment();
            smf.setArguments(args);
            fragmentTransaction.replace(android.R.id.content, smf);
            fragmentTransaction.commit();
        } else {
            // Image is checked before audio, so if both flags are true only "isImageBtn" reaches
            // the fragment.
            boolean isFromImageBtn= getIntent().getBooleanExtra("isImageBtn", false);
            if (isFromImageBtn) {
                Bundle args = new Bundle();
                args.putBoolean("isImageBtn", isFromImageBtn);
                MemoFragment smf = new MemoFragment();
                smf.setArguments(args);
                fragmentTransaction.replace(android.R.id.content, smf);
                fragmentTransaction.commit();
            }else{
                boolean isFromAudioBtn = getIntent().getBooleanExtra("isAudioBtn", false);
                if(isFromAudioBtn){
                    Bundle args = new Bundle();
                    args.putBoolean("isAudioBtn", isFromAudioBtn);
                    MemoFragment smf = new MemoFragment();
                    smf.setArguments(args);
                    fragmentTransaction.replace(android.R.id.content, smf);
                    fragmentTransaction.commit();
                }else{
                    // Fallback when no id and neither flag is set.
                    fragmentTransaction.replace(android.R.id.content, new MemoListFragment());
                    fragmentTransaction.commit();
                }
            }
        }
    }
}
