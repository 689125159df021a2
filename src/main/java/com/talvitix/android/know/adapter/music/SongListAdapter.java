/*
 * Renders a ranked song list where each row shows rank, title and singer, and an arrow opens a
 * detail panel with artist, prioritise and favourite actions. Tapping a row's main area orders the
 * song. The player host and passcode come from the "talvitix" preferences or from setBind. The
 * song code kept as the title view's tag is looked up in DBAdapter, and the result is sent through
 * UDPClient. Without a host, a dialog offers a QR scan in BindActivity through the activity given
 * to setAcitivity. The open panel and the highlighted row are adapter-wide positions; each setter
 * changes them and then calls notifyDataSetChanged, so getView redraws every row from them.
 */
package com.talvitix.android.know.adapter.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.BindActivity;
import com.talvitix.android.know.activity.music.SingerPersonalActivity;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.BindRoom;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;

/**
 * Adapter for a ranked song list. Each row can expand a detail panel with actions: order,
 * prioritise, add to favourites and open the artist. Orders go over UDP to the player host stored
 * in the "talvitix" preferences. The context must be an Activity, because getView casts it.
 */
public class SongListAdapter extends BaseAdapter {

    private Context context;
    private int layoutResourceId;
    /**
     * Backing list; the constructor replaces this empty list with the caller's list object, so add
     * and getCount work on that same list.
     */
    private ArrayList<SongListAdapterItem> data = new ArrayList<SongListAdapterItem>();
    /**
     * Row last bound by getView; it is reassigned on every call, so it only describes the row
     * currently being drawn.
     */
    public SongListAdapterItem item;
    SharedPreferences talvitix;
    /**
     * Player host and passcode; an empty host means they are not loaded yet, so the next order or
     * prioritise tap reads them from preferences.
     */
    private String ipPlayer="",passCode="";
    private Boolean stateUDP;
    /**
     * Text of the last order or prioritise toast.
     */
    public String msg_udp = null;
    /**
     * Code of the last song ordered successfully; prioritising that same song sends PRIORTY
     * instead of INSERT, and a favourite tap clears it.
     */
    private String temp_song_udp;

    /**
     * Highlighted row (last ordered or prioritised), or -1 for none.
     */
    private int mSelectedPosition=-1;
    /**
     * Row whose detail panel is open or being toggled, and the row that held that role before the
     * latest arrow tap; -1 means none.
     */
    private int mSelectedPositionDetail=-1;
    private int lastmSelectedPositionDetail=-1;
    /**
     * Set when a panel collapses and cleared when one expands; a collapse only happens while it is
     * false.
     */
    private boolean clicks  = false;

    public BindRoom bindroom;
    public Animation toogle_anim;
    public String StatusLogin;
    public Activity ActivityLast;

    public SongListAdapter(Context context, int layoutResourceId, ArrayList<SongListAdapterItem> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        getItemViewType(position);

        final ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
        // holder, so every piece of state below is reset on each call.
        if (convertView == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.songNo =  (TextView) convertView.findViewById(R.id.singer_personal_listitem_ranking_tv);
            holder.songTitle =  (TextView) convertView.findViewById(R.id.singer_personal_listitem_music_name_tv);
            holder.singerName =  (TextView) convertView.findViewById(R.id.singer_personal_listitem_singername_property_tv);
            holder.songMenu = (ImageView) convertView.findViewById(R.id.singer_personal_listitem_arrow_iv);
            holder.songDetail = (LinearLayout) convertView.findViewById(R.id.singer_persional_item_foot_operate_ll);
            holder.songLine = convertView.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
            holder.songClick = (RelativeLayout) convertView.findViewById(R.id.singer_persional_listitem_left_rl);
            holder.songArtist = (LinearLayout) convertView.findViewById(R.id.singer_persional_artist_ll);
            holder.songPrior = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_prior_ll);
            holder.songCollect = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_like_ll);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        try
        {
            item = data.get(position);
        }
        catch(IndexOutOfBoundsException ae)
        {
            System.out.println(ae.getMessage());
        }

        // Ranks below 10 get a leading zero, and all ranks get a dot: 7 shows "07." and 12 shows
        // "12.".
        if(item.getNo()<10)
            holder.songNo.setText("0"+item.getNo().toString()+".");
        else
            holder.songNo.setText(item.getNo().toString()+".");


        // The top three ranks get their own colours; all others are black, which also clears a
        // colour left on a recycled row.
        if(data.get(position).getNo()==1){
            holder.songNo.setTextColor(convertView.getResources().getColor(R.color.rank_num_one));
        }else if(data.get(position).getNo()==2){
            holder.songNo.setTextColor(convertView.getResources().getColor(R.color.rank_num_two));
        }else if(data.get(position).getNo()==3){
            holder.songNo.setTextColor(convertView.getResources().getColor(R.color.rank_num_three));
        }else{
            holder.songNo.setTextColor(convertView.getResources().getColor(R.color.black));
        }


