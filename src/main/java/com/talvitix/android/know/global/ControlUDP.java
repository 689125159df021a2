/*
 * Turns taps on the host activity's footer tabs, its control, mood and playlist panels and a mixer
 * popup into UDP commands for the bound room, and shows a toast with each send's result. Every
 * button send goes through commandUDP, which reads hostUDP, passcodeUDP and statusBind from the
 * talvitix preferences and opens the bind dialog instead of sending when the room is not bound.
 * The footer handlers and closeMenuControl show at most one panel at a time and keep the
 * is...LayoutShow flags in step with that panel's visibility. The playlist panel is filled by two
 * background tasks. They fetch '#'-separated replies, look each song up in the local database and
 * give the results to a list adapter. popupwindow_exit and setMixerClick use the PopupWindow that
 * init_ui_control creates, so they fail before that call.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.music.MyRecordActivity;
import com.talvitix.android.know.adapter.music.PlayListAdapter;
import com.talvitix.android.know.adapter.music.SongListAdapter;
import com.talvitix.android.know.adapter.music.SongListAdapterItem;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Wires the host activity's footer tabs, the control, mood and playlist panels and the mixer popup
 * to UDP commands for the bound room. Bind details come from the "talvitix" preferences: hostUDP,
 * passcodeUDP and statusBind. Call init_ui_control after construction and before any panel or
 * popup method.
 */
public class ControlUDP{
	
	/**
	 * Source of every view lookup, resource string, preference file and toast context used below;
	 * all handlers reach the UI through it.
	 */
	private Activity context;
	public RelativeLayout control_layout;
	public ImageView control_layout_press;
	public ListView listViewPlaylist;
	/**
	 * A footer handler that opens one panel sets its flag true and clears the other two, so after
	 * any footer tap at most one of these three flags is true.
	 */
	public boolean isControlLayoutShow;
	public boolean isPlaylistLayoutShow;
	public boolean isVocals;
	/**
	 * Set by the service button to the state it just asked for; the next toggle is decided by the
	 * stored isService preference, not by this field.
	 */
	public boolean isService = false;
	
	public RelativeLayout mood_layout;
	public ImageView mood_layout_press;
	public boolean isMoodLayoutShow;
	
	public RelativeLayout playlist_layout;
	public ImageView playlist_layout_press;
	private View customView;
	SharedPreferences.Editor talvitix_storage;
	SharedPreferences talvitix;
	/**
	 * Created by init_popupwindow_mixer. It stays null until init_ui_control runs, so
	 * popupwindow_exit, setMixerClick and every footer handler that calls them depend on that
	 * call.
	 */
	private PopupWindow mPopupWindow;
	
	public BindRoom bindroom ;
	public Playlist playlist_song;
	public ScroolHidden listViewPlaylistscroolHidden;
	private SongListAdapter playlistAdapter_recenlist;
	private PlayListAdapter playlistAdapter;
	public LoadingProgressPlaylist LoadingPlaylist;
	/**
	 * Text of the last toast from commandUDP, picked from the success or failure string that
	 * matches the command and the send result.
	 */
	public String msg_udp = null ;
	/**
	 * Items for the requested-songs list, rebuilt by AsyncLoadPlayListSong for GET_VODLIST and
	 * shown through PlayListAdapter.
	 */
	final ArrayList<SongListAdapterItem> songlistplaylistAdapterItems = new ArrayList<SongListAdapterItem>();
	/**
	 * Items for the played-songs list, rebuilt for GET_PLAYEDLIST and shown through
	 * SongListAdapter.
	 */
	public ArrayList<SongListAdapterItem> songlistAdapterItems = new ArrayList<SongListAdapterItem>();
	/**
	 * Raw reply of the last list fetch and the song-field count parsed from it, stored before
	 * doInBackground subtracts one. When the next reply is equal, the stored count is reused and
	 * the item lists are left as they are. Both list actions share this one cache.
	 */
	public String temp_playlist = "";
	public Integer temp_total_playlist = 0;
	
	/**
	 * The activity's content view must already be set, because listPlaylist is looked up here and
	 * given its load-more footer at once.
	 */
	public ControlUDP(Activity context){
		this.context = context;
		bindroom = new BindRoom(context);
		talvitix = context.getSharedPreferences("talvitix", Activity.MODE_PRIVATE);
		listViewPlaylist = (ListView) context.findViewById(R.id.listPlaylist);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View footerView = inflater.inflate(R.layout.listview_foot_load_more_layout, null);
	    // The footer is added before any adapter is set on the list, and it stays through every
	    // later setAdapter call made by the playlist task.
	    listViewPlaylist.addFooterView(footerView);
	    LoadingPlaylist = new LoadingProgressPlaylist(context);
	    listViewPlaylistscroolHidden = new ScroolHidden(context,listViewPlaylist);
	    playlist_song = new Playlist(context);
	}
	
