/*
 * Backs a list of a user's favourite songs. Each row shows a zero-padded rank, the title and the
 * singer, plus an arrow that opens a detail panel. Tapping the row sends an ADD command for the
 * song over UDP to a bound player, and the prior button sends INSERT. The delete button removes
 * the favourite from the database, then rebuilds the list through AsyncSearchSong. Host and
 * passcode come from setBind or from the "talvitix" preferences, and when neither yields a host a
 * dialog offers to bind by scanning with BindActivity. Selection changes go through
 * setSelectedItem and setSelectedItemDetail, which call notifyDataSetChanged so getView redraws
 * the highlight and the expansion.
 */
package com.talvitix.android.know.adapter.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.google.zxing.integration.android.IntentIntegrator;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;
import java.util.List;

public class SongFavoritsListAdapter extends BaseAdapter {
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<SongListAdapterItem> data = new ArrayList<SongListAdapterItem>();
	/**
	 * Row highlighted as the last song sent to the player; -1 means none.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Row whose detail panel should be open; -1 means none.
	 */
	private int mSelectedPositionDetail = -1;
	public String msg_udp = null;
	/**
	 * Previous value of mSelectedPositionDetail, saved before each arrow tap so getView can tell a
	 * second tap on the same arrow from a first one.
	 */
	private int lastmSelectedPositionDetail = -1;
	public Animation toogle_anim;
	/**
	 * Set true when a row collapses and reset to false on each expansion; a collapse only happens
	 * while it is false.
	 */
	private boolean clicks=false;
	/**
	 * An empty host means no player is bound yet, which makes the click handlers read the
	 * preferences again.
	 */
	private String ipPlayer="";
	private Boolean stateUDP;
	private String passCode;
	public ListView listView;
	public SongListAdapterItem item;
	/**
	 * Replacement adapter built by AsyncSearchSong after a deletion.
	 */
	public SongFavoritsListAdapter FavoriteSongAdapter;
	/**
	 * Filled by AsyncSearchSong and cleared at the start of each reload.
	 */
	public final ArrayList<SongListAdapterItem> songlistAdapterItems = new ArrayList<SongListAdapterItem>();
	public String StatusLogin;
	public BindRoom bindroom;
	public Activity ActivityLast;
	SharedPreferences talvitix;
	
