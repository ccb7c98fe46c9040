/*
 * Builds the forum tab's view from mainfragment_forum and sets the inherited fragmenttype to
 * "forum". Each of its two rows starts an activity with an explicit intent, one for the ranking
 * list and one for the system messages. onBackPressed returns true in every case.
 */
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

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mainfragment_forum,
				container, false);
		// fragmenttype is set again on every view creation, before the row listeners are wired.
		fragmenttype = "forum";

		//排行榜单
		LinearLayout LayoutLibrarylist = (LinearLayout) rootView.findViewById(R.id.LayoutLibrarylist);
		LayoutLibrarylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() is read only at click time, while the fragment's view is on
				// screen.
				Intent intent = new Intent(getActivity(), ForumLibrarylistActivity.class);
				startActivity(intent);
			}
		});

		//系统消息
		LinearLayout LayoutMessage = (LinearLayout) rootView.findViewById(R.id.LayoutMessage);
		LayoutMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ForumMessageActivity.class);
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
