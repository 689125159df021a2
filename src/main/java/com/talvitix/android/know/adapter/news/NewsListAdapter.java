/*
 * Feeds a ListView from a list of FeedItem objects. getView inflates news_item_layout once per new
 * row and caches its three child views in a ViewHolder kept in the row's tag. It then fills in the
 * title and date and starts an ImageDownloaderTask on the row's image view with the item's
 * attachment URL.
 */
package com.talvitix.android.know.adapter.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.android.know.R;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied. getCount and getView read it on each call, so callers must
	 * call notifyDataSetChanged after changing it.
	 */
	private ArrayList<FeedItem> listData;

	private LayoutInflater layoutInflater;
	private Context mContext;

	public NewsListAdapter(Context aContext, ArrayList<FeedItem> listData) {
		this.listData = listData;
		this.layoutInflater = LayoutInflater.from(aContext);
		mContext = aContext;
	}

	@Override
	public int getCount() 
	{
		return listData.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Positions serve as ids, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = layoutInflater.inflate(R.layout.news_item_layout, null);
			holder = new ViewHolder();
			holder.headlineView = (TextView) convertView.findViewById(R.id.music_news_item_title_tv);
			holder.reportedDateView = (TextView) convertView.findViewById(R.id.music_news_item_summary_tv);
			holder.imageView = (ImageView) convertView.findViewById(R.id.music_news_item_avatar);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		FeedItem newsItem = listData.get(position);

		holder.headlineView.setText(newsItem.getTitle());
		holder.headlineView.setTag(newsItem.getTitle());
		holder.reportedDateView.setText(newsItem.getDate());
		holder.headlineView.setId(position);

		ImageView imageView = holder.imageView;
		if (imageView != null) 
		{
			if (position == holder.headlineView.getId()) 
			{
				// A download starts on every bind, recycled rows included. Exceptions here are
				// printed and swallowed so the row is still returned.
				try {
					ImageDownloaderTask task = new ImageDownloaderTask(imageView);
					StartAsyncTaskInParallelImageDownloaderTask(task, newsItem.getAttachmentUrl());
				} 
				catch (NullPointerException e) {
					e.printStackTrace();
				} 
				catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

		return convertView;
	}

	private void StartAsyncTaskInParallelImageDownloaderTask(ImageDownloaderTask task, String url) 
	{
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
		// lets row images download in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		else
			task.execute(url);
	}

	static class ViewHolder 
	{
		TextView headlineView;
		TextView reportedDateView;
		ImageView imageView;
	}
}
