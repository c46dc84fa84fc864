/*
 * Builds a form field from a title TextView with a drawn required-star icon, followed by a
 * weighted SelectorDrawableEditText that can work as free text input or as a tap-to-choose box.
 * The XML constructor reads the android text attribute and six custom attributes into fields
 * before calling init, because init builds the title and the box from those fields; the
 * one-argument constructor keeps the field defaults. In button mode the box loses touch focus and
 * the cursor, gets right drawables and, unless multi-line, loses its keyboard input type; convert
 * switches modes later. Listener, enabled-state and content calls go to the box.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;

/**
 * 
 * 标题 + 输入框或下拉框（点击后出现选择器）+ 下拉图标 + 必填标记
 * */

public class InputView extends LinearLayout {
	/**
	 * Namespace used to read the standard android text attribute for the title.
	 */
	private final String nameSpace = "http://schemas.android.com/apk/res/android";

	/**
	 * Side length in pixels of the square required-icon bitmap; the XML constructor replaces it
	 * from a dimension resource.
	 */
	private int mRequiredIconHeight = 45;

	private TextView mTitle = null;
	private SelectorDrawableEditText mInputBox = null;
	private Context mContext = null;
	private String mText = null;
	private OnInputBoxTouchListener onTouch = null;

	// XML属性
	private int mTitleSize = 10;
	private int mEditLength = 0;
	private String mBoxContent = null;
	private boolean mUseButton = false;
	private boolean mRequire = false;
	private boolean mHaveMoreLine = false;
	private View.OnClickListener mOnClick;

	public InputView(Context context) {
		super(context);
		super.onSaveInstanceState();
		init(context, null);
	}

	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRequiredIconHeight = context.getResources().getDimensionPixelSize(R.dimen.requiredicon_height);

		// 从标签读取
		mText = context.getString(attrs.getAttributeResourceValue(nameSpace, "text", R.string.empty));

		// 自定义属性
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
		// Styleable indices: 0 button mode, 1 required, 2 title and box text size in pixels, 3
		// initial box text, 4 multi-line, 5 maximum length, where 0 means no limit.
		mUseButton = tArray.getBoolean(0, false);
		mRequire = tArray.getBoolean(1, false);
		mTitleSize = tArray.getDimensionPixelSize(2, context.getResources().getDimensionPixelSize(R.dimen.text_xlarge));
		mBoxContent = tArray.getString(3);
		mHaveMoreLine = tArray.getBoolean(4, false);
		mEditLength = tArray.getInteger(5, 0);
		tArray.recycle();

