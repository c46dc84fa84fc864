/*
 * Fetches a list of options over HTTP, shows them in a dialog with two lists, and keeps the chosen
 * ones as a comma-joined string of values. getDatas sends the request, and a parsed reply goes to
 * showMultiOptionalDialog, which seeds the selection from the button's tag. Both adapters share
 * one selection list, so a tap in either list edits that list and refreshBothListView redraws
 * both. On dismiss the selection is written back to the button's tag and to mCheckedValue, which
 * getCheckedValue reads. The count listener is static, so every instance and adapter reports to
 * the same one.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.AutoCompleteData;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.util.ArrayList;
import java.util.List;

public class MultiOptionalView {
	private Context mContext;
	/**
	 * Stays null until setCheckedValue runs, which happens on each dialog dismiss or on a direct
	 * call.
	 */
	private String mCheckedValue;
	/**
	 * Both adapters are replaced each time a dialog opens, so refreshBothListView always works on
	 * the most recently opened pair.
	 */
	private SelectorAdapter mSelectedAdapter;
	private SelectorAdapter mUnSelectedAdapter;

	public MultiOptionalView(Context context) {
		mContext = context;
	}

	private void showMultiOptionalDialog(final Button view, ArrayList<AutoCompleteData> multiData, String title){
			// A new list each time, filled from the tag, so taps edit this copy and the tag keeps
			// the old list until dismiss swaps it in.
			final ArrayList<AutoCompleteData> selectedData = new ArrayList<AutoCompleteData>();
			View multiView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_mulit, null);
			ListView unSelectedLV = (ListView)multiView.findViewById(R.id.unselected_listview);
			ListView selectedLV = (ListView)multiView.findViewById(R.id.selected_listview);
			if(view.getTag()!=null){//取回选中项
				// The tag is expected to be the ArrayList stored by an earlier dismiss; the cast
				// is unchecked.
				selectedData.addAll((ArrayList<AutoCompleteData>)view.getTag());
			}
			// The full option list is shown with chosen rows highlighted, and the second adapter
			// lists selectedData itself; passing the same selectedData to both is what keeps them
			// in step.
			mUnSelectedAdapter = new SelectorAdapter(multiData,false,selectedData);
			unSelectedLV.setAdapter(mUnSelectedAdapter);
			mSelectedAdapter = new SelectorAdapter(selectedData,true,selectedData);
			selectedLV.setAdapter(mSelectedAdapter);
			
			//创建列表dialog
			BaseDialogWindow multiDialog = new BaseDialog.Builder(mContext).setTitle(title)
					.addCloseIcon()
					.setContentPadding((int)mContext.getResources().getDimension(R.dimen.widget_medium))
					.setDialogContentView(multiView)
					.setDialogHeight(Utils.getScreenInfo()[1]/2)
					.create();
			// Runs on every close, including the close icon, so the tag and checked value are
			// always rewritten; an empty selection switches the button to the "none" background.
			multiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(selectedData.size()>0){
						view.setBackgroundResource(R.drawable.issue_button_seletor_multi);
					}else{
						view.setBackgroundResource(R.drawable.issue_button_seletor_multi_none);
					}
					view.setTag(selectedData);			
					setCheckedValue(selectedData);
				}
			});
			multiDialog.show();
	}
	
	/*保存选中的值*/
	public void setCheckedValue(ArrayList<AutoCompleteData> selectedData){
		// Example: values "a" and "b" build "a,b,", the trailing comma is removed, giving "a,b";
		// an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<selectedData.size();i++){
			sb.append(selectedData.get(i).getValue()+",");
		}
		if(sb.length()>0){
			// The last comma is always the trailing one appended in the loop.
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		mCheckedValue = sb.toString();
	}
	public String getCheckedValue(){
		return mCheckedValue;
	}
	
	/*
	*多选风格适配器
	**/
	 private class SelectorAdapter extends BaseAdapter
	 {
		/**
		 * Rows this adapter shows; the initializers are replaced by the constructor.
		 */
		private ArrayList<AutoCompleteData> mCkList = new ArrayList<AutoCompleteData>();
		private ArrayList<AutoCompleteData> mSelectedData = new ArrayList<AutoCompleteData>();
		/**
		 * True when this adapter lists the selection itself, where a tap removes, and false for
		 * the full list, where a tap adds.
		 */
		private boolean mIsSelected ;
		public SelectorAdapter(ArrayList<AutoCompleteData> ckList,boolean isSelected,ArrayList<AutoCompleteData> selectedData){
			mCkList=ckList;
			mIsSelected = isSelected;
			mSelectedData = selectedData;
		}
	
		@Override
		public int getCount() {
			return mCkList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position, not the row object.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * The row index comes from the tag set in getView. Integer.valueOf unboxes to int here, so
		 * remove(int) drops by position rather than by object.
		 */
		private View.OnClickListener onClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = Integer.valueOf(v.getTag().toString());
				if(mIsSelected){
					mSelectedData.remove(index);
				}else{
					// contains uses the rows' equals, so an option already chosen is not added
					// twice.
					if(!mSelectedData.contains(mCkList.get(index))){
						mSelectedData.add(mCkList.get(index));
					}
				}
				if(checkedNumberListener!=null){	
					// Reports the new selection size after every tap, even when nothing changed.
					checkedNumberListener.checkedNumber(mSelectedData.size());				
				}
				refreshBothListView();
			}
		};
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A new Button is built on every call and convertView is ignored; -1 is MATCH_PARENT
			// width, and the height comes from a dimension resource.
			Button bt = new Button(mContext);
			bt.setLayoutParams(new AbsListView.LayoutParams(-1, (int)(mContext.getResources().getDimension(R.dimen.abc_action_bar_default_height))));
			bt.setGravity(Gravity.CENTER);
			String text = mCkList.get(position).getLabel();
			bt.setTextColor(Color.BLACK);
			bt.setText(text);
			// The pixel dimension is divided by CommonVariable.DENSITY before being passed to
			// setTextSize.
			bt.setTextSize((int)(mContext.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY));
			bt.setTag(position);
			bt.setOnClickListener(onClick);	
			// Selected-list rows are always white with blue text; full-list rows take the pressed
			// or normal color depending on whether they are in the shared selection.
			if(mIsSelected){
				bt.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				bt.setTextColor(mContext.getResources().getColor(R.color.sgcp_issue_blue));
			}else{
				
				if(mSelectedData.contains(mCkList.get(position))){
					bt.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_dialog_multi_press));
				}else{
					bt.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_dialog_multi_normal));					
				}	
			}
			return bt;
			}
	}

	/**
	 * Both lists draw from the shared selection, so a change made through either adapter must
	 * redraw both.
	 */
	private void refreshBothListView(){
		mUnSelectedAdapter.notifyDataSetChanged();
		mSelectedAdapter.notifyDataSetChanged();
	}

	/**
	 * url is a string resource id. Rows of the GridPage reply open the dialog. A parse failure
	 * shows a toast, and no dialog opens.
	 */
	public void getDatas(final Button view,List<BasicNameValuePair> params,final String title,int url){
		// The url resource id is resolved to a string here; the callback is given the tag array
		// {0}.
		HttpSender sender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), mContext.getString(url), params, null, false, true, new HttpCallback() {

			@Override
			public void onReceive(String result, int... tags) {
				try{
					GridPage<AutoCompleteData> grids = new Gson().fromJson(result, new TypeToken<GridPage<AutoCompleteData>>() {
					}.getType());
					// A null reply, a parse error or a rows list that is not an ArrayList all
					// throw into the catch below, which shows the same toast as onFail.
					ArrayList<AutoCompleteData> acd = (ArrayList<AutoCompleteData>)grids.getRows();
					showMultiOptionalDialog(view,acd,title);
				}catch (Exception e){
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getString(R.string.dict_none_error), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFail(String result, int... tags) {
				Toast.makeText(mContext, mContext.getString(R.string.dict_none_error), Toast.LENGTH_SHORT).show();
			}
		},new int[]{0});
		// The request is run through the factory's dialog instance, which takes the progress
		// display name.
		HttpFactory.getDialogInstance(mContext).execRequestShowProgress(sender);
	}

	/**
	 * Static and null by default; null means taps send no count.
	 */
	private static CheckedNumberListener checkedNumberListener = null;
	public  static CheckedNumberListener getCheckedNumber() {
		return checkedNumberListener;
	}
	public static void setCheckedNumber(CheckedNumberListener checkedNumber) {
		MultiOptionalView.checkedNumberListener = checkedNumber;
	}
	public interface CheckedNumberListener
	{
		void checkedNumber(int selectedCount);
	}
}
