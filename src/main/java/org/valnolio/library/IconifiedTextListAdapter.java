/*
 * Adapts a list of IconifiedText entries to rows built in code, each a horizontal layout with an
 * icon view followed by a text view. getView reuses a recycled row when one is given and only
 * rebinds those two children by their index.
 */
package org.valnolio.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows IconifiedText entries as rows of icon and text.
 */
public class IconifiedTextListAdapter extends BaseAdapter
{
	private Context gCtx;
	private List<IconifiedText> gItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context ctx)
	{
		gCtx = ctx;
	}

	public void setListItems(List<IconifiedText> items)
	{
		// The list is held, not copied, so later changes to it show up on the next redraw.
		gItems = items;
	}

	public int getCount()
	{
		return gItems.size();
	}

	public Object getItem(int position)
	{
		return gItems.get(position);
	}

	public long getItemId(int position)
	{
		// The position doubles as the id, so an entry's id changes when entries before it are
		// added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout row;
		if (convertView == null)
		{
			row = new LinearLayout(gCtx);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(4, 4, 4, 4);
			ImageView iv = new ImageView(gCtx);
			iv.setPadding(0, 0, 8, 0);
			row.addView(iv);
			row.addView(new TextView(gCtx));
		}
		else row = (LinearLayout) convertView;
		IconifiedText it = gItems.get(position);
		((ImageView) row.getChildAt(0)).setImageDrawable(it.getIcon());
		((TextView) row.getChildAt(1)).setText(it.getText());
		return row;
	}
}
