package com.aldelin.sgcp.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.tab.TabSwipPager;

import java.util.ArrayList;

/**
 * Hosts three child tabs and shows or hides the view tagged 1 inside the tab strip, driven by
 * "com.getMsgNum" broadcasts.
 */
public class HomeTabFragment extends Fragment{

    private ArrayList<Fragment> fragmentsList;
    private TabSwipPager tabSwipPager;
    private Context mContext;
    private LinearLayout llTabSwipPager;
    private String[] tags;
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Fragments and tab titles are built here, before onCreateView, because initView hands
        // both to the pager.
        initData();
        registerBoradcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home_tab,container,false);
        // Runs after v is inflated, since it looks up llTabSwipPager inside v.
        initView();
        return  v;
    }

    private void initView() {
        llTabSwipPager = (LinearLayout)v.findViewById(R.id.llTabSwipPager);
        tabSwipPager = new TabSwipPager(mContext,getChildFragmentManager(),llTabSwipPager);
        // A false result is only printed; the view is still returned.
        if(!tabSwipPager.setFragmentList(fragmentsList, tags)){
            System.out.println("初始化失败");
        }
    }

    private void initData() {
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(new WorkBenchFragment());
        fragmentsList.add(new InteractionFragment());
        fragmentsList.add(new ContactFragment());
        // Titles come from a resource array; entries pair with fragments by index.
        tags = getResources().getStringArray(R.array.guidance_tab_module);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新UI的代码
            if(CommonVariable.msgNum != null && CommonVariable.msgNum.getPersonnelMessageNum() > 0
                    && llTabSwipPager.findViewWithTag(1) != null){
                llTabSwipPager.findViewWithTag(1).setVisibility(View.VISIBLE);
            }else{
                llTabSwipPager.findViewWithTag(1).setVisibility(View.GONE);
            }
        }
     };

    /**
     * 注册广播监听器
     */

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.getMsgNum");
        // 注册广播
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        //注销广播
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
