/*
 * Builds a title bar from a fixed inflated layout with left, center and right slots, then lets
 * callers add icon or text items and react to their clicks. The three-argument constructor reads
 * styled attributes into fields, and initView inflates the layout, looks up its child views and
 * applies those values, so every view field is null until that has run. Items added later are new
 * ImageView or TextView children placed in the left or right LinearLayout under a caller-chosen
 * id, and getItem finds them by that id to show, hide or relabel them. This view is the click
 * listener of the back image and of every added item, and it forwards each click with the view's
 * id to the one registered OnActionBarItemClickListener.
 */
package com.aldelin.lib.widget.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.lib.util.ResourceUtils;
import com.aldelin.lib.util.ScreenUtils;
import com.aldelin.lib.widget.R;

/**
 * 该控件为通用的标题栏，支持自定义左中右三栏显示内容
 */
public class CommonActionBar extends FrameLayout implements View.OnClickListener {

	private static final String TAG = CommonActionBar.class.getSimpleName();

	private ImageView mImgLeft;
	/**
	 * Left image read from the actionBarLeftDrawable attribute; it is null when the attribute is
	 * absent, which leaves the back image empty.
	 */
	private Drawable mDrawLeft;
	/**
	 * Inner bar container; it receives the bar height and, once it has been found, the background
	 * instead of this FrameLayout.
	 */
	private RelativeLayout mContentLayout;
	private TextView mTxtCenter;
	private LinearLayout mLayLeft;
	private LinearLayout mLayCenter;
	private LinearLayout mLayRight;
	private Drawable mDrawBg;

	private String mTextCenter;

	/**
	 * Center text size in pixels, applied with COMPLEX_UNIT_PX, unlike the sp sizes used for added
	 * text items.
	 */
	private int mTextSizeCenter;

	/**
	 * A resolved color value, not a resource id.
	 */
	private int mTextColorCenter;

	private int mActionBarHeight;

	/**
	 * Saved by initView and used by every item-building and resource-lookup method.
	 */
	private Context mContext;

	/**
	 * 左侧区域显示
	 */
	private static final int FLAG_SHOW_LEFT = 0x01;

	/**
	 * 右侧区域显示
	 */
	private static final int TAG_SHOW_RIGHT = 0x02;

	public CommonActionBar(@NonNull Context context) {
		this(context, null);
	}

	public CommonActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Reads the attributes and then inflates the layout; all other public methods rely on the
		// views this sets up.
		initAttrs(context, attrs, defStyleAttr);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * 根据构造函数中参数值设置布局中的title属性值
	 *
	 * @param defStyleAttr 构造函数中传进来的defStyleAttr参数，作为defaultStyleAttr参数传给obtainStyledAttributes方法
	 * @param attrs 属性的集合
	 */
	private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {

		// Values resolve from the XML attributes first, then from the theme style named by
		// defStyleAttr, then from ActionBarDefaultStyle, which is used only when defStyleAttr is 0
		// or not found in the theme.
		TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.CommonActionBar, defStyleAttr,
						R.style.ActionBarDefaultStyle);

		// 获取属性对象的集合中的属性对应的值
		mTextCenter = typedArray.getString(R.styleable.CommonActionBar_centerText);
		mTextColorCenter =
				typedArray.getColor(R.styleable.CommonActionBar_centerTextColor, Color.BLACK);
		// The fallback is 25 sp converted to pixels, so at a scaled density of 3 it becomes 75 px.
		mTextSizeCenter = typedArray.getDimensionPixelSize(R.styleable.CommonActionBar_centerTextSize,
				ScreenUtils.sp2px(context, 25.0F));
		mDrawLeft = typedArray.getDrawable(R.styleable.CommonActionBar_actionBarLeftDrawable);
		mDrawBg = typedArray.getDrawable(R.styleable.CommonActionBar_actionBarBackground);

		// The fallback is the height_48_dp resource, also in pixels.
		mActionBarHeight = typedArray.getDimensionPixelSize(R.styleable.CommonActionBar_actionBarHeight,
				getResources().getDimensionPixelSize(R.dimen.height_48_dp));

