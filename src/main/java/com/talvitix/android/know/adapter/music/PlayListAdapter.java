/*
 * Shows the player's queue of ordered songs, one row per SongListAdapterItem, each with a
 * collapsible bar for priority, delete and add-to-favourites. Tapping the arrow or the row's left
 * part records the position and redraws, and getView then expands or collapses that row. Priority
 * and delete send a UDP command carrying the song code kept in the title's tag, then start
 * AsyncLoadPlayListSong. That task asks the player for its queue, resolves each entry through
 * DBAdapter, updates the count view and installs a new PlayListAdapter on the activity's list.
 * setBind and setStatusLogin must be called before rows are tapped, and the context must be an
 * Activity.
 */
package com.talvitix.android.know.adapter.music;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseAdapter{

	/**
	 * The click handlers declare their own local UDPClient named UDP, which shadows this field;
	 * msg_udp holds the toast text last chosen by a priority or delete tap.
	 */
	public UDPClient UDP = null;
	public String msg_udp = null;
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<SongListAdapterItem> data = new ArrayList<SongListAdapterItem>();
	/**
	 * Cleared and refilled by AsyncLoadPlayListSong, then passed by reference as the data of the
	 * replacement adapter.
	 */
	final ArrayList<SongListAdapterItem> songlistplaylistAdapterItems = new ArrayList<SongListAdapterItem>();

	/**
	 * Position whose action bar is open or being toggled, with -1 meaning none;
	 * lastmSelectedPositionDetail holds the value it had before the latest tap, and getView
	 * compares the two.
	 */
	private int mSelectedPositionDetail = -1;
	private int lastmSelectedPositionDetail = -1;

	private boolean clicks = false;
	private PlayListAdapter playlistAdapter;
	private String ipPlayer;
	private String passCode;
	public String StatusLogin;

	public Animation toogle_anim;
	public SongListAdapterItem item;
	public android.app.Activity ActivityLast;
	public ListView listViewPlaylist;
	
	// Declare Shared Preferences
	SharedPreferences talvitix;
	SharedPreferences.Editor talvitix_storage;
	
	/**
	 * Sets only ActivityLast: context stays null and data stays the empty list, so getCount
	 * returns 0.
	 */
	public PlayListAdapter(Activity activity){
		this.ActivityLast = activity;
	}

	/**
	 * The list is kept by reference, so changes to it show up after notifyDataSetChanged.
	 */
	public PlayListAdapter(Context context, int layoutResourceId, ArrayList<SongListAdapterItem> data) {
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder holder = null;
		row = convertView;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.songNo = (TextView) row
					.findViewById(R.id.already_listitem_ranking_tv);
			holder.songTitle = (TextView) row
					.findViewById(R.id.already_music_name_tv);
			holder.singerName = (TextView) row
					.findViewById(R.id.already_music_property_tv);
			holder.songMenu = (ImageView) row
					.findViewById(R.id.already_listitem_arrow_iv);
			holder.songDetail = (LinearLayout) row
					.findViewById(R.id.already_item_foot_operate_ll);
			holder.songLine = row
					.findViewById(R.id.already_listitem_bottom_gap_v);
			holder.songPrior = (LinearLayout) row
					.findViewById(R.id.already_listitem_prior_ll);
			holder.songDelete = (LinearLayout) row
					.findViewById(R.id.already_listitem_delete_ll);
			holder.songCollect = (LinearLayout) row
					.findViewById(R.id.already_listitem_like_ll);
			holder.songClick = (RelativeLayout) row
					.findViewById(R.id.already_left_rl);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Final copy of the holder for use in the listeners below
		final ViewHolder viewHolder = holder;

		try{
			item = data.get(position);
		}catch(IndexOutOfBoundsException e){
			Log.e("AsyncTask", e.getMessage());
		}
		
		// Numbers below 10 get a leading zero, so 7 shows as "07." and 12 as "12.".
		if(item.getNo().intValue()<10){
			holder.songNo.setText("0" + item.getNo().toString() + ".");
		} else {
			holder.songNo.setText(item.getNo().toString() + ".");
		}
	      
		// Ranks 1 to 3 get their own colours, and all other numbers are reset to black so a
		// recycled row drops an earlier rank colour.
		if (data.get(position).getNo() == 1) {
      		holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_one));
      	} else if (data.get(position).getNo() == 2) {
      		holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_two));
      	} else if (data.get(position).getNo() == 3) {
      		holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_three));
      	} else {
      		holder.songNo.setTextColor(row.getResources().getColor(R.color.black));
      	}
		// Stored names hold "/" as "@", so it is turned back for display; the song code goes into
		// the title's tag, where every action handler reads it.
		holder.songTitle.setText(item.getTitle().replace("@", "/")); 
		holder.songTitle.setTag(item.getKodelagu());
		holder.singerName.setText(item.getSingername().replace("@", "/"));

		// Every row is first reset to the collapsed look, because views are recycled; only the
		// selected position below departs from it.
		holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
		holder.songDetail.setVisibility(View.GONE);
		holder.songLine.setVisibility(View.VISIBLE);
		
		// Toggle trace from -1/-1: tapping row 3 gives last -1 and selected 3, so row 3 expands.
		// Tapping row 3 again gives 3 and 3, so it collapses and both reset to -1. Tapping row 5
		// while 3 is open gives last 3 and selected 5, so 5 expands and 3 drops back to the
		// default above.
		if (position == mSelectedPositionDetail) {
			if (lastmSelectedPositionDetail == mSelectedPositionDetail
					&& !clicks) {
				clicks = true;
				holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
				toogle_anim = AnimationUtils.loadAnimation(context,
						R.anim.push_top);
				holder.songDetail.startAnimation(toogle_anim);
				holder.songDetail.setVisibility(View.INVISIBLE);
				// The bar turns invisible at once but leaves the layout only after 300 ms, so the
				// push_top animation can play first; the runnable uses the final viewHolder
				// because it runs later.
				holder.songDetail.postDelayed((new Runnable() {
					public void run() {
						viewHolder.songDetail.setVisibility(View.GONE);
						viewHolder.songLine.setVisibility(View.VISIBLE);
					}
				}), 300);

				lastmSelectedPositionDetail = -1;
				mSelectedPositionDetail = -1;
			} else {
				clicks = false;
				holder.songMenu.setImageResource(R.drawable.circle_arrow_up);
				toogle_anim = AnimationUtils.loadAnimation(context,
						R.anim.push_down);
				holder.songDetail.startAnimation(toogle_anim);
				holder.songDetail.setVisibility(View.VISIBLE);
				holder.songLine.setVisibility(View.GONE);
			}
		}
		
		// The arrow and the left area both toggle the same row through setSelectedItemDetail.
		holder.songMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelectedItemDetail(position);
			}
		});

		holder.songClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelectedItemDetail(position);
			}
		});
		
		 // Action Priority Song
		holder.songPrior.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					UDPClient UDP = new UDPClient(context, ipPlayer, passCode);
					DBAdapter.init(context);
					
					// The command is the prefix plus the song code from the title's tag, and
					// sendUDP's boolean picks the success or failure message.
					String sendSong = "PRIORTY==>" + viewHolder.songTitle.getTag().toString();
					Log.e("Song", sendSong);
					if (UDP.sendUDP(sendSong)) {
						msg_udp = context.getResources().getString(R.string.control_priority_song_success);
					}else{
						msg_udp = context.getResources().getString(R.string.control_priority_song_failed);
					}
					
					Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
					// Load App SharedPreferences
					talvitix = context.getSharedPreferences("talvitix", Context.MODE_PRIVATE);
					// talvitix is assigned just above because onPostExecute reads statusLogin from
					// it. The reload replaces this adapter on the list.
					new AsyncLoadPlayListSong(ipPlayer, passCode).execute();
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}
		});
		
		holder.songCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					DBAdapter.init(context);
					
					// Load App SharedPreferences
					talvitix = context.getSharedPreferences("talvitix", Context.MODE_PRIVATE);
					
					// Add Song to Favorits
					String idLoginUser;
					// StatusLogin must already be set through setStatusLogin; only "1" attaches
					// the stored idLoginUser, and any other value saves the favourite under an
					// empty user id.
					if(StatusLogin.equals("1")){
						idLoginUser = talvitix.getString("idLoginUser", "");
					}else{
						idLoginUser = "";
					}

					// A false result from InsertFavoritsSong is reported as the song being already
					// in favourites.
					if(DBAdapter.InsertFavoritsSong(idLoginUser, viewHolder.songTitle.getTag().toString())){
						Toast.makeText(context, context.getString(R.string.myfavorit_added), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, context.getString(R.string.myfavorit_hasbeen_added), Toast.LENGTH_SHORT).show();
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}
		});
		
		// Action Delete Order Song
		holder.songDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					UDPClient UDP = new UDPClient(context, ipPlayer, passCode);
					DBAdapter.init(context);
					
					// Same flow as priority but with the DELETE prefix; the queue is reloaded
					// after the toast whether or not the send succeeded.
					String sendSong = "DELETE==>" + viewHolder.songTitle.getTag().toString();
					Log.e("Song", sendSong);
					if (UDP.sendUDP(sendSong)) {
						msg_udp = context.getResources().getString(R.string.control_delete_order_song_success);
					}else{
						msg_udp = context.getResources().getString(R.string.control_delete_order_song_failed);
					}
					
					Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
					// Load App SharedPreferences
					talvitix = context.getSharedPreferences("talvitix", Context.MODE_PRIVATE);
					new AsyncLoadPlayListSong(ipPlayer, passCode).execute();
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			}
		});
		
		return row;
	}
	
	/**
	 * Player address and pass code for every UDPClient this adapter creates; the reload task
	 * passes them on to the replacement adapter.
	 */
	public void setBind(String ipPlayer, String passCode){
		this.ipPlayer = ipPlayer;
		this.passCode = passCode;
	}
	
	public void setAcitivity(android.app.Activity ActivityLast, ListView listViewPlaylist){
		this.ActivityLast = ActivityLast;
		this.listViewPlaylist = listViewPlaylist;
	}
	
	public void setStatusLogin(String StatusLogin) {
		this.StatusLogin = StatusLogin;
	}
	
 	/**
 	 * Reloads the queue off the UI thread and, when done, swaps the adapter on R.id.listPlaylist;
 	 * it fills the songlistplaylistAdapterItems of the adapter that started it.
 	 */
 	class AsyncLoadPlayListSong extends AsyncTask<String, String, String> {

		String ipPlayers;
		String passCodes;

	    public AsyncLoadPlayListSong(String ipPlayers, String passCodes) {
			this.ipPlayers = ipPlayers;
			this.passCodes = passCodes;
	    }
	    
		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the database is ready for the
			// lookups.
			DBAdapter.init(context);
        }
		
		protected String doInBackground(String... args) {
			Integer no = 0;
			UDPClient client = new UDPClient(context, ipPlayer, passCodes);
			String msg = client.GET_PLAYLIST("GET_VODLIST");
			
			try {
				// The reply is split on "#" and element 0 is skipped; each later element is looked
				// up as one song, and all matches for one element share one number. For a reply
				// split into [h, A, B], A's songs are numbered 0 and B's 1, and "1" is returned as
				// the count text.
				String[] splitmsg = msg.split("#");
				songlistplaylistAdapterItems.clear();
				
				for (int i = 1; i < splitmsg.length; i++) {
					
					List<SongData> dataSongs = DBAdapter.getSearchSingleSong(splitmsg[i]);
					no++;
					
					for (SongData datalist : dataSongs) {
						String title = datalist.getA();
						String singer = datalist.getC();
						String kode = datalist.getH();
						songlistplaylistAdapterItems.add(new SongListAdapterItem(no-1, title, singer, kode));
					}
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// no-1 is kept at 0 or above, so an empty reply, or a failure before the first
			// element, yields "0".
			if(no-1 < 0) {
				no = 0;
			} else {
				no = no-1;
			}
			
			return no.toString();
		}
		
		@Override
	    protected void onPostExecute(String no) {
	        super.onPostExecute(no);
	        
	        // Both view ids are looked up in the Activity behind context, so they must be in its
	        // current layout.
	        TextView point_count_playlist = (TextView) ((Activity) context).findViewById(R.id.point_count_playlist);
	        point_count_playlist.setText(no);
	        
			final String ntIPAddress = ipPlayers;
			final String ntPass = passCodes;
	        
			listViewPlaylist = (ListView) ((Activity) context).findViewById(R.id.listPlaylist);
	        
			// The new adapter starts with nothing expanded. It reads statusLogin from talvitix, which
			// the click handler set before starting this task.
			playlistAdapter = new PlayListAdapter(context, R.layout.point_list_item_layout,
					songlistplaylistAdapterItems);
			playlistAdapter.setBind(ntIPAddress, ntPass);
			playlistAdapter.setStatusLogin(talvitix.getString("statusLogin", ""));
			listViewPlaylist.setAdapter(playlistAdapter);
			
	    }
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
		// Returns the index that indexOf finds for the item, which is the first equal entry in
		// data.
		return data.indexOf(getItem(position));
	}

	/**
	 * Moves the current selection into lastmSelectedPositionDetail before storing the new one,
	 * then redraws so getView can compare the two and decide whether to expand or collapse.
	 */
	public void setSelectedItemDetail(final int position) {
		setSelectedItemDetailLast(mSelectedPositionDetail);
		mSelectedPositionDetail = position;
		notifyDataSetChanged();
	}

	public void setSelectedItemDetailLast(final int position) {
		lastmSelectedPositionDetail = position;
	}

	private class ViewHolder {
		TextView songNo;
		TextView songTitle;
		TextView singerName;
		ImageView songMenu;
		LinearLayout songDetail;
		View songLine;
		LinearLayout songPrior;
		LinearLayout songDelete;
		LinearLayout songCollect;
		RelativeLayout songClick;
	}
}
