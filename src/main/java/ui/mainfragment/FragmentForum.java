package ui.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.commclass.BackKeyFragment;

import com.zaldevel.yanjiang.R;

import ui.forum.ForumLibrarylistActivity;
import ui.forum.ForumMessageActivity;

/**
 * The "forum" tab: rows leading to the ranking list and the system messages.
 */
public class FragmentForum extends BackKeyFragment {

	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		View localView = paramLayoutInflater.inflate(R.layout.mainfragment_forum,
				paramViewGroup, false);
		fragmenttype = "forum";

		//排行榜单
		LinearLayout LayoutLibrarylist = (LinearLayout) localView.findViewById(R.id.LayoutLibrarylist);
		LayoutLibrarylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ForumLibrarylistActivity.class);
				startActivity(intent);
			}
		});

		//系统消息
		LinearLayout LayoutMessage = (LinearLayout) localView.findViewById(R.id.LayoutMessage);
		LayoutMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ForumMessageActivity.class);
				startActivity(intent);
			}
		});

		return localView;
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}
}
