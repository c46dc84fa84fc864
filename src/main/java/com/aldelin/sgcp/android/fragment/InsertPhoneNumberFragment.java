package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldelin.sgcp.R;

/**
 * 备份手机: the number that push messages are forwarded to by SMS (read by AnalyPushMsgReceiver
 * from the "phoneNumber" preferences). Shows the stored number; confirm stores the new one and
 * goes back.
 */
public class InsertPhoneNumberFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_insert_phone_number,
				container, false);
		final SharedPreferences sp = getActivity().getSharedPreferences(
				"phoneNumber", Context.MODE_PRIVATE);
		final EditText number = (EditText) view
				.findViewById(R.id.insert_phone_number);
		number.setText(sp.getString("phoneNumber", ""));
		view.findViewById(R.id.insert_phone_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sp.edit().putString("phoneNumber",
								number.getText().toString().trim()).commit();
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});
		return view;
	}
}
