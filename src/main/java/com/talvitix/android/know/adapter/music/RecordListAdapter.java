/*
 * Shows the recordings reported by the player as a numbered list, and lets each row open a panel
 * to replay, download or delete that recording. getView binds each row and wires its buttons:
 * replay and delete send UDP text commands to the host read from shared preferences, while
 * download runs an FTP transfer in AsyncDownloadRecording and records it through DBAdapter.
 * setSelectedItemDetail changes mSelectedPositionDetail and lastmSelectedPositionDetail and
 * redraws the list, and that state decides which row is drawn expanded. After a delete,
 * AsyncLoadPlayListSong asks the player for the list again and installs a new adapter on the list
 * view, and AsyncCountRecordDownloadSong refreshes the downloaded count. The context must be an
 * Activity, because rows and tasks inflate and find views through it.
 */
package com.talvitix.android.know.adapter.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvitix.android.know.R;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.EcpKnowSK;
import com.talvitix.android.know.global.FirebaseAnalysticsKnow;
import com.talvitix.android.know.global.GenerateRandomString;
import com.talvitix.android.know.socket.UDPClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Lists the recordings on the player, numbered from 1. Each row expands to a panel for replay,
 * download to local storage, and delete, all sent to the host saved under "hostUDP" in the "talvitix"
 * preferences.
 */
public class RecordListAdapter extends BaseAdapter {
    private Context context;
    private FirebaseAnalytics firebaseAnalytics;
    public FirebaseAnalysticsKnow FanalysticsKnow;

    private int layoutResourceId;
    /**
     * Holds the item bound by the latest getView call and is shared across rows. Click handlers
     * therefore read the row's title tag and captured position instead of this field.
     */
    public SongListAdapterItem item;
    public Animation toogle_anim;

    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    public UDPClient UDP = null;
    /**
     * Text of the last toast; each click handler or task overwrites it just before showing it.
     */
    public String msg_udp = null;
    /**
     * Adapter built by AsyncLoadPlayListSong to replace this one on the record list view.
     */
    private RecordListAdapter recordlistAdapter;

    /**
     * True when a host address is known; replay and delete send nothing while it is false. It is
     * boxed and stays null until the first replay or delete click sets it.
     */
    private Boolean stateUDP;

    private Boolean DBaction;

    public ProgressDialog dialog;
    public String StatusLogin;

    /**
     * Host and passcode for UDP commands. They are empty until setBind or a click fills them, and
     * once the host is non-empty, replay and delete reuse both values without rereading
     * preferences.
     */
    private String ipPlayer = "", passCode = "";

    public ListView listViewPlaylist, listViewRecordlist;
    public ImageView imgEmptyRecord;

    private ArrayList<SongListAdapterItem> data = new ArrayList<SongListAdapterItem>();
    /**
     * Local folder for downloaded recordings under external storage; each download creates it if
     * it is missing.
     */
    String dir_path_record_download = Environment.getExternalStorageDirectory() + "/talvitix/know/recordings";

    /**
     * -1 means no row is expanded. This field holds the position tapped most recently, and the
     * next field holds the one before it. getView compares the two to tell a second tap on the
     * same row (collapse) from a tap on another row (expand).
     */
    private int mSelectedPositionDetail = -1;
    private int lastmSelectedPositionDetail = -1;
    /**
     * Set when a row has just collapsed and cleared when one expands; the collapse branch in
     * getView runs only while it is false.
     */
    private boolean clicks = false;
    /**
     * Last non-empty record list from the player, reused when GET_RECLIST returns nothing. It
     * lives on this instance only, so the adapter created after a reload starts with it empty.
     */
    String temp_listRecord = "";

