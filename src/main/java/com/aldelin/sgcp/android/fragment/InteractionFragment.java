/*
 * Shows a list of modules read from a raw XML resource and opens each module's activity when its
 * row is tapped. prepareData fills mMoudles in onCreateView, and the private adapter reads that
 * same list to draw rows. The first row can show a count badge from CommonVariable.msgNum. A
 * broadcast receiver is registered in onAttach and removed in onDestroy. Each "com.getMsgNum"
 * broadcast redraws the list and asks Utils for fresh message info.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 工作台的公共Fragment
 *
 */
public class InteractionFragment extends Fragment {

    /**
     * Shared by prepareData, the adapter and the click listener, so row positions map directly to
     * indexes in this list.
     */
    private List<Moudle> mMoudles=new ArrayList<Moudle>();
    private View mContentView;
    private ListView mInteractionList;
    private InteractionAdapater mInteractionAdapater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here pairs with the unregister in onDestroy. In onAttach, after
        // super.onAttach, getActivity already returns the host.
        registerBoradcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prepareData must run before the adapter is built because getCount and getView read
        // mMoudles. It appends, so the list is cleared first.
        mMoudles.clear();
        prepareData();
        mContentView = inflater.inflate(R.layout.fragment_interaction, null);
        mInteractionAdapater=new InteractionAdapater(getActivity());
        mInteractionList= (ListView) mContentView.findViewById(R.id.interaction_list);
        mInteractionList.setAdapter(mInteractionAdapater);
        mInteractionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes mMoudles, so the started activity is whatever class
                // prepareData set for that module.
                Intent it=new Intent(getActivity(),mMoudles.get(position).getmClass());
                it.putExtra("name",mMoudles.get(position).getName());
                startActivity(it);
                // Called right after startActivity so the new screen slides in from the right
                // while this one slides out to the left.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.plateform_message));
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 收到消息数量广播后刷新列表并重新请求消息信息
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redrawing makes getView re-read CommonVariable.msgNum, so the badge on row 0 picks
            // up the new count.
            mInteractionAdapater.notifyDataSetChanged();
            Utils.requestMsgInfo(getActivity());
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.getMsgNum");
        // On API 33 and above the RECEIVER_NOT_EXPORTED flag is passed, so broadcasts from other
        // apps are not delivered here. Older levels use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * An inner class, so it reads the fragment's mMoudles directly and sees whatever prepareData
     * put there.
     */
    private class InteractionAdapater extends BaseAdapter{
        private LayoutInflater mInflater;
        private Context mContext;
        public InteractionAdapater(Context context){
            mInflater=LayoutInflater.from(context);
            mContext=context;
        }
        @Override
        public int getCount() {
            return mMoudles.size();
        }

        @Override
        public Object getItem(int postion) {
            return mMoudles.get(postion);
        }

        @Override
        public long getItemId(int postion) {
            // The row id is just the position, since modules have no id of their own.
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is built only when there is none to recycle. Its views are cached in
            // a ViewHolder stored as the tag, so reused rows skip findViewById.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.fragment_interaction_item,null);
                // Left and right padding are each 5% of Utils.getScreenInfo()[0], rounded to the
                // nearest int. For example, 1080 gives 54 + 0.5 = 54.5, which truncates to 54.
                convertView.setPadding((int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f), 0, (int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f), 0);
                holder=new ViewHolder();
                holder.mInteractionIcon= (ImageView) convertView.findViewById(R.id.interaction_item_picture);
                holder.mInteractionName= (TextView) convertView.findViewById(R.id.interaction_item_name);
                holder.mInteractionNews= (TextView) convertView.findViewById(R.id.interaction_item_news);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            holder.mInteractionIcon.setImageResource(mMoudles.get(postion).getIconRes());
            holder.mInteractionName.setText(mMoudles.get(postion).getName());
            // Only the first row can show a badge, and only when msgNum is set and its personnel
            // count is above zero. A count of 3 shows "3".
            if(postion==0&& CommonVariable.msgNum!=null&&CommonVariable.msgNum.getPersonnelMessageNum()>0){
                holder.mInteractionNews.setVisibility(View.VISIBLE);
                holder.mInteractionNews.setText(""+CommonVariable.msgNum.getPersonnelMessageNum());
            }else {
                // Hiding the badge explicitly matters because a recycled view may still have it
                // visible from an earlier row.
                holder.mInteractionNews.setVisibility(View.GONE);
            }
            return convertView;
        }
        class ViewHolder{
            ImageView mInteractionIcon;
            TextView mInteractionName;
            TextView mInteractionNews;
        }
    }


    /**
     * 从xml获取数据
     */
    private void prepareData() {
        try {
            XmlParser xmlParser = new XmlParser(this.getResources().openRawResource(R.raw.news_moudles));
            Element root = xmlParser.getRootElement();
            NodeList nodeList = root.getElementsByTagName("Module");
            for (int moduleIndex = 0; moduleIndex < nodeList.getLength(); moduleIndex++) {
                Node node = nodeList.item(moduleIndex);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    // By DOM rules a missing attribute comes back as an empty string, not null. A
                    // module with no permission attribute therefore fails the "access" test and is
                    // skipped, and only modules marked "access" are kept.
                    String isAccess = element.getAttribute("permission");
                    if (isAccess != null && !isAccess.equals("access"))
                        continue;
                    Moudle module = new Moudle();
                    String name = element.getAttribute("name");
                    String className = element.getAttribute("class");
                    String drawableName = element.getAttribute("icon");
                    String path = element.getAttribute("path");
                    Class<?> cls = null;
                    // The literal text "null" means the module has no activity class. Other names
                    // that Utils.validateString accepts are loaded by reflection.
                    if (!className.equals("null")) {
                        if (Utils.validateString(className)) {
                            // An unknown class name throws here. The catch below then ends the
                            // whole loop, but modules added before it stay in the list.
                            cls = Class.forName(className);
                        } else {
                            cls = null;
                        }
                    }
                    module.setIconRes(Utils.getDrawableId(drawableName));
                    module.setName(name);
                    module.setPath(path);
                    if (cls != null) {
                        module.setClass(cls);
                    }
                    mMoudles.add(module);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        // Matches the registration in onAttach, so the receiver does not outlive the fragment.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
