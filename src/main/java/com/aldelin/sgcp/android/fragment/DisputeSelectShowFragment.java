/*
 * Lists module entries read from a raw XML resource and opens the activity tied to the tapped
 * entry. onCreateView clears and reloads the shared mMoudles list, then attaches an adapter and a
 * click handler that both index that same list by position. The options menu adds a return item
 * that finishes the host activity. The action bar title is set to a fixed string each time the
 * view is created.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DisputeSelectShowFragment extends Fragment {
	private View mContentView;
	private ListView mListView;
	private DisputeSelectShowAdapater mDisputeSelectShowAdapater;


	private Menu mMenu;
	private RelativeLayout rl_disputelist,rl_disputestatic,rl_contacts,rl_record,rl_setting;
	
	private List<Moudle> mMoudles = new ArrayList<Moudle>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list field outlives the view, so clearing it first keeps a re-created view from
		// listing every module twice.
		mMoudles.clear();
		prepareData();
		mContentView = inflater.inflate(R.layout.fragment_dispute, null);
		mListView = (ListView) mContentView
				.findViewById(R.id.dispute_selected_list);
		mDisputeSelectShowAdapater = new DisputeSelectShowAdapater(
				getActivity());
		mListView.setAdapter(mDisputeSelectShowAdapater);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position maps straight onto mMoudles, so this handler and the adapter must
				// read the same list. The entry name goes along as the "name" extra, and the
				// transition slides the new screen in from the right.
				Intent it = new Intent(getActivity(), mMoudles.get(position).getmClass());
				it.putExtra("name", mMoudles.get(position).getName());
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				"矛盾纠纷统计");
		return mContentView;
	}


	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void prepareData(){
		// Any exception, such as a class name that can't be loaded, stops the loop with only a
		// stack trace. The modules read before it stay in the list, and the rest are skipped.
		try {
			XmlParser xmlParser = new XmlParser(getResources().openRawResource(R.raw.dispute_select_moudles));
			NodeList nodes = xmlParser.getRootElement().getElementsByTagName("Module");
			for(int i = 0;i < nodes.getLength();i++){
				Node node = nodes.item(i);
				
				if(node.getNodeType() == Node.ELEMENT_NODE){
					Element element = (Element)node;
					String access = element.getAttribute("permission");
					
					// Only Module elements whose permission is "access", or null, become entries;
					// others are dropped without notice.
					if(access == null || access.equals("access")){
						Moudle module = new Moudle();
						String name = element.getAttribute("name");
						String clsName = element.getAttribute("class");
						String iconRes = element.getAttribute("icon");
						String path = element.getAttribute("path");
						Class<?> cls = null;
						
						// A class attribute of the literal "null", or one that
						// Utils.validateString rejects, leaves the module without a target class.
						// Otherwise Class.forName loads it by its fully qualified name.
						if(!clsName.equals("null")){
							if(Utils.validateString(clsName))
								cls = Class.forName(clsName);
						}
						
						// The icon attribute is turned into a drawable id by Utils.getDrawableId.
						module.setIconRes(Utils.getDrawableId(iconRes));
						module.setName(name);
						module.setPath(path);
						
						if(cls != null)
							module.setClass(cls);
						
						mMoudles.add(module);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_dispute_static, menu);
		mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dispute_menu_return:
			getActivity().finish();
			break;
		default:
			break;
		}
		// The return item finishes the host activity. The method still returns super's result for
		// every item, including the one it handled.
		return super.onOptionsItemSelected(item);
	}

	private class DisputeSelectShowAdapater extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public DisputeSelectShowAdapater(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mMoudles.size();
		}

		@Override
		public Object getItem(int postion) {
			return mMoudles.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_interaction_item, null);
				// Horizontal padding is 5% of the first Utils.getScreenInfo() value, rounded by
				// adding 0.5 before the int cast: 1080 gives 54.5, so 54 pixels on each side. It
				// is set only when a row is first inflated, because recycled rows keep it.
				convertView.setPadding((int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f), 0, (int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f), 0);
				holder = new ViewHolder();
				holder.mInteractionIcon = (ImageView) convertView
						.findViewById(R.id.interaction_item_picture);
				holder.mInteractionName = (TextView) convertView
						.findViewById(R.id.interaction_item_name);
				
				holder.mInteractionNews = (TextView) convertView
						.findViewById(R.id.interaction_item_news);
				// The news text is hidden on every row when the row is inflated.
				holder.mInteractionNews.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows are rebound with the icon and name for the new position.
			holder.mInteractionIcon.setImageResource(mMoudles.get(postion)
					.getIconRes());
			holder.mInteractionName.setText(mMoudles.get(postion).getName());
			return convertView;
		}
		
		class ViewHolder {
			ImageView mInteractionIcon;
			TextView mInteractionName;
			TextView mInteractionNews;
		}
		
		public void setNews(int postion,String news){
		}
	}
}