    /**
     * Keeps the caller's list object itself, not a copy, so later changes to that list show after
     * notifyDataSetChanged.
     */
    public RecordListAdapter(Context context, int layoutResourceId, ArrayList<SongListAdapterItem> data) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Filled by AsyncLoadPlayListSong and passed as the data list of the adapter that task
     * creates, so that adapter shares this exact list object.
     */
    final ArrayList<SongListAdapterItem> songRecordlistAdapterItems = new ArrayList<SongListAdapterItem>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // A new row is inflated and its child views are cached in a ViewHolder tag. A recycled row
        // reuses its holder, so every view property set below must be reset on each call.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.songNo = (TextView) row.findViewById(R.id.record_listitem_ranking_tv);
            holder.songTitle = (TextView) row.findViewById(R.id.record_music_name_tv);
            holder.singerName = (TextView) row.findViewById(R.id.record_singer_name_tv);
            holder.songMenu = (ImageView) row.findViewById(R.id.record_listitem_arrow_iv);
            holder.songDetail = (RelativeLayout) row.findViewById(R.id.record_item_foot_operate_rl);
            holder.songLine = row.findViewById(R.id.record_listitem_bottom_gap_v);

            holder.songReplay = (LinearLayout) row.findViewById(R.id.record_listitem_replay_ll);
            holder.songDownload = (LinearLayout) row.findViewById(R.id.record_listitem_download_ll);
            holder.progressDownload = (ProgressBar) row.findViewById(R.id.record_listitem_ProgressBar);

