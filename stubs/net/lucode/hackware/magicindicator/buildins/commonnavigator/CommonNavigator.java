// Stand-in for the MagicIndicator library (not served by Maven Central): only the members this project calls, written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the adapter's title views with its indicator laid over them. In adjust mode the titles
 * share the width equally; otherwise they keep their own widths and the row scrolls sideways, the
 * selected title being brought to scrollPivotX (a fraction of the width) when possible.
 * Tab 0 is selected until a page is selected.
 */
public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private float mScrollPivotX = 0.5f;
    private HorizontalScrollView mScrollView;
    private IPagerIndicator mIndicator;
    private final List<View> mTitles = new ArrayList<>();
    private int mSelectedIndex;

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * This builds the title row at once from the adapter, so a null adapter throws here, while the
     * library's setAdapter accepts null and leaves an empty navigator. The stub adapter has no
     * data-set observer, so the titles are rebuilt only when setAdapter or setAdjustMode is called
     * again.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        build();
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
        if (mAdapter != null) {
            build();
        }
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    private void build() {
        removeAllViews();
        mTitles.clear();
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout content = new FrameLayout(getContext());
        if (mAdjustMode) {
            mScrollView = null;
            addView(content, new LayoutParams(match, match));
        } else {
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new FrameLayout.LayoutParams(wrap, match));
            addView(mScrollView, new LayoutParams(match, match));
        }
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            content.addView((View) mIndicator, new LayoutParams(match, match));
        }
        LinearLayout titleRow = new LinearLayout(getContext());
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleRow, new LayoutParams(mAdjustMode ? match : wrap, match));
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) mAdapter.getTitleView(getContext(), i);
            titleRow.addView(title, mAdjustMode ? new LinearLayout.LayoutParams(0, match, 1f) : new LinearLayout.LayoutParams(wrap, match));
            mTitles.add(title);
        }
        if (mSelectedIndex >= count) {
            mSelectedIndex = 0;
        }
        applySelection();
        if (mIndicator != null) {
            mIndicator.setTitleViews(mTitles);
            mIndicator.onPageSelected(mSelectedIndex, false);
        }
    }

    private void applySelection() {
        int n = mTitles.size();
        for (int i = 0; i < n; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitles.get(i);
            if (i == mSelectedIndex) {
                title.onEnter(i, n, 1f, false);
                title.onSelected(i, n);
            } else {
                title.onLeave(i, n, 1f, false);
                title.onDeselected(i, n);
            }
        }
    }

    /** A page was selected (by the pager or a FragmentContainerHelper). */
    public void onPageSelected(int position, boolean smooth) {
        mSelectedIndex = position;
        applySelection();
        if (mIndicator != null) {
            mIndicator.onPageSelected(position, smooth);
        }
        scrollToSelected(smooth);
    }

    /** The pager stands between page position and the next one (positionOffset 0..1). */
    public void onPageScrolled(int position, float positionOffset) {
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset);
        }
        int n = mTitles.size();
        if (positionOffset == 0 || position < 0 || position + 1 >= n) {
            applySelection();
            return;
        }
        ((IPagerTitleView) mTitles.get(position)).onLeave(position, n, positionOffset, true);
        ((IPagerTitleView) mTitles.get(position + 1)).onEnter(position + 1, n, positionOffset, true);
    }

    private void scrollToSelected(boolean smooth) {
        if (mScrollView == null || mScrollView.getWidth() == 0 || mSelectedIndex >= mTitles.size()) {
            return;
        }
        View title = mTitles.get(mSelectedIndex);
        int x = (int) (title.getLeft() + title.getWidth() / 2f - mScrollView.getWidth() * mScrollPivotX);
        if (smooth) {
            mScrollView.smoothScrollTo(x, 0);
        } else {
            mScrollView.scrollTo(x, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            scrollToSelected(false);
        }
    }
}
