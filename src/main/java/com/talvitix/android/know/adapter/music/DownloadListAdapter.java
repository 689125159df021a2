/*
 * Binds a list of recording entries to rows and drives each row's delete, upload/share and play
 * actions against local files, a local database, a Firebase Storage bucket, a JSON web service and
 * FTP. getView caches row views in ViewHolder and stores each entry's '#'-joined key as the title
 * view's tag. The click handlers split that tag, use its first segment as the file name under
 * dir_path_record_download, and choose a dialog or action from the upload flag in DBAdapter and
 * whether the "idLoginUser" preference is non-empty. Confirmed actions run as inner AsyncTasks
 * that first probe the ping server with hasServerConnection in the background, then call the
 * storage, web-service or FTP helpers and report through a Toast; those tasks share the dialog,
 * msg_udp and DBaction fields. After a successful upload or delete, AsyncLoadRecordDownloadSong
 * rebuilds the list from the database, installs a fresh adapter on the list view, and then
 * AsyncCountRecordDownloadSong refreshes the count text.
 */
package com.talvitix.android.know.adapter.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.music.MusicPlayerActivity;
import com.talvitix.android.know.activity.user.LoginActivity;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.EcpKnowSM;
import com.talvitix.android.know.global.FTPException;
import com.talvitix.android.know.global.FTPUtility;
import com.talvitix.android.know.global.FirebaseAnalysticsKnow;
import com.talvitix.android.know.socket.UDPClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over data, an ArrayList of RecordDownloadListAdapterItem that getCount and getItem read
 * directly; getView casts context to Activity for its inflater and resources, so the context
 * passed in must be an Activity.
 */
public class DownloadListAdapter extends BaseAdapter {

	public UDPClient UDP = null;
	public ListView listViewDownloadlist;
	/**
	 * Holds the entry most recently bound by getView; being a field, it changes on every row bind
	 * and is not tied to any one row.
	 */
	public RecordDownloadListAdapterItem item;
	private ArrayList<RecordDownloadListAdapterItem> data = new ArrayList<RecordDownloadListAdapterItem>();
	private int layoutResourceId;
	private Context context;
	/**
	 * Shared by the tasks and storage helpers: each one that shows a dialog assigns a new
	 * ProgressDialog here, and the matching callbacks dismiss whatever this field holds at that
	 * moment, so only one dialog is tracked at a time.
	 */
	public ProgressDialog dialog, dialogDelete;
	public String msg = null;
	public String Uploaded;
	/**
	 * Directory of the local recording files; a recording's path is this plus "/" plus the first
	 * '#' segment of its key.
	 */
	String dir_path_record_download = Environment.getExternalStorageDirectory() + "/talvitix/know/recordings";
	public String msg_udp;
	private DownloadListAdapter downloadlistAdapter;
	public Animation toogle_anim;
	/**
	 * Hold the latest web-service or database result and are overwritten by whichever task or
	 * callback runs next.
	 */
	public Boolean actionUploaded,DBaction;
	/**
	 * Set through setAcitivity; postWallFB builds its ShareDialog on this activity, and
	 * AsyncLoadRecordDownloadSong forwards it to each replacement adapter.
	 */
	public Activity ActivityLast;
	SharedPreferences.Editor talvitix_storage;
	/**
	 * Preferences file "talvitix"; the code reads idLoginUser (an empty string is treated as
	 * logged out), nameLoginUser and statusSocialMedia from it.
	 */
	SharedPreferences talvitix;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    private FirebaseAnalytics firebaseAnalytics;
    public FirebaseAnalysticsKnow FanalysticsKnow;
    
    public FirebaseStorage storage;
    
    DefaultHttpClient httpClient;
	
	/**
	 * Final list that AsyncLoadRecordDownloadSong clears and refills from the database, then hands
	 * to a new adapter as that adapter's data.
	 */
	final ArrayList<RecordDownloadListAdapterItem> songDownloadlistAdapterItems = new ArrayList<RecordDownloadListAdapterItem>();

	/**
	 * Event Detail Download
	 **/
	private int mSelectedPositionDetail = ListView.INVALID_POSITION;
	/**
	 * lastmSelectedPositionDetail holds the detail position as it was before the latest click;
	 * getView compares it with mSelectedPositionDetail to choose expand or collapse, and both use
	 * ListView.INVALID_POSITION for none.
	 */
	private int lastmSelectedPositionDetail = ListView.INVALID_POSITION;
	/**
	 * Set true when getView collapses a panel and false when it expands one; collapsing requires
	 * it to be false.
	 */
	private boolean clicks = false;
	/**
	 * Row chosen through setSelectedItem whose title and singer text getView colours with
	 * rank_num_one.
	 */
	private int mSelectedPosition = ListView.INVALID_POSITION;

	/**
	 * Keeps the caller's list itself as data, so later changes to that list appear after
	 * notifyDataSetChanged; also opens the "talvitix" preferences and the default FirebaseStorage
	 * instance.
	 */
	public DownloadListAdapter(Context context, int layoutResourceId,
			ArrayList<RecordDownloadListAdapterItem> data) {
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		 talvitix = context.getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		 storage = FirebaseStorage.getInstance();
	}
	
	
	/**
	 * Row view cache attached with setTag, so a recycled row is bound without repeating
	 * findViewById.
	 */
	private static class ViewHolder {
		TextView songNo;
		TextView songTitle;
		TextView singerName;
		TextView songRecord;
		TextView songDate;
		ImageView songMenu;
		LinearLayout songDetail;
		LinearLayout songDelete;
		LinearLayout songUpload;
		LinearLayout songPlay;
		View songLine;
		RelativeLayout songClick;
	}


	/**
	 * Binds the entry at position into a new or recycled row, sets rank text, colours and panel
	 * state, and attaches click listeners that capture this position and holder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;

		if (row == null) {

			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			
			holder.songNo = (TextView) row.findViewById(R.id.local_record_listitem_ranking_tv);
			holder.songTitle = (TextView) row.findViewById(R.id.local_record_music_name_tv);
			holder.singerName = (TextView) row.findViewById(R.id.local_record_singer_name_tv);
			holder.songRecord = (TextView) row.findViewById(R.id.local_record_download_status_tv);
			holder.songDate = (TextView) row.findViewById(R.id.local_record_music_timestamp);
			holder.songMenu = (ImageView) row.findViewById(R.id.local_record_listitem_arrow_iv);
			holder.songDetail = (LinearLayout) row.findViewById(R.id.local_record_item_foot_operate_rl);
			holder.songLine = row.findViewById(R.id.local_record_listitem_bottom_gap_v);
			holder.songDelete = (LinearLayout) row.findViewById(R.id.local_record_listitem_delete_ll);
			holder.songUpload = (LinearLayout) row.findViewById(R.id.local_record_listitem_upload_ll);
			holder.songPlay = (LinearLayout) row.findViewById(R.id.local_record_listitem_play_ll);
			holder.songClick = (RelativeLayout) row.findViewById(R.id.local_record_left_rl);

			row.setTag(holder);

		} else {
			holder = (ViewHolder)row.getTag();
		}
		    
		    try {
				item = data.get(position);
			} catch (IndexOutOfBoundsException e) {
				Log.e("AsyncTask",e.getMessage());
			}
		    
			// Ranks under 10 get a leading zero: 7 becomes "07." while 12 stays "12.".
			if (item.getNo() < 10) {
				holder.songNo.setText("0" + item.getNo().toString() + ".");

			} else {
				holder.songNo.setText(item.getNo().toString() + ".");
			}

			// Ranks 1, 2 and 3 get their own colours; every other rank is set to black, which also
			// resets colours left on a recycled row.
			if (data.get(position).getNo() == 1) {

				holder.songNo.setTextColor(row.getResources().getColor(
						R.color.rank_num_one));

			} else if (data.get(position).getNo() == 2) {

				holder.songNo.setTextColor(row.getResources().getColor(
						R.color.rank_num_two));
			} else if (data.get(position).getNo() == 3) {

				holder.songNo.setTextColor(row.getResources().getColor(
						R.color.rank_num_three));
			} else {

				holder.songNo.setTextColor(row.getResources().getColor(
						R.color.black));

			}

			// Stored titles use "@" where "/" is shown, so it is swapped back for display; the tag
			// keeps the '#'-joined key for the click handlers to split.
			holder.songTitle.setText(item.getTitle().replace("@", "/"));
			holder.songTitle.setTag(item.getKodelagu());
			holder.singerName.setText(item.getSingername());
			holder.songRecord.setText(item.getNorecord());
			holder.songDate.setText(item.getDaterecord());
			holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
			// Each bind starts collapsed with the separator visible, so a recycled row never keeps
			// the panel of the row it last showed; only the detail branch below reopens it.
			holder.songDetail.setVisibility(View.GONE);
			holder.songLine.setVisibility(View.VISIBLE);
			holder.songMenu.setId(position);

			/**
			 * Event Fungsi Click Item List
			 * **/
			if (position == mSelectedPosition) {
				// Highlights the row chosen through setSelectedItem; the else branch returns other
				// rows, including recycled ones, to black.
				holder.songTitle.setTextColor(((Activity) context)
						.getResources().getColor(R.color.rank_num_one));
				holder.singerName.setTextColor(((Activity) context)
						.getResources().getColor(R.color.rank_num_one));
			} else {
				holder.songTitle.setTextColor(((Activity) context)
						.getResources().getColor(R.color.black));
				holder.singerName.setTextColor(((Activity) context)
						.getResources().getColor(R.color.black));
			}

