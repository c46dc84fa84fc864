/*
 * Shows up to five issue log entries as a row of tappable dots above a two-line detail area.
 * initView must run first: it stores the list, builds the dot row, then builds the detail area.
 * The shared click listener then reads the stored list, the dot count and the two TextViews that
 * initView created. Tapping a dot turns only that dot green, shows its entry's handler, time,
 * description and message, and slides the detail area in.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.IssueLogNew;

import java.util.List;

public class DotView extends LinearLayout {

	private LinearLayout dotLayout;
	private LinearLayout messageLayout;
	private TextView handleInfo;
	private TextView message;
	private Context context;
	private int dotNum = 0;
	private int checkedPosition = -1;
	private List<IssueLogNew> issueDealLogs;
	/**
	 * One listener serves every dot; it uses the dot's view id as its position, which is why
	 * initView assigns ids 0 to dotNum - 1.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row also holds separator views between the dots; only ImageView children are
			// reset to gray.
			for (int i = 0; i < dotLayout.getChildCount(); i++) {
				if (dotLayout.getChildAt(i) instanceof ImageView) {
					((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.dot_gray);
				}
			}
			((ImageView) v).setImageResource(R.drawable.dot_green);
			// Example: with five dots, tapping id 1 reads log index 5 - 1 - 1 = 3, the fourth
			// entry in the list.
			checkedPosition = v.getId();
			// dots run oldest to newest, the log list newest first
			handleInfo.setText(issueDealLogs.get(dotNum - 1 - checkedPosition).getDealUserName()
							+ "于" + issueDealLogs.get(dotNum - 1 - checkedPosition).getDealTime()
							+ issueDealLogs.get(dotNum - 1 - checkedPosition).getDealDescription());
			String tempString = "无";
			// A null content is shown as "无".
			tempString = issueDealLogs.get(dotNum - 1 - checkedPosition).getContent() == null ? "无"
							: issueDealLogs.get(dotNum - 1 - checkedPosition).getContent();
			message.setText("留言:" + tempString);
			// The animation replays on every tap, including a tap on the dot that is already
			// green.
			Animation messageAnim = AnimationUtils.loadAnimation(context, R.anim.in_from_right1);
			messageLayout.startAnimation(messageAnim);
		}
	};

	public DotView(Context context) {
		super(context);
		this.context = context;
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * A null or empty list clears the view and returns; the earlier list, dot count and text views
	 * stay as they were.
	 */
	public void initView(List<IssueLogNew> issueDealLogs) {
		if (issueDealLogs == null || issueDealLogs.isEmpty()) {
			this.removeAllViews();
			return;
		}
		this.issueDealLogs = issueDealLogs;
		// Only the first five entries get dots, so a list of 8 gives dotNum 5.
		dotNum = issueDealLogs.size() <= 5 ? issueDealLogs.size() : 5;
		setOrientation(LinearLayout.VERTICAL);
		dotLayout = new LinearLayout(context);
		dotLayout.setOrientation(HORIZONTAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
		dotLayout.setLayoutParams(layoutParams);
		dotLayout.setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < dotNum; i++) {
			ImageView image = new ImageView(context);
			image.setOnClickListener(listener);
			image.setId(i);
			// The rightmost dot starts selected, which matches entry 0 that initMessageView shows
			// first.
			if (dotNum - 1 == i) {
				image.setImageResource(R.drawable.dot_green);
				checkedPosition = dotNum - 1;
			} else {
				image.setImageResource(R.drawable.dot_gray);
			}

			dotLayout.addView(image);
			// A 50 by 2 pixel separator follows every dot except the last, so n dots give n - 1
			// separators.
			if (dotNum - 1 > i) {
				View view = LayoutInflater.from(context).inflate(R.layout.control_split, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(50, 2));
				dotLayout.addView(view);
			}

		}

		// Old children are cleared only after the new row is built, so calling initView again
		// replaces the previous dots.
		removeAllViews();
		addView(dotLayout);
		View messageView = initMessageView();
		addView(messageView);
	}

	/**
	 * Reads entry 0 without a check, relying on initView's non-empty guard; it also replaces
	 * handleInfo and message, which the click listener writes to.
	 */
	private View initMessageView() {
		messageLayout = new LinearLayout(context);

		handleInfo = new TextView(context);
		message = new TextView(context);

		handleInfo.setSingleLine(true);
		message.setSingleLine(true);
		handleInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		message.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		messageLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
		messageLayout.setLayoutParams(layoutParams);
		handleInfo.setText(issueDealLogs.get(0).getDealUserName() + "于"
						+ issueDealLogs.get(0).getDealTime()
						+ issueDealLogs.get(0).getDealDescription());
		String tempString = "无";
		tempString = issueDealLogs.get(0).getContent() == null ? "无" : issueDealLogs.get(0)
						.getContent();
		message.setText("留言:" + tempString);
		messageLayout.addView(handleInfo);
		messageLayout.addView(message);

		return messageLayout;
	}

	public TextView getHandleInfo() {
		return handleInfo;
	}

	/**
	 * Replacing this field sends later dot clicks to the given TextView instead of the one in the
	 * layout.
	 */
	public void setHandleInfo(TextView handleInfo) {
		this.handleInfo = handleInfo;
	}

	public TextView getMessage() {
		return message;
	}

	public void setMessage(TextView message) {
		this.message = message;
	}
}