            holder.songClick = (RelativeLayout) row.findViewById(R.id.record_left_rl);
            holder.songDelete = (LinearLayout) row.findViewById(R.id.already_listitem_delete_ll);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }
        try {
            item = data.get(position);
        } catch (IndexOutOfBoundsException ex) {
            Log.e("AsyncTask", ex.getMessage());
        }
        // Numbers below 10 get a leading zero, so No 7 shows "07." and No 12 shows "12.".
        if (item.getNo() < 10) {
            holder.songNo.setText("0" + item.getNo().toString() + ".");
        } else {
            holder.songNo.setText(item.getNo().toString() + ".");
        }
        // The first three numbers get the rank colours. Every other row is set back to black,
        // which a recycled row needs.
        if (data.get(position).getNo() == 1) {
            holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_one));
        } else if (data.get(position).getNo() == 2) {
            holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_two));
        } else if (data.get(position).getNo() == 3) {
            holder.songNo.setTextColor(row.getResources().getColor(R.color.rank_num_three));
        } else {
            holder.songNo.setTextColor(row.getResources().getColor(R.color.black));
        }

        holder.songTitle.setText(item.getTitle());
        // The tag holds the whole raw line from GET_RECLIST, tabs included. Replay sends it
        // unchanged, and download splits it again to read fields 2 and 7.
        holder.songTitle.setTag(item.getKodelagu());

        holder.singerName.setText(item.getSingername());
        // Each row is first drawn collapsed with its divider shown. Only the selected row is
        // changed below, which also clears panels left open on recycled rows.
        holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
        holder.songDetail.setVisibility(View.GONE);
        holder.songLine.setVisibility(View.VISIBLE);


        holder.songMenu.setId(position);

        // Tapping row 2 with nothing open gives last -1 and selected 2, so the else branch expands
        // it. Tapping row 2 again gives last 2 and selected 2, so this branch collapses it and
        // clears both to -1, and later redraws leave it closed. Tapping row 4 while row 2 is open
        // gives last 2 and selected 4: row 4 expands, and row 2 is drawn closed by the reset
        // above.
        if (position == mSelectedPositionDetail) {
            if (lastmSelectedPositionDetail == mSelectedPositionDetail && !clicks) {
                clicks = true;
                holder.songMenu.setImageResource(R.drawable.circle_arrow_down);
                toogle_anim = AnimationUtils.loadAnimation(context, R.anim.push_top);
                holder.songDetail.startAnimation(toogle_anim);
                // INVISIBLE keeps the panel's space while the push_top animation plays. After 300
                // ms the panel becomes GONE and the divider shows again.
                holder.songDetail.setVisibility(View.INVISIBLE);
                holder.songDetail.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.songDetail.setVisibility(View.GONE);
                        holder.songLine.setVisibility(View.VISIBLE);
                    }
                }, 300);
                lastmSelectedPositionDetail = -1;
                mSelectedPositionDetail = -1;
            } else {
                clicks = false;
                holder.songMenu.setImageResource(R.drawable.circle_arrow_up);
                toogle_anim = AnimationUtils.loadAnimation(context, R.anim.push_down);
                holder.songDetail.startAnimation(toogle_anim);
                holder.songDetail.setVisibility(View.VISIBLE);
                holder.songLine.setVisibility(View.GONE);

            }

        }

        // Both the arrow and the row's left area toggle the panel through setSelectedItemDetail,
        // which redraws every visible row.
        holder.songMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedItemDetail(position);
            }
        });

        holder.songClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedItemDetail(position);
            }
        });


        holder.songReplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Host and passcode are read from preferences only while ipPlayer is empty. Once
                // known, they are reused for later clicks on this adapter.
                if ("".equals(ipPlayer)) {
                    talvitix = context.getSharedPreferences("talvitix", 0);
                    ipPlayer = talvitix.getString("hostUDP", "");
                    passCode = talvitix.getString("passcodeUDP", "");
                    if ("".equals(ipPlayer)) {
                        stateUDP = false;
                    } else {
                        stateUDP = true;
                    }
                } else {
                    stateUDP = true;

                }

                if (stateUDP != false) {
                    UDPClient bindUDP = new UDPClient(context, ipPlayer, passCode);
                    String replaySong = holder.songTitle.getTag().toString();
                    String msg = "INSERT==>" + "" + replaySong + "" + "\n";
                    Log.e("Song", msg);
                    // The toast reports only the boolean that sendUDP returns.
                    if (bindUDP.sendUDP(msg)) {
                        msg_udp = context.getResources().getString(R.string.control_order_song_success);
                    } else {
                        msg_udp = context.getResources().getString(R.string.control_order_song_failed);

                    }
                    Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.songDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike replay and delete, download rereads the host from preferences on every
                // click and leaves passCode untouched. The FTP task connects to ipPlayer.
                talvitix = context.getSharedPreferences("talvitix", 0);

                ipPlayer = talvitix.getString("hostUDP", "");
                if (!"".equals(ipPlayer)) {
                    // Analytics failures are printed and ignored, so the download still starts.
                    try {
                        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

                        FanalysticsKnow = new FirebaseAnalysticsKnow(firebaseAnalytics);
                        FanalysticsKnow.AnalysticsRecording("Click_Download_Recording", "User Klik Download Recording");

                    } catch (NullPointerException a) {
                        a.printStackTrace();
                    } catch (RuntimeException d) {
                        d.printStackTrace();
                    }
                    String GetExtra = "" + holder.songTitle.getTag().toString() + "";
                    // The task receives the raw record line taken from the title tag.
                    new AsyncDownloadRecording(GetExtra).execute();
                }

            }
        });

        holder.songDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ("".equals(ipPlayer)) {
                    talvitix = context.getSharedPreferences("talvitix", 0);
                    ipPlayer = talvitix.getString("hostUDP", "");
                    passCode = talvitix.getString("passcodeUDP", "");
                    if ("".equals(ipPlayer)) {
                        stateUDP = false;
                    } else {
                        stateUDP = true;
                    }
                } else {
                    stateUDP = true;

                }

                if (stateUDP != false) {
                    UDPClient bindUDP = new UDPClient(context, ipPlayer, passCode);
                    // The player is sent the row position, its line's place in GET_RECLIST, so
                    // the row at position 3 sends "DEL_REC#3".
                    int valuePost = position;
                    String msg = "DEL_REC#" + String.valueOf(valuePost);
                    Log.e("Song", msg);
                    // After a successful send, the list is fetched from the player again and the
                    // downloaded count is refreshed. Both run as separate tasks that update the
                    // Activity's views.
                    if (bindUDP.sendUDP(msg)) {
                        msg_udp = context.getResources().getString(R.string.control_remove_song_success);
                        new AsyncLoadPlayListSong().execute();
                        new AsyncCountRecordDownloadSong().execute();
                    } else {
                        msg_udp = context.getResources().getString(R.string.control_remove_song_failed);

                    }
                    Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return row;
    }

    /**
     * Lets the creator preset host and passcode, so the first replay or delete click skips the
     * preference read. AsyncLoadPlayListSong calls it on the adapter it creates.
     */
    public void setBind(String ip, String PassCode) {
        ipPlayer = ip;
        passCode = PassCode;
    }

    private class ViewHolder {
        TextView songNo, songTitle, singerName;
        ImageView songMenu;
        RelativeLayout songDetail;

        LinearLayout songReplay, songDownload, songDelete;
        RelativeLayout songClick;

        ProgressBar progressDownload;
        View songLine;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int s) {
        return data.get(s);
    }

    @Override
    public long getItemId(int i) {
        // Returns the index of the first element equal to the item at i, which is i when all items
        // are distinct.
        return data.indexOf(getItem(i));
    }

    /**
     * Moves the current selection into the last slot before storing the new position, then redraws
     * all visible rows so that getView can expand or collapse them.
     */
    public void setSelectedItemDetail(int position) {
        setSelectedItemDetailLast(mSelectedPositionDetail);
        this.mSelectedPositionDetail = position;
        notifyDataSetChanged();
    }

    public void setSelectedItemDetailLast(int position) {
        this.lastmSelectedPositionDetail = position;
    }

    /**
     * Reloads the record list from the player. It clears the list view on the UI thread, fetches
     * and parses the list off that thread, and then either installs a fresh adapter or shows the
     * empty image.
     */
    class AsyncLoadPlayListSong extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DBAdapter.init(context);
            listViewRecordlist = (ListView) ((Activity) context).findViewById(R.id.vod_record_list_lv);
            imgEmptyRecord = (ImageView) ((Activity) context).findViewById(R.id.container_empty_iv);

            // The list view shows nothing while the fetch runs.
            listViewRecordlist.setAdapter(null);

        }


        @Override
        protected String doInBackground(String... args) {

            int no = 0;
            talvitix = context.getSharedPreferences("talvitix", 0);

            // Host and passcode come from preferences here, not from this adapter's fields.
            UDPClient GetData = new UDPClient(context, talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
            String RecordList = GetData.GET_RECLIST();

            // Fall back to the last list received when the player returns nothing
            if (RecordList == null || RecordList.equals("")) {
                RecordList = temp_listRecord;
            } else {
                temp_listRecord = RecordList;
            }
            try {
                // The shared item list is cleared before it is refilled, so rows from the previous
                // fetch never remain.
                songRecordlistAdapterItems.clear();
                // Each line is one recording with tab-separated fields. Field 2 is shown as the
                // singer with "@" turned into "/", field 7 is the title, and the whole line is
                // kept as the item's code. A line with fewer than eight fields throws, and the
                // catch below stops parsing there while keeping the rows already added. An empty
                // list splits into one empty line, which throws at once and leaves no rows.
                String[] myRecordList = RecordList.split("\n");

                System.out.println(myRecordList.length);
                for (int i = 0; i < myRecordList.length; i++) {
                    // Rows are numbered from 1 in the order the player sent them.
                    no++;


                    String[] myRecordListItem = myRecordList[i].split("\t");

                    String kodelagu = myRecordList[i];
                    String singername = myRecordListItem[2].replace("@", "/");
                    String title = myRecordListItem[7];
                    System.out.println(singername);
                    songRecordlistAdapterItems.add(new SongListAdapterItem(no, kodelagu, singername, title));

                }
            } catch (IndexOutOfBoundsException ex) {

                ex.printStackTrace();
            } catch (RuntimeException e) {

                e.printStackTrace();
            }
            // The result is no as text, or "0" when both the fetch and the cache were empty.
            // onPostExecute only compares it with "0".
            return (RecordList != null && !RecordList.equals("")) ? Integer.toString(no) : "0";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On "0" no adapter is set, so the list stays cleared and the empty image shows.
            // Otherwise a new adapter over songRecordlistAdapterItems replaces this one, and
            // setBind gives it the host and passcode so its clicks skip the preference read.
            if (result.equals("0")) {
                imgEmptyRecord.setVisibility(View.VISIBLE);
            } else {
                imgEmptyRecord.setVisibility(View.GONE);
                recordlistAdapter = new RecordListAdapter(context, R.layout.listview_item_record, songRecordlistAdapterItems);
                recordlistAdapter.setBind(talvitix.getString("hostUDP", ""), talvitix.getString("passcodeUDP", ""));
                listViewRecordlist.setAdapter(recordlistAdapter);

            }

        }

    }

    /**
     * Reads the downloaded-recording count from DBAdapter off the UI thread and writes it into the
     * Activity's point_count_tv.
     */
    class AsyncCountRecordDownloadSong extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DBAdapter.init(context);

        }


        @Override
        protected String doInBackground(String... args) {

            String PointCountSong = DBAdapter.getCountRecordDownload().toString();

            return PointCountSong;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TextView point_count_tv = (TextView) ((Activity) context).findViewById(R.id.point_count_tv);
            point_count_tv.setText(result);
        }

    }

    /**
     * Downloads one recording from the player over FTP into dir_path_record_download under a
     * random file name. It shows progress in a dialog and stores the download in DBAdapter.
     */
    class AsyncDownloadRecording extends AsyncTask<String, String, String> {
        String kodelagu_download;

        /**
         * output is the raw tab-separated record line taken from the row's title tag.
         */
        public AsyncDownloadRecording(String output) {
            this.kodelagu_download = output;
        }

        String idUserLogin, msisdnUserLogin;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled and shows a 0 to 100 bar. onProgressUpdate moves the
            // bar and onPostExecute dismisses the dialog.
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage(context.getString(R.string.title_dialog_recording_downloading));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
        }


        @Override
        protected String doInBackground(String... args) {


            FTPClient ftpClient = null;
            // Stays "false" unless a matching file is downloaded and stored. "exist" and "false"
            // are also returned directly from inside the loop.
            String result = "false";
            try {
                EcpKnowSK GetDec = new EcpKnowSK();
                String filepath_download = dir_path_record_download;
                new File(filepath_download).mkdirs();

                ftpClient = new FTPClient();

                // Connects to the same host used for UDP commands. Login uses credentials from
                // EcpKnowSK, and a refused login ends the task with "false".
                ftpClient.connect(ipPlayer);
                if (!ftpClient.login(GetDec.Decrypted_talvitix(2), GetDec.Decrypted_talvitix(3))) {
                    ftpClient.logout();
                    return "false";
                }

                // The reply code checked here is the one from the last command, the login.
                int reply = ftpClient.getReplyCode();

                if (!FTPReply.isPositiveCompletion(reply)) {
                    ftpClient.disconnect();
                    return "false";
                }

                // Passive mode makes the server open the data port. It is set before any listing
                // or transfer.
                ftpClient.enterLocalPassiveMode();
                System.out.println("Remote system is " + ftpClient.getSystemType());
                // Files are looked for in /tmp/info/ on the player; listFiles(null, ...) lists
                // this working directory.
                ftpClient.changeWorkingDirectory("/tmp/info/");
                System.out.println("Current directory is " + ftpClient.printWorkingDirectory());
                // Only list mp3 recordings
                FTPFileFilter filterdownload = new FTPFileFilter() {
                    private final String[] okFileExtensions = new String[]{"mp3"};

                    // Matches on the end of the name, ignoring case: "a.MP3" passes and "a.wav"
                    // does not.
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

                // Uses the same field indexes as the list parser: field 7 names the file and field
                // 2 is stored as the singer.
                String[] linkMp3 = kodelagu_download.split("\t");

                FTPFile[] downloadFiles = ftpClient.listFiles(null, filterdownload);

                System.out.println("Total File Recording : " + downloadFiles.length);

                // An empty listing returns "false" at once.
                if (downloadFiles != null && downloadFiles.length > 0) {
                    for (FTPFile downloadFile : downloadFiles) {
                        if (downloadFile.isFile()) {
                            // Only the file named by field 7 plus "_000.mp3" is taken, so a field
                            // 7 of X looks for X_000.mp3.
                            if (downloadFile.getName().equals(linkMp3[7] + "_000.mp3")) {
                                // The key joins the file name and its server modification time
                                // with "_#_". The same name with a newer time counts as a new
                                // download, while an unchanged file returns "exist".
                                String d = ftpClient.getModificationTime("/tmp/info/" + downloadFile.getName());
                                String StringCurrentSongIdd = downloadFile.getName()+"_#_"+d;
                                System.out.println(StringCurrentSongIdd);
                                if (DBAdapter.checkExistDownloadRecording(StringCurrentSongIdd))
                                {
                                    System.out.println("File Has Been Download");
                                    ftpClient.logout();
                                    ftpClient.disconnect();
                                    return "exist";
                                }
                                else {
                                    System.out.println("Downloading File " + downloadFile.getName() + " : " + linkMp3[2] + " " + linkMp3[7]);

                                    //Generate IDdevices
                                    String idDevices = "";
                                    try {
                                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                        // Colons are removed and the first 12 characters kept, so
                                        // a 17-character colon-separated MAC becomes 12 hex
                                        // digits. A missing MAC or a shorter value throws; the
                                        // exception is printed and idDevices stays empty.
                                        String macAddress = wifiInfo.getMacAddress();

                                        int Start1 = macAddress.indexOf(":");
                                        if (Start1 != -1) {
                                            macAddress = macAddress.replace(":", "");
                                        }

                                        idDevices = macAddress.substring(0, 12);
                                        System.out.println();

                                    } catch (NullPointerException a) {
                                        a.printStackTrace();
                                    } catch (IndexOutOfBoundsException c) {
                                        c.printStackTrace();
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                    // No MAC address: use the phone's device id, or a fixed default
                                    if (idDevices.equals("")) {
                                        idDevices = "ABCDEF123456";
                                        try {
                                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                            // If getDeviceId fails or is shorter than 12
                                            // characters, the fixed default set just above is
                                            // kept.
                                            idDevices = telephonyManager.getDeviceId().substring(0, 12);
                                        } catch (NullPointerException a) {
                                            a.printStackTrace();
                                        } catch (IndexOutOfBoundsException c) {
                                            c.printStackTrace();
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    System.out.println("Device ID : " + idDevices);
                                    // A random name based on idDevices is drawn again while a file
                                    // of that name already exists in the folder, so no existing
                                    // file is overwritten.
                                    GenerateRandomString genrand = new GenerateRandomString();
                                    long filesizedownload = downloadFile.getSize();
                                    String FileNameDownload;
                                    do {
                                        FileNameDownload = genrand.generateRandomString(idDevices) + ".mp3";
                                    } while (new File(filepath_download + "/" + FileNameDownload).exists());

                                    boolean completedownload;
                                    OutputStream outputStreamdownload = new BufferedOutputStream(new FileOutputStream(filepath_download + "/" + FileNameDownload));
                                    InputStream inputStreamdownload = ftpClient.retrieveFileStream(downloadFile.getName());
                                    byte[] buffer = new byte[4096];
                                    long count = 0;
                                    int bytesReaddownload = -1;
                                    while ((bytesReaddownload = inputStreamdownload.read(buffer)) != -1) {
                                        count += bytesReaddownload;
                                        // Percent done is bytes read over the server's file size,
                                        // so 2048 of 8192 bytes gives 25.
                                        int process = (int) (count * 100 / filesizedownload);
                                        publishProgress("" + process);
                                        outputStreamdownload.write(buffer, 0, bytesReaddownload);

                                    }
                                    // Finishes the transfer opened by retrieveFileStream; the FTP
                                    // session cannot run another command until this returns. Its
                                    // result decides success below.
                                    completedownload = ftpClient.completePendingCommand();
                                    if (completedownload) {
                                        System.out.println("File " + FileNameDownload + " has been downloaded successfully.");
                                    }

                                    // The local file exists whether or not the transfer succeeded;
                                    // the failure branch below deletes it.
                                    outputStreamdownload.close();
                                    inputStreamdownload.close();

                                    // Success is judged by the transfer result; a failed transfer's
                                    // file is removed.
                                    boolean flag = completedownload;

                                    if (flag) {
                                        // The stored time uses a 24-hour clock (HH).
                                        String currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());

                                        // Without a stored login, user id "1" and field 7 of the
                                        // line are used for the user columns.
                                        talvitix = context.getSharedPreferences("talvitix", 0);
                                        if (talvitix.getString("idLoginUser", "").equals(""))
                                        {
                                            idUserLogin = "1";
                                        } else {
                                            idUserLogin = talvitix.getString("idLoginUser", "");
                                        }


                                        if (talvitix.getString("nameLoginUser", "").equals(""))
                                        {
                                            msisdnUserLogin = linkMp3[7];
                                        } else {
                                            msisdnUserLogin = talvitix.getString("nameLoginUser", "");
                                        }

                                        String idsocial = talvitix.getString("statusSocialMedia", "");
                                        // The key built above is the same string passed to
                                        // checkExistDownloadRecording before the transfer. The row
                                        // stores the random local file name.
                                        DBaction = DBAdapter.InsertRecordDownload(idUserLogin, idsocial, msisdnUserLogin, linkMp3[2], currentDateTimeString, FileNameDownload, "", StringCurrentSongIdd);

                                        if (DBaction) {
                                            // Keeps scanning the rest of the listing after a
                                            // successful insert; the task returns "true" once the
                                            // loop ends, and "false" if the recording was not listed.
                                            result = "true";
                                            continue;
                                        } else {

                                            // A failed insert returns "false" without scanning the
                                            // rest of the listing.
                                            return "false";
                                        }

                                    } else {
                                        new File(filepath_download + "/" + FileNameDownload).delete();
                                        return "false";
                                    }

                                }
                            }

                        }
                    }
                } else {
                    return "false";
                }
                // Reached after the loop. Logout happens only on this path and on the exist path,
                // while the finally block disconnects whenever a connection is still open.
                ftpClient.logout();
                ftpClient.disconnect();

            } catch (FTPConnectionClosedException ex) {
                ex.printStackTrace();
                return "false";
            } catch (SocketException ex) {
                ex.printStackTrace();
                return "false";


            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return "false";

            } catch (UnknownHostException ex) {
                ex.printStackTrace();
                return "false";

            } catch (Exception ex) {
                ex.printStackTrace();
                return "false";
            } finally {
                try {
                    if (ftpClient != null && ftpClient.isConnected()) {
                        ftpClient.disconnect();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return result;

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Values are the percent strings passed to publishProgress.
            dialog.setProgress(Integer.parseInt(values[0]));

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Only a successful download refreshes the count; "exist" and failures just show their
            // toast.
            if (result.equals("true")) {
                msg_udp = context.getResources().getString(R.string.record_download_success);
                new AsyncCountRecordDownloadSong().execute();
            } else if (result.equals("exist")) {
                msg_udp = context.getResources().getString(R.string.donwload_recording_exist);
            } else {
                msg_udp = context.getResources().getString(R.string.record_download_failed);
            }
            Toast.makeText(context, msg_udp, Toast.LENGTH_SHORT).show();

        }

    }


}
