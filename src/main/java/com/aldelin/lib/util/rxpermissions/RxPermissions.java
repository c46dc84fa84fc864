/*
 * Turns a runtime permission request into an Observable of one Boolean. request checks each
 * permission and, when none is missing, answers at once without touching any fragment. Otherwise
 * it asks through a headless PermissionsFragment, found or added under TAG, whose
 * onRequestPermissionsResult pushes a list of Permission results into its PublishSubject. request
 * reduces that list to a single Boolean. A PublishSubject hands a result only to observers
 * subscribed when it is pushed.
 */
package com.aldelin.lib.util.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permissions as an Observable: request(...) emits true once when every permission is
 * granted, false when any is denied. Results reach a headless fragment added to the activity.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity mActivity;

    public RxPermissions(Activity activity) {
        // The activity must be a FragmentActivity, since the cast fails for a plain Activity and
        // the fragment manager is needed later.
        mActivity = (FragmentActivity) activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        // Only permissions not yet granted are asked for; asking for CAMERA and a location
        // permission with CAMERA already granted requests only the location one.
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            // Also taken when no permission is passed at all, so an empty request emits true.
            return Observable.just(true);
        }
        PermissionsFragment fragment = getFragment();
        // The fixed request code lets the fragment ignore answers that belong to other requests.
        fragment.requestPermissions(missing.toArray(new String[missing.size()]), PermissionsFragment.REQUEST_CODE);
        // take(1) ends the stream after the first result list, so each subscriber gets at most one
        // Boolean.
        return fragment.mResults.take(1).map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission p : results) {
                    if (!p.granted) {
                        return false;
                    }
                }
                // An empty result list, as when the system cancels the request, gives false rather
                // than true.
                return !results.isEmpty();
            }
        });
    }

    private PermissionsFragment getFragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // Looking the fragment up by tag lets repeated requests reuse one fragment and its subject
        // instead of stacking new ones.
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // commitNow attaches the fragment synchronously, so requestPermissions is called on an
            // attached fragment.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Receives the system's answer and hands it on. */
    public static class PermissionsFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        /**
         * Shared by every request made through this fragment.
         */
        final PublishSubject<List<Permission>> mResults = PublishSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance keeps the same fragment, and so the same subject, across
            // configuration changes.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<Permission> results = new ArrayList<Permission>();
            for (int i = 0; i < permissions.length; i++) {
                // permissions and grantResults are paired by index, and the rationale flag is read
                // for each permission.
                results.add(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            mResults.onNext(results);
        }
    }
}
