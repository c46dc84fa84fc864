/*
 * Supplies an action-bar submenu with three entries: scan a QR code, show the current user's
 * contact QR code, and open settings. It has no action view of its own. Because hasSubMenu returns
 * true, the framework calls onPrepareSubMenu, which rebuilds the entries each time.
 */
package com.aldelin.sgcp.widget.actionprovider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SettingActivity;
import com.aldelin.sgcp.android.activity.qr_code.CaptureActivity;
import com.aldelin.sgcp.android.activity.qr_code.EncodeActivity;
import com.aldelin.sgcp.util.CommonVariable;

public class GuidanceMoreActionProvider extends ActionProvider {
	private Context mContext;

	public GuidanceMoreActionProvider(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Clearing first keeps entries from piling up, since the submenu is prepared again each
		// time it opens.
		subMenu.clear();
		subMenu.add(R.string.scan_it)
				.setIcon(R.drawable.scancode_for_more_item)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								Intent intent = new Intent(mContext,
										CaptureActivity.class);
								mContext.startActivity(intent);
								// Returning false leaves the click unconsumed, so the framework
								// may still run its default handling for the item.
								return false;
							}
						});
		subMenu.add(R.string.my_qrcode)
		.setIcon(R.drawable.encode_for_more_item)
		.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent(mContext,
								EncodeActivity.class);
						Bundle data = new Bundle();
						// The contact payload comes from the logged-in user in CommonVariable;
						// currentUser and its organization must be set, or this throws
						// NullPointerException.
						data.putString("name", CommonVariable.currentUser
								.getName());
						data.putString("phone", CommonVariable.currentUser
								.getMobile());
						data.putString("company",CommonVariable.currentUser
								.getOrganization().getOrgName());
						// EncodeActivity reads the encode type and the bundle under these extra
						// keys.
						intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
						intent.putExtra("ENCODE_DATA", data);
						mContext.startActivity(intent);
						return false;
					}
				});		
		subMenu.add(R.string.setting)
				.setIcon(R.drawable.setting_for_more_item)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								Intent intent = new Intent(mContext,
										SettingActivity.class);
								mContext.startActivity(intent);
								return false;
							}
						});
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}
}