			// Toggle traced: clicking row 3 from nothing gives last -1 and detail 3, so the else
			// branch expands it; clicking row 3 again gives last 3 and detail 3, so the first
			// branch collapses it and resets both to INVALID_POSITION; clicking row 5 while row 3
			// is open gives last 3 and detail 5, so row 5 expands and row 3 stays collapsed from
			// the default above.
			if (position == mSelectedPositionDetail) {
				if (lastmSelectedPositionDetail == mSelectedPositionDetail
						&& clicks == false) {
					clicks = true;

					holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
					toogle_anim = AnimationUtils.loadAnimation(context, R.anim.push_top);
					holder.songDetail.startAnimation(toogle_anim);
					holder.songDetail.setVisibility(View.INVISIBLE);

					// The panel is first made INVISIBLE so the push_top animation can play, then
					// set GONE with the separator restored after 300 ms.
					holder.songDetail.postDelayed(new Runnable() {
						public void run() {
							holder.songDetail.setVisibility(View.GONE);
							holder.songLine.setVisibility(View.VISIBLE);
						}
					}, 300);

					// Resetting both positions means later rebinds of this row, such as while
					// scrolling, do not toggle it again.
					lastmSelectedPositionDetail = ListView.INVALID_POSITION;
					mSelectedPositionDetail = ListView.INVALID_POSITION;

				} else {
					clicks = false;

					holder.songMenu.setImageResource(R.drawable.circle_arrow_up);
					toogle_anim = AnimationUtils.loadAnimation(context,R.anim.push_down);
					holder.songDetail.startAnimation(toogle_anim);
					holder.songDetail.setVisibility(View.VISIBLE);

					holder.songLine.setVisibility(View.GONE);
				}
			}

