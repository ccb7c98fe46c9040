/*
 * Adapts ranking entries to rows of forum_librarylist_item, each showing the entry's title, user
 * name and score as plain text. A null list counts as zero rows. getView inflates a row only when
 * no recycled view is passed, keeping the row's three text views in a holder on the view's tag so
 * later binds skip the lookups.
 */
package data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.yanjiang.R;

import data.entity.XmlLibraryList;

import java.util.List;

/**
 * Rows of a ranking list: title, user name and score.
 */
public class LibraryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<XmlLibraryList> list;

	public LibraryListAdapter(Context context, List<XmlLibraryList> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.forum_librarylist_item, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmlLibraryList item = list.get(position);
		holder.tvTitle.setText(item.Title);
		holder.tvUserName.setText(item.UserName);
		// Score is held as a String, so setText shows it as text; an int passed here would instead
		// be taken as a string resource id.
		holder.tvScore.setText(item.Score);
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle, tvUserName, tvScore;
	}
}
