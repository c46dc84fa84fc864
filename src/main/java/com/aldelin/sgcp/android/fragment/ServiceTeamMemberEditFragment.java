/*
 * Edit form for one service team member, used to add, edit or view it depending on the Action
 * passed in the fragment arguments. onAttach reads the action and member. onCreateView binds the
 * input views and lets a ViewBehavioralController apply the "ServiceMember" config, filled from
 * makeConvenientDataSource. It then installs a custom action bar whose buttons, together with the
 * birthday field, route through onClick. Submitting collects the controller's request parameters,
 * adds the organisation and (for Edit) the base id, and posts them. A success reply pops this
 * fragment off the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.ServiceTeamMember;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.YearDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks for the action bar buttons and the birthday field, and the controller's per-view
 * callback used to lock fields in View mode.
 */
public class ServiceTeamMemberEditFragment extends Fragment implements View.OnClickListener, ViewBehavioralController.OnViewFoundListener {
    private Action mAction;
    private ServiceTeamMember mTeamMember;
    private InputView mNameInput, mGenderInput, mJobInput, mUnitInput, mMobileInput;
    private InputView mHomePhoneInput, mRemarkInput, mUnitJobInput, mBirthDayInput;
    private GridActivity mBaseContext;
    private View mContentView;
    private ViewBehavioralController mFactory;
    private ImageButton mCancleImgBtn, mSubmitImgBtn, mSelectOrgImgBtn;
    private TextView mTitleTv;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GridActivity; its action bar and drawer layout are used later, and
        // any other activity fails this cast.
        mBaseContext = (GridActivity) activity;
        Bundle bundle = getArguments();
        // Without arguments both fields stay null, so no title is set and the form starts empty.
        if(bundle != null){
            mAction = (Action) bundle.getSerializable("action");
            mTeamMember= (ServiceTeamMember) bundle.getSerializable("ServiceTeamMember");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_service_team_member_edit, container, false);
        initView();
        // The anonymous subclass supplies the prefill values; it reads mTeamMember, which onAttach
        // has already set by this point.
        mFactory = new ViewBehavioralController() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                return makeConvenientDataSource();
            }
        };
        // The listener is registered before applyConfig so it is in place while the config is
        // applied.
        mFactory.setOnViewFoundListener(this);
        mFactory.applyConfig(mContentView, "ServiceMember");
        // Runs after applyConfig, once the input views and mAction are available for the title,
        // submit visibility and gender text.
        initActionBar();
        return mContentView;
    }

    private void initView() {
        mNameInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_name);
        mJobInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_job);
        mUnitJobInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_unitjob);
        mUnitInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_unit);
        mGenderInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_gender);
        mMobileInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_mobile);
        mHomePhoneInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_homephone);
        mRemarkInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_remark);
        mBirthDayInput = (InputView) mContentView.findViewById(R.id.inputview_teammember_birthday);
        // Only the birthday field gets a click listener here; it opens the year picker in
        // selectBirthDay.
        mBirthDayInput.setOnClickListener(this);
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        // Relies on the activity having a support action bar; otherwise setActionBarLayout returns
        // null and the lookups below cannot run.
        View actionBarView = setActionBarLayout(R.layout.activity_list_fragment_actionbar);
        mTitleTv = (TextView) actionBarView.findViewById(R.id.tv_actionbar_title);
        // The button with the search id serves as the cancel button, which onClick handles by
        // popping the back stack.
        mCancleImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_search);
        mSelectOrgImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_select_org);
        mSubmitImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_add);
        mCancleImgBtn.setImageResource(R.drawable.cancel);
        mCancleImgBtn.setOnClickListener(this);
        mSubmitImgBtn.setImageResource(R.drawable.sumbit);
        mSubmitImgBtn.setOnClickListener(this);
        mSelectOrgImgBtn.setImageResource(R.drawable.org_normal);
        mSelectOrgImgBtn.setOnClickListener(this);

        // In View mode no submit button is shown, so onClick never reaches a submit for that
        // action.
        if (mAction == Action.View) {
            mSubmitImgBtn.setVisibility(View.GONE);
        } else {
            mSubmitImgBtn.setVisibility(View.VISIBLE);
        }
        mTitleTv.setVisibility(View.VISIBLE);
        setActionBarTitle();
        setGernderContent();

    }

    /**
     * 设置gernder
     */
    private void setGernderContent() {
        // Edit and View need a member in the arguments, because its gender is read here. The loop
        // finds the dictionary entry whose id matches the member's gender id and shows that
        // entry's display name; with no match or no gender the field is left as is.
        if (mAction == Action.Edit || mAction == Action.View) {
            List<String> list = new ArrayList<>();
            for (PropertyDict item : Utils.getDicts("性别")) {
                String name = item.getDisplayName();
                String id = item.getId();
                if (mTeamMember.getGender() != null && mTeamMember.getGender().getId().equals(id)) {
                    mGenderInput.setContent(name);
                }
            }
        }
    }
    private void setActionBarTitle() {
        if (mAction == Action.Add) {
            mTitleTv.setText(getString(R.string.add_service_member));
        } else if (mAction == Action.Edit) {
            mTitleTv.setText(getString(R.string.update_service_member));
        } else if (mAction == Action.View) {
            mTitleTv.setText(getString(R.string.view_service_member));
        }
    }

    /**
     * Replaces the activity's action bar content with the inflated layout, stretched to full width
     * and height, with the default title and home icon hidden.
     */
    private View setActionBarLayout(int layoutId) {
        View v = null;
        ActionBar actionBar = mBaseContext.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Maps view ids to prefill values for the controller. The gender view's positive id holds the
     * dictionary key, and the member's gender object goes under the negated id so both share one
     * array. With no member only the dictionary key is present.
     */
    protected SparseArray<Object> makeConvenientDataSource() {
        SparseArray<Object> data = new SparseArray<Object>();
        data.put(R.id.inputview_teammember_gender, "性别");
        // This formatter is created but no value below passes through it; the birthday is put in
        // as returned by the member.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        if (mTeamMember != null) {
            data.put(R.id.inputview_teammember_name, mTeamMember.getName());
            data.put(R.id.inputview_teammember_job, mTeamMember.getJob());
            data.put(R.id.inputview_teammember_unit, mTeamMember.getUnit());
            data.put(R.id.inputview_teammember_unitjob, mTeamMember.getUnitJob());
            data.put(-R.id.inputview_teammember_gender, mTeamMember.getGender());
            data.put(R.id.inputview_teammember_mobile, mTeamMember.getMobile());
            data.put(R.id.inputview_teammember_homephone, mTeamMember.getHomePhone());
            data.put(R.id.inputview_teammember_remark, mTeamMember.getRemark());
            data.put(R.id.inputview_teammember_birthday, mTeamMember.getBirthday());
        }
        return data;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_actionbar_select_org:
                // Toggles the organisation drawer on the start edge: closes it if open, opens it
                // otherwise.
                if(((GridActivity)getActivity()).mContentLayout.isDrawerOpen(Gravity.START))
                {
                    ((GridActivity)getActivity()).mContentLayout.closeDrawer(Gravity.START);
                }else{
                    ((GridActivity)getActivity()).mContentLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.imgbtn_actionbar_add:
                // The server action string depends on the mode; in View mode nothing is sent.
                if (mAction == Action.Add) {
                    submitServiceMemberRequest(getString(R.string.action_service_team_member_add));
                } else if (mAction == Action.Edit) {
                    submitServiceMemberRequest(getString(R.string.action_service_team_member_update));
                }
                break;
            case R.id.imgbtn_actionbar_search:  // 取消按钮
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.inputview_teammember_birthday:
                selectBirthDay();
                break;
            default:
                break;
        }

    }

    private void submitServiceMemberRequest(String action) {
        Map<String, String> params = mFactory.getRequestParams();
        List<String> listParam = new ArrayList<>();
        // A mobile number that fails validation stops the submit before any parameters are checked
        // or sent.
        if (!Utils.validateMobile(mMobileInput.getContent()))
            return;
        // The organisation id comes from the globally selected organisation and is added before
        // validation, so validation sees it when it is present.
        if (CommonVariable.CURRENTORGLIST.getCurrentOrg() != null) {
            params.put("serviceTeamMemberBase.org.id", CommonVariable.CURRENTORGLIST.getCurrentOrg()
                    .getId());
        }

        if (mFactory.validateRequestParams(params)) {
            if (mAction == Action.Edit) {
                // The member's base id is added only after validation passes, and only for Edit,
                // so the server updates that record instead of creating one.
                params.put("serviceTeamMemberBase.id", mTeamMember.getBaseId() + "");
            }

            HttpFactory.getDialogInstance(mBaseContext).execRequestShowProgress(new HttpSender(mBaseContext, HttpFactory.getInstance().getHttpClient(), action,
                    HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
                @Override
                public void onReceive(String result, int... tags) {
                    Utils.showTip("提交成功！", false);
                    Utils.hideSoftInput(mBaseContext, mContentView);
                    mBaseContext.getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onFail(String result, int... tags) {
                    // On failure the server's result text is shown and the form stays open for
                    // another attempt.
                    Utils.showTip(result, false);
                }
            }, -1));
        }
    }

    private void selectBirthDay() {
        // The picker opens on today's date; the chosen year is written into the input followed by
        // a fixed suffix.
        Calendar piecalendar = Calendar.getInstance();
        YearDatePickerDialog piedialog = new YearDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                piecalendar.set(Calendar.YEAR, year);
                piecalendar.set(Calendar.MONTH, monthOfYear + 1);
                mBirthDayInput.setText(year + "年");
            }
        }, piecalendar.get(Calendar.YEAR), piecalendar.get(Calendar.MONTH), piecalendar.get(Calendar.DATE));
        piedialog.show();
        // After show(), the picker's inner layout keeps its first child visible and hides the next
        // two, so only one field is left to pick from. This depends on the platform's view
        // nesting, and the null check skips the step if no picker is found.
        DatePicker piedp = piedialog.findDatePicker((ViewGroup) piedialog.getWindow().getDecorView());
        if (piedp != null) {
            ((ViewGroup) ((ViewGroup) piedp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
            ((ViewGroup) ((ViewGroup) piedp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup) ((ViewGroup) piedp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
    }

    @Override
    public void onFound(View view, ControllerCore.ViewAttribute config) {
        // Called for each view the controller configures; in View mode every one of them is
        // disabled so the form is read-only.
        if (mAction == Action.View) view.setEnabled(false);
    }
}