			// The arrow and the left area both route to setSelectedItemDetail, which triggers the
			// toggle traced above through notifyDataSetChanged.
			holder.songMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedItemDetail(position);
				}
			});

			holder.songClick.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedItemDetail(position);
				}
			});

			holder.songDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				
					try {
						
						// parts[0] is the file name whose upload flag is checked. An uploaded
						// recording with a logged-in user gets the dialog_recording_confirm
						// message, the other two cases get dialog_recording_confirm_local, and all
						// three pass the full tag to the delete dialog.
						String[] parts = holder.songTitle.getTag().toString().split("#");
						DBAdapter.init(context);

						Uploaded = DBAdapter.checkRecordingHasBeenUploaded(parts[0]);
						
						// AsyncDeleteRecording repeats this upload and login check itself before
						// deciding whether the server must be involved.
						if(Uploaded.equals("UPLOADED") && !talvitix.getString("idLoginUser", "").equals("")){
							
							CustomDialogRemoveRecording(holder.songTitle.getTag().toString(),context.getString(R.string.dialog_recording_confirm));

						}else if(Uploaded.equals("UPLOADED") && talvitix.getString("idLoginUser", "").equals("")){
							
							CustomDialogRemoveRecording(holder.songTitle.getTag().toString(),context.getString(R.string.dialog_recording_confirm_local));
							
							
						}else{
							
							CustomDialogRemoveRecording(holder.songTitle.getTag().toString(),context.getString(R.string.dialog_recording_confirm_local));
							
						}
					
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				}
			});

			// Upload needs a logged-in user; without one a toast is shown and LoginActivity
			// started. With one, an already uploaded recording opens the share dialog for its file
			// name, and otherwise the upload confirmation opens with the full key and this row's
			// position.
			holder.songUpload.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
						try {
							
							if(!talvitix.getString("idLoginUser", "").equals("")){
								
							    String[] parts = holder.songTitle.getTag().toString().split("#");
								DBAdapter.init(context);
								Uploaded = DBAdapter.checkRecordingHasBeenUploaded(parts[0]);
								
								if(Uploaded.equals("UPLOADED") && !talvitix.getString("idLoginUser", "").equals("")){
									
									CustomDialogShareRecording(parts[0]);
								
									
								}else{

									CustomDialogUploadRecording(holder.songTitle.getTag().toString(), position);
								
								}
								
								
							}else{
								
								msg = context.getResources().getString(
										R.string.myfavorit_please_login);
								
							    Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
							    Intent intent = new Intent(context,
										LoginActivity.class);
							    context.startActivity(intent);
							}
							
							
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}catch (NullPointerException e) {
							e.printStackTrace();
						}catch (RuntimeException e) {
							e.printStackTrace();
						}
					
					}
				});
			
			// Play opens MusicPlayerActivity with the full key when the file exists locally.
			// Otherwise an uploaded recording is offered for download if the user is logged in, or
			// the user is sent to LoginActivity; a recording never uploaded only reports that the
			// file is missing.
			holder.songPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						String[] parts = holder.songTitle.getTag().toString().split("#");
						File file = new File(dir_path_record_download + "/"+ parts[0]);
						
						if (file.exists()) {
						
						   Intent intent = new Intent(context, MusicPlayerActivity.class);
						   intent.putExtra("songFilename", holder.songTitle.getTag().toString());
					       context.startActivity(intent);
					       
					       
						} else {
							
							DBAdapter.init(context);
							Uploaded = DBAdapter.checkRecordingHasBeenUploaded(parts[0]);
							
							if(Uploaded.equals("UPLOADED") && !talvitix.getString("idLoginUser", "").equals("")){
								
								CustomDialogDownloadRecording(parts[0], holder.songTitle.getTag().toString());
							
							}else if(Uploaded.equals("UPLOADED") && talvitix.getString("idLoginUser", "").equals("")){
								
								msg = context.getResources().getString(
										R.string.please_login_play_recording);
				
								Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);
								
							}else{
								
								msg = context.getResources().getString(
										R.string.record_file_not_fount);
								Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
							    
							}
							
						}

					} catch (IndexOutOfBoundsException e) {
						
						msg = context.getResources().getString(
								R.string.record_file_not_fount);
						Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();

					}

				}
			});
			

		return row;
	}
	
    /**
     * postWallFB builds its ShareDialog from the activity stored here.
     */
    public void setAcitivity(Activity Activity){
    	this.ActivityLast = Activity;
    }

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Returns the index of the first element equal to the item at position, so equal entries share
	 * the lower index.
	 */
	@Override
	public long getItemId(int position) {
		return data.indexOf(getItem(position));
	}
	
	
	/**
	 * check whether the server is reachable on the configured port
	 */
	public boolean hasServerConnection(String Ip_Server) {
		boolean hasConn;
		try {
			String ip = Ip_Server;
			// Reads the port from the port_ip_ping_internet string and gives isHostReachable a
			// 5000 ms timeout; a port string that is not a number throws NumberFormatException,
			// which the RuntimeException catch turns into false. It opens a socket, so the tasks
			// here call it from doInBackground.
			String port = context.getString(R.string.port_ip_ping_internet);
			int timeout = 5000;

			Boolean reachable = isHostReachable(ip, Integer.valueOf(port),
					timeout);

			System.out.println("Sending Ping Request to " + ip + " Status "
					+ reachable);

			if (reachable == true) {
				hasConn = true;
				System.out.println("Status : Host is reachable");
				return hasConn;

			} else {
				hasConn = false;
				System.out.println("Status : Host is not reachable");
				return hasConn;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			hasConn = false;
		}catch (RuntimeException e) {
			e.printStackTrace();
			hasConn = false;
		}
		return hasConn;
	}

	/**
	 * Reports whether a TCP connection to server on open_port succeeds within timeOutMillis;
	 * refusal, timeout or an unresolvable host raises IOException and leaves status false. The
	 * socket is closed only after a successful connect.
	 */
	public static boolean isHostReachable(String server, int open_port,
			int timeOutMillis) {
		// Any Open port on other machine
		// openPort = 22 - ssh, 80 or 443 - webserver, 25 - mailserver etc.
		boolean status = false;
		try {
			Socket soc = new Socket();
			soc.connect(new InetSocketAddress(server, open_port),
					timeOutMillis);
			if (soc.isConnected() == true) {
				status = true;
				soc.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return status;
	}
	
	
	
	
	/**
	 * Moves the current detail position into lastmSelectedPositionDetail before replacing it,
	 * giving getView the pair it compares to choose expand or collapse; notifyDataSetChanged makes
	 * the list rebind its visible rows.
	 */
	public void setSelectedItemDetail(int index) {
		setSelectedItemDetailLast(mSelectedPositionDetail);
		mSelectedPositionDetail = index;
		notifyDataSetChanged();
	}

	public void setSelectedItemDetailLast(int index) {
		lastmSelectedPositionDetail = index;
	}
	
	
	/**
	 * Sends a POST with all parameters in the URL and no body, then parses the whole reply as one
	 * JSON object; the connection timeout is 5000 ms.
	 */
	public JSONObject getJSONFromUrl(String DownloadFileUrl) {
		String result = null;
		JSONObject jsonObject = null;
		try {

			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			HttpPost httpPost = new HttpPost(DownloadFileUrl);
			httpPost.setHeader("Content-Type",
					"application/json; charset=GBK");

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// Bytes are decoded as ISO-8859-1 and each line is re-joined with "\n" before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}catch (RuntimeException e) {
			e.printStackTrace();
			result = null;
		}

		// If the request failed, result is null; whatever the constructor throws for a null or
		// malformed text is caught, so null is returned and the parse methods below turn it into
		// false.
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {

			// in case of JSONException you will see this line in LogCat
			Log.e("JSON Parser", "Error parsing data " + e.toString());

		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * True only when the reply's "status" equals "ok" ignoring case; a null object, a missing key
	 * or any other status gives false. The two parse methods below apply the same rule to other
	 * commands.
	 */
	public Boolean parseJsonInsertRecording(JSONObject json_obj) {
		try {
			String cek = json_obj.getString("status");
			if (cek.equalsIgnoreCase("ok")) {
				System.out.println("12345");
				return true;

			} else {
				System.out.println("1234567890");
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Boolean parseJsonFileExistRecording(JSONObject json_obj) {
		try {
			String cek = json_obj.getString("status");
			if (cek.equalsIgnoreCase("ok")) {
				return true;

			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Boolean parseJsonDeleteRecording(JSONObject json_obj) {
		try {
			String cek = json_obj.getString("status");
			if (cek.equalsIgnoreCase("ok")) {
				return true;

			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	

	/**
	 * Delete File Dialog
	 **/
	public void CustomDialogRemoveRecording(final String FileMp3, String message) {

		// Non-cancelable yes/no dialog; only yes starts AsyncDeleteRecording with the full '#'
		// key, and no simply closes it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_dialog_recording_delete));
		builder.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(context.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(context.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								new AsyncDeleteRecording(FileMp3).execute();

							}
						});

		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Upload File Dialog
	 **/
	public void CustomDialogUploadRecording(final String FileMp3, final int position) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_dialog_recording_upload));
		builder.setMessage(context.getString(R.string.dialog_recording_upload_confirm))
				.setCancelable(false)
				.setNegativeButton(context.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(context.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								try {
									// Only the first '#' segment names the local file. The upload
									// starts only if that file exists, after collapsing the row's
									// panel through setSelectedItemDetail and logging an analytics
									// event whose failure does not stop the upload.
									String[] fileidmp3 = FileMp3.split("#");
									String local_recording = dir_path_record_download + "/" + fileidmp3[0];
									File file = new File(local_recording);

									System.out.println(fileidmp3[0]);

									if (file.exists()) {
										
										setSelectedItemDetail(position);
										
										try {
											
											firebaseAnalytics = FirebaseAnalytics.getInstance(context);
											FanalysticsKnow = new FirebaseAnalysticsKnow(firebaseAnalytics); 
											FanalysticsKnow.AnalysticsRecording("Click_Upload_Recording","User Klik Upload Recording");
											
										} catch (NullPointerException e1) {
											e1.printStackTrace();
										} catch (RuntimeException e1) {
											e1.printStackTrace();
										} 
										
										new AsyncUploadRecordingFirebaseStorage(fileidmp3[0]).execute();

									} else {

										msg = context.getResources().getString(
												R.string.record_file_not_fount);
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();

									}

								} catch (IndexOutOfBoundsException e) {

									msg = context.getResources().getString(
											R.string.record_file_not_fount);
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();

								}

							}
						});

		final AlertDialog alert = builder.create();
		alert.show();

	}

	
	
    /**
     * Builds the share dialog from share_upload_recording; each target button starts a task that
     * fetches the share link for FileidMP3 and hands it to one target.
     */
    public void CustomDialogShareRecording(final String FileidMP3){
	 
	  LayoutInflater layoutInflaterAndroid = ((Activity)context).getLayoutInflater();
	  final View mView = layoutInflaterAndroid.inflate(R.layout.share_upload_recording, null);
	  AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context,
			  R.style.CustomDialogShare);
	  alertDialogBuilderUserInput.setView(mView);
	  alertDialogBuilderUserInput.setCancelable(false);

	  RelativeLayout btnShareFb = (RelativeLayout) mView.findViewById(R.id.btnShareFB);
	  RelativeLayout btnShareTw = (RelativeLayout) mView.findViewById(R.id.btnShareTw);
	  RelativeLayout btnShareGp = (RelativeLayout) mView.findViewById(R.id.btnShareGP);
	  
	  LinearLayout btnOpenBrowser = (LinearLayout) mView.findViewById(R.id.btnOpenBrowser);
	  LinearLayout btnCopyLink = (LinearLayout) mView.findViewById(R.id.btnCopyLink);
	  LinearLayout btnOthers = (LinearLayout) mView.findViewById(R.id.btnOtherShare);
	  
	  RelativeLayout btnShareClose = (RelativeLayout) mView.findViewById(R.id.btnClose);

	  final AlertDialog alert = alertDialogBuilderUserInput.create();
	  
	  btnShareFb.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			
			  try {
					
					firebaseAnalytics = FirebaseAnalytics.getInstance(context);
					FanalysticsKnow = new FirebaseAnalysticsKnow(firebaseAnalytics); 
					FanalysticsKnow.AnalysticsRecording("Click_Share_Recording","User Klik Share Recording");
					
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				} catch (RuntimeException e1) {
					e1.printStackTrace();
				} 
			  
			  // An exception while logging the analytics event is caught, so the Facebook share
			  // still starts.
			  new AsyncShareFacebbok(FileidMP3).execute();
		  }
	  });
	  
	  btnShareTw.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			System.out.println("TW");
			new AsyncTwitterShare(FileidMP3).execute();
			
		  }
	  });
	
	  btnShareGp.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			System.out.println("GP");
			new AsyncGooglePlusShare(FileidMP3).execute();
			
		  }
	  });
	  
	  btnCopyLink.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			new AsyncCopyLinkShare(FileidMP3).execute();
			
		  }
	  });
	  
	  btnOpenBrowser.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			new AsyncOpenLinkShare(FileidMP3).execute();
			
		  }
	  });
	  
	  btnOthers.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
			new AsyncOthersShare(FileidMP3).execute();
			
		  }
	  });
	  
	  // Close dismisses only this share dialog; the tasks started from the buttons open their own
	  // Loading dialogs above it.
	  btnShareClose.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			alert.dismiss();
		}
	  });
	  
	  
	  alert.show();
	  
   }
    
    
    
    
    /**
     * Unlike setSelectedItemDetail this only changes the highlight and leaves the panel state
     * alone.
     */
    public void setSelectedItem(int index) {
		mSelectedPosition = index;
		notifyDataSetChanged();
	}
	
    /**
     * Shown when a recording exists only remotely; yes starts the reachability check that leads to
     * DownloadRecordingToFirebaseStorage, carrying the full key so the player can open afterwards.
     */
    public void CustomDialogDownloadRecording(final String FileIdMp3,final String full_recording) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.recording_file_not_found));
		builder.setMessage(context.getString(R.string.dialog_recording_download_confirm)).setCancelable(false)
		.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			    dialog.cancel();
			}
		}).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				new AsyncDownloadRecordingFirebaseStorage(FileIdMp3,full_recording).execute();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();

	}
    
    
    /**
     * For an ok reply, posts one Facebook share per element of "data", using that element's
     * "tinyurl", the login name from preferences as content title and the recording title from
     * DBAdapter as description. On an error it dismisses the dialog AsyncShareFacebbok opened; on
     * the normal path postWallFB dismisses it.
     */
    public void parseJsonLinkShare(JSONObject json_obj, String FileIdMp3) {
		try {
			String cek = json_obj.getString("status");
			if (cek.equalsIgnoreCase("ok")) {

				JSONArray data = json_obj.getJSONArray("data");

				for (int j = 0; j < data.length(); j++) {

					JSONObject c_data = data.getJSONObject(j);

					String toLinkUrl = c_data.getString("tinyurl");
					
					
                    String title_recording = DBAdapter
							.getSearchSingerRecording(FileIdMp3);
                    
                    
                    
                    //Share to Facebook start
                    
                    postWallFB(talvitix.getString("nameLoginUser",""), title_recording, toLinkUrl);
                    //Share to Facebook end
				}

			}
		} catch (JSONException e) {
			dialog.dismiss();
			e.printStackTrace();
		}catch (RuntimeException e) {
			dialog.dismiss();
			e.printStackTrace();
		}
	}
    
    
    /**
     * Returns the "tinyurl" of the last element of "data" when status is ok, so with two elements
     * the second's link wins. Any other status, an empty array or a parse error gives an empty
     * string, which the open and copy tasks report as copy_link_not_found.
     */
    public String parseJsonLinkShare2(JSONObject json_obj) {
    	
    	String toLinkUrl="";
    	
		try {
			String cek = json_obj.getString("status");
			if (cek.equalsIgnoreCase("ok")) {

				JSONArray data = json_obj.getJSONArray("data");

				for (int j = 0; j < data.length(); j++) {

					JSONObject c_data = data.getJSONObject(j);

					toLinkUrl = c_data.getString("tinyurl");
				}

			}
		    return toLinkUrl;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return "";
	}

    
    /**
     * Creates a new CallbackManager and ShareDialog on ActivityLast for every call; the registered
     * callback does nothing on success, cancel or error.
     */
    public void postWallFB(String song_singer,String song_title,String toLinkUrl){

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(ActivityLast);
        
        
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
             @Override
             public void onSuccess(Sharer.Result result) {
               
             }
     
             @Override
             public void onCancel() {
               
             }
     
             @Override
             public void onError(FacebookException error) {
               
             }
         });
     
         // The link content is shown only when the dialog can show ShareLinkContent, and only then
         // is the progress dialog dismissed.
         if (ShareDialog.canShow(ShareLinkContent.class)) {

             dialog.dismiss();
             
             // Both texts have "@" turned back into "/", matching how titles are shown in getView.
             ShareLinkContent linkContent = new ShareLinkContent.Builder()
                     .setImageUrl(Uri.parse("http://images.example/share/share.png"))
                     .setContentTitle(
                    		 song_singer.replace("@", "/"))

                     .setContentDescription(
                    		 song_title.replace("@", "/"))
                     .setContentUrl(Uri
                             .parse(toLinkUrl))
                     .build();
             shareDialog.show(linkContent);
         }
        
      
    }
    
    
    public void UploadRecordingToFirebaseStorage(final String FileidMp3) {
    	
    	StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_FIREBASE_BUCKET.appspot.com");
    	
    	Uri file = Uri.fromFile(new File(dir_path_record_download + "/" + FileidMp3));
    	
    	UploadTask uploadTask = storageRef.child("recordings/"+ FolderNameStorage(talvitix.getString("idLoginUser", ""))+"/"+file.getLastPathSegment()).putFile(file);
    	
    	dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.title_dialog_recording));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.show();
		
		uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
   		     @Override
   		     public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
		    	 
		    	 int progress = 0;
		    	 
		    	 try {
		             
		    		 // Percent is computed in double: 250 of 500 bytes gives 50, 490 of 500 gives
		    		 // 98, which is shown as 100 because anything above 97 is raised to full. A
		    		 // zero total gives NaN for zero bytes (cast to 0) or Infinity otherwise (cast
		    		 // to the int maximum, so 100), and never an exception.
		    		 int currentProgress = (int) ((100.0*taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
		    		 
		    		 if(currentProgress > 97){
				    	 progress = 100;
				     }else{
				    	 progress = currentProgress;
				     }
		    		 
		    		 System.out.println("Upload is " + progress + "% done");
		    		 
		    	 } catch (NullPointerException nullPointer) {
		    		 nullPointer.printStackTrace();
		         }catch (IllegalStateException illegal) {
		        	 illegal.printStackTrace();
		         }catch (RuntimeException run) {
		        	 run.printStackTrace();
		         }
		    	 
		    	dialog.setProgress(progress); 
   		     }
		}).addOnFailureListener(new OnFailureListener() {
     		   @Override
     		   public void onFailure(@NonNull Exception exception) {
     		  
     		    dialog.dismiss();
			    msg_udp = context.getResources().getString(
						R.string.record_upload_failed);
			    Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
     		   }
     		}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
     		   @Override
     		   public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
     		   
     		  System.out.println("upload success");
						    
		  	  // Values come from preferences and from the DBAdapter lookups for this file and are
		  	  // concatenated into the query string without encoding.
		  	  String status_social_media = talvitix.getString("statusSocialMedia","");
		      String title_recording = DBAdapter.getSearchSingerRecording(FileidMp3);
		      String downloaddate_recording = DBAdapter.getSearchDownloadDateRecording(FileidMp3);
      		  
      		  String  urlDownloadRecording = context
								.getString(R.string.webservice_server_know)
								+ "/service.php?command=insertRecording"
								+ "&idloginuser="+ talvitix.getString("idLoginUser", "")
								+ "&usernamelogin="+ talvitix.getString("nameLoginUser", "")
								+ "&fileidmp3=" + FileidMp3
								+ "&socialmedia="+status_social_media 
								+ "&title=" + title_recording
								+ "&downloaddate=" + downloaddate_recording;
      		  
      		  // Every space in the finished URL, including those inside title and date, is
      		  // replaced by the literal "@123@".
      		  urlDownloadRecording = urlDownloadRecording.replace(" ", "@123@");
      		  
     		  JSONObject json_obj = getJSONFromUrl(urlDownloadRecording);
     		  
     			actionUploaded = parseJsonInsertRecording(json_obj);

     			if (actionUploaded)
     			{
                    DBaction = DBAdapter
							.UpdateRecordDownload(FileidMp3);
                    if (DBaction) {

						msg_udp = context.getResources().getString(
								R.string.record_upload_success);
						new AsyncLoadRecordDownloadSong().execute();

					} else {

						msg_udp = context.getResources().getString(
								R.string.record_upload_failed);

					}

     			} else {
     				msg_udp = context.getResources().getString(
     						R.string.record_upload_failed);
     			}

     			// The dialog is dismissed and msg_udp shown on every branch of the success path.
     			dialog.dismiss();
     			Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
     			
     		  }
     		});

   }
  
  
    
   public void DownloadRecordingToFirebaseStorage(final String FileidMp3,final String full_recording) {
    	
	   	String full_path_recording =  "recordings/"+ FolderNameStorage(talvitix.getString("idLoginUser", ""))+"/" + FileidMp3;
	   
	   	// Reference to the file at recordings/<USER FOLDER>/<FILENAME>
   	    StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_FIREBASE_BUCKET.appspot.com");

   	    StorageReference fileRef = storageRef.child(full_path_recording);

	
	    File localFile = new File(dir_path_record_download + "/", FileidMp3);
	    
	    dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.title_dialog_recording_downloading));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.show();
		
	    fileRef.getFile(localFile).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {

			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
	    	  
		    	 int progress = 0;
		    	 
		    	 try {
		             
		    		 int currentProgress = (int) ((100.0*taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
		    		 
		    		 if(currentProgress > 97){
				    	 progress = 100;
				     }else{
				    	 progress = currentProgress;
				     }
		    		 
		    		 System.out.println("Download is " + progress + "% done");
		    		 
		    	 } catch (NullPointerException nullPointer) {
		    		 nullPointer.printStackTrace();
		         }catch (IllegalStateException illegal) {
		        	 illegal.printStackTrace();
		         }catch (RuntimeException run) {
		        	 run.printStackTrace();
		         }
		    	 
		    	dialog.setProgress(progress); 
				 
			}
     	
	    }).addOnFailureListener(new OnFailureListener() {
    	    @Override
    	    public void onFailure(@NonNull Exception exception) {
    	       // Handle failed download
    		  
    	       System.out.println(exception.toString());
	           dialog.dismiss();
	           msg_udp = context.getResources().getString(
						R.string.record_download_failed);
				Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT)
						.show();
    	    }
    	}).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
    	    @Override
    	    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
    	        // Local file has been created
                
    	    	
    	    	dialog.dismiss();
    			msg_udp = context.getResources().getString(
						R.string.record_download_success);
				Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT)
						.show();

				Intent intent = new Intent(context,MusicPlayerActivity.class);
				intent.putExtra("songFilename", full_recording);
				context.startActivity(intent);
    	    }
    	});

  }
    
  /**
   * Starts deleting the user's stored object and returns at once; the listeners only print the
   * outcome, so the caller continues without knowing whether it succeeded.
   */
  public void DeleteRecordingToFirebaseStorage(final String FileidMp3) {
	    
	  	String full_path_recording =  "recordings/"+ FolderNameStorage(talvitix.getString("idLoginUser", ""))+"/" + FileidMp3;
	    
	    StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_FIREBASE_BUCKET.appspot.com");

	    // Create a reference to the file to delete
	    StorageReference desertRef = storageRef.child(full_path_recording);
	    
	    desertRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            	System.out.println("File deleted successfully");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
            	 int errorCode = ((StorageException) exception).getErrorCode();
                 String errorMessage = exception.getMessage();
                 
                 System.out.println(errorCode+"=>"+errorMessage);
            }
        });
	  }
    
    
    /**
     * Removes every occurrence of each of the characters ~ # % & * / + | before the string is used
     * as a folder name; "ab#c/d" becomes "abcd". Other characters, spaces included, are kept.
     */
    public String FolderNameStorage(String talvitix){
    	
    	 String folder;
    	 folder = talvitix;

    	 folder = folder.replace("~", "");
    	 folder = folder.replace("#", "");
    	 folder = folder.replace("%", "");
    	 folder = folder.replace("&", "");
    	 folder = folder.replace("*", "");
    	 folder = folder.replace("/", "");
    	 folder = folder.replace("+","");
    	 folder = folder.replace("|", "");
    	 
    	 
    	 return folder;
    }


	/**
	 * Runs the reachability probe in the background and, only if the host answers, starts
	 * DownloadRecordingToFirebaseStorage on the main thread; otherwise it shows
	 * feedback_no_internet_connection.
	 */
	class AsyncDownloadRecordingFirebaseStorage extends AsyncTask<String, String, Boolean> {
		String FileMp3;
		String full_recording;

		public AsyncDownloadRecordingFirebaseStorage(String fileIdMp3, String full_recording) {
			FileMp3 = fileIdMp3;
			this.full_recording = full_recording;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setMessage(context.getString(R.string.Loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The Loading dialog is dismissed before the storage call, which then assigns and
			// shows its own progress dialog in the same field.
			dialog.dismiss();
			if (result) {
				DownloadRecordingToFirebaseStorage(FileMp3, full_recording);
			} else {
				Toast.makeText(context, context.getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Same probe-then-start pattern as the download task, leading to
	 * UploadRecordingToFirebaseStorage.
	 */
	class AsyncUploadRecordingFirebaseStorage extends AsyncTask<String, String, Boolean> {
		String FileMp3;

		public AsyncUploadRecordingFirebaseStorage(String fileIdMp3) {
			FileMp3 = fileIdMp3;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setMessage(context.getString(R.string.Loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result) {
				UploadRecordingToFirebaseStorage(FileMp3);
			} else {
				Toast.makeText(context, context.getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Fetches the share link with getLinkShareRecording and posts it through parseJsonLinkShare;
	 * it returns "0" only when the probe fails.
	 */
	class AsyncShareFacebbok extends AsyncTask<String, String, String> {
		String FileidMp3;
		
		public AsyncShareFacebbok(String fileIdMp3){
			FileidMp3 = fileIdMp3;
		}

		/**
		 * DBAdapter is initialised here because parseJsonLinkShare looks up the recording title
		 * during the background step.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			DBAdapter.init(context);
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setMessage(context.getString(R.string.Loading));
			dialog.show();
		}

		protected String doInBackground(String... params) {
			
         if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
				
				return "0";
				
			}
			
			String status_social_media = talvitix.getString("statusSocialMedia","");
			String  urlLinkShare = context
					.getString(R.string.webservice_server_know)
					+ "/service.php?command=getLinkShareRecording"
					+ "&iduser=" + talvitix.getString("idLoginUser", "")
					+"&socialmedia=" + status_social_media 
					+ "&fileidmp3=" + FileidMp3;

			
			JSONObject json_obj = getJSONFromUrl(urlLinkShare); 
			parseJsonLinkShare(json_obj,FileidMp3);
			
			return "1";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The Loading dialog is dismissed here only for "0"; on "1" postWallFB or the error
			// path of parseJsonLinkShare dismisses it.
			if(!result.equals("1")){
				
				dialog.dismiss();
				
				Toast.makeText(context, context.getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();
			
			}
		}
	}
      
	
	/**
	 * Downloads one recording over FTP into dir_path_record_download with percent progress and
	 * returns "true" only if the local file exists afterwards; every failure path returns "false".
	 */
	class AsyncDownloadRecording extends
	AsyncTask<String, String, String> {

	String FileidMp3;
	String full_recording;
	
	public AsyncDownloadRecording(String fileIdMp3, String full_recording) {
		FileidMp3 = fileIdMp3;
		this.full_recording = full_recording;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.title_dialog_recording_downloading));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.show();

	}

	@Override
	protected String doInBackground(String... params) {

		if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
			
			return "false";
			
		}
		
		
		boolean cekFileExist;
		
		try {
			
			
			// Server, user and password come from EcpKnowSM.Decrypted_talvitix with indexes 1, 2
			// and 3.
			EcpKnowSM ECP = new EcpKnowSM();
			
			
			String remoteDir = context.getString(R.string.remoteDirectory);
			String localDir = dir_path_record_download;

			String server = ECP.Decrypted_talvitix(1);
			String user = ECP.Decrypted_talvitix(2);
			String pass = ECP.Decrypted_talvitix(3);
			
			FTPClient ftpClient = new FTPClient();
			 
	            // connect to the FTP server
	            ftpClient.connect(server);
	            
	             
	            // check the connection to the server
	            boolean login = ftpClient.login(user, pass);	 
	            
	            
	            // A rejected login logs out and gives "false"; an accepted login whose last reply
	            // code is not a positive completion disconnects and also gives "false".
	            if (! login) {
	             
	                ftpClient.logout();
	               
                    return "false";
							            
	            }else{
	            
		            int reply = ftpClient.getReplyCode();
		            if (!FTPReply.isPositiveCompletion(reply)) {
		             
		                ftpClient.disconnect();
		                
	                    return "false";  
		            
		            }else{
		            	
		                // Passive mode is set before the directory change and listing, so data
		                // connections are opened from the device side.
		                ftpClient.enterLocalPassiveMode();
				            
				            // change the current working directory on FTP server
				            ftpClient.changeWorkingDirectory(remoteDir);
				            System.out.println("Current directory is " + ftpClient.printWorkingDirectory());

				            
				            // Accepts names ending in "mp3" in any letter case; the loop below
				            // still needs an exact name match with FileidMp3.
				            FTPFileFilter onlyMp3FileFilter = new FTPFileFilter() {
				                private final String[] okFileExtensions =  new String[] {"mp3"};
				                public boolean accept(FTPFile file) {
				                       for (String extension : okFileExtensions) {
				                             if (file.getName().toLowerCase().endsWith(extension)) {
				                                  return true;
				                             }
				                       }
				                       return false;
				                }
				            };

				            DBAdapter.init(context);
				            // list all Mp3 files
				            FTPFile[] listFiles = ftpClient.listFiles(
				                    null, onlyMp3FileFilter);
				            
				            
				            // An empty or null listing skips the copy, leaving the existence check
				            // below to decide.
				            if (listFiles != null && listFiles.length > 0) {
				             
				                for (FTPFile remoteFile : listFiles) {
				                    
				                	// Only a regular file whose name equals FileidMp3 is copied;
				                	// if none matches, nothing is written.
				                	if (remoteFile.isFile() && remoteFile.getName().equals(FileidMp3)) {
				                		
				                		System.out.println("Downloading File " + FileidMp3);

				                	    // download the file
				                        long downloadFileSize = remoteFile.getSize();

				                        OutputStream outputStream = new BufferedOutputStream(
				                                new FileOutputStream(localDir + "/" + FileidMp3));
				                        InputStream inputStream = ftpClient.retrieveFileStream(remoteFile.getName());
				                        byte[] bytesIn = new byte[4096];
				                        long totalDownloaded = 0;

				                        int read = 0;
				                        while ((read = inputStream.read(bytesIn)) != -1) {
				                        	totalDownloaded += read;
				                            // Percent is bytes so far over the listed size: 8192
				                            // of 16384 bytes gives 50. A listed size of 0 makes
				                            // the long division throw ArithmeticException, which
				                            // the last catch turns into "false".
				                            int progress = (int)(totalDownloaded*100 / downloadFileSize);
				               		 
				                            publishProgress("" + progress);
				                        
				                    		outputStream.write(bytesIn, 0, read);
				                        }
				                       
				                    	
				                        // completePendingCommand ends the transfer that
				                        // retrieveFileStream opened; its result is only logged and
				                        // does not change the return value.
				                        Boolean success = ftpClient.completePendingCommand();
				                        if (success) {
				                            System.out.println("File " + FileidMp3 + " has been downloaded successfully.");

				                        }

				                        outputStream.close();
				                        inputStream.close();
				                        
				                    }

				                }
				            }
				            
				            // log out and disconnect from the server
				            ftpClient.logout();
				            ftpClient.disconnect();
				            
				            // The result depends only on whether the file now exists locally, so a
				            // copy left from earlier also yields "true".
				            File file = new File(localDir + "/" + FileidMp3);
				            cekFileExist = file.exists();
				            
				            
				            if(cekFileExist){
				            	return "true";
				            }else{
				            	return "false";
				            }
		            
		            }
	            
	            }
	            
			
		} catch (FTPConnectionClosedException ex) {
			ex.printStackTrace();
			return "false";
		} catch (SocketException ex) {
			ex.printStackTrace();
			return "false";
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			return "false";
		} catch (Exception ex) {
			ex.printStackTrace();
			return "false";
		}
		
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Progress arrives as the decimal string given to publishProgress and is parsed back for
		// the dialog.
		dialog.setProgress(Integer.parseInt(progress[0]));
	}
    
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// On "true" the player opens with full_recording; anything else reports
		// record_download_failed.
		if (result.equals("true")) {

			msg_udp = context.getResources().getString(
					R.string.record_download_success);
			Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(context,MusicPlayerActivity.class);
			intent.putExtra("songFilename", full_recording);
			context.startActivity(intent);
		} else {

			msg_udp = context.getResources().getString(
					R.string.record_download_failed);
			Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();

		}

	}

}

	/**
	 * Reloads the recording list from the database and replaces the adapter on the activity's
	 * vod_record_list_lv list view.
	 */
	class AsyncLoadRecordDownloadSong extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DBAdapter.init(context);
			// The list view is looked up in the context cast to Activity, and its adapter is
			// cleared before the reload runs.
			listViewDownloadlist = (ListView) ((Activity) context).findViewById(R.id.vod_record_list_lv);
			listViewDownloadlist.setAdapter(null);
		}

		@Override
		protected String doInBackground(String... params) {
			Integer count = 0;

			// Each SongData row becomes an item numbered from 1 upward in the order the database
			// returns them; its key joins getD(), getB() and getA() with '#', and the click
			// handlers take the first segment of that key as the file name.
			List<SongData> itemDataDownload = DBAdapter.getRecordDownload();

			songDownloadlistAdapterItems.clear();

			for (SongData data : itemDataDownload) {

				count = count + 1;
				String kodelagu = data.getD() + "#" + data.getB() + "#"
						+ data.getA();
				String title = data.getB();
				String singername = data.getA();
				String norecord = data.getC();
				String daterecord = data.getE();

				songDownloadlistAdapterItems.add(new RecordDownloadListAdapterItem(
						count, kodelagu, title, singername, norecord, daterecord));
			}

			return count.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A new adapter is built over the refilled list rather than notifying this one, so it
			// starts with no row highlighted or expanded; ActivityLast is passed on so its
			// Facebook sharing still has a host activity.
			downloadlistAdapter = new DownloadListAdapter(
					context, R.layout.local_record_fg_item_layout,
					songDownloadlistAdapterItems);
			listViewDownloadlist.setAdapter(downloadlistAdapter);
			downloadlistAdapter.setAcitivity(ActivityLast);
			// The count text is refreshed only after the new adapter is in place.
			new AsyncCountRecordDownloadSong().execute();
		}

	}
	
	
/**
 * Reads the number of recordings from DBAdapter in the background and writes it into
 * point_count_tv of the context activity.
 */
class AsyncCountRecordDownloadSong extends
AsyncTask<String, String, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DBAdapter.init(context);
	}

	@Override
	protected String doInBackground(String... params) {

		String jum = DBAdapter.getCountRecordDownload().toString();

		return jum;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		TextView countRecord_tv = (TextView) ((Activity) context).findViewById(R.id.point_count_tv);
		countRecord_tv.setText(result);

	}

}

/**
 * FTP upload path: asks the web service with getFileExistRecording whether the file is already
 * there and returns "exist" if so; otherwise uploads it over FTP on port 21, registers it with
 * insertRecording, and returns "true" only when that reply is ok.
 */
class AsyncUploadRecording extends
AsyncTask<String, String, String> {

	String FileidMp3;

	public AsyncUploadRecording(String fileIdMp3) {
		FileidMp3 = fileIdMp3;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// DBAdapter is initialised before doInBackground reads title and date for the insert
		// request.
		DBAdapter.init(context);
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.title_dialog_recording));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.show();

	}

	@Override
	protected String doInBackground(String... params) {

		if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
		
			return "false";
		
		}
		
		EcpKnowSM ECP = new EcpKnowSM();
		
		String  urlDownloadRecording = context
				.getString(R.string.webservice_server_know)
				+ "/service.php?command=getFileExistRecording"
                + "&fileidmp3="+ FileidMp3;
		
		JSONObject json_obj = getJSONFromUrl(urlDownloadRecording);
		
		// A null or non-ok reply counts as not on the server, so the upload goes ahead.
		DBaction = parseJsonFileExistRecording(json_obj);
		System.out.println(urlDownloadRecording);
		if (DBaction == true) {
			// already on the server
			System.out.println("1");
			return "exist";
			
		} else {
			// not on the server yet
			System.out.println("2");
			String remoteDir = context.getString(R.string.remoteDirectory);
			String localDir = dir_path_record_download + "/"
					+ FileidMp3;

			File file = new File(localDir);

	        FTPUtility ftpUtil = null;
			try {
				// The FTPUtility credentials come from Decrypted_talvitix with indexes 1, 2 and 3;
				// a JSONException or GeneralSecurityException while reading them returns "false"
				// before any connection.
				ftpUtil = new FTPUtility(ECP.Decrypted_talvitix(1),21,ECP.Decrypted_talvitix(2),ECP.Decrypted_talvitix(3));
			} catch (JSONException e1) {
				e1.printStackTrace();
				return "false";
			} catch (GeneralSecurityException e1) {
				e1.printStackTrace();
				return "false";
			}
			try {
				ftpUtil.connect();
				// uploadFile is called with the file and remote directory, then the file is read
				// again in 4096-byte chunks passed to writeFileBytes, publishing percent of
				// file.length(): 4096 of 16384 bytes gives 25.
				ftpUtil.uploadFile(file, remoteDir);
				FileInputStream inputStream = new FileInputStream(file);
                

		    	int inChar;
		    	long totalDownloaded = 0;
		    	
		    	byte[] bytesIn = new byte[4096];
		    	
		    	long dialogSize = file.length();
		    	
		    	while ((inChar = inputStream.read(bytesIn)) != -1) 

		    		{
		    			
		    			ftpUtil.writeFileBytes(bytesIn,0,inChar);
		    			totalDownloaded += inChar;
		    			int progress = (int)(totalDownloaded*100 / dialogSize);
		    			
		    			publishProgress("" + progress);
		    			
		    	    }

		    	
		    	inputStream.close();
		        // finish is called after the input stream is closed and before the web-service
		        // registration.
		        ftpUtil.finish();


				String status_social_media = talvitix.getString("statusSocialMedia","");
			    String title_recording = DBAdapter.getSearchSingerRecording(FileidMp3);
			    String downloaddate_recording = DBAdapter.getSearchDownloadDateRecording(FileidMp3);
			    
				 urlDownloadRecording = context
							.getString(R.string.webservice_server_know)
							+ "/service.php?command=insertRecording"
							+ "&idloginuser="+ talvitix.getString("idLoginUser", "")
							+ "&usernamelogin="+ talvitix.getString("nameLoginUser", "")
							+ "&fileidmp3=" + FileidMp3
							+ "&socialmedia="+status_social_media 
							+ "&title=" + title_recording
							+ "&downloaddate=" + downloaddate_recording;
				
				// Same URL building and space replacement as in UploadRecordingToFirebaseStorage.
				urlDownloadRecording = urlDownloadRecording.replace(" ", "@123@");
			    
				json_obj = getJSONFromUrl(urlDownloadRecording);
				
				DBaction = parseJsonInsertRecording(json_obj);
				
                if (DBaction == true) {
					return "true";
				} else {
					return "false";
				}
						
						
			} catch (FTPException ex) {
				
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				return "false";
			} catch (IOException ex) {
				ex.printStackTrace();
				return "false";
			} finally {
				// The FTP connection is disconnected on every exit from the transfer block,
				// including the returns inside it.
				try {
					ftpUtil.disconnect();
				} catch (FTPException ex) {
					ex.printStackTrace();
				}
			}
            
			// Reached after an FTPException from the transfer, which is caught without a return.
			return "false";


		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		dialog.setProgress(Integer.parseInt(progress[0]));
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// Only "true" marks the recording as uploaded in the database and reloads the list;
		// "exist" shows record_upload_file_exist and everything else record_upload_failed.
		if (result.equals("true")) {

			DBaction = DBAdapter
					.UpdateRecordDownload(FileidMp3);
			if (DBaction) {

				msg_udp = context.getResources().getString(
						R.string.record_upload_success);
				new AsyncLoadRecordDownloadSong().execute();

			} else {

				msg_udp = context.getResources().getString(
						R.string.record_upload_failed);

			}
		} else if (result.equals("exist")){
			msg_udp = context.getResources().getString(
					R.string.record_upload_file_exist);
			
		}else {
			msg_udp = context.getResources().getString(
					R.string.record_upload_failed);
		}

		Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();

	}

      
 }


/**
 * Deletes one recording given its full '#' key and reloads the list on success; message holds the
 * text shown in onPostExecute.
 */
class AsyncDeleteRecording extends
AsyncTask<String, String, Boolean> {
	
	String FileMp3;
	
	public AsyncDeleteRecording(String FileMp3){
		this.FileMp3 = FileMp3;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DBAdapter.init(context);
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.Loading));
		dialog.show();

	}

   String message;
	@Override
	protected Boolean doInBackground(String... params) {

		try {

			String[] parts = FileMp3.split("#");

			String delFilename;
			String local_recording;

			delFilename = parts[0];
			local_recording = dir_path_record_download + "/"
					+ delFilename;

			File file = new File(local_recording);
			
			// For an uploaded recording with a logged-in user, deletion needs the server: the
			// probe must pass, the storage delete is started, and only after the deleteRecording
			// command replies ok are the local file and database row removed.
			Uploaded = DBAdapter.checkRecordingHasBeenUploaded(parts[0]);
			
			if(Uploaded.equals("UPLOADED") && !talvitix.getString("idLoginUser", "").equals("")){
				System.out.println("Delete Uploaded");
				
				
				if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
							
					message = context.getResources().getString(
							R.string.record_delete_not_connection);
					return false;
							
				}else{
				
				String  status_social_media = talvitix.getString("statusSocialMedia","");
				DeleteRecordingToFirebaseStorage(parts[0]);
				String urlDeleteRecording = context
						.getString(R.string.webservice_server_know)
						+ "/service.php?command=deleteRecording"
						+ "&iduser=" + talvitix.getString("idLoginUser", "")		
						+ "&fileidmp3=" + parts[0]
						+ "&socialmedia="+status_social_media;
				 
				JSONObject json_obj = getJSONFromUrl(urlDeleteRecording);
				DBaction = parseJsonDeleteRecording(json_obj);
				
				if (DBaction == true) {
					// A missing local file still counts as success once the server delete is
					// confirmed, so the row is removed anyway; a file that exists but cannot be
					// deleted keeps the row and reports record_delete_failed.
					if (file.exists()) {

						if (file.delete()) {

							DBaction = DBAdapter
									.DeleteRecordDownload(parts[0]);
							message = context.getResources().getString(
									R.string.record_delete_success);
							return true;
						
						} else {
							message = context.getResources().getString(
									R.string.record_delete_failed);
						}
					} else {
						
						message = context.getResources().getString(
								R.string.record_delete_success);
						DBaction = DBAdapter
								.DeleteRecordDownload(parts[0]);
						return true;
					
					}

				} else {
					
					message = context.getResources().getString(
							R.string.record_delete_failed);
				}
					
				}
				
			}else{
				// A recording never uploaded, or any recording while logged out, is removed
				// locally only, with no server or storage call.
				System.out.println("Delete Not Uploaded");
				// A key starting with '#', such as "#a#b", splits into an empty first segment;
				// then the file step is skipped and only the database row is removed.
				if (delFilename.equals("")) {
					
					message = context.getResources().getString(
							R.string.record_delete_success);
					DBaction = DBAdapter
							.DeleteRecordDownload(parts[0]);
					return true;
				
				} else {

					if (file.exists()) {

						if (file.delete()) {

							DBaction = DBAdapter
									.DeleteRecordDownload(parts[0]);
							message = context.getResources().getString(
									R.string.record_delete_success);
							return true;

						} else {
							message = context.getResources().getString(
									R.string.record_delete_failed);
						}

					} else {
						message = context.getResources().getString(
								R.string.record_delete_success);
						DBaction = DBAdapter
								.DeleteRecordDownload(parts[0]);
						return true;
					}
				}
			}
			

		} catch (IndexOutOfBoundsException e) {

			// Reached when the key has no first segment at all: "#" or "##" split into an empty
			// array, so parts[0] throws and record_file_not_fount is reported.
			message = context.getResources().getString(
					R.string.record_file_not_fount);
			e.printStackTrace();
		}
		
		return false;
	}

	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// The toast shows message on every outcome; only true reloads the list.
		dialog.dismiss();
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

		if (result == true) {
			new AsyncLoadRecordDownloadSong().execute();
		}

	}

}

