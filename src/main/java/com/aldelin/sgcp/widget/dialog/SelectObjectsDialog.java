/*
 * Runs a search dialog in which the user picks a jurisdiction, an object type and a subtype, sends
 * the search to the server, and marks result rows by tapping them. The option lists come from
 * mFactory, and a type choice rebuilds the subtype list and sets displayMode. That mode decides
 * which fields each row shows. Chosen rows live in mSelectedDate, keyed by row position, which the
 * adapter reads for highlighting and which goes to the listener when the dialog closes. Callers
 * construct the dialog, set the listener, then call showDialog.
 */
package com.aldelin.sgcp.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.BaseInfoTables;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.http.NameValuePair;
import com.aldelin.sgcp.util.http.URLManager;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;
import com.aldelin.sgcp.widget.InputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inflates one content view in the constructor and keeps it, so each showDialog call wraps that
 * same view and its current results in a new dialog.
 */
public class SelectObjectsDialog {

    /**
     * Of these modes only select_object changes the search path and select_tenement changes the
     * dialog width; the other two have no branch of their own here.
     */
    public enum SelectType {
        select_object, select_person, select_tenement, select_personInCharges
    }

    private HashMap<String, String> mSearchParams = new HashMap<String, String>();

    /**
     * No member of this class reassigns this, so the select_object branches always run.
     */
    private SelectType mSelectType = SelectType.select_object;
    /**
     * Stays empty until a select_object search passes every check in doSearch.
     */
    private String mAction = "";
    private InputView org, objType, subType;
    private TextView tv1, tv2;
    private List<Object> mObjects;
    /**
     * Maps a row position written as a decimal string ("0", "1", …) to that row's object; the
     * adapter colours rows found here and the dismiss listener receives this map.
     */
    private Map<String, Object> mSelectedDate;
    /**
     * 0 shows name and ID number, 1 shows house address and object type name, 2 shows location
     * name and object type name; written by the type option handler and read in getView.
     */
    private byte displayMode = 0;
    private View actionLayout;
    private ServiceObjectmAdapter mServiceObjectAdapter;
    SelectPersonsListener mSelectPersonsListener;

    private Context mContext;

    /**
     * Supplies option lists by key to the inflated layout; the keys match the ids of the InputView
     * fields.
     */
    private ViewBehavioralController mFactory = new ViewBehavioralController() {
        @Override
        public HashMap<String, Object> getDataSource() {
            HashMap<String, Object> data = new HashMap<String, Object>();
            // Any other mode gets an empty map, so its option fields have no choices.
            if (mSelectType == SelectType.select_object) {

                List<NameValuePair> ops = new ArrayList<NameValuePair>();
                // Each pair maps a type id to its display name; the same ids are looked up in
                // BaseInfoTables.keyTablesMaps when a type is picked.
                ops.add(new NameValuePair("IMPORTANTPERSONNEL", BaseInfoTables.getTypeDisplayNames("IMPORTANTPERSONNEL")));
                ops.add(new NameValuePair("CIVIL", BaseInfoTables.getTypeDisplayNames("CIVIL")));
                ops.add(new NameValuePair("BIRTH", BaseInfoTables.getTypeDisplayNames("BIRTH")));
                ops.add(new NameValuePair("UNEMPLOY", BaseInfoTables.getTypeDisplayNames("UNEMPLOY")));
                ops.add(new NameValuePair("idleYouth", BaseInfoTables.getTypeDisplayNames("idleYouth")));
                ops.add(new NameValuePair("actualCompany", BaseInfoTables.getTypeDisplayNames("actualCompany")));
                ops.add(new NameValuePair("doubleNew", BaseInfoTables.getTypeDisplayNames("doubleNew")));
                ops.add(new NameValuePair("IMPORTANTPLACE", BaseInfoTables.getTypeDisplayNames("IMPORTANTPLACE")));
                ops.add(new NameValuePair("ACTUALHOUSE", BaseInfoTables.getTypeDisplayNames("ACTUALHOUSE")));

                data.put("service_record_object_search_type", ops);

                List<NameValuePair> org_type = new ArrayList<NameValuePair>();
                // Offers exactly one jurisdiction, the current organisation, with its numeric id
                // turned into a string by concatenation.
                org_type.add(new NameValuePair(CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "", CommonVariable.CURRENTORGLIST
                        .getCurrentOrg().getOrgName()));
                data.put("service_record_object_search_org", org_type);
            }
            return data;
        }
    };