        // A stored '@' shows as '/', so "A@B" shows "A/B"; the tag keeps the song code that the
        // actions below use as their key.
        holder.songTitle.setText(item.getTitle().toString().replace("@","/"));
        holder.songTitle.setTag(item.getKodelagu());

        holder.singerName.setText(item.getSingername().toString().replace("@","/"));
        // Default collapsed state, so a recycled row never shows another row's open panel.
        holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
        holder.songDetail.setVisibility(View.GONE);
        holder.songLine.setVisibility(View.VISIBLE);
        holder.songTitle.setTextColor(((Activity) context).getResources().getColor(R.color.black));


        holder.songMenu.setId(position);

        if (position == mSelectedPosition) {
            holder.songTitle.setTextColor(((Activity) context).getResources().getColor(R.color.rank_num_one));
            holder.singerName.setTextColor(((Activity) context).getResources().getColor(R.color.rank_num_one));

        }else{
            holder.songTitle.setTextColor(((Activity) context).getResources().getColor(R.color.black));
            holder.singerName.setTextColor(((Activity) context).getResources().getColor(R.color.black));

        }

        // Trace: with both positions at -1, a tap on row 3's arrow gives last -1 and current 3, so
        // the panel expands. A second tap gives last 3 and current 3, so it collapses and both
        // reset to -1. A third tap expands it again.
        if (position == mSelectedPositionDetail) {
            // Tapping the same row's arrow again collapses its detail panel
            if(lastmSelectedPositionDetail == mSelectedPositionDetail && clicks == false) {
                clicks = true;

                holder.songMenu.setImageResource(R.drawable.circle_arrow_down);

                toogle_anim = AnimationUtils.loadAnimation(this.context, R.anim.push_top);
                holder.songDetail.startAnimation(toogle_anim);
                // INVISIBLE keeps the panel's space while the push_top animation runs; after 300
                // ms it becomes GONE and the separator line returns.
                holder.songDetail.setVisibility(View.INVISIBLE);
                holder.songDetail.postDelayed(new Runnable() {
                    public void run() {
                        holder.songDetail.setVisibility(View.GONE);
                        holder.songLine.setVisibility(View.VISIBLE);
                    }
                }, 300);
                // Reset so that later redraws of this row skip the block and leave it collapsed.
                lastmSelectedPositionDetail=-1;
                mSelectedPositionDetail=-1;
            }else{
                clicks = false;
                holder.songMenu.setImageResource(R.drawable.circle_arrow_up);

                toogle_anim = AnimationUtils.loadAnimation(this.context, R.anim.push_down);
                holder.songDetail.startAnimation(toogle_anim);
                holder.songDetail.setVisibility(View.VISIBLE);
                // The separator is hidden while the panel is open.
                holder.songLine.setVisibility(View.GONE);
            }
        }

