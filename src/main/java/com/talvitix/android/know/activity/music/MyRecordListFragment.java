/*
 * Fetches the recording list from a remote device over UDP, using a host and passcode saved in
 * shared preferences, and shows it in a list or an empty-state image. onCreateView starts
 * AsyncLoadPlayListSong only when both settings are non-empty. Its background step calls
 * UDPClient.GET_RECLIST, falls back to the last non-empty reply cached in temp_listRecord, and
 * parses the text into SongListAdapterItem rows. onPostExecute then binds a RecordListAdapter that
 * receives the same host and passcode.
 */
package com.talvitix.android.know.activity.music;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.talvitix.android.know.R;
import com.talvitix.android.know.adapter.music.RecordListAdapter;
import com.talvitix.android.know.adapter.music.SongListAdapterItem;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.LoadingProgress;
import com.talvitix.android.know.socket.UDPClient;

import java.util.ArrayList;

public class MyRecordListFragment extends Fragment{

    public Context mcontext = null;
    private RecordListAdapter recordlistAdapter;

    public ProgressDialog dialog;
    final ArrayList<SongListAdapterItem> songRecordlistAdapterItems = new ArrayList<SongListAdapterItem>();
    public ListView listViewRecordlist;
    public ImageView imgEmptyRecord;
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    public LoadingProgress Loading;
    /**
     * Last non-empty reply, kept per fragment instance and written on the worker thread; it starts
     * empty, so a failed first fetch leaves nothing to fall back on.
     */
    String temp_listRecord = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vod_record_list, container, false);

        System.out.println("Record List");

        talvitix = getActivity().getSharedPreferences("talvitix", Context.MODE_PRIVATE);
        mcontext = getActivity();

        listViewRecordlist = (ListView) view.findViewById(R.id.vod_record_list_lv);
        imgEmptyRecord = (ImageView) view.findViewById(R.id.container_empty_iv);

        LayoutInflater inflater_foot = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View image_load_more_foot = inflater_foot.inflate(R.layout.listview_foot_load_more_layout, null);
        listViewRecordlist.addFooterView(image_load_more_foot);

        // Loads only when both settings are non-empty; otherwise no dialog opens and no adapter is
        // set.
        if(!talvitix.getString("hostUDP","").equals("") && !talvitix.getString("passcodeUDP","").equals("")) {
            new AsyncLoadPlayListSong().execute();
        }

        return view;
    }

    class AsyncLoadPlayListSong extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DBAdapter.init(mcontext);

            listViewRecordlist.setAdapter(null);
            imgEmptyRecord.setVisibility(View.GONE);

            dialog = new ProgressDialog(mcontext);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.dialog_recording_list));
            dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            dialog.show();

        }

        protected String doInBackground(String... args) {

            Integer i_count = 0;
            String listRecordArray = "";
            // A fresh client is built on every run from the current saved host and passcode.
            UDPClient udpclient_getListRecord = new UDPClient(mcontext, talvitix.getString("hostUDP",""), talvitix.getString("passcodeUDP",""));
            listRecordArray = udpclient_getListRecord.GET_RECLIST();
            // A null or empty reply is replaced by the cached one, and a non-empty reply replaces
            // the cache.
            if(listRecordArray==null || listRecordArray.equals("")) {
                listRecordArray = temp_listRecord;
            } else {
                temp_listRecord = listRecordArray;
            }

            String RecordName = "";
            try {
                songRecordlistAdapterItems.clear();

                // One record per line, tab-separated: field 2 is the title, field 7 the path.
                String[] splitRecordList = listRecordArray.split("\n");
                System.out.println(splitRecordList.length);
                // Each line needs at least eight tab fields; a shorter line throws
                // ArrayIndexOutOfBoundsException, which the catch below handles, so parsing stops
                // and the rows already added stay.
                for (int i = 0; i < splitRecordList.length; i++) {
                    i_count++;
                    String[] splitRecord = splitRecordList[i].split("\t");

                    // The item's name is the whole raw line, not just the title.
                    RecordName = splitRecordList[i];

                    // Every '@' in the title becomes '/'; for example "a@b" gives "a/b".
                    String judul = splitRecord[2].replace("@", "/");
                    String path = splitRecord[7];

                    System.out.println(judul);

                    songRecordlistAdapterItems.add(new SongListAdapterItem(i_count, RecordName, judul, path));
                }
            } catch(IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch(RuntimeException e) {
                e.printStackTrace();
            }

            // This check is required because "".split("\n") gives one empty element, which would
            // make i_count 1 even though the reply is empty.
            if(listRecordArray==null || listRecordArray.equals("")) {
                return "0";
            } else {
                return i_count.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Closes the spinner before the result is checked; if the dismiss or the adapter
                // setup throws, the catches below show the empty image instead.
                dialog.dismiss();

                if (result.equals("0")) {
                    imgEmptyRecord.setVisibility(View.VISIBLE);
                } else {
                    imgEmptyRecord.setVisibility(View.GONE);

                    recordlistAdapter = new RecordListAdapter(mcontext, R.layout.listview_item_record, songRecordlistAdapterItems);
                    // Host and passcode are passed to the adapter before it is attached to the
                    // list.
                    recordlistAdapter.setBind(talvitix.getString("hostUDP",""), talvitix.getString("passcodeUDP",""));
                    listViewRecordlist.setAdapter(recordlistAdapter);
                }

            } catch(NullPointerException e) {
                // A null failure during binding shows the empty image in place of the list.
                imgEmptyRecord.setVisibility(View.VISIBLE);
                e.printStackTrace();

            } catch(IndexOutOfBoundsException e) {
                imgEmptyRecord.setVisibility(View.VISIBLE);
                e.printStackTrace();

            } catch(RuntimeException e) {
                imgEmptyRecord.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
    }
}
