/*
 * Puts a fresh DisputeTypeStaticFragment into content_frame of the GridActivity screen; the
 * activity itself holds no state.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.DisputeTypeStaticFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

/**
 * 矛盾纠纷分类统计：在内容区显示 DisputeTypeStaticFragment（由矛盾纠纷统计的菜单打开）。
 */
public class DisputeTypeStaticActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on every create, with no savedInstanceState check, so after recreation a new
		// fragment replaces the one the fragment manager restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new DisputeTypeStaticFragment()).commit();
	}
}
