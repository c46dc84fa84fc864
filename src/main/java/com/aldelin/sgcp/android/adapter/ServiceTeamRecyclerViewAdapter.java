/*
 * Shows service team rows in a RecyclerView and turns each team's type id into a display name
 * using the "服务团队类型-插件" dictionary, which is read from the local database once in the constructor.
 * onBindViewHolder fills the row's text, then attaches listeners to the whole row, the alert
 * button and the delete button. Each listener forwards the bound row (or, for delete, its id) and
 * its position to the listener registered through the matching add method, and does nothing while
 * none is set. Each add method keeps one listener and replaces any earlier one.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.serviceteamnew.ServiceTeamList;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.widget.SelectorDrawableTextView;

import java.util.List;

public class ServiceTeamRecyclerViewAdapter extends BaseRecyclerViewAdapter<ServiceTeamList.RowsBean, ServiceTeamRecyclerViewAdapter.ViewHolder> {

    private List<PropertyDict> mPropertyDicts;
    private DatabaseOperate mOperate = null;

    public OnAlertClickListener mAlertClickListener;
    public OnDeleteClickListener mDeleteClickListener;
    public OnItemClickListener mItemeClickListener;

    public interface OnItemClickListener {
        void onItemClick(ServiceTeamList.RowsBean rowsBean);
    }
    public interface OnDeleteClickListener {
        void onDeleteClick(String id, int position);
    }
    public interface OnAlertClickListener {
        void onAlertClick(ServiceTeamList.RowsBean rowsBean, int position);
    }

    public void addOnAlertClickListener(OnAlertClickListener clickListener) {
        this.mAlertClickListener = clickListener;
    }

    public void addOnDeleteClickListener(OnDeleteClickListener clickListener) {
        this.mDeleteClickListener = clickListener;
    }

    public void addOnItemClickListener(OnItemClickListener clickListener) {
        this.mItemeClickListener = clickListener;
    }

    public ServiceTeamRecyclerViewAdapter(Context context, List<ServiceTeamList.RowsBean> list) {
        super(context, list);
        mOperate = new DatabaseOperate(GlobalApplication.getInstance());
        // Loaded once per adapter. Rows bound later use this copy and do not see changes made to
        // the dictionary afterwards.
        mPropertyDicts = mOperate.getDictionary("服务团队类型-插件");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.service_team_new_recycle_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(getData(position));
        // Listeners are attached again on every bind so that they capture the position being bound
        // now.
        holder.initListener(position);
    }

    public class ViewHolder extends BaseViewHolder {
        private TextView tv_team_name;
        private TextView tv_team_type;
        private TextView tv_urisdiction;
        private TextView tv_team_person_num;
        private SelectorDrawableTextView btn_alert;
        private SelectorDrawableTextView btn_delete;
        private View mItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            tv_team_name = (TextView) itemView.findViewById(R.id.service_team__tv_team_name);
            tv_team_type = (TextView) itemView.findViewById(R.id.service_team__tv_team_type);
            tv_urisdiction = (TextView) itemView.findViewById(R.id.service_team__tv_urisdiction);
            tv_team_person_num = (TextView) itemView.findViewById(R.id.service_team__tv_team_person_num);
            btn_alert = (SelectorDrawableTextView) itemView.findViewById(R.id.service_team__btn_alert);
            btn_delete = (SelectorDrawableTextView) itemView.findViewById(R.id.service_team__btn_delete);
        }
        public void initListener(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemeClickListener!=null) {
                        mItemeClickListener.onItemClick(getData(position));
                    }
                }
            });
            btn_alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAlertClickListener != null) {
                        mAlertClickListener.onAlertClick(getData(position), position);
                    }
                }
            });
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteClickListener != null) {
                        // Passes the row's id and its position, so the receiver can delete on the
                        // server and then update the list at that position.
                        mDeleteClickListener.onDeleteClick(getData(position).getId(),position);
                    }
                }
            });
        }
        public void bindData(ServiceTeamList.RowsBean rowsBean) {
            tv_team_name.setText(rowsBean.getTeamName());
            PropertyDict teamTypeProperty = null;
            // The scan has no break, so when several entries share the id, the last one wins.
            for (int i = 0; i < mPropertyDicts.size(); i++) {
                PropertyDict propertyDict = mPropertyDicts.get(i);
                // Matches with TextUtils.equals, so a null type id matches only a dictionary entry
                // whose id is also null.
                if (TextUtils.equals(rowsBean.getTeamType().getId(), propertyDict.getId())) {
                    teamTypeProperty = propertyDict;
                }
            }
            // With no matching entry, only the "团队类别：" prefix is shown and the type name is left
            // empty.
            tv_team_type.setText("团队类别：" + (teamTypeProperty != null ? teamTypeProperty.getDisplayName() : ""));
            tv_urisdiction.setText(rowsBean.getOrg().getOrgName());
            // The member count is concatenated, so its string form is shown after the label.
            tv_team_person_num.setText("团队成员数：" + rowsBean.getTeamMembers());

        }
    }

}