	/**
	 * The context must be an Activity, because getView and the delete handler cast it to one.
	 */
	public SongFavoritsListAdapter(Context context, int layoutResourceId,
			ArrayList<SongListAdapterItem> data) {
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.songNo = (TextView) row.findViewById(R.id.singer_personal_listitem_ranking_tv);
			holder.songTitle = (TextView) row.findViewById(R.id.singer_personal_listitem_music_name_tv);
			holder.singerName=(TextView) row.findViewById(R.id.singer_personal_listitem_singername_property_tv);
			holder.songMenu=(ImageView) row.findViewById(R.id.singer_personal_listitem_arrow_iv);
			holder.songDetail=(LinearLayout) row.findViewById(R.id.singer_persional_item_foot_operate_ll);
			holder.songLine=row.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
			holder.songClick=(RelativeLayout)row.findViewById(R.id.singer_persional_listitem_left_rl);
			
			holder.songPrior=(LinearLayout)row.findViewById(R.id.singer_persional_listitem_prior_ll);
			holder.songDelete=(LinearLayout)row.findViewById(R.id.singer_persional_listitem_like_ll);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		try {
			item = data.get(position);
		} catch (IndexOutOfBoundsException e) {
			System.out.println(e.getMessage());
		}

		// Ranks below ten get a leading zero, for example 7 becomes "07." and 12 becomes "12.".
		if (item.getNo()<10) {
			holder.songNo.setText("0"+item.getNo().toString()+".");
		} else {
			holder.songNo.setText(item.getNo().toString()+".");
		}
		
        // Ranks one to three get their own colours and every other rank is set back to black, so a
        // recycled row does not keep an old colour.
        if (data.get(position).getNo()==1) {
        	holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_one));
		}else if(data.get(position).getNo()==2){
			holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_two));
		}else if(data.get(position).getNo()==3){
			holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_three));
		}else{
			holder.songNo.setTextColor(row.getResources().getColor(R.color.black));
		}
        
		try {
			// Stored titles and singer names use '@' where '/' is shown, so "A@B" is displayed as
			// "A/B". The title's tag holds the song code that the send and delete handlers look
			// up.
			String titlesong = item.getTitle().toString().replace("@", "/");
			holder.songTitle.setText(titlesong);
			holder.songTitle.setTag(item.getKodelagu());
			String singername = item.getSingername().toString().replace("@", "/");
			holder.singerName.setText(singername);
			// Each bind first resets the row to the collapsed state, because a recycled view keeps
			// the state of the row it last showed. The expansion block below then reopens only the
			// selected row.
			holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
			holder.songDetail.setVisibility(View.GONE);
			holder.songLine.setVisibility(View.VISIBLE);
			holder.songTitle.setTextColor(((Activity) context).getResources().getColor(R.color.black));
			holder.songMenu.setId(position);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		
			// Colours title and singer for the row last sent, and black for all others.
			if (position == mSelectedPosition) {
				holder.songTitle.setTextColor(((Activity) context).getResources().getColor(R.color.rank_num_one));
				holder.singerName.setTextColor(((Activity) context).getResources().getColor(R.color.rank_num_one));
			} else {
				holder.songTitle.setTextColor(((Activity) context).getResources().getColor(R.color.black));
				holder.singerName.setTextColor(((Activity) context).getResources().getColor(R.color.black));
			}
			
			// Tapping the arrow of an already expanded row collapses it, otherwise the row expands
			if (position == mSelectedPositionDetail) {
				// Trace: the first tap on row 3's arrow leaves last at -1 and detail at 3, so the
				// panel expands. A second tap sets last to 3 with detail 3, so it collapses and
				// both are reset to -1, so later redraws of row 3 stay closed.
				if (lastmSelectedPositionDetail == mSelectedPositionDetail && clicks == false) {
					clicks=true;
					holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
					toogle_anim = AnimationUtils.loadAnimation(context,R.anim.push_top);
					holder.songDetail.startAnimation(toogle_anim);
					holder.songDetail.setVisibility(View.INVISIBLE);
					// Hides with GONE only after the 300 ms push_top animation has had time to
					// play. INVISIBLE keeps the space during the animation.
					holder.songDetail.postDelayed(new Runnable() {
						public void run() {
							holder.songDetail.setVisibility(View.GONE);
							holder.songLine.setVisibility(View.VISIBLE);
						}
					}, 300);
					lastmSelectedPositionDetail = -1;
					mSelectedPositionDetail = -1;
				} else {
					clicks=false;
					holder.songMenu.setImageResource(R.drawable.circle_arrow_up);
					toogle_anim = AnimationUtils.loadAnimation(context,R.anim.push_down);
					holder.songDetail.startAnimation(toogle_anim);
					holder.songDetail.setVisibility(View.VISIBLE);
					holder.songLine.setVisibility(View.GONE);
				}

			}
			
		// The position is captured per bind, so a recycled view's listener always refers to the
		// row it currently shows.
		holder.songMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedItemDetail(position);
			}
		});
		
		holder.songClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// When no host is set, reload host and passcode from the "talvitix" preferences.
					// If the host is still empty, show the bind dialog and send nothing.
					if ("".equals(ipPlayer)) {
						talvitix = context.getSharedPreferences("talvitix",Context.MODE_PRIVATE);
						ipPlayer=talvitix.getString("hostUDP", "");
						passCode=talvitix.getString("passcodeUDP", "");
						if ("".equals(ipPlayer)) {
							stateUDP=false;
							CustomDialogBIND();
						}else{
							stateUDP=true;
						}
					}else{
						stateUDP=true;
					}
					
					if (stateUDP) {
						// The payload is "ADD==>" followed by the song record that getSearchSong
						// returns for the tagged code, plus a newline.
						UDPClient createudp = new UDPClient(context,ipPlayer,passCode);
						DBAdapter.init(context);
						String senddata = DBAdapter
								.getSearchSong(holder.songTitle.getTag().toString())+"\n";
						String strData = "ADD"+"==>"+senddata;
						Log.e("Song",strData);
						if (createudp.sendUDP(strData)) {
							msg_udp = context.getResources().getString(R.string.control_order_song_success);
						} else {
							msg_udp = context.getResources().getString(R.string.control_order_song_failed);
						}
						Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
						// Highlights the row after any send attempt, whether it succeeded or
						// failed.
						setSelectedItem(position);		
					}
			}
		});
		
		holder.songDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the song for the user stored under "idLoginUser". On success it
				// refreshes the "Local N Songs" label from the new count and reloads the list.
				DBAdapter.init(context);
				talvitix = context.getSharedPreferences("talvitix",Context.MODE_PRIVATE);
				String user = talvitix.getString("idLoginUser", "");
				if (DBAdapter.DeleteFavoritsSong(user, holder.songTitle.getTag().toString())) {
					// Looked up here because AsyncSearchSong detaches and replaces the adapter on
					// this view.
					listView = (ListView) ((Activity)context).findViewById(R.id.recordlist_lv);
					TextView countsong = (TextView) ((Activity) context).findViewById(R.id.mylove_music_num_local_tv);
					countsong.setText("Local "+DBAdapter.getCountFavoritsSong(talvitix.getString("idLoginUser", "")).toString()+" Songs");
					// The talvitix field set just above is what the task's onPostExecute reads the
					// bind values from.
					new AsyncSearchSong(talvitix.getString("idLoginUser", "")).execute();
					Toast.makeText(context, context.getString(R.string.control_remove_song_success), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, context.getString(R.string.control_remove_song_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Follows the same bind check as the row tap but sends INSERT instead of ADD, with its own
		// success and failure messages.
		holder.songPrior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(ipPlayer)) {
					talvitix = context.getSharedPreferences("talvitix",Context.MODE_PRIVATE);
					ipPlayer=talvitix.getString("hostUDP", "");
					passCode=talvitix.getString("passcodeUDP", "");
					if ("".equals(ipPlayer)) {
						stateUDP=false;
						CustomDialogBIND();
					}else{
						stateUDP=true;
					}
				}else{
					stateUDP=true;
				}
				
				if (stateUDP) {				
					UDPClient createudp = new UDPClient(context,ipPlayer,passCode);
					DBAdapter.init(context);
					String senddata = DBAdapter
							.getSearchSong(holder.songTitle.getTag().toString())+"\n";
					String strData = "INSERT"+"==>"+senddata;
					Log.e("Song",strData);
					if (createudp.sendUDP(strData)) {
						msg_udp = context.getResources().getString(R.string.control_priority_song_success);
					} else {
						msg_udp = context.getResources().getString(R.string.control_priority_song_failed);
					}
					Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
					setSelectedItem(position);		
			}
			}
		});
		
		return row;

	}

	/**
	 * Pre-setting the host lets the click handlers skip the preference lookup and the bind dialog.
	 */
	public void setBind(String hostUDP, String passCode) {
		this.ipPlayer=hostUDP;
		this.passCode=passCode;
	}
	
	/**
	 * The activity given here is the one the bind dialog starts its scan from, and it is passed on
	 * to the adapter rebuilt after a deletion.
	 */
	public void setAcitivity(Activity ActivityLast){
		this.ActivityLast = ActivityLast;
	}
	
	public void setStatusLogin(String statusLogin){
		this.StatusLogin = statusLogin;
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
		// Returns the first index whose element equals this item, which is the position itself
		// unless an earlier element is equal to it.
		return data.indexOf(getItem(position));
	}
	
	/**
	 * Cancel closes the dialog without any other action. Bind starts a barcode scan with
	 * BindActivity as the capture screen, launched from ActivityLast, and logs any exception
	 * instead of throwing it.
	 */
	public void CustomDialogBIND() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.setting_bind_dialog));
		builder.setIcon(R.drawable.setting_bind_room);
		builder.setMessage(
				context.getString(R.string.dialog_bind_room_confirm))
				.setCancelable(false)
				.setNegativeButton(
						context.getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(context.getString(R.string.bind),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									IntentIntegrator integrator = new IntentIntegrator(ActivityLast);
									integrator.setOrientationLocked(false);
					                integrator.setCaptureActivity(BindActivity.class);
					                integrator.initiateScan();
								} catch (NullPointerException e) {
									Log.e("AsyncTask", e.getMessage());
								} catch (Exception e) {
									Log.e("AsyncTask", e.getMessage());
								}
							}
						});
		builder.create().show();
	}

	
	/**
	 * Redraws all rows so that only the new position is highlighted.
	 */
	public void setSelectedItem(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Saves the old detail position before replacing it. getView compares the two to decide
	 * between expanding and collapsing.
	 */
	public void setSelectedItemDetail(int position) {
		setSelectedItemDetailLast(mSelectedPositionDetail);
		mSelectedPositionDetail = position;
		notifyDataSetChanged();
	}
	
	public void setSelectedItemDetailLast(int postion){
		lastmSelectedPositionDetail = postion;
	}
	
	
	public static class ViewHolder {
		TextView songNo;
		TextView songTitle;
		TextView singerName;
		ImageView songMenu;
		LinearLayout songDetail;
		View songLine;
		RelativeLayout songClick;
		LinearLayout songPrior;
		LinearLayout songDelete;
	}
	
	// ASYNCTASK
		class AsyncSearchSong extends AsyncTask<Integer, Void, Integer> {
			String iduser;
			public AsyncSearchSong(String iduser){
				this.iduser=iduser;
			}
			@Override
			public
			void onPreExecute() {
				DBAdapter.init(context);
				// Detaches the old adapter before the shared item list is cleared in the
				// background.
				listView.setAdapter(null);
			}

			@Override
			protected 
			Integer doInBackground(Integer... params) {
				// Numbers songs from 1 in the order the database returns them, and the final count
				// decides whether the list is shown.
				Integer No = 0;
				List<SongData> songlistsql = DBAdapter.getFavoritsSong(iduser);
				System.out.println(iduser);
				songlistAdapterItems.clear();
				for (SongData sng : songlistsql) {
					No = No + 1;
					String songtitle=sng.getA();
					String singeritem = sng.getC();
					// Fields A, C and H of each record become the title, the singer and the song
					// code used as the row tag.
					songlistAdapterItems.add(new SongListAdapterItem(No,songtitle, singeritem,sng.getH()));
				}
				return No;
			}

			@Override
			public 
			void onPostExecute(Integer result) {
				// With no favourites left the list is hidden. Otherwise a new adapter gets the
				// bind values from the preferences and the stored activity.
				if (result == 0) {
					listView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.VISIBLE);
					FavoriteSongAdapter = new SongFavoritsListAdapter(
							context,
							R.layout.singer_favorits_listitem_layout,
							songlistAdapterItems);
					FavoriteSongAdapter.setBind(talvitix.getString("hostUDP",""), talvitix.getString("passcodeUDP",""));
					FavoriteSongAdapter.setAcitivity(ActivityLast);
					listView.setAdapter(FavoriteSongAdapter);
				}
			}
		}

}
