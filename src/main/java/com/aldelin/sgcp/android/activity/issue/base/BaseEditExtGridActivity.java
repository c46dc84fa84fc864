/*
 * Base activity for grid screens whose form is built from a named view configuration. onCreate
 * reads the optional Action extra, inflates the subclass layout into the content frame and calls
 * initActivity, which installs the drawer listener. Subclasses then call initViewConfig, which
 * builds a ViewBehavioralController that takes its data from makeDataSrc and applies the
 * configuration named by getConfigName to the content frame. In View mode every view the
 * controller finds is disabled.
 */
package com.aldelin.sgcp.android.activity.issue.base;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;

public abstract class BaseEditExtGridActivity extends GridActivity implements BehaviorOptional.OnOptionClickListener {
    protected FrameLayout mContentView;
    protected ViewBehavioralController mFactory;
    protected Action mAction;

    protected abstract String getConfigName();

    protected abstract SparseArray<Object> makeDataSrc();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = (FrameLayout) findViewById(R.id.content_frame);
        // Extras may be absent; mAction then stays null and the views stay enabled.
        if (getBundle() != null) {
            mAction = (Action) getBundle().getSerializable("action");
        }
        // A layout resource of 0 or less skips both inflation and initActivity, so the drawer
        // listener is never installed.
        if (getLayoutRes() > 0) {
            LayoutInflater.from(this).inflate(getLayoutRes(), mContentView);
            initActivity();
        }
    }

    protected void initDrawerListener() {
        setDrawerListener(new ActionBarDrawerToggle(this, getContentLayout(), R.drawable.login_logo, R.string.pass, R.string.cancel) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                onGridDrawerClosed();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
            }
        });
    }

    protected void onGridDrawerClosed() {
        //if you want to do something  when GridDrawle is closed,please implement this method.
    }

    protected void initActivity() {
        initDrawerListener();
    }

    protected void initViewConfig() {
        // Enforces the call order: without the content frame there is nothing to apply the
        // configuration to.
        if (mContentView == null) {
            throw new RuntimeException("确保initViewConfig的调用在initActivity()方法之后");
        }
        mFactory = new ViewBehavioralController() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                return makeDataSrc();
            }
        };
        mFactory.setOnViewFoundListener(new ViewBehavioralController.OnViewFoundListener() {
            @Override
            public void onFound(View view, ControllerCore.ViewAttribute attribute) {
                if (mAction != null && mAction == Action.View) {
                    view.setEnabled(false);
                }
            }
        });
        mFactory.setOnOptionClickListener(this);
        mFactory.applyConfig(mContentView, getConfigName());

    }

    protected Bundle getBundle() {
        return getIntent().getExtras();
    }

    /**
     * Option clicks are ignored by default; subclasses override this to react.
     */
    @Override
    public void onOptionClick(String action, int mark, String sort, String policetype) {

    }

    public void toast(String msg) {
        Utils.showTip(msg, false);
    }

    public abstract int getLayoutRes();
}
