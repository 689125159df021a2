/*
 * Shows an alphabetized singer list with a letter header on the first row of each letter and a
 * remote avatar for each singer. getView recycles rows through a ViewHolder and uses the
 * SectionIndexer methods to decide whether to show the header. It passes ImageLoaderHolder an
 * image URL chosen from the numeric range of the singer code. updateListView swaps in a new list
 * and refreshes the view.
 */
package com.talvitix.android.know.adapter.music;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.AppConfig;
import com.talvitix.android.know.global.ImageLoaderHolder;

import java.util.List;

public class SingerListAdapter extends BaseAdapter implements SectionIndexer { 
	
	private List<SingerListAdapterItem> list = null;
	/**
	 * Item of the row most recently bound by getView; when the position lookup fails it keeps the
	 * previous row's item.
	 */
	public SingerListAdapterItem mContent;
    private ImageLoaderHolder mImageLoaderHolder = ImageLoaderHolder.create();
    private Context mContext;
	int singerid;
	
	
public SingerListAdapter(Context mContext, List<SingerListAdapterItem> list) {
		this.mContext = mContext;
		this.list = list;
	}


	public void updateListView(List<SingerListAdapterItem> list) {
		this.list = list;
		// Stores the given list reference rather than a copy, then asks attached views to rebind.
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		try{
		mContent = list.get(position);
		}catch(IndexOutOfBoundsException e){
			Log.e("AsyncTask", e.getMessage());
			}
		
	   if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.singer_area_listitem_alyout, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.singer_area_item_name_tv);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.singer_area_item_catalog);
			viewHolder.tvThumbnail = (ImageView) view.findViewById(R.id.singer_area_item_image_iv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
				
		try{
			
		//Show the section letter on the first item of each section
		int section = getSectionForPosition(position);
		// The header shows only where this row is the first whose letter matches, so letters
		// "A","A","B" show it on rows 0 and 2; rows with one letter form a single group only if
		// the list is sorted by sort letter.
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
				
		// Every "@" in the singer name becomes a line break, so "Name@Alias" shows on two lines.
		viewHolder.tvTitle.setText(this.list.get(position).getSingername().toString().replace("@", "\n"));
  
		// A non-numeric singer code makes parseInt throw NumberFormatException, a RuntimeException
		// caught below, so no image call is made and a recycled row keeps its old picture.
		try{
		//Get image from imageloaderholder and set image
		singerid = Integer.parseInt(this.list.get(position).getSingerCode());
				
		// The code picks an image server by range: 2–10000 uses server0, 10001–20000 server1,
		// 20001–30000 server2. For example, 15000 loads server1 + "15000.jpg". Codes outside these
		// ranges show the default image.
		if(singerid >  1 && singerid < 10001){
			mImageLoaderHolder.displayImageForSingerAvatar(AppConfig.imageSingerArtist_server0 + this.list.get(position).getSingerCode().toString() + ".jpg", viewHolder.tvThumbnail);	
		}
		else if(singerid >  10000 && singerid < 20001){
			mImageLoaderHolder.displayImageForSingerAvatar(AppConfig.imageSingerArtist_server1 + this.list.get(position).getSingerCode().toString() + ".jpg", viewHolder.tvThumbnail);	
		}
		else if(singerid >  20000 && singerid < 30001){
			mImageLoaderHolder.displayImageForSingerAvatar(AppConfig.imageSingerArtist_server2 + this.list.get(position).getSingerCode().toString() + ".jpg", viewHolder.tvThumbnail);	
		}
		else{
			mImageLoaderHolder.displayImageForSingerAvatar(null, viewHolder.tvThumbnail);
		}
			
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(RuntimeException e){
			e.printStackTrace();
			}
		
		}catch(IndexOutOfBoundsException e){
			Log.e("AsyncTask", e.getMessage());
			}
			
		return view;
	   
	}
	
	final static class ViewHolder {
		
		ImageView tvThumbnail;
		TextView tvTitle;
		TextView tvLetter;
		
	}

	/**
	 * Returns the first sort letter of the item at the given position as its section
	 */
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter as stored, so "B" gives 66; an
		// empty or null sort letter throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Returns the first position whose upper-cased sort letter matches the section, or -1
	 */
	public int getPositionForSection(int section) {
		// Scans from the start on each call and compares against the upper-cased first letter;
		// getView calls this once per row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters().toUpperCase();
			if (section == (int) sortStr.charAt(0)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