/**
 * The remaining share tasks follow one pattern: probe, fetch the link with getLinkShareRecording
 * and parseJsonLinkShare2, then act on it in onPostExecute, where "0" means the probe failed.
 */
class AsyncTwitterShare extends AsyncTask<String, String, String> {
	String FileidMp3;
	
	public AsyncTwitterShare(String fileIdMp3){
		FileidMp3 = fileIdMp3;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Loading...");
		dialog.show();
	}

	String url_link_share;
	protected String doInBackground(String... params) {
		
       if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
			
			return "0";
			
		}
		
		try {
			
			String status_social_media = talvitix.getString("statusSocialMedia","");
			String	urlLinkShare = context
						.getString(R.string.webservice_server_know)
						+ "/service.php?command=getLinkShareRecording"
						+ "&iduser=" + talvitix.getString("idLoginUser", "")
						+"&socialmedia=" + status_social_media 
						+ "&fileidmp3=" + FileidMp3;
			
			 JSONObject json_obj = getJSONFromUrl(urlLinkShare); 
			 url_link_share = parseJsonLinkShare2(json_obj);
			
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
	
		// Any exception while fetching is only printed, and the task still returns "1".
		return "1";
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if(result.equals("1")){
			try {
				Intent tweet = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://post?message=" + Uri.encode(url_link_share)));
			    context.startActivity(tweet);
			}catch (ActivityNotFoundException ex) {
	            Toast.makeText(context, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
	        }catch (NullPointerException e) {
	        	Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
	        }catch (RuntimeException e) {
	            Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
	        }
		}else{
			Toast.makeText(context, context.getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();	
		}
		
	}		
}

class AsyncGooglePlusShare extends AsyncTask<String, String, String> {
	String FileidMp3;
	
	public AsyncGooglePlusShare(String fileIdMp3){
		FileidMp3 = fileIdMp3;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Loading...");
		dialog.show();
	}

	String url_link_share;
	protected String doInBackground(String... params) {
		
       if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
			
			return "0";
			
		}
		
		try {
			
			String status_social_media = talvitix.getString("statusSocialMedia","");
			String	urlLinkShare = context
						.getString(R.string.webservice_server_know)
						+ "/service.php?command=getLinkShareRecording"
						+ "&iduser=" + talvitix.getString("idLoginUser", "")
						+"&socialmedia=" + status_social_media 
						+ "&fileidmp3=" + FileidMp3;
			
			 JSONObject json_obj = getJSONFromUrl(urlLinkShare); 
			 url_link_share = parseJsonLinkShare2(json_obj);
			
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
	
		return "1";
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if(result.equals("1")){
			try {
				// Builds a plain-text share intent with ShareCompat and limits it to the one
				// package named in setPackage; if that package is not installed, the
				// ActivityNotFoundException text is shown as a toast.
				Intent shareIntent = ShareCompat.IntentBuilder.from((Activity)context)
				  .setType("text/plain")
				  .setText(url_link_share)
				  .setStream(null)
				  .getIntent()
				  .setPackage("com.google.android.apps.plus");

				context.startActivity(shareIntent);

			}catch (ActivityNotFoundException ex) {
	            Toast.makeText(context, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
	        }catch (NullPointerException e) {
	        	Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
	        }catch (RuntimeException e) {
	            Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
	        }
		}else{
			Toast.makeText(context, context.getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();	
		}
		
	}		

}

class AsyncOthersShare extends AsyncTask<String, String, String> {
	String FileidMp3;

	public AsyncOthersShare(String fileIdMp3){
		FileidMp3 = fileIdMp3;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Loading...");
		dialog.show();
	}

	String url_link_share;
	protected String doInBackground(String... params) {
		
       if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
			
			return "0";
			
		}
		
		try {
			
			String status_social_media = talvitix.getString("statusSocialMedia","");
			String	urlLinkShare = context
						.getString(R.string.webservice_server_know)
						+ "/service.php?command=getLinkShareRecording"
						+ "&iduser=" + talvitix.getString("idLoginUser", "")
						+"&socialmedia=" + status_social_media 
						+ "&fileidmp3=" + FileidMp3;
			
			 JSONObject json_obj = getJSONFromUrl(urlLinkShare); 
			 url_link_share = parseJsonLinkShare2(json_obj);
		}catch (NullPointerException e) {
		    e.printStackTrace();
		}catch (RuntimeException e) {
		    e.printStackTrace();
		}

		return "1";
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		
		if(result.equals("1")){
			
			try {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.setType("text/plain");
				String shareBody = url_link_share;

				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				// Offers the link to any app handling ACTION_SEND of plain text through a chooser
				// titled "Share using".
				context.startActivity(Intent.createChooser(sharingIntent, "Share using"));

			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (RuntimeException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(context, context.getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();	
		}
	
	}
}

class AsyncOpenLinkShare extends AsyncTask<String, String, String> {
	String FileidMp3;
	
	public AsyncOpenLinkShare(String fileIdMp3){
		FileidMp3 = fileIdMp3;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Loading...");
		dialog.show();
	}

	String url_link_share;
	protected String doInBackground(String... params) {
		
       if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
			
			return "0";
			
		}
		
		try {
			
			String status_social_media = talvitix.getString("statusSocialMedia","");
			String	urlLinkShare = context
						.getString(R.string.webservice_server_know)
						+ "/service.php?command=getLinkShareRecording"
						+ "&iduser=" + talvitix.getString("idLoginUser", "")
						+"&socialmedia=" + status_social_media 
						+ "&fileidmp3=" + FileidMp3;
			
			 JSONObject json_obj = getJSONFromUrl(urlLinkShare); 
			 url_link_share = parseJsonLinkShare2(json_obj);
		}catch (NullPointerException e) {
		    e.printStackTrace();
		}catch (RuntimeException e) {
		    e.printStackTrace();
		}

		return "1";
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		
		// Opens the link with whichever app handles ACTION_VIEW for it, only when it is non-empty;
		// otherwise "0" reports no connection and any other result copy_link_not_found.
		if(result.equals("1") && !url_link_share.equals("")){
			
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_link_share));
				context.startActivity(i);
			}catch (NullPointerException e) {
			    e.printStackTrace();
			}catch (RuntimeException e) {
			    e.printStackTrace();
			}	
		

		}else{
			
			if(result.equals("0")){
			
			   Toast.makeText(context, context.getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();	
			
			}else{
				
				Toast.makeText(context, context.getString(R.string.copy_link_not_found), Toast.LENGTH_SHORT).show();	
			
			}
			
		}
			
	}
}

class AsyncCopyLinkShare extends AsyncTask<String, String, String> {
	String FileidMp3;
	
	public AsyncCopyLinkShare(String fileIdMp3){
		FileidMp3 = fileIdMp3;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.Loading));
		dialog.show();
	}

	String url_link_share;
	protected String doInBackground(String... params) {
		
       if (hasServerConnection(context.getString(R.string.ip_ping_internet)) == false) {
			
			return "0";
			
		}
		
		try {
			
			String status_social_media = talvitix.getString("statusSocialMedia","");
			String	urlLinkShare = context
						.getString(R.string.webservice_server_know)
						+ "/service.php?command=getLinkShareRecording"
						+ "&iduser=" + talvitix.getString("idLoginUser", "")
						+"&socialmedia=" + status_social_media 
						+ "&fileidmp3=" + FileidMp3;
			
			 JSONObject json_obj = getJSONFromUrl(urlLinkShare); 
			 url_link_share = parseJsonLinkShare2(json_obj);
		}catch (NullPointerException e) {
		    e.printStackTrace();
		}catch (RuntimeException e) {
		    e.printStackTrace();
		}

		return "1";
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		
		if(result.equals("1") && !url_link_share.equals("")){
			
			try {
				// Below Honeycomb the older android.text.ClipboardManager takes the plain text;
				// from Honeycomb on, the link is stored as a ClipData labelled "text label".
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(url_link_share);
			    } else {
			    	android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
					ClipData clip = ClipData.newPlainText("text label", url_link_share);
					clipboard.setPrimaryClip(clip);
			    }
			}catch (NullPointerException e) {
			    e.printStackTrace();
			}catch (RuntimeException e) {
			    e.printStackTrace();
			}	
			
			// The confirmation toast is shown even if a clipboard exception was caught above.
			Toast.makeText(context, url_link_share+" Copied", Toast.LENGTH_SHORT).show();	

		}else{
			
			if(result.equals("0")){
			
			   Toast.makeText(context, context.getString(R.string.feedback_no_internet_connection), Toast.LENGTH_SHORT).show();	
			
			}else{
				
				Toast.makeText(context, context.getString(R.string.copy_link_not_found), Toast.LENGTH_SHORT).show();	
			
			}
			
		}
			
	}
}

}
