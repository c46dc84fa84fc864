/*
 * Replaces the support action bar with a custom view that holds a back button, a title and two
 * right-hand buttons, and routes their clicks to optional callbacks. The Builder inflates that
 * view when it is constructed and then collects flags and callbacks. build passes the Builder to
 * the TitleBar constructor, which shows or hides each button, picks its icon and registers itself
 * as the click listener. The first right button serves add, submit or process, and the second
 * serves cancel or search.
 */
package com.aldelin.sgcp.android.activity.issue.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldelin.sgcp.R;

/**
 * A single instance listens to all three buttons and tells them apart by view id in onClick.
 */
public class TitleBar implements View.OnClickListener {
    private OnSubmitCallable onSubmitCallable = null;
    private OnAddCallable onAddCallable = null;
    private OnBackCallable onBackCallable = null;
    private OnCancleCallable onCancleCallable = null;
    private OnSearchCallable onSearchCallable = null;
    private OnProcessCallable onProcessCallable = null;

    /**
     * Copied from the Builder only when the custom view exists; otherwise every flag stays false
     * and every callback stays null.
     */
    private boolean enableSubmit = false;
    private boolean enableOnBack = false;
    private boolean enableCancle = false;
    private boolean enableAdd = false;
    private boolean enableSearch = false;
    private boolean enableProcess = false;

    /**
     * Assigned only when the action bar view exists.
     */
    private TextView mTitleMenuItem;

    private String title;

    public TitleBar(Builder builder) {
        View actionBarView = builder.actionBarView;
        // An activity without a support action bar leaves actionBarView null, so no button is
        // shown or wired.
        if (actionBarView != null) {
            this.onAddCallable = builder.onAddCallable;
            this.onSubmitCallable = builder.onSubmitCallable;
            this.onBackCallable = builder.onBackCallable;
            this.onCancleCallable = builder.onCancleCallable;
            this.onSearchCallable = builder.onSearchCallable;
            this.onProcessCallable = builder.onProcessCallable;

            ImageButton leftImageBtn = (ImageButton) actionBarView.findViewById(R.id.moodlog_icon);
            mTitleMenuItem = (TextView) actionBarView.findViewById(R.id.moodlog_title);
            ImageButton rightAddOrProcessImageBtn = (ImageButton) actionBarView.findViewById(R.id.moodlog_addId);
            ImageButton rightCancleOrSearchImageBtn = (ImageButton) actionBarView.findViewById(R.id.moodlog_searchId);

            enableOnBack = builder.enableOnBack;
            if (enableOnBack) {
                leftImageBtn.setImageResource(R.drawable.icon_back);
                leftImageBtn.setVisibility(View.VISIBLE);
                leftImageBtn.setOnClickListener(this);
            } else {
                leftImageBtn.setVisibility(View.GONE);
            }

            enableAdd = builder.enableAdd;
            enableSubmit = builder.enableSubmit;
            enableProcess = builder.enableProcess;
            // The icon is chosen in the order add, submit, process. Because the Builder keeps
            // these flags exclusive, at most one of them is true when a bar is built through it.
            if (enableAdd || enableSubmit || enableProcess) {
                rightAddOrProcessImageBtn.setVisibility(View.VISIBLE);
                rightAddOrProcessImageBtn.setOnClickListener(this);
                if (enableAdd) {
                    rightAddOrProcessImageBtn.setImageResource(R.drawable.add);
                } else if (enableSubmit) {
                    rightAddOrProcessImageBtn.setImageResource(R.drawable.sumbit);
                } else if (enableProcess) {
                    rightAddOrProcessImageBtn.setImageResource(R.drawable.issue_process);
                }
            } else {
                rightAddOrProcessImageBtn.setVisibility(View.GONE);
            }


            enableCancle = builder.enableCancle;
            enableSearch = builder.enableSearch;
            // Cancel takes the icon over search if both flags are true.
            if (enableCancle || enableSearch) {
                rightCancleOrSearchImageBtn.setVisibility(View.VISIBLE);
                rightCancleOrSearchImageBtn.setOnClickListener(this);
                if (enableCancle) {
                    rightCancleOrSearchImageBtn.setImageResource(R.drawable.cancel);
                } else {
                    rightCancleOrSearchImageBtn.setImageResource(R.drawable.ic_menu_search);
                }
            } else {
                rightCancleOrSearchImageBtn.setVisibility(View.GONE);
            }
            // A Builder whose setTitle was never called passes an empty string, so the title view
            // keeps the visibility set in its layout.
            title = builder.title;
            showTitle();
        }
    }

    /**
     * Visibility is only ever switched on; clearing the title later empties the text but leaves
     * the view visible.
     */
    private void showTitle() {
        if (!TextUtils.isEmpty(title)) {
            mTitleMenuItem.setVisibility(View.VISIBLE);
            mTitleMenuItem.setText(title);
        }
        mTitleMenuItem.setText(title);
    }