        // Listeners are set again on each bind, so the captured position is the current row's, not
        // the row the recycled view first showed.
        holder.songMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSelectedItemDetail(position);
            }
        });

        holder.songClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The host is read from preferences only while empty, so a host from setBind or an
                // earlier read is kept. With no host anywhere, the bind dialog opens and nothing
                // is sent.
                if("".equals(ipPlayer)) {
                    talvitix = context.getSharedPreferences("talvitix", context.MODE_PRIVATE);
                    ipPlayer = talvitix.getString("hostUDP", "");
                    passCode = talvitix.getString("passcodeUDP", "");

                    if("".equals(ipPlayer)){
                        stateUDP = false;
                        CustomDialogBIND();
                    }else {
                        stateUDP = true;
                    }
                }else{
                    stateUDP = true;
                }

                if(stateUDP == true){
                    UDPClient udp = new UDPClient(context, ipPlayer, passCode);
                    DBAdapter.init(context);
                    // The lookup result for the tagged song code becomes an ADD command ended by a
                    // newline.
                    String msg = "ADD==>"+DBAdapter.getSearchSong(holder.songTitle.getTag().toString())+"\n";
                    System.out.println(msg);
                    if (udp.sendUDP(msg)) {
                        // Remembering the code lets a later prioritise tap on the same song send
                        // PRIORTY.
                        temp_song_udp = holder.songTitle.getTag().toString();
                        msg_udp = context.getResources().getString(R.string.control_order_song_success);
                    } else {
                        msg_udp = context.getResources().getString(R.string.control_order_song_failed);
                    }

                    Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
                    // Highlights the ordered row whether or not the send succeeded.
                    setSelectedItem(position);
                }
            }
        });

        holder.songArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent= new Intent(context, SingerPersonalActivity.class);
                // Reverses the display swap, so "A/B" is passed as "A@B"; any real '/' in the name
                // also becomes '@'.
                intent.putExtra("singername", holder.singerName.getText().toString().replace("/","@"));
                context.startActivity(intent);


            }
        });



        holder.songCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String userID="";
                // StatusLogin must be set through setStatusLogin before this tap; when it is not
                // "1", the favourite is stored under an empty user ID.
                if(StatusLogin.equals("1")){
                    talvitix = context.getSharedPreferences("talvitix", context.MODE_PRIVATE);
                    userID = talvitix.getString("idLoginUser", "");
                }

                // Clearing the last ordered code makes the next prioritise send INSERT, even for
                // that same song.
                temp_song_udp = "";

                DBAdapter.init(context);
                Boolean Insert = DBAdapter.InsertFavoritsSong(userID,holder.songTitle.getTag().toString());
                // A false result from the insert is reported as the song already being a
                // favourite.
                if (Insert) {
                    Toast.makeText(context, "This song is added to favorites", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "This song has been added to favorites", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.songPrior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if("".equals(ipPlayer)) {
                    talvitix = context.getSharedPreferences("talvitix", context.MODE_PRIVATE);
                    ipPlayer = talvitix.getString("hostUDP", "");
                    passCode = talvitix.getString("passcodeUDP", "");

                    if("".equals(ipPlayer)){
                        stateUDP = false;
                        CustomDialogBIND();
                    }else {
                        stateUDP = true;
                    }
                }else{
                    stateUDP = true;
                }

                if(stateUDP == true){
                    UDPClient udp = new UDPClient(context, ipPlayer, passCode);
                    DBAdapter.init(context);
                    String msg;
                    // For the same song as the last successful order, only the code is sent as
                    // PRIORTY, with no lookup and no trailing newline; any other song is looked up
                    // and sent as INSERT.
                    if(holder.songTitle.getTag().toString().equals(temp_song_udp)){
                        System.out.println("song is same");
                        msg = "PRIORTY==>"+holder.songTitle.getTag().toString();
                    }else{
                        msg =  "INSERT==>"+DBAdapter.getSearchSong(holder.songTitle.getTag().toString())+"\n";
                    }
                    System.out.println(msg);
                    if (udp.sendUDP(msg)) {
                        msg_udp = context.getResources().getString(R.string.control_priority_song_success);
                    } else {
                        msg_udp = context.getResources().getString(R.string.control_priority_song_failed);
                    }

                    Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
                    setSelectedItem(position);
                }



            }
        });


        return convertView;
    }

    /**
     * Sets the player directly. A non-empty host stops the taps from reading preferences; an empty
     * host makes the next tap read them again.
     */
    public void setBind(String ip,String pas){
        ipPlayer = ip;
        passCode = pas;
    }

    /**
     * Appends to the backing list without calling notifyDataSetChanged, so the caller must trigger
     * the redraw.
     */
    public void add(ArrayList<SongListAdapterItem> a){
        System.out.println("TOTAL DATA SEBELUM a=>"+a.size());
        System.out.println("TOTAL DATA SEBELUM=>"+data.size());
        data.addAll(a);
        System.out.println("TOTAL DATA SESUDAH=>"+data.size());
    }

    /**
     * Activity that starts the QR scan from the bind dialog, and so receives its result.
     */
    public void setAcitivity(Activity a){
        ActivityLast = a;
    }

    public void setStatusLogin(String a){
        StatusLogin = a;
    }

    public static class ViewHolder
    {
        TextView songNo;
        TextView songTitle;
        TextView singerName;
        ImageView songMenu;
        LinearLayout songDetail;
        View songLine;
        RelativeLayout songClick;
        LinearLayout songArtist;
        LinearLayout songPrior;
        LinearLayout songCollect;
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
        // Index of the first equal item; if the same item object appears twice in the list, both
        // rows get the first index.
        return data.indexOf(getItem(position));
    }


    /**
     * Shows a dialog that can't be cancelled by back press: Cancel only closes it, and Bind starts
     * a QR scan in any orientation with BindActivity as the capture screen, logging any exception
     * thrown while starting it.
     */
    public void CustomDialogBIND(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.setting_bind_dialog));
        alertDialogBuilder.setIcon(R.drawable.setting_bind_room);
        alertDialogBuilder
                .setMessage(context.getString(R.string.dialog_bind_room_confirm))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.Cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                })
                .setPositiveButton(context.getString(R.string.bind),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        try {
                            IntentIntegrator integrator = new IntentIntegrator(ActivityLast);
                            integrator.setOrientationLocked(false);
                            integrator.setCaptureActivity(BindActivity.class);
                            integrator.initiateScan();
                        } catch (NullPointerException ne){
                            Log.e("AsyncTask", ne.getMessage());
                        }
                        catch (Exception e) {
                            Log.e("AsyncTask", e.getMessage());
                        }
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Stores the highlighted row and redraws the list.
     */
    public void setSelectedItem(int position){
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSelectedItemDetail(int position){
        // The previously open row is saved before the new one is set, so getView can tell a second
        // tap on the same arrow (collapse) from a tap on another row.
        setSelectedItemDetailLast(mSelectedPositionDetail);
        mSelectedPositionDetail = position;
        notifyDataSetChanged();

    }

    public void setSelectedItemDetailLast(int position){
        lastmSelectedPositionDetail = position;

    }
}
