/*
 * Binds school topics to list rows, each showing a 1-based number, the topic title in
 * Application.APP_LANG and a page count. The page count is looked up in pagesCountMap by the
 * topic's id, not by its position. Rows are recycled through a ViewHolder kept in each row view's
 * tag.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import lv.nortenor.forexhero.Application;
import lv.nortenor.forexhero.R;

import objects.SchoolTopicdb;

public class SchoolChooseTopicListAdapter extends BaseAdapter
{
	private List<SchoolTopicdb> schoolTopics;
	/**
	 * Maps a topic id to its number of pages, shown in the row's pages text.
	 */
	private Map<Integer, Integer> pagesCountMap;
	private Activity activity;

	public SchoolChooseTopicListAdapter (Activity activity, List<SchoolTopicdb> schoolTopics, Map<Integer, Integer> pagesCountMap)
	{
		super();
		this.activity = activity;
		this.schoolTopics = schoolTopics;
		this.pagesCountMap = pagesCountMap;
	}

	@Override
	public int getCount ()
	{
		return schoolTopics.size();
	}

	@Override
	public Object getItem (int position)
	{
		return (schoolTopics.get(position));
	}

	@Override
	public long getItemId (int position)
	{
		return (0);
	}

	@Override
	public View getView (int position, View view, ViewGroup parent)
	{
		ViewHolder holder;

		// A null view means there is no recycled row, so one is inflated and its child lookups are
		// cached in a holder, which later reuses read back from the tag.
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(activity);
			// With a null parent, the layout_ attributes on the item layout's root are not
			// applied.
			view = inflater.inflate(R.layout.choose_a_topic_list_item, null);

			holder = new ViewHolder();
			holder.nr = (TextView) view.findViewById(R.id.chooseATopicItemNr);
			holder.title = (TextView) view.findViewById(R.id.chooseATopicItemTitle);
			holder.pages = (TextView) view.findViewById(R.id.chooseATopicItemPage);
			holder.reward = (ImageView) view.findViewById(R.id.chooseATopicItemReward);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		holder.position = position;
		// Position 0 shows "1", position 1 shows "2", and so on.
		holder.nr.setText((position + 1) + "");
		holder.title.setText(schoolTopics.get(position).getTitle(Application.APP_LANG));
		// For example, a topic whose id maps to 4 shows "4" followed by a space and the
		// school_pages string.
		holder.pages.setText(pagesCountMap.get(schoolTopics.get(position).getId()) + " " + activity.getString(R.string.school_pages));

		return view;
	}

	private static class ViewHolder
	{
		int position = -1;
		TextView nr;
		TextView title;
		TextView pages;
		ImageView reward;
	}
}
