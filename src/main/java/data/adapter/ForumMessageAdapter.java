/*
 * Adapts a list of system messages to list rows showing each message's title, content and creation
 * time. A null list counts as zero rows. getView inflates forum_message_item only when no recycled
 * view is passed, keeps the row's three text views in a holder on the view's tag, and then fills
 * them from the entry at that position.
 */
package data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.yanjiang.R;

import data.entity.XmlForumMessage;

import java.util.List;

/**
 * Rows of the system messages: title, content and time. The list is held, not copied, so rows
 * the caller appends show after notifyDataSetChanged.
 */
public class ForumMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<XmlForumMessage> list;

	public ForumMessageAdapter(Context context, List<XmlForumMessage> list) {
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
		// A recycled row already carries its holder in its tag, so the three findViewById lookups
		// run once per inflated row rather than on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.forum_message_item, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmlForumMessage item = list.get(position);
		holder.tvTitle.setText(item.Title);
		holder.tvContent.setText(item.Content);
		holder.tvCreateTime.setText(item.CreateTime);
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle, tvContent, tvCreateTime;
	}
}