	/**
	 * Looks up the panel views, builds the mixer popup and attaches every click handler. Views
	 * that are not kept as fields are reached only through the final locals captured by these
	 * handlers.
	 */
	public void init_ui_control(){
	
		// This has to run first: the mixer and tone buttons below are found inside the view it
		// inflates, and mPopupWindow is created here.
		customView = init_popupwindow_mixer();
		
		control_layout = (RelativeLayout) context.findViewById(R.id.control_rl);
		control_layout_press = (ImageView) context.findViewById(R.id.main_foot_control_iv);
		
		mood_layout = (RelativeLayout) context.findViewById(R.id.atmosphere_rl);
		mood_layout_press = (ImageView) context.findViewById(R.id.main_foot_atmosphere_iv);
		
		playlist_layout = (RelativeLayout) context.findViewById(R.id.point_rl);
		playlist_layout_press = (ImageView) context.findViewById(R.id.main_foot_already_iv);
		
		//RelativeLayout
		final RelativeLayout control_layout_ = (RelativeLayout) context.findViewById(R.id.control_rl);
		RelativeLayout control_title_back_ll = (RelativeLayout) context.findViewById(R.id.control_title_back_ll);
		RelativeLayout atmosphere_title_back_ll = (RelativeLayout) context.findViewById(R.id.atmosphere_title_back_ll);
		LinearLayout main_foot_atmosphere_ll = (LinearLayout) context.findViewById(R.id.main_foot_atmosphere_ll);
		LinearLayout main_foot_control_ll = (LinearLayout) context.findViewById(R.id.main_foot_control_ll);
		LinearLayout main_foot_already_ll = (LinearLayout) context.findViewById(R.id.main_foot_already_ll);
		
		RelativeLayout rl_voice_up = (RelativeLayout) context.findViewById(R.id.rl_voice_up);
	    RelativeLayout rl_voice_down = (RelativeLayout) context.findViewById(R.id.rl_voice_down);
	    
	    // These buttons belong to the popup layout, so they are found in customView rather than in
	    // the activity; lookups through context would not find them.
	    RelativeLayout rl_music_up = (RelativeLayout) customView.findViewById(R.id.rl_music_up);
	    RelativeLayout rl_music_down = (RelativeLayout) customView.findViewById(R.id.rl_music_down);
	    RelativeLayout rl_micro_voice_up = (RelativeLayout) customView.findViewById(R.id.rl_micro_voice_up);
	    RelativeLayout rl_micro_voice_down = (RelativeLayout) customView.findViewById(R.id.rl_micro_voice_down);
	    
	    final LinearLayout btn_tone1 = (LinearLayout) customView.findViewById(R.id.btn_tone1);
		final LinearLayout btn_tone2 = (LinearLayout) customView.findViewById(R.id.btn_tone2);
		final LinearLayout btn_tone3 = (LinearLayout) customView.findViewById(R.id.btn_tone3);
				
		final LinearLayout contorl_reverse_ll = (LinearLayout) context.findViewById(R.id.contorl_reverse_ll);
		final LinearLayout contorl_pause1_ll = (LinearLayout) context.findViewById(R.id.contorl_pause1_ll);
		final LinearLayout contorl_forward_ll = (LinearLayout) context.findViewById(R.id.contorl_forward_ll);
		final LinearLayout contorl_cutsong_ll = (LinearLayout) context.findViewById(R.id.contorl_cutsong_ll);
		
		final LinearLayout contorl_yc_ll = (LinearLayout) context.findViewById(R.id.contorl_yc_ll);
		final LinearLayout contorl_mute_ll = (LinearLayout) context.findViewById(R.id.contorl_mute_ll);
		final LinearLayout contorl_repeat_ll = (LinearLayout) context.findViewById(R.id.contorl_repeat_ll);
		final RelativeLayout rl_button_mixer = (RelativeLayout) context.findViewById(R.id.rl_button_mixer);
		
		final LinearLayout atmosphere_clap_ll = (LinearLayout) context.findViewById(R.id.atmosphere_clap_ll);
		final LinearLayout atmosphere_whistle_ll = (LinearLayout) context.findViewById(R.id.atmosphere_whistle_ll);
		final LinearLayout atmosphere_cheer_ll = (LinearLayout) context.findViewById(R.id.atmosphere_cheer_ll);
		final LinearLayout atmosphere_uncheer_ll = (LinearLayout) context.findViewById(R.id.atmosphere_uncheer_ll);
		final LinearLayout lamp_soft_ll = (LinearLayout) context.findViewById(R.id.lamp_soft_ll);
		final LinearLayout lamp_light_ll = (LinearLayout) context.findViewById(R.id.lamp_light_ll);
		final LinearLayout lamp_action_ll = (LinearLayout) context.findViewById(R.id.lamp_action_ll);
		final LinearLayout lamp_emotion_ll = (LinearLayout) context.findViewById(R.id.lamp_emotion_ll);
		final LinearLayout ll_send_text_to_tv = (LinearLayout) context.findViewById(R.id.ll_send_text_to_tv);
		final LinearLayout ll_call_servic = (LinearLayout) context.findViewById(R.id.ll_call_servic);
		
		final ImageView point_shuffle_ll = (ImageView) context.findViewById(R.id.point_shuffle_ll);
		final LinearLayout point_playlist_ll = (LinearLayout) context.findViewById(R.id.point_playlist_ll);
		final LinearLayout point_recentlist_ll = (LinearLayout) context.findViewById(R.id.point_recentlist_ll);
		final View cursor2 = context.findViewById(R.id.point_option_cursor);
        final View cursor22 = context.findViewById(R.id.point_option_cursor2);
        final View cursor222 = context.findViewById(R.id.cursor);
        
        // An attached listener makes the panel clickable, so taps on its background are consumed
        // by the panel and do not reach the views behind it.
        mood_layout.setOnClickListener(new View.OnClickListener() {    
			@Override
			public void onClick(View v) {

			}
		});
        
        control_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
		
				}
		});
        
        // From here on, most buttons send one fixed command string through commandUDP. That method
        // does the bind check, the send and the toast, so a new button only needs a new case
        // there.
        rl_voice_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//객제동, +음량
				String cmd = "VOL+";
				commandUDP(cmd);
			}
		});
        
        rl_voice_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//객제동, -음량
				String cmd = "VOL-";
				commandUDP(cmd);
			}
		});
        rl_music_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//반제동, +음량
				String cmd = "MUSIC+";
				commandUDP(cmd);
			}
		});
        
        rl_music_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//반제동, -음량
				String cmd = "MUSIC-";
				commandUDP(cmd);
			}
		});
        rl_micro_voice_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//마이크, +음량
				String cmd = "MIC+";
				commandUDP(cmd);
			}
		});
        rl_micro_voice_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//마이크, -음량
				String cmd = "MIC-";
				commandUDP(cmd);
			}
		});
        // The three tone buttons send the key-down, key-reset and key-up commands. Each has its
        // own success and failure string in commandUDP.
        btn_tone1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//TONE-
				String cmd = "V5_KEY_SUB";
				commandUDP(cmd);
			}
		});
        btn_tone2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//TONE 원키
				String cmd = "V5_KEY_ZERO";
				commandUDP(cmd);
			}
		});
        btn_tone3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//TONE+
				String cmd = "V5_KEY_ADD";
				commandUDP(cmd);
			}
		});
        
        contorl_pause1_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//중자

				String cmd = "ZT";
				commandUDP(cmd);
				
			}
		});
        contorl_reverse_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//뒤로
				String cmd = "V5_SEEK_BACK";
				commandUDP(cmd);
			}
		});
        contorl_forward_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//앞으로
				String cmd = "V5_SEEK_FORWD";
				commandUDP(cmd);
			}
		});
        
        contorl_cutsong_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//절자


				String cmd = "NEXT==>";
				commandUDP(cmd);
				
			}
		});
        contorl_mute_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//무소리
				String cmd = "V5_SOUND_S_MUTE";
				commandUDP(cmd);
			}
		});
        // Toggles the mixer popup. control_layout_ is its anchor and rl_button_mixer gets the
        // pressed or normal background.
        rl_button_mixer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				setMixerClick(control_layout_,rl_button_mixer);
			}
		});
        contorl_repeat_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//반복
				String cmd = "REPEAT";
				commandUDP(cmd);
				
			}
		});

        contorl_yc_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//반원

				// The bind check is repeated here because GET_PLAYING has to reach the room before
				// commandUDP's own check would run.
				if (talvitix.getString("hostUDP", "").equals("") || talvitix.getString("passcodeUDP", "").equals("") || talvitix.getString("statusBind", "").equals("Connect")) {
				
					bindroom.CustomDialogBIND();
					return;			
				}
				String cmd = "YC";
				
				UDPClient udpgetp = new UDPClient(context,talvitix.getString("hostUDP", ""),talvitix.getString("passcodeUDP", ""));
				// The current-playing reply is split on '#', and its fifth field (index 4) holds
				// the current track mode.
				String getPlaying = udpgetp.GET_PLAYING();
				String[] vocals = null;

				// A reply with fewer than five fields, or a null reply (its NullPointerException
				// is a RuntimeException), ends in a catch block with cmd still "YC", so YC is then
				// sent.
				try {
			           vocals = getPlaying.split("#");
			           cmd = vocals[4];
		            } catch (IndexOutOfBoundsException e) {
		            	cmd = (cmd=="yc")?"BC":"YC";
		    			e.printStackTrace();
		            }catch (RuntimeException e) {
		            	cmd = (cmd=="yc")?"BC":"YC";
		    			e.printStackTrace();
		            }
 
				// Inverts the reported mode: "yc" gives BC, and any other value gives YC. Example:
				// a reply "a#b#c#d#yc" sends BC.
				if (cmd.equals("yc")) {
					
					cmd = "BC";
				} else {
					
					cmd = "YC";
				}
				commandUDP(cmd);
			}
		});
 
        /*분위기 class*/
        atmosphere_clap_ll .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cmd = "GZ";
				commandUDP(cmd);
			}
		});
        atmosphere_whistle_ll .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cmd = "KS";
				commandUDP(cmd);
			}
		});
        atmosphere_cheer_ll.setOnClickListener(new View.OnClickListener() {//좋아요
		
			@Override
			public void onClick(View v) {

				String cmd = "HH";
				commandUDP(cmd);
			}
		});
        
        atmosphere_uncheer_ll.setOnClickListener(new View.OnClickListener() {//싫어요

			@Override
			public void onClick(View v) {

				String cmd = "DC";
				commandUDP(cmd);
			}
		});
        lamp_soft_ll  .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cmd = "NET_RH";
				commandUDP(cmd);
			}
		});
        lamp_light_ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String cmd = "NET_ML";
				commandUDP(cmd);
			}
		});
        lamp_action_ll .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cmd = "NET_DG";
				commandUDP(cmd);
			}
		});
        lamp_emotion_ll .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cmd = "NET_RQ";
				commandUDP(cmd);
			}
		});
        ll_send_text_to_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending text needs a bound room too, and SendTextTV does its own sending, so the
				// check has to be made here.
				if (talvitix.getString("hostUDP", "").equals("") || talvitix.getString("passcodeUDP", "").equals("") || talvitix.getString("statusBind", "").equals("Connect")) {
					
					bindroom.CustomDialogBIND();
					return;	
					
				}
				SendTextTV sendtv = new SendTextTV(context);
				sendtv.CustomDialogSendMessage();
			}
		});
        
        ll_call_servic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cmd = "";
				// When isService was never stored, the default "" is not "false", so the first tap
				// sends SERVICE_OFF and stores "false"; the next tap sends SERVICE_ON and stores
				// "true".
				if (talvitix.getString("isService", "").equals("false")) {
					cmd = "SERVICE_ON";
					isService = true;
				}else{
					cmd = "SERVICE_OFF";
					isService = false;
				}
				commandUDP(cmd);
				// The flag is stored whatever commandUDP did, except when it only showed the bind
				// dialog and sent nothing.
				if (talvitix.getString("hostUDP", "").equals("") || talvitix.getString("passcodeUDP", "").equals("") || talvitix.getString("statusBind", "").equals("Connect"))
					return;
				talvitix_storage = talvitix.edit();
				talvitix_storage.putString("isService", String.valueOf(isService));
				talvitix_storage.commit();
				System.out.println(talvitix.getString("isService", ""));
			}

		});
        // The mood panel's back control closes only that panel and resets its footer icon. It does
        // not dismiss the mixer popup.
        atmosphere_title_back_ll.setOnClickListener(new View.OnClickListener() { //분위기-close

			@Override
			public void onClick(View v) {

				mood_layout_press.setImageResource(R.drawable.main_atmosphere);
	    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
				mood_layout.startAnimation(animation);
	    		mood_layout.setVisibility(View.INVISIBLE);
	    		isMoodLayoutShow = false;
			}
		});
        
        // The mixer popup belongs to the control panel, so it is dismissed before the panel slides
        // out.
        control_title_back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mPopupWindow.dismiss();
				control_layout_press.setImageResource(R.drawable.main_play_control);
	    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
				control_layout.startAnimation(animation);
	    		control_layout.setVisibility(View.INVISIBLE);
	    		isControlLayoutShow = false;
			}
		});
        
        // Each footer tab first closes the mixer popup, then either opens its panel and hides the
        // other two (resetting their flags and icons) or, when its panel is already open, closes
        // it.
        main_foot_atmosphere_ll.setOnClickListener(new View.OnClickListener() { //분위기

			@Override
			public void onClick(View v) {
				popupwindow_exit();
			if(!isMoodLayoutShow){//분위기 
				mood_layout_press.setImageResource(R.drawable.main_atmosphere_pressed);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
				mood_layout.startAnimation(animation);
				control_layout.setVisibility(View.INVISIBLE);
	    		mood_layout.setVisibility(View.VISIBLE);
	    		playlist_layout.setVisibility(View.INVISIBLE);
	    		isMoodLayoutShow = true;
	    		isControlLayoutShow = false;	
	    		isPlaylistLayoutShow = false;	
	    		control_layout_press.setImageResource(R.drawable.main_play_control);
	    		playlist_layout_press.setImageResource(R.drawable.main_already_songs);
	    	}else{
	    		mood_layout_press.setImageResource(R.drawable.main_atmosphere);
	    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
				mood_layout.startAnimation(animation);
	    		mood_layout.setVisibility(View.INVISIBLE);
	    		isMoodLayoutShow = false;
	    	}
			}
		});
        
        main_foot_control_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow_exit();
				if(!isControlLayoutShow){
					control_layout_press.setImageResource(R.drawable.main_play_control_pressed);
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
					control_layout.startAnimation(animation);
					mood_layout.setVisibility(View.INVISIBLE);
		    		control_layout.setVisibility(View.VISIBLE);
		    		playlist_layout.setVisibility(View.INVISIBLE);
		    		isControlLayoutShow = true;
		    		isMoodLayoutShow = false;
		    		isPlaylistLayoutShow = false;
		    		mood_layout_press.setImageResource(R.drawable.main_atmosphere);
		    		playlist_layout_press.setImageResource(R.drawable.main_already_songs);
		    	}else{
		    		control_layout_press.setImageResource(R.drawable.main_play_control);
		    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
					control_layout.startAnimation(animation);
		    		control_layout.setVisibility(View.INVISIBLE);
		    		isControlLayoutShow = false;
		    	}
			}
		});
        
        // Opening the playlist panel needs a bound room, because it fetches lists at once. An
        // unbound tap shows the bind dialog and changes no panel state.
        main_foot_already_ll.setOnClickListener(new View.OnClickListener() { //- 이전플레이!

			@Override
			public void onClick(View v) {
				popupwindow_exit();
				if (talvitix.getString("hostUDP", "").equals("") || talvitix.getString("passcodeUDP", "").equals("") || talvitix.getString("statusBind", "").equals("Connect")) {
					
					bindroom.CustomDialogBIND();
					return;	
					
				}
				if(!isPlaylistLayoutShow){
					// The cursor is reset to the requested-songs tab each time the panel opens,
					// matching the GET_VODLIST fetch below.
					setCursorPlaylist_init(cursor2,cursor22,cursor222);
					playlist_layout_press.setImageResource(R.drawable.main_already_songs_pressed);
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
					playlist_layout.startAnimation(animation);
		    		mood_layout.setVisibility(View.INVISIBLE);
		    		control_layout.setVisibility(View.INVISIBLE);
		    		playlist_layout.setVisibility(View.VISIBLE);
		    		isControlLayoutShow = false;
		    		isMoodLayoutShow = false;
		    		isPlaylistLayoutShow = true;
		    		control_layout_press.setImageResource(R.drawable.main_play_control);
		    		mood_layout_press.setImageResource(R.drawable.main_atmosphere);
		    		// The panel opens with three fetches: the now-playing song, the requested list
		    		// as an AsyncTask, and the played-list count as a second AsyncTask. The two
		    		// tasks can finish in either order.
		    		playlist_song.loadPlaying();
		    		getPlaylist_Recentlist("GET_VODLIST");
		    		getTotal_Recentlist();//点播/已点播
		    		
		    	}else{
		    		playlist_layout_press.setImageResource(R.drawable.main_already_songs);
		    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
					playlist_layout.startAnimation(animation);
		    		playlist_layout.setVisibility(View.INVISIBLE);
		    		isPlaylistLayoutShow = false;
		    	}
			}
		});
        
        // Sends the shuffle command only; the shown list is not reloaded after it.
        point_shuffle_ll.setOnClickListener(new View.OnClickListener() {//点播洗牌!

			@Override
			public void onClick(View v) {
				String cmd = "V5_YD_LIST_DL";
				commandUDP(cmd);
					

			}
		});
        point_playlist_ll.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {

				// Moves the tab cursor and then fetches the requested list again. The shared reply
				// cache still decides whether the items are rebuilt.
				setCursorPlaylist(cursor2,cursor22,cursor222);
				getPlaylist_Recentlist("GET_VODLIST");
				
			}
		});
        
        point_recentlist_ll.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {

					setCursorRecentlist(cursor2,cursor22,cursor222);
					getPlaylist_Recentlist("GET_PLAYEDLIST");//已点播
					
			}
		});
        
	}
		
	/**
	 * Closes the mixer popup and then at most one panel, checked in the order mood, control,
	 * playlist. Returns true when a panel was closed and false when none was open, so the caller
	 * can tell whether anything was dismissed.
	 */
	public boolean  closeMenuControl () {
		popupwindow_exit();
		if(isMoodLayoutShow){//분위기
			mood_layout_press.setImageResource(R.drawable.main_atmosphere);
    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
			mood_layout.startAnimation(animation);
    		mood_layout.setVisibility(View.INVISIBLE);
    		isMoodLayoutShow = false;
    		return true;
		}else if(isControlLayoutShow){//중자
			control_layout_press.setImageResource(R.drawable.main_play_control);
    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
			control_layout.startAnimation(animation);
    		control_layout.setVisibility(View.INVISIBLE);
    		isControlLayoutShow = false;
    		return true;
		}else if(isPlaylistLayoutShow){//이전플레이
			playlist_layout_press.setImageResource(R.drawable.main_already_songs);
    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
			playlist_layout.startAnimation(animation);
    		playlist_layout.setVisibility(View.INVISIBLE);
    		isPlaylistLayoutShow = false;
    		// Only the playlist branch does this, because the scroll-hiding helper is bound to the
    		// playlist list view.
    		setlistViewPlaylistscroolHidden();
    		return true;
		}
		return false;
	   }
	
	/**
	 * Bind guard, then a fresh UDPClient for each call, then one send whose boolean result picks a
	 * success or failure string. The toast at the end is shown for every path except the unbound
	 * one, which returns early.
	 */
	public void commandUDP(String cmd){
		// statusBind equal to "Connect" counts as unbound; HALT writes that same value, so after a
		// successful HALT every later call opens the bind dialog.
		if ( (talvitix.getString("hostUDP", "").equals("") || talvitix.getString("passcodeUDP", "").equals("")) || talvitix.getString("statusBind", "").equals("Connect")){
			bindroom.CustomDialogBIND();
			return ;
		}
		UDPClient udpclient = new UDPClient(context,talvitix.getString("hostUDP", ""),talvitix.getString("passcodeUDP", ""));
		// Every shown handler passes one of these literal strings. An unknown string falls to
		// default, which sends nothing and shows the send-failed toast.
		switch (cmd) {
			case "ZT": case "PLAY":
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_play_pause_success);}
				else{msg_udp = context.getResources().getString(R.string.control_play_pause_failed);}
				break;
			case "YC":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_accompany_original_success);}
				else{msg_udp = context.getResources().getString(R.string.control_accompany_original_failed);}
				break;
			case "BC":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_accompany_original_success);}
				else{msg_udp = context.getResources().getString(R.string.control_accompany_original_failed);}
				break;
			case "NEXT==>":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_next_success);}
				else{msg_udp = context.getResources().getString(R.string.control_next_failed);}
				break;
			case "REPEAT":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_replay_success);}
				else{msg_udp = context.getResources().getString(R.string.control_replay_failed);}
				break;
			case "DC":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.atmosphere_dislike_success);}
				else{msg_udp = context.getResources().getString(R.string.atmosphere_dislike_failed);}
				break;
			case "HH":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.atmosphere_like_success);}
				else{msg_udp = context.getResources().getString(R.string.atmosphere_like_failed);}
				break;
			case "GZ":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.atmosphere_clap_success);}
				else{msg_udp = context.getResources().getString(R.string.atmosphere_clap_failed);}
				break;
			case "KS":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.atmosphere_whistle_success);}
				else{msg_udp = context.getResources().getString(R.string.atmosphere_whistle_failed);}
				break;
			case "VOL+":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_volumeplus_success);}
				else{msg_udp = context.getResources().getString(R.string.control_volumeplus_failed);}
				break;
			case "VOL-":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_volumeminus_success);}
				else{msg_udp = context.getResources().getString(R.string.control_volumeminus_failed);}
				break;
			case "MIC+":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_micplus_success);}
				else{msg_udp = context.getResources().getString(R.string.control_micplus_failed);}
				break;
			case "MIC-":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_micminus_success);}
				else{msg_udp = context.getResources().getString(R.string.control_micminus_failed);}
				break;
			case "MUSIC+":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_musicplus_success);}
				else{msg_udp = context.getResources().getString(R.string.control_musicplus_failed);}
				break;
			case "MUSIC-":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_musicminus_success);}
				else{msg_udp = context.getResources().getString(R.string.control_musicminus_failed);}
				break;
			case "V5_KEY_SUB":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_keytone1_success);}
				else{msg_udp = context.getResources().getString(R.string.control_keytone1_failed);}
				break;
			case "V5_KEY_ZERO":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_keytone2_success);}
				else{msg_udp = context.getResources().getString(R.string.control_keytone2_failed);}
				break;
			case "V5_KEY_ADD":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_keytone3_success);}
				else{msg_udp = context.getResources().getString(R.string.control_keytone3_failed);}
				break;
			case "V5_YD_LIST_DL":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_shufle_success);}
				else{msg_udp = context.getResources().getString(R.string.control_shufle_failed);}
				break;
			case "V5_SOUND_S_MUTE":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_mute_success);}
				else{msg_udp = context.getResources().getString(R.string.control_mute_failed);}
				break;
			case "V5_SEEK_BACK":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_reserve_success);}
				else{msg_udp = context.getResources().getString(R.string.control_reserve_failed);}
				break;
			case "V5_SEEK_FORWD":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.control_forward_success);}
				else{msg_udp = context.getResources().getString(R.string.control_forward_failed);}
				break;
			// The four lamp commands and the two service commands all report with the same generic
			// server success and failure strings.
			case "NET_RH":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.get_server_success);}
				else{msg_udp = context.getResources().getString(R.string.get_server_failed);}
				break;
			case "NET_ML":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.get_server_success);}
				else{msg_udp = context.getResources().getString(R.string.get_server_failed);}
				break;
			case "NET_DG":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.get_server_success);}
				else{msg_udp = context.getResources().getString(R.string.get_server_failed);}
				break;
			case "NET_RQ":
				
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.get_server_success);}
				else{msg_udp = context.getResources().getString(R.string.get_server_failed);}
				break;
			case "SERVICE_ON":
			
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.get_server_success);}
				else{msg_udp = context.getResources().getString(R.string.get_server_failed);}
				break;	
			case "SERVICE_OFF":
			
				if(udpclient.sendUDP(cmd)){msg_udp = context.getResources().getString(R.string.get_server_success);}
				else{msg_udp = context.getResources().getString(R.string.get_server_failed);}
				break;		
			// After a successful HALT the stored binding is wiped and the settings menu is reset:
			// the bind label goes back to its default and the power-off row is hidden.
			case "HALT":
				
				if(udpclient.sendUDP(cmd)){
					
					
					// commit writes synchronously, so the cleared binding is already in place for
					// any handler that reads it next.
					talvitix_storage = talvitix.edit();
		   	         talvitix_storage.putString("passcodeUDP", "");
		   	         talvitix_storage.putString("hostUDP", "");
		   	         talvitix_storage.putString("statusBind", "Connect");
		   	         talvitix_storage.commit();
		             
		             TextView bindroom_tv = (TextView) context.findViewById(R.id.setting_bingroom_tv);
		             bindroom_tv.setText(context.getString(R.string.leftmenu_bindroom));
	
		             RelativeLayout power_off = (RelativeLayout) context.findViewById(R.id.setting_power_off_rl);
		             power_off.setVisibility(View.GONE);
		             msg_udp = context.getResources().getString(R.string.halt_success);
				}else{msg_udp = context.getResources().getString(R.string.halt_failed);}
				break;	
			default:
				
				msg_udp = context.getResources().getString(R.string.send_failed);
				break;
		}
		// For HALT, msg_udp is set only after the preference and view updates, so the toast
		// reflects the send result.
		Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Starts a new task on each call; action must be GET_VODLIST or GET_PLAYEDLIST, and any other
	 * value is handled like GET_VODLIST.
	 */
	public void getPlaylist_Recentlist(String action){
		new AsyncLoadPlayListSong(action).execute();
	}
	public void getTotal_Recentlist(){
		new AsyncLoadTotalRecentList().execute();
	}
	
	/**
	 * Delegates to ScroolHidden's show_control_layout for the playlist list view.
	 */
	public void setlistViewPlaylistscroolHidden(){
		listViewPlaylistscroolHidden.show_control_layout();
	}
	
	/**
	 * Fetches one song list on a background thread, maps each song field to local database rows,
	 * and on the UI thread chooses the adapter and the count label that fit the action.
	 */
	class AsyncLoadPlayListSong extends AsyncTask<String, String, String> {
		String action = "";
		public AsyncLoadPlayListSong (String action1) {
			action = action1;
        }
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The database helper is initialised on the UI thread before doInBackground queries
            // it.
            DBAdapter.init(context);

            // The adapter is removed while loading, so the old list is not shown under the
            // progress indicator.
            listViewPlaylist.setAdapter(null);
            LoadingPlaylist.starting();
		}
			@Override
			protected String doInBackground(String... args) {
			
			// index starts at 1 because field 0 of the split reply is skipped and not treated as a
			// song.
			int index = 1;
			 Integer total_playlist = 0;
				UDPClient udpclient1 = new UDPClient(context,talvitix.getString("hostUDP", ""),talvitix.getString("passcodeUDP", ""));
				if (action == "GET_PLAYEDLIST"){ 
				
					try{
					String GET_PLAYLIST = udpclient1.GET_PLAYLIST("GET_PLAYEDLIST");
						// On a cache hit the parsed count is reused and songlistAdapterItems keeps
						// the items built from the earlier equal reply.
						if(temp_playlist.equals(GET_PLAYLIST)){
							total_playlist = temp_total_playlist;
						}else{
							try{
							String songS[] = GET_PLAYLIST.split("#");
							String A="",C="",H="";
							songlistAdapterItems.clear();
					        index = 1;
					   		// The count goes up once for each song field, whether or not the
					   		// database finds it. Every row found for that field is added with
					   		// position total_playlist - 1, so rows from one field share a
					   		// position.
					   		for(;index<songS.length;index++){
					   				List <SongData> song =  DBAdapter.getSearchSingleSong(songS[index]);
							        		total_playlist++;
							        		for (SongData get : song){
									        		A = get.getA();
									        		C = get.getC();
									        		H = get.getH(); 
									        		songlistAdapterItems.add(new SongListAdapterItem(total_playlist-1,A,C,H)) ;
							        			}
					   												
					   		}
							}catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}catch (NullPointerException e) {
								e.printStackTrace();
							}catch (RuntimeException e) {
								e.printStackTrace();
							}
					   			// The cache is updated after the inner catches as well, so a reply
					   			// that failed partway still stores the count reached before the
					   			// failure.
					   			temp_playlist=GET_PLAYLIST;temp_total_playlist = total_playlist;
					   		} 
					}catch (NullPointerException e) {

						e.printStackTrace();
					}catch (IndexOutOfBoundsException  e) {
					
						e.printStackTrace();
					
					}catch (RuntimeException e) {
				
					e.printStackTrace();
					
					}
					
				}else{
				
				try{
					// Same parsing as the played-list branch, but it fills
					// songlistplaylistAdapterItems. Both branches write the shared temp_playlist
					// cache.
					String GET_PLAYLIST = udpclient1.GET_PLAYLIST("GET_VODLIST");
						if(temp_playlist.equals(GET_PLAYLIST)){
							total_playlist = temp_total_playlist;
						}else{
							try{
							String songS[] = GET_PLAYLIST.split("#");
							String A="",C="",H="";
							songlistplaylistAdapterItems.clear();
					        index = 1;
					   		for(;index<songS.length;index++){
					   				List <SongData> song =  DBAdapter.getSearchSingleSong(songS[index]);
					   				total_playlist++;
				        		for (SongData get : song){
				        				A = get.getA();
				        				C = get.getC();
				        				H = get.getH(); 
				        				songlistplaylistAdapterItems.add(new SongListAdapterItem(total_playlist-1,A,C,H)) ;
							
				        			}
					   			}
							}catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}catch (NullPointerException e) {
								e.printStackTrace();
							}catch (RuntimeException e) {
								e.printStackTrace();
							}
					   			temp_playlist=GET_PLAYLIST;temp_total_playlist = total_playlist;
					   		} 
					}catch (NullPointerException  e) {

							e.printStackTrace();
					}catch (IndexOutOfBoundsException e) {
						
							e.printStackTrace();
					
					}catch (RuntimeException e) {
				
					 	e.printStackTrace();
		
					}
				}
			
			// The song-field count is lowered by one and floored at zero. Example: a reply that
			// splits into four fields gives total 3 and returns "2"; two fields give total 1 and
			// return "0".
			total_playlist = total_playlist - 1;
			if(total_playlist < 0)
				total_playlist = 0;
			
			return total_playlist.toString();
	
		}
		@Override
		protected void onPostExecute(final String song) {
		super.onPostExecute(song);

			try{
						       	
					if(song.equals("0")){
						LoadingPlaylist.empty();
						listViewPlaylist.setVisibility(View.GONE);
			        	
			        }else{
			        	LoadingPlaylist.finish();
			        	listViewPlaylist.setVisibility(View.VISIBLE);
			        	// Played songs use SongListAdapter, which also receives the activity.
			        	// Requested songs use PlayListAdapter. Each writes the count to its own
			        	// tab label.
			        	if(action == "GET_PLAYEDLIST"){
			        		TextView point_count_recent = (TextView) context.findViewById(R.id.point_count_recent); 
			        		point_count_recent.setText(song);
			        		playlistAdapter_recenlist = new SongListAdapter(context, R.layout.singer_personal_listitem_layout, songlistAdapterItems);
			        		// Both adapters are given the current binding and login status read at
			        		// bind time, not at fetch time.
			        		playlistAdapter_recenlist.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
			        		playlistAdapter_recenlist.setStatusLogin(talvitix.getString("statusLogin", ""));
			        		playlistAdapter_recenlist.setAcitivity(context);
			        		listViewPlaylist.setAdapter(playlistAdapter_recenlist);
			               
			        	}else{
			        		TextView point_count_playlist = (TextView) context.findViewById(R.id.point_count_playlist); 
			        		point_count_playlist.setText(song);
			        		playlistAdapter = new PlayListAdapter(context, R.layout.point_list_item_layout, songlistplaylistAdapterItems);
			        		playlistAdapter.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
			        		playlistAdapter.setStatusLogin(talvitix.getString("statusLogin", ""));
			        		listViewPlaylist.setAdapter(playlistAdapter);
			               
			        	}
			        } 
					
			}catch (NullPointerException e) {
				LoadingPlaylist.empty();
				e.printStackTrace(); 
			
			}catch (IndexOutOfBoundsException e) {
				LoadingPlaylist.empty();
				e.printStackTrace();	  
			}catch (RuntimeException e) {
				LoadingPlaylist.empty();
				e.printStackTrace();	
		}
	}
}
	/**
	 * Fetches only the played-list count so the recent tab label can be filled without loading
	 * that list.
	 */
	class AsyncLoadTotalRecentList extends AsyncTask<String, String, String> {
		
		@Override
			protected String doInBackground(String... args) {
				UDPClient udpclient1 = new UDPClient(context,talvitix.getString("hostUDP", ""),talvitix.getString("passcodeUDP", ""));
				String GET_TOTAL_RECENTLIST = udpclient1.GET_TOTAL_RECENTLIST();
				String total_recent = GET_TOTAL_RECENTLIST;
					try{
							
							String songS[] = GET_TOTAL_RECENTLIST.split("#");
							// The count is the third field (index 2) of the reply, and "NOTHING"
							// is turned into "0". Example: "x#y#12" gives "12", and "x#y#NOTHING"
							// gives "0".
							total_recent = songS[2].equals("NOTHING")? "0" :songS[2] ;
							
					}catch (IndexOutOfBoundsException  e) {
								e.printStackTrace();
						
					}catch (NullPointerException  e) {

							e.printStackTrace();
						
					}catch (RuntimeException e) {
				
							e.printStackTrace();
					
					}
					
					// When parsing fails, total_recent still holds the raw reply from its first
					// assignment, and that raw reply is what the label shows.
					return total_recent;
		
		}
		@Override
		protected void onPostExecute(final String song) {
		super.onPostExecute(song);

				// Writes to the same label that AsyncLoadPlayListSong sets for GET_PLAYEDLIST, so
				// whichever task finishes last decides the shown value.
				TextView point_count_recent = (TextView) context.findViewById(R.id.point_count_recent);
				point_count_recent.setText(song);
	}
}
	
	/**
	 * Puts the cursor under the requested-songs tab by giving cursor22 a right margin of half the
	 * screen width minus 20. Example: a 1080-pixel screen gives a margin of 520. It does not
	 * depend on cursor2 having been measured.
	 */
	public  void setCursorPlaylist_init(View cursor2,View cursor22,View cursor222) {

		Integer width = MyRecordActivity.getScreenWidth() / 2 - 20;
    	LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cursor22.getLayoutParams();
    	parms.setMargins(0, 0, width, 0);
    	cursor22.setLayoutParams(parms);
    	cursor22.setVisibility(View.VISIBLE);
    	cursor222.setVisibility(View.GONE);
    	
    }
  
	public void setCursorPlaylist(View cursor2,View cursor22,View cursor222) {
   	// Uses cursor2's measured width, so this variant assumes a layout pass has already run;
   	// View.getWidth returns 0 before one. Example: a width of 600 gives a right margin of 300.
   	Integer width = cursor2.getWidth() / 2;
    	LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cursor22.getLayoutParams();
    	parms.setMargins(0, 0, width, 0);
    	cursor22.setLayoutParams(parms);
    	cursor22.setVisibility(View.VISIBLE);
    	cursor222.setVisibility(View.GONE);
    	
    }
  
    /**
     * Mirrors setCursorPlaylist for the played-songs tab: cursor222 gets a left margin of half
     * cursor2's width and replaces cursor22.
     */
    public void setCursorRecentlist(View cursor2,View cursor22,View cursor222) {
    	Integer width = cursor2.getWidth() / 2;
    	LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cursor222.getLayoutParams();
    	parms.setMargins(width, 0, 0, 0);
    	cursor222.setLayoutParams(parms);
    	cursor22.setVisibility(View.GONE);
    	cursor222.setVisibility(View.VISIBLE);   	
    }
    
    ///混音器
      
	public  View init_popupwindow_mixer() {
		// Inflates the mixer layout, stores it as customView and wraps it in a wrap-content
		// PopupWindow kept in mPopupWindow. Calling it again replaces both fields, leaving any
		// popup already showing without a reference.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customView = inflater.inflate(R.layout.popwindow_mixer, null);

	// 创建一个PopupWindow

		mPopupWindow = new PopupWindow(customView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.animationName);
		return customView;
	}
	
	/**
	 * Dismisses the mixer popup and restores the mixer button's normal background; it is called
	 * before every footer toggle and by closeMenuControl.
	 */
	public void popupwindow_exit() {
		mPopupWindow.dismiss();
		// The button is looked up again through the activity, so this works without the final
		// local held inside init_ui_control.
		context.findViewById(R.id.rl_button_mixer).setBackgroundResource(R.drawable.img_control_mixer);
	}
	
	/**
	 * Toggles the mixer popup. A second tap while it is showing dismisses it and restores the
	 * button's normal background.
	 */
	public void setMixerClick (RelativeLayout parentbutton, RelativeLayout view) {

	        if (mPopupWindow.isShowing()) {

	        	mPopupWindow.dismiss();
	        	view.setBackgroundResource(R.drawable.img_control_mixer);
	        } else {	
	            // Vertical offset of the popup from the centre of the window: 20 on large screens
	            // and 100 otherwise, including the fallback when reading the configuration fails.
	            int size = 100;
	            try{
	            	int screenSize = context.getResources().getConfiguration().screenLayout &
	                    Configuration.SCREENLAYOUT_SIZE_MASK;
	            	switch (screenSize) {
	            	    case Configuration.SCREENLAYOUT_SIZE_SMALL:
	            	    case Configuration.SCREENLAYOUT_SIZE_NORMAL:{              
	            	    	size = 100;
	            	    break;
	            	    }
	            	    case Configuration.SCREENLAYOUT_SIZE_LARGE:{
	        	    	 size = 20;
	        	         break;
	        	        }
	            	    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	            	    default:{
	        	    	size = 100;
	        	     		break;
	        	        }
	        	      }	
	            
	            }catch(RuntimeException e)
	            {
	      
	        	size = 100;
	            }finally{
	            	
	            	 // Placed in finally, so the popup is shown even when the configuration lookup
	            	 // threw. Gravity.CENTER with a positive y shifts the popup that many pixels
	            	 // down from the centre.
	            	 mPopupWindow.showAtLocation(parentbutton, Gravity.CENTER, 0, size);
	            }
	            // The pressed background is set after the popup is shown and is cleared again by
	            // either dismiss path.
	            view.setBackgroundResource(R.drawable.img_control_mixer_pressed);
	           

	         }

	}
}
