/*
 * Binds a list of RankingListAdapterItem entries to ranking rows, each showing a title, an image
 * and three song lines. getView inflates the given layout only when no recycled row is passed in,
 * and caches the child views in a ViewHolder stored as the row's tag; a recycled row reuses that
 * holder. The item's number picks one of two drawables, and every "@" in each song string becomes
 * "/" before display.
 */
package com.talvitix.android.know.adapter.music;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.android.know.R;

import java.util.ArrayList;

public class RankingListAdapter extends BaseAdapter {
		
    /**
     * Layout inflated for each new row; it must contain the five view ids looked up in getView.
     */
    private int layoutResourceId;
    private Context context;
    private ArrayList<RankingListAdapterItem> data = new ArrayList<RankingListAdapterItem>();

    public RankingListAdapter(Context context, int layoutResourceId,
            ArrayList<RankingListAdapterItem> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity or the first new row throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.RankingTitle = (TextView) row.findViewById(R.id.ranklist_item_title);    
            holder.RankingImage = (ImageView) row.findViewById(R.id.ranklist_item_thumb_iv);
            holder.RankingSong1 = (TextView) row.findViewById(R.id.ranklist_item_one_tv);
            holder.RankingSong2 = (TextView) row.findViewById(R.id.ranklist_item_two_tv);
            holder.RankingSong3 = (TextView) row.findViewById(R.id.ranklist_item_three_tv);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        RankingListAdapterItem item = data.get(position);
        holder.RankingTitle.setText(item.getTitle());
        // The title is also kept as the view's tag, so code holding only the view can read it
        // back.
        holder.RankingTitle.setTag(item.getTitle());
         
		// getNo returns an Integer that is unboxed here, so an item with a null number throws
		// NullPointerException; number 1 gets rank_ktvnew and any other number gets rank_ktvhot.
		if(item.getNo() == 1){
			
			holder.RankingImage.setImageResource(R.drawable.rank_ktvnew);
			// Each song has all "@" replaced by "/", so "Song@Artist" shows as "Song/Artist"; a
			// null song throws NullPointerException.
			holder.RankingSong1.setText(item.getSong1().toString().replace("@", "/"));
			holder.RankingSong2.setText(item.getSong2().toString().replace("@", "/"));
			holder.RankingSong3.setText(item.getSong3().toString().replace("@", "/"));
		
		}else{
			
			holder.RankingImage.setImageResource(R.drawable.rank_ktvhot);
			holder.RankingSong1.setText(item.getSong1().toString().replace("@", "/"));
			holder.RankingSong2.setText(item.getSong2().toString().replace("@", "/"));
			holder.RankingSong3.setText(item.getSong3().toString().replace("@", "/"));
			
		}

        return row;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first element equal to the item, so the id equals the position
        // unless an equal item appears earlier in the list.
        return data.indexOf(getItem(position));
    }

    private class ViewHolder {
        TextView RankingTitle,RankingSong1,RankingSong2,RankingSong3;
        ImageView RankingImage;
    }
}
