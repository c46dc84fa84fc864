package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MessageFragmentList;

public class MessageActivity extends AppCompatActivity {
	private static final String LISTTYPE = "listType";
	private String mMessageBoxName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_setting);

		mMessageBoxName = getIntent().getStringExtra("name");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Bundle b = new Bundle();
		// listType tells the list it is the outbox: false only when the name extra equals the inbox
		// string. The name extra must be present, because equals is called on it.
		b.putBoolean(LISTTYPE, !isInBox(mMessageBoxName));
		MessageFragmentList fragment = new MessageFragmentList();
		fragment.setArguments(b);
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private boolean isInBox(String name) {
		return mMessageBoxName.equals(getString(R.string.inbox));
	}
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the closing transition uses these animations.
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}
}