    private BehaviorOptional.OnOptionClickListener mOnOptionClick = new BehaviorOptional.OnOptionClickListener() {
        @Override
        public void onOptionClick(String key, int position, String id, String name) {
            // Only a change of object type is handled; other option clicks do nothing here.
            if (key.equalsIgnoreCase("service_record_object_search_type")) {
                subType.setEnabled(true);
                subType.setText(mContext.getString(R.string.please_selecter));
                // Drops the previous subtype from the params and the factory, so a subtype from
                // the old type cannot be sent with the new one.
                mSearchParams.remove("subType");
                mFactory.removeData("service_record_object_search_secong_type", null);

                // For example, choosing ACTUALHOUSE relabels the columns and sets mode 1, so
                // getView shows house address and object type name.
                if ("ACTUALHOUSE".equals(id)) {
                    tv1.setText("房屋地址");
                    tv2.setText("详细类型");
                    displayMode = 1;
                } else if ("doubleNew".equals(id) || "IMPORTANTPLACE".equals(id) || "actualCompany".equals(id)) {
                    tv1.setText("场所名称");
                    tv2.setText("类型");
                    displayMode = 2;
                } else {
                    tv1.setText("姓名");
                    tv2.setText("身份证号");
                    displayMode = 0;
                }

                // Clears the shown results when the subtype text is blank or equals the literal
                // checked here, so old rows are not drawn in the new display mode.
                if ((subType.getEditText().getText().toString().trim().equals("")) || (subType.getEditText().getText().toString().trim().equals("请选择"))) {
                    mServiceObjectAdapter.getData().clear();
                    mServiceObjectAdapter.notifyDataSetChanged();
                }

                List<NameValuePair> ops1 = new ArrayList<NameValuePair>();
                // Builds the subtype choices from the key set of the chosen type's map, in that
                // map's iteration order, each shown by its display name.
                Map<String, String> keyMap = BaseInfoTables.keyTablesMaps.get(id);
                List<String> keyList = new ArrayList<String>(keyMap.keySet());
                for (int i = 0; i < keyList.size(); i++) {
                    String subTypeKey = keyList.get(i);
                    ops1.add(new NameValuePair(subTypeKey, BaseInfoTables.getTypeDisplayNames(subTypeKey)));
                }
                mFactory.setData("service_record_object_search_secong_type", ops1);
            }
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the search button is wired to this listener.
            switch (v.getId()) {
                case R.id.search:
                    doSearch();
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

        @SuppressWarnings ("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap toggles that row in or out of the selection.
            mServiceObjectAdapter.setSelectedData(position);
        }
    };

    public SelectObjectsDialog(Context context, List<Object> objects) {
        mContext = context;
        mObjects = objects;
        mSelectedDate = new HashMap<String, Object>();

        // Marks every passed-in object as chosen under its index, so a list of two gives keys "0"
        // and "1" and both rows start green.
        if (mObjects != null) {
            for (int i = 0; i < mObjects.size(); i++) {
                mSelectedDate.put("" + i, mObjects.get(i));
            }
        }
        // A null list becomes an empty one so the adapter can report a count of zero.
        if (mObjects == null) {
            mObjects = new ArrayList<Object>();
        }
        actionLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_search_object, null);
        Button search = (Button) actionLayout.findViewById(R.id.search);
        search.setOnClickListener(onClick);

        subType = (InputView) actionLayout.findViewById(R.id.service_record_object_search_secong_type);

        org = (InputView) actionLayout.findViewById(R.id.service_record_object_search_org);

        objType = (InputView) actionLayout.findViewById(R.id.service_record_object_search_type);

        tv1 = (TextView) actionLayout.findViewById(R.id.tv1);
        tv2 = (TextView) actionLayout.findViewById(R.id.tv2);
        ListView lv = (ListView) actionLayout.findViewById(R.id.service_objects);
        // The adapter starts on the caller's list object itself; a later search swaps it for the
        // parsed rows.
        mServiceObjectAdapter = new ServiceObjectmAdapter(mObjects);
        lv.setAdapter(mServiceObjectAdapter);
        lv.setOnItemClickListener(mOnItemClick);
    }

    public void showDialog() {
        // Binds the option fields to the layout before the dialog is built, then sets the handler
        // that reacts to type choices.
        mFactory.applyConfig(actionLayout, "ServiceRecordSelectObject");
        mFactory.setOnOptionClickListener(mOnOptionClick);

        int titleId = R.string.service_object;
        BaseDialogWindow dialog = new BaseDialog.Builder(mContext).setTitle(titleId).addCloseIcon().setDialogContentView(actionLayout)
                .create();
        // Tenement mode stretches the dialog to the display width.
        if (mSelectType == SelectType.select_tenement) {
            int width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            dialog.setWidth(width);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal passes the live selection map to the listener, so the listener
                // must be set before the dialog closes.
                mSelectPersonsListener.selectCompletely(mSelectedDate);
            }
        });
        dialog.show();
    }

    /**
     * Checks jurisdiction, then type, then subtype, and stops at the first blank one with a tip,
     * so a search needs all three.
     */
    private void doSearch() {
        mSearchParams.clear();
        if (mSelectType == SelectType.select_object) {

            if (org.getEditText().getText().toString().trim().equals("") || org.getEditText().getText().toString().trim().equals("请选择")) {
                Utils.showTip("请选择所属辖区!", false);
                return;
            }

            if (objType.getEditText().getText().toString().trim().equals("") || objType.getEditText().getText().toString().trim().equals("请选择")) {
                Utils.showTip("请选择对象类型!", false);
                return;
            }

            if (subType.getEditText().getText().toString().trim().equals("") || subType.getEditText().getText().toString().trim().equals("请选择")) {
                Utils.showTip("请选择对象子类型!", false);
                return;
            }
            mAction = URLManager.getAction(R.string.action_service_search_object);
            // Takes the field values gathered by the factory and lets it reject the request if a
            // required value is missing.
            mSearchParams.putAll(mFactory.getRequestParams());

            if (!mFactory.validateRequestParams(mSearchParams)) {
                Utils.showTip(R.string.service_record_no_require_param, false);
                return;
            }
            // Clears old rows before the request so they are gone even if it fails.
            mServiceObjectAdapter.getData().clear();
            mServiceObjectAdapter.notifyDataSetChanged();
            // Added after validation, so the rows value is never checked by validateRequestParams.
            mSearchParams.put("rows", "1000");
        }
        doPost();
    }

    /**
     * Sends mSearchParams to mAction through the dialog-style HTTP instance, which shows progress
     * while it runs; a reply goes to the adapter and a failure shows its message as a tip.
     */
    private void doPost() {
        HttpFactory
                .getDialogInstance(mContext)
                .execRequestShowProgress(
                        new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mAction, HttpUtils.constructParameter(mSearchParams), null, false, true,
                                new HttpCallback() {
                                    @Override
                                    public void onReceive(String result, int... tags) {
                                        // Parsing here also clears the selection, so old positions
                                        // cannot point at new rows.
                                        mServiceObjectAdapter.initData(result);

                                    }

                                    @Override
                                    public void onFail(String result, int... tags) {
                                        Utils.showTip(result, false);
                                    }
                                }, new int[]{0}));
    }

    public interface SelectPersonsListener {
        public void selectCompletely(Map<String, Object> persons);
    }

    public void setSelectPersonsListener(
            SelectPersonsListener selectListener) {
        mSelectPersonsListener = selectListener;
    }

    /**
     * 服务对象列表适配器
     */
    private class ServiceObjectmAdapter extends BaseAdapter {

        /**
         * Shows the search results and reads and toggles the shared selection map of the outer
         * dialog.
         */
        private LayoutInflater mInflater;
        /**
         * A raw list, replaced by each successful parse; getView casts its items to
         * ServiceObjectPopulationVo.
         */
        private List mList;

        public ServiceObjectmAdapter(List<Object> value) {
            mInflater = LayoutInflater.from(mContext);
            mList = value;
        }

        public void initData(String result) {
            // Cleared before parsing, so a reply that fails to parse still empties the selection
            // while the old rows stay.
            mSelectedDate.clear();
            // Dates in the reply are parsed in the year-month-day form given here.
            final Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd").create();
            try {
                GridPage<ServiceObjectPopulationVo> objects = gson.fromJson(result, new TypeToken<GridPage<ServiceObjectPopulationVo>>() {

                }.getType());
                mList = objects.getRows();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showTip("查询结果解析失败!", false);
            }
            // Invalidating, not just notifying a change, makes the list rebuild every row for the
            // new data.
            notifyDataSetInvalidated();
        }

        /**
         * Tapping row 3 once adds key "3" with that row's object, and tapping it again removes it;
         * the list is then redrawn so the colour follows.
         */
        public void setSelectedData(int position) {
            if (mSelectedDate.containsKey("" + position)) {
                mSelectedDate.remove("" + position);
            } else {
                mSelectedDate.put("" + position, mList.get(position));
            }
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Object item = mList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_layout_search_service_team_item, null);
                holder = new ViewHolder();
                holder.mMemberName = (TextView) convertView.findViewById(R.id.search_member_name);
                holder.mTeamName = (TextView) convertView.findViewById(R.id.search_team_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ServiceObjectPopulationVo serviceObject = (ServiceObjectPopulationVo) item;
            // The mode is read when each row is drawn, so a type change alters the fields shown
            // only when the list redraws.
            if (displayMode == 0) {
                holder.mMemberName.setText(serviceObject.getName());
                holder.mTeamName.setText(serviceObject.getIdCardNo());
            } else if (displayMode == 1) {
                holder.mMemberName.setText(serviceObject.getHouseAddress());
                holder.mTeamName.setText(serviceObject.getObjectTypeCname());
            } else if (displayMode == 2) {
                holder.mMemberName.setText(serviceObject.getLocationName());
                holder.mTeamName.setText(serviceObject.getObjectTypeCname());
            }

            // Rows whose position is in the selection map are drawn green and all others black,
            // for both text lines.
            if (mSelectedDate.containsKey(position + "")) {
                holder.mMemberName.setTextColor(mContext.getResources().getColor(R.color.Green));
                holder.mTeamName.setTextColor(mContext.getResources().getColor(R.color.Green));
            } else {
                holder.mMemberName.setTextColor(mContext.getResources().getColor(R.color.Black));
                holder.mTeamName.setTextColor(mContext.getResources().getColor(R.color.Black));
            }
            return convertView;
        }

        /**
         * Returns the live list, so callers that clear it change what the adapter shows.
         */
        public List getData() {
            return mList;
        }

        /**
         * Caches a row's two text views in its tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView mMemberName;
            TextView mTeamName;
        }

    }

}