		// Recycled before inflating, since every value has already been copied into fields.
		typedArray.recycle();
		initView(context);
	}

	/**
	 * 加载布局，并根据获取的属性值设置相关显示值
	 */
	public void initView(Context context) {
		this.mContext = context;

		// 绑定布局文件到该控件
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// With attachToRoot true, the inflated tree becomes children of this FrameLayout, so the
		// findViewById calls below search it.
		mInflater.inflate(R.layout.common_action_bar, this, true);

		mContentLayout = (RelativeLayout) findViewById(R.id.rl_action_bar);
		mTxtCenter = (TextView) findViewById(R.id.tv_title_center);
		mLayLeft = (LinearLayout) findViewById(R.id.ll_menu_left);
		mLayCenter = (LinearLayout) findViewById(R.id.ll_title_center);
		mLayRight = (LinearLayout) findViewById(R.id.ll_menu_right);

		mImgLeft = (ImageView) findViewById(R.id.iv_menu_back);
		mImgLeft.setImageDrawable(mDrawLeft);
		// The back image shares the common onClick, so listeners receive its layout id just like
		// an item id.
		mImgLeft.setOnClickListener(this);


		// 设置默认值
		setCenterText(mTextCenter);
		// These setters run only after all views are found; setBackground here takes the branch
		// that targets mContentLayout because that field is no longer null.
		setTextColorCentent(mTextColorCenter);
		setTextSizeCenter(mTextSizeCenter);
		setBackground(mDrawBg);

		// The height goes onto the content layout, while the FrameLayout keeps its own layout
		// params.
		setActionBarHeight(mActionBarHeight);
	}

	/**
	 * 向ActionBar中添加图标菜单
	 *
	 * @param menuId 菜单ID
	 * @param drawable 添加时的图标资源ID
	 */
	public void addItem(int menuId, int drawable) {
		// Applies margin_10_dp on both sides; the overload below sets top and bottom padding to
		// zero.
		int padding = ResourceUtils.getDimensionPixelSize(mContext,
				R.dimen.margin_10_dp);
		addItem(menuId, drawable, padding, padding);
	}

	/**
	 * 向ActionBar中添加图标菜单
	 *
	 * @param menuId 菜单ID
	 * @param drawable 添加时的图标资源ID
	 * @param leftPadding 左偏移
	 * @param rightPadding 右偏移
	 */
	public void addItem(int menuId, int drawable, int leftPadding, int rightPadding) {
		addItem(menuId, drawable, leftPadding, 0, rightPadding, 0);
	}

	/**
	 * 向ActionBar中添加图标菜单
	 *
	 * @param itemId 菜单ID
	 * @param drawable 添加时的图标资源ID
	 * @param left 左偏移
	 * @param top 上偏移
	 * @param right 右偏移
	 * @param bottom 下偏移
	 */
	public void addItem(int itemId, int drawable, int left, int top, int right, int bottom) {
		ImageView imageView = new ImageView(mContext);
		imageView.setId(itemId);
		// Width wraps the icon and height fills the right slot, so the padding sets the gap
		// between icons.
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		imageView.setPadding(left, top, right, bottom);
		imageView.setClickable(true);
		imageView.setImageResource(drawable);
		imageView.setOnClickListener(this);

		// Each item is appended after earlier ones, so right-side order is call order; ids are not
		// checked for duplicates, and getItem returns the first match.
		mLayRight.addView(imageView, layoutParams);
	}

	/**
	 * 添加文字菜单
	 *
	 * @param itemId
	 * @param text
	 */
	public void addTextItemRight(int itemId, String text) {
		// Defaults to 18 sp and white.
		addTextItemRight(itemId, text, 18, Color.WHITE);
	}

	/**
	 * 添加文字菜单
	 *
	 * @param itemId
	 * @param text
	 * @param textSize
	 */
	public void addTextItemRight(int itemId, String text, int textSize) {
		addTextItemRight(itemId, text, textSize, Color.WHITE);
	}

	/**
	 * @param itemId
	 * @param text
	 * @param textSize sp
	 * @param textColor
	 */
	public void addTextItemRight(int itemId, String text, int textSize, int textColor) {
		TextView textView = new TextView(mContext);
		textView.setId(itemId);
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		int paddingLeftRight =
				ResourceUtils.getDimensionPixelSize(mContext, R.dimen.margin_5_dp);
		textView.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		textView.setClickable(true);
		textView.setOnClickListener(this);

		textView.setText(text);
		// The single-argument setTextSize takes sp, so 18 means 18 sp, unlike the pixel size of
		// the center title.
		textView.setTextSize(textSize);
		textView.setTextColor(textColor);

		// Layout gravity centres the view vertically in its slot, while the text gravity centres
		// the text inside the view.
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setGravity(Gravity.CENTER);

		mLayRight.addView(textView, layoutParams);
	}

	/**
	 * 添加文字菜单
	 *
	 * @param itemId
	 * @param textId
	 */
	public void addTextItemRight(int itemId, int textId) {
		// Resolves the string resource, then uses the default size and color.
		String text = ResourceUtils.getString(mContext, textId);
		addTextItemRight(itemId, text);
	}

	/**
	 * 向ActionBar中添加文字菜单
	 *
	 * @param itemId
	 * @param textId
	 * @param textSize
	 * @param textColor
	 */
	public void addTextItemRight(int itemId, int textId, int textSize, int textColor) {
		String text = ResourceUtils.getString(mContext, textId);
		addTextItemRight(itemId, text, textSize, textColor);
	}

	/**
	 * 向ActionBar中添加文字菜单
	 *
	 * @param itemId
	 * @param textId
	 * @param textSize
	 */
	public void addTextItemRight(int itemId, int textId, int textSize) {
		String text = ResourceUtils.getString(mContext, textId);
		addTextItemRight(itemId, text, textSize);
	}

	/**
	 * 添加文字菜单
	 *
	 * @param itemId
	 * @param text
	 */
	public void addTextItemLeft(int itemId, String text) {
		addTextItemLeft(itemId, text, 18, Color.WHITE);
	}

	/**
	 * 添加文字菜单
	 *
	 * @param itemId
	 * @param textId
	 */
	public void addTextItemLeft(int itemId, int textId) {
		String text = ResourceUtils.getString(mContext, textId);
		addTextItemLeft(itemId, text);
	}

	/**
	 * 添加文字菜单
	 *
	 * @param itemId
	 * @param text
	 * @param textSize
	 */
	public void addTextItemLeft(int itemId, String text, int textSize) {
		addTextItemLeft(itemId, text, textSize, Color.WHITE);
	}

	/**
	 * 向ActionBar中添加文字菜单
	 *
	 * @param itemId
	 * @param textId
	 * @param textSize
	 */
	public void addTextItemLeft(int itemId, int textId, int textSize) {
		String text = ResourceUtils.getString(mContext, textId);
		addTextItemLeft(itemId, text, textSize);
	}

	/**
	 * @param itemId
	 * @param text
	 * @param textSize sp
	 * @param textColor
	 */
	public void addTextItemLeft(int itemId, String text, int textSize, int textColor) {
		// Mirrors the right-side version, except that the view is added to mLayLeft.
		TextView textView = new TextView(mContext);
		textView.setId(itemId);
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		int paddingLeftRight =
				ResourceUtils.getDimensionPixelSize(mContext, R.dimen.margin_5_dp);
		textView.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		textView.setClickable(true);
		textView.setOnClickListener(this);

		textView.setText(text);
		textView.setTextSize(textSize);
		textView.setTextColor(textColor);

		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setGravity(Gravity.CENTER);

		mLayLeft.addView(textView, layoutParams);
	}

	/**
	 * 向ActionBar中添加文字菜单
	 *
	 * @param itemId
	 * @param textId
	 * @param textSize
	 * @param textColor
	 */
	public void addTextItemLeft(int itemId, int textId, int textSize, int textColor) {
		String text = ResourceUtils.getString(mContext, textId);
		addTextItemLeft(itemId, text, textSize, textColor);
	}

	public void showItem(int menuId) {
		// Unknown ids are ignored.
		View getClickItem = getItem(menuId);
		if (getClickItem != null) {
			getClickItem.setVisibility(View.VISIBLE);
		}
	}

	public void hideItem(int menuId) {
		View getClickItem = getItem(menuId);
		if (getClickItem != null) {
			// GONE frees the item's space, so the remaining items close up.
			getClickItem.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取菜单控件，先在右侧查找，找不到再在左侧查找
	 */
	public View getItem(int menuId) {
		// The right slot is searched first, so if the same id exists on both sides the right item
		// is returned; the result is null when neither side has it.
		View menuClickView = mLayRight.findViewById(menuId);
		if (menuClickView == null) {
			menuClickView = mLayLeft.findViewById(menuId);
		}
		return menuClickView;
	}

	/**
	 * 设置文字菜单控件的内容
	 */
	public void setItemText(int textId, String text) {
		View menuClickView = getItem(textId);
		if (menuClickView != null) {
			// Icon items are skipped; only TextView matches change.
			if (menuClickView instanceof TextView) {
				((TextView) menuClickView).setText(text);
			}
		}
	}

	public void setCenterText(String centerTitle) {
		setTexts(mTxtCenter, centerTitle);
	}

	public void setCenterText(int textId) {
		setTexts(mTxtCenter, ResourceUtils.getString(mContext, textId));
	}

	public String getCenterText() {
		// Never null, because setTexts turns a null title into an empty string.
		return mTxtCenter.getText().toString();
	}

	public void setTextColorCentent(int textColorId) {
		setTextColors(mTxtCenter, textColorId);
	}

	public void setTextSizeCenter(int textSizeCenter) {
		setTextSizes(mTxtCenter, textSizeCenter);
	}

	/**
	 * Once the inner content layout exists, the background goes to it, not to this FrameLayout.
	 * A null drawable clears it.
	 */
	@Override public void setBackground(Drawable drawable) {
		// This field is null while the superclass constructor runs, so a background set at that
		// point lands on the FrameLayout itself.
		if (mContentLayout == null) {
			super.setBackground(drawable);
			return;
		}
		// View.setBackground exists only from API 16; older versions use setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mContentLayout.setBackground(drawable);
		} else {
			mContentLayout.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 设置ActionBar的高度
	 */
	private void setActionBarHeight(int heightOfPixel) {
		this.mActionBarHeight = heightOfPixel;

		// Reuses the params the inflater gave the content layout and sets them back, which
		// requests a new layout pass.
		ViewGroup.LayoutParams layoutParams = mContentLayout.getLayoutParams();
		layoutParams.height = heightOfPixel;
		mContentLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 设置左侧"返回"按钮不可见
	 */
	public void hideImgLeft() {
		mImgLeft.setVisibility(GONE);
	}

	/**
	 * 设置左侧"返回"按钮可见
	 */
	public void showImgLeft() {
		mImgLeft.setVisibility(VISIBLE);
	}

	public void setImgLeft(int drawableId) {
		setDrawable(drawableId, mDrawLeft, mImgLeft);
	}

	private void setTexts(TextView mTxtCenter, String centerTitle) {
		// A null or empty string both become an empty string.
		mTxtCenter.setText(isEmpty(centerTitle) ? "" : centerTitle);
	}

	private void setTextColors(TextView mTxtCenter, int textColorId) {
		mTxtCenter.setTextColor(textColorId);
	}

	private void setTextSizes(TextView mTxtCenter, int textSizeCenter) {
		// Uses pixel units so a value from getDimensionPixelSize is not scaled a second time.
		mTxtCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCenter);
	}

	private void setDrawable(int drawableId, Drawable drawable, ImageView aImgLeft) {
		try {
			// Any exception from the lookup, such as a missing resource, is logged and the image
			// is cleared instead of the exception propagating.
			drawable = ResourceUtils.getDrawable(mContext, drawableId);
		} catch (Exception e) {
			Log.i(TAG, "资源没有找到！");
			drawable = null;
		}
		aImgLeft.setImageDrawable(drawable);
	}

	private boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	public interface OnActionBarItemClickListener {
		void onActionBarItemClick(View v, int id);
	}

	/**
	 * Single listener slot: a later setter call replaces the earlier listener, and null turns
	 * forwarding off.
	 */
	OnActionBarItemClickListener mOnActionBarItemClickListener;

	@Override public void onClick(View v) {
		if (mOnActionBarItemClickListener != null) {
			// v.getId() is the itemId passed to addItem or an addTextItem method, or the layout id
			// of the back image.
			mOnActionBarItemClickListener.onActionBarItemClick(v, v.getId());
		}
	}

	public void setOnActionBarItemClickListener(OnActionBarItemClickListener onActionBarItemClick) {
		this.mOnActionBarItemClickListener = onActionBarItemClick;
	}
}
