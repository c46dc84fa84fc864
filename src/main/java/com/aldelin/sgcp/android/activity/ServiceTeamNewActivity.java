/*
 * Hosts the service team screens in one content container: on first creation it adds the team
 * list, and its public methods switch that container to the new-team form, the edit form for a
 * given row, or the detail view for an id. Each switch builds the target fragment and hands it to
 * ActivityUtils.switchFragment, passing the row or the id in a Bundle.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.AddNewTeamServiceFragment;
import com.aldelin.sgcp.android.fragment.AlertNewTeamServiceFragment;
import com.aldelin.sgcp.android.fragment.ServiceTeamNewFragment;
import com.aldelin.sgcp.android.fragment.TeamServiceInfoFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.serviceteamnew.ServiceTeamList;
import com.aldelin.sgcp.util.ActivityUtils;

/**
 * 服务团队
 */
public class ServiceTeamNewActivity extends GridActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the window background leaves only the layout's own backgrounds to draw.
        getWindow().setBackgroundDrawable(null);
        // After a restore the container may hold a form switched in on top of the list, so the
        // fragment found there is not cast to ServiceTeamNewFragment.
        Fragment mServiceTeamNewFragment = getSupportFragmentManager().findFragmentById(
            R.id.content_frame);
        // Null only on a fresh start; after recreation the fragment manager has already put its
        // fragments back, and adding another here would stack a second list in the container.
        if (mServiceTeamNewFragment == null) {
            // Create the fragment
            mServiceTeamNewFragment = ServiceTeamNewFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mServiceTeamNewFragment
                , R.id.content_frame);
        }
    }

    //新增服务团队
    public void addNewTeam() {
        AddNewTeamServiceFragment addNewTeamServiceFragment = AddNewTeamServiceFragment.newInstance();
        ActivityUtils.switchFragment(getSupportFragmentManager(), addNewTeamServiceFragment, R.id
            .content_frame);
    }

    //跳转修改界面
    public void switchToAlertFragment(ServiceTeamList.RowsBean bean){
        Bundle bundle = new Bundle();
        // The row travels as a Serializable under the key "RowsBean", and the edit fragment can
        // only read it back under that same key.
        bundle.putSerializable("RowsBean",bean);
        AlertNewTeamServiceFragment fragment = AlertNewTeamServiceFragment.newInstance(bundle);
        ActivityUtils.switchFragment(getSupportFragmentManager(),fragment,R.id.content_frame);
    }

    //跳转详情界面
    public void jumpToServiceTeamInfo(String id){
        Bundle bundle = new Bundle();
        bundle.putSerializable("id",id);
        TeamServiceInfoFragment fragment = TeamServiceInfoFragment.newInstance(bundle);
        ActivityUtils.switchFragment(getSupportFragmentManager(),fragment,R.id.content_frame);
    }
}