    /**
     * Can be called after build to change the text shown in the bar.
     */
    public void setTitle(String title) {
        this.title = title;
        showTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moodlog_icon:
                // Without a callback the back click does nothing; this class does not finish the
                // activity itself.
                if (onBackCallable != null)
                    onBackCallable.onBack();
                break;
            case R.id.moodlog_addId:
                notifyAddOrSubmitOrProcess();
                break;
            case R.id.moodlog_searchId:
                notifySearchOrCancle();
                break;
            default:
                break;
        }
    }

    /**
     * Only the callback for the enabled mode runs. If that mode has no callback, the remaining
     * branches find their flags false and the click does nothing.
     */
    private void notifyAddOrSubmitOrProcess() {
        if (enableSubmit && onSubmitCallable != null) {
            onSubmitCallable.onSubmit();
        } else if (enableAdd && onAddCallable != null) {
            onAddCallable.onAdd();
        } else if (enableProcess && onProcessCallable != null) {
            onProcessCallable.onProcess();
        }
    }

    /**
     * The same rule applies to the second button, with cancel checked before search.
     */
    private void notifySearchOrCancle() {
        if (enableCancle && onCancleCallable != null) {
            onCancleCallable.onCancle();
        } else if (enableSearch && onSearchCallable != null) {
            onSearchCallable.onSearch();
        }
    }


    public interface OnAddCallable {

        void onAdd();
    }

    public interface OnSubmitCallable {

        void onSubmit();
    }

    public interface OnBackCallable {

        void onBack();
    }

    public interface OnCancleCallable {

        void onCancle();
    }

    public interface OnSearchCallable {

        void onSearch();
    }

    public interface OnProcessCallable {

        void onProcess();
    }


    /**
     * Collects settings before the TitleBar is constructed. Its constructor installs the custom
     * view at once, so the action bar changes even if build is never called.
     */
    public static final class Builder {
        private View actionBarView = null;

        private OnSubmitCallable onSubmitCallable = null;
        private OnAddCallable onAddCallable = null;
        private OnBackCallable onBackCallable = null;
        private OnCancleCallable onCancleCallable = null;
        private OnSearchCallable onSearchCallable = null;
        private OnProcessCallable onProcessCallable = null;
        private boolean enableSubmit = false;
        private boolean enableOnBack = false;
        private boolean enableCancle = false;
        private boolean enableAdd = false;
        private boolean enableSearch = false;

        private boolean enableProcess = false;

        /**
         * Empty by default, so a bar built without setTitle shows no text.
         */
        private String title = "";


        /**
         * Clears the default title and home icon before installing the custom view, so neither
         * shows beside it.
         */
        public Builder(AppCompatActivity context) {
            ActionBar supportActionBar = context.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle("");
                supportActionBar.setDisplayShowHomeEnabled(false);
                supportActionBar.setDisplayShowCustomEnabled(true);
                View v = LayoutInflater.from(context).inflate(R.layout.activity_moodlog_actionbar, null);
                ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                supportActionBar.setCustomView(v, layout);
                actionBarView = v;
            }
        }


        /**
         * Exclusive with add and process. For example, enableAdd().enableSubmit() leaves only
         * submit set, so the first button shows the submit icon and calls onSubmit.
         */
        public Builder enableSubmit() {
            this.enableSubmit = true;
            this.enableAdd = false;
            this.enableProcess = false;
            return this;
        }

        public Builder enableAdd() {
            this.enableAdd = true;
            this.enableSubmit = false;
            this.enableProcess = false;
            return this;
        }

        public Builder enableProcess() {
            this.enableAdd = false;
            this.enableSubmit = false;
            this.enableProcess = true;
            return this;
        }

        public Builder enableOnBack() {
            this.enableOnBack = true;
            return this;
        }

        /**
         * Exclusive with search; whichever of the two is called last decides the second button.
         */
        public Builder enableCancle() {
            this.enableCancle = true;
            this.enableSearch = false;
            return this;
        }

        public Builder enableSearch() {
            this.enableSearch = true;
            this.enableCancle = false;
            return this;
        }

        /**
         * Callbacks are stored without checks; a null callback makes the matching click do
         * nothing.
         */
        public Builder addOnSubmitCallable(OnSubmitCallable onSubmitCallable) {
            this.onSubmitCallable = onSubmitCallable;
            return this;
        }

        public Builder addOnAddCallable(OnAddCallable onAddCallable) {
            this.onAddCallable = onAddCallable;
            return this;
        }

        public Builder addOnBackCallable(OnBackCallable onBackCallable) {
            this.onBackCallable = onBackCallable;
            return this;
        }

        public Builder addOnCancleCallable(OnCancleCallable onCancleCallable) {
            this.onCancleCallable = onCancleCallable;
            return this;
        }

        public Builder addOnSearchCallable(OnSearchCallable onSearchCallable) {
            this.onSearchCallable = onSearchCallable;
            return this;
        }

        public Builder addOnProcessCallable(OnProcessCallable onProcessCallable) {
            this.onProcessCallable = onProcessCallable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * Each call creates a new TitleBar on the same inflated view, so the most recently built
         * one takes over the click listeners.
         */
        public TitleBar build() {
            return new TitleBar(this);
        }
    }


}
