/*
 * Wraps an Android Dialog so that every show re-applies the stored gravity, width, height,
 * background and animation to the window, and records the dialog in the BaseDialog.Builder list.
 * Dismissal removes the dialog from that list again. The setters only store values, so their
 * changes take effect on the next show. A caller's dismiss listener is kept aside and invoked
 * after the list removal, rather than replacing the internal listener.
 */
package com.aldelin.sgcp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;

public class BaseDialogWindow extends Dialog {

	private int backgroundResource = R.color.Transparent;

	private int gravity = Gravity.CENTER;

	/**
	 * Defaults to 90% of the first value from Utils.getScreenInfo(), truncated by the cast; for
	 * example 1080 gives 972.
	 */
	private int mDialogWidth = (int) (Utils.getScreenInfo()[0] * 0.9);

	private int dialogHeight = LayoutParams.WRAP_CONTENT;
	
	
	private OnDismissListener mOnDismiss = null;

	public BaseDialogWindow(Context context) {
		// Applies the FullHeightDialog style, then drops the title feature before any content is
		// set, since window feature requests must come before content.
		super(context, R.style.FullHeightDialog);
		// 无标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	public BaseDialogWindow(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	private void init(){
		// Set once on the superclass so the list cleanup cannot be replaced; the overridden
		// setOnDismissListener only fills mOnDismiss, which is called last.
		super.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				BaseDialog.Builder.remove(BaseDialogWindow.this);
				Debug.Log("size on show----->"+BaseDialog.Builder.getDialogList().size());
				if(mOnDismiss != null){
					mOnDismiss.onDismiss(dialog);
				}
			}
		});
	}

	/**
	 * 设置dialog的背景图片
	 * 
	 * @param id
	 *            背景图片的资源id
	 */
	public void setBackGroundId(int id) {
		backgroundResource = id;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 重写显示dialog的方法，每次显示dialog时都初始化窗口参数
	 */
	@Override
	public void show() {
		// setWindow runs before darkScreenLight, so the 0.0 dim it sets is overwritten with 0.7
		// before the window appears.
		setWindow();
		darkScreenLight();
		super.show();
		BaseDialog.Builder.put(this);
		Debug.Log("size on show----->"+BaseDialog.Builder.getDialogList().size());
	}

	/**
	 * 位置
	 * 
	 * @param gravity
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * 设置窗口的宽度
	 * 
	 * @param width 宽度
	 */
	public void setWidth(int width) {
		this.mDialogWidth = width;
	}

	/**
	 * 获得窗口的宽度
	 * 
	 * @return
	 */
	public int getWidth() {
		return this.mDialogWidth;
	}

	/**
	 * 设置窗口的高度
	 * 
	 * @param height 高度
	 */
	public void setHeight(int height) {
		this.dialogHeight = height;
	}

	/**
	 * 降低弹出dialog后屏幕的光线
	 */
	private void darkScreenLight() {
		LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.7f;
		getWindow().setAttributes(params);
	}

	/**
	 * 设置窗体的一些属性
	 */
	private void setWindow() {
		getWindow().setWindowAnimations(R.style.Dialog_Animation); // 添加动画
		// 设置窗口背景颜色为透明
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));
		LayoutParams params = getWindow().getAttributes();
		// Replaces the transparent drawable set just above with the stored backgroundResource.
		getWindow().setBackgroundDrawableResource(backgroundResource);
		params.width = mDialogWidth;
		params.height = dialogHeight;
		params.dimAmount = 0.0f; // 背景不变暗
		params.gravity = gravity;
		getWindow().setAttributes(params);

	}
	
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		this.mOnDismiss = listener;
	}

}