		init(context, attrs);
		// The edit box is given the same id as this view.
		mInputBox.setId(getId());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Exceptions thrown while restoring saved state are discarded, and the view keeps its
		// current contents.
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception ignore) {
			// ignore
		}
	}

	/**
	 * The title must exist before initEditText, which sets the title's icon; it is added first, so
	 * it sits left of the box in this horizontal layout.
	 */
	private void init(Context c, AttributeSet attrs) {
		mContext = c;
		initTextView(c);
		addView(mTitle);
		initEditText(attrs, c);
		addView(mInputBox);
		setPadding(0, c.getResources().getInteger(R.integer.inputview_padding), 0,
						c.getResources().getInteger(R.integer.inputview_padding));
	}

	private void initTextView(Context c) {
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		mTitle = new TextView(mContext);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);

		mTitle.setTextColor(Color.BLACK);

		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setLayoutParams(lp);
		mTitle.setAnimation(AnimationUtils.loadAnimation(c, R.anim.alpha_enter));

		// These params were already attached above, so the margin still takes effect at the next
		// layout.
		lp.rightMargin = MARGIN;
		if (mText != null) {
			mTitle.setText(mText);
		}
	}

	private void initEditText(AttributeSet attrs, Context c) {
		// Weight 1 lets the box take all the width the title leaves.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

		if (attrs == null) {
			mInputBox = new SelectorDrawableEditText(mContext);
		} else {
			// Passing attrs applies the same XML attributes to the box; the settings below then
			// override its background, colour, hint and text.
			mInputBox = new SelectorDrawableEditText(mContext, attrs);
		}
		if (mInputBox.getVisibility() != VISIBLE) {
			mInputBox.setVisibility(View.VISIBLE);
		}
		mInputBox.setBackgroundResource(R.color.Transparent);
		mInputBox.setTextColor(Color.BLACK);

		mInputBox.setHint("");

		mInputBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);

		if (mBoxContent == null) {
			mInputBox.setText("");
		} else {
			mInputBox.setText(mBoxContent);
		}

		// TYPE_NULL stops the soft keyboard from opening on single-line boxes; multi-line boxes
		// keep their input type.
		if (mUseButton) {// 带下拉框
			if (!mHaveMoreLine)// 是否多行
				mInputBox.setInputType(InputType.TYPE_NULL);
			mInputBox.clearFocus();
			mInputBox.setFocusableInTouchMode(false);
			mInputBox.setCursorVisible(false);
			mInputBox.setRightDrawables(c.getResources().getDrawable(R.drawable.inputview_right_normal),
							c.getResources().getDrawable(R.drawable.inputview_right_press));

			mInputBox.setTextColors(Color.BLACK, GlobalApplication.getInstance().getResources().getColor(R.color.sgcp_issue_button_red));

		}

		if (mUseButton) {
			if (mInputBox.getHint() != null && mInputBox.getHint().length() > 0) {
				mInputBox.setHint(mInputBox.getHint());
			} else {
				mInputBox.setHint(R.string.please_selecter);
			}
		}

		// The icon goes on the title's left; a field that is not required still gets a blank
		// square of the same size, so titles line up.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(getRequiredIcon(mRequiredIconHeight), null, null, null);

		if (mEditLength != 0) {
			// A length of 0 means no limit, so no filter is installed.
			setInputMaxLength(mEditLength);
		}

		mTitle.setAnimation(AnimationUtils.loadAnimation(c, R.anim.alpha_enter));
		mInputBox.setLayoutParams(lp);
	}

	public void setInputMaxLength(int length) {
		mEditLength = length;
		// Replaces all existing input filters with a single length filter.
		mInputBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Unlike init and setRequireIconDisplay, this puts the icon on the title's right.
	 */
	public void setRequiredIcon() {
		mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getRequiredIcon(mRequiredIconHeight), null);
	}

	private BitmapDrawable getRequiredIcon(int h) {
		// Text size is h minus 10, but at least 60: the default 45 gives 60, and 100 gives 90.
		int textSize = h - 10;
		if (textSize <= 60) {
			textSize = 60;
		}
		Paint p = new Paint();

		p.setColor(Color.RED);
		p.setTextSize(textSize);
		p.setTextAlign(Paint.Align.CENTER);

		Paint.FontMetrics metrics = p.getFontMetrics();
		float fontHeight = metrics.bottom - metrics.top;
		// Centres the glyph vertically: half the space left beside the font height is kept below
		// the text box, then the baseline is raised by the font's bottom extent.
		float textBaseY = h - (h - fontHeight) / 2.0f - metrics.bottom;
		Bitmap bmp = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		if (mRequire) {
			canvas.drawText("*", h / 2, textBaseY, p);
		} else {
			// A space keeps an icon of the same size with nothing visible in it.
			canvas.drawText(" ", h / 2, textBaseY, p);
		}
		return new BitmapDrawable(bmp);
	}

	/**
	 * true switches to button mode with the pull-down background; false restores editable text
	 * mode with a transparent background. Neither changes the right drawables or the hint.
	 */
	public void convert(boolean type) {
		if (type)
			convertToButton();
		else {
			mInputBox.setBackgroundResource(R.color.Transparent);
			if (!mHaveMoreLine)
				mInputBox.setInputType(InputType.TYPE_CLASS_TEXT);
			mInputBox.setFocusableInTouchMode(true);
			mInputBox.setLongClickable(true);
			mInputBox.setCursorVisible(true);
		}
	}

	private void convertToButton() {
		if (!mHaveMoreLine)
			mInputBox.setInputType(InputType.TYPE_NULL);
		mInputBox.clearFocus();
		mInputBox.setBackgroundResource(R.drawable.btn_pull_down_selector);
		mInputBox.setFocusableInTouchMode(false);
		mInputBox.setLongClickable(false);
		mInputBox.setCursorVisible(false);
	}

	/***
	 * 得到标题（左边）
	 */
	public TextView getTextView() {
		return mTitle;
	}

	/**
	 * 设置提示文字
	 */
	public void setHint(String txt) {
		mInputBox.setHint(txt);
	}

	/**
	 * 设置标题文字
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 得到输入框
	 */
	public EditText getEditText() {
		return mInputBox;
	}

	/**
	 * 取消必填效果
	 */
	public void disableRequire() {
		// Removes the icon but leaves mRequire unchanged, so isRequired still reports the earlier
		// value.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	/**
	 * 设置默认必填效果
	 */
	public void enableRequire() {
		// Does not change mRequire, so the star appears only if the field was already required; it
		// is drawn on the right.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getRequiredIcon(mRequiredIconHeight), null);

	}

	/**
	 * 设置必填图标是否显示
	 */
	public void setRequireIconDisplay(boolean display) {
		// Updates the flag and redraws the icon on the left side.
		mRequire = display;
		mTitle.setCompoundDrawablesWithIntrinsicBounds(getRequiredIcon(mRequiredIconHeight), null, null, null);
	}

	/**
	 * 当前是否必填
	 */
	public boolean isRequired() {
		return mRequire;
	}

	/**
	 * 获得输入框中的内容
	 */
	public String getContent() {
		return mInputBox.getText().toString();
	}

	/**
	 * Returns the box content, not the title text.
	 */
	public String getText() {
		return getContent();
	}

	/**
	 * 设置输入框的内容
	 */
	public void setContent(String text) {
		mInputBox.setText(text);
	}

	public void setText(String text) {
		mInputBox.setText(text);
	}

	public void setText(CharSequence text) {
		mInputBox.setText(text);
	}

	private static final int MARGIN = 5;

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The child box is enabled or disabled along with this view.
		mInputBox.setEnabled(enabled);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Listeners passed before the box exists are dropped and not stored; after that, clicks on
		// the box reach the listener.
		if (mInputBox != null) {
			mOnClick = l;
			mInputBox.setOnClickListener(mOnClick);
		}
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClick;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Touch and focus listeners go straight to the box, and this view does not keep them.
		mInputBox.setOnTouchListener(l);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		mInputBox.setOnFocusChangeListener(l);
	}

	public void setOnInputBoxTouchListener(OnInputBoxTouchListener onTouchListener) {
		this.onTouch = onTouchListener;
	}

	public interface OnInputBoxTouchListener {
		public void onTouch(View v, MotionEvent event);
	}
}
