/*
 * Builds the "myself" tab's view from mainfragment_myself and sets the inherited fragmenttype to
 * "myself". Each of its two rows starts an activity with an explicit intent, one for login and one
 * for system settings. onBackPressed returns true in every case.
 */
package ui.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.commclass.BackKeyFragment;

import com.zaldevel.yanjiang.LoginActivity;
import com.zaldevel.yanjiang.R;
import com.zaldevel.yanjiang.SettingActivity;

/**
 * The "myself" tab: rows leading to login and the system settings.
 */
public class FragmentMyself extends BackKeyFragment {

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mainfragment_myself,
				container, false);
		// fragmenttype is set again on every view creation, before the row listeners are wired.
		fragmenttype = "myself";

		//登录
		LinearLayout LayoutLogin = (LinearLayout) rootView.findViewById(R.id.LayoutLogin);
		LayoutLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() is read only at click time, while the fragment's view is on
				// screen.
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});

		//系统设置
		LinearLayout LayoutSetting = (LinearLayout) rootView.findViewById(R.id.LayoutSetting);
		LayoutSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});

		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		// The result is true whatever state the tab is in.
		return true;
	}
}
