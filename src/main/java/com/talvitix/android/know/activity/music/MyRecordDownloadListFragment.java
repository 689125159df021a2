/*
 * Loads the stored recording downloads from the local database on a background task, then shows
 * them in a list or, when there are none, shows an empty-state image instead. onCreateView finds
 * the views, adds a load-more footer and starts AsyncLoadRecordDownloadSong. Its onPreExecute
 * detaches the adapter and shows a blocking spinner, doInBackground refills the shared item list
 * from DBAdapter.getRecordDownload, and onPostExecute closes the spinner and either reveals the
 * empty image or binds a DownloadListAdapter. The row count goes from the background step to the
 * UI step as a decimal string, where "0" means no rows.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.talvitix.android.know.R;
import com.talvitix.android.know.adapter.music.DownloadListAdapter;
import com.talvitix.android.know.adapter.music.RecordDownloadListAdapterItem;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.LoadingProgressRecording;

import java.util.ArrayList;
import java.util.List;

public class MyRecordDownloadListFragment extends Fragment{

    /**
     * Set from getActivity() in onCreateView before the task starts, because onPreExecute, the
     * dialog and the adapter all need a context.
     */
    public Context mcontext = null;
    private DownloadListAdapter downloadlistAdapter;

    /**
     * Created in each onPreExecute and closed both in onPostExecute and in onDestroyView.
     */
    public ProgressDialog dialog;
    /**
     * A single list for the fragment's whole life: doInBackground clears and refills it on the
     * worker thread, and onPostExecute then hands it to the adapter on the UI thread.
     */
    final ArrayList<RecordDownloadListAdapterItem> songDownloadlistAdapterItems = new ArrayList<RecordDownloadListAdapterItem>();
    public ListView listViewDownloadlist;
    public ImageView imgEmptyRecord;
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    public Animation control_layout_anim;
    public RelativeLayout control_layout_template;
    public LoadingProgressRecording Loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vod_record_list, container, false);

        System.out.println("Download Record");

        listViewDownloadlist = (ListView) view.findViewById(R.id.vod_record_list_lv);
        imgEmptyRecord = (ImageView) view.findViewById(R.id.container_empty_iv);
        // Must be assigned here, ahead of the inflater lookup below and ahead of execute(), since
        // both read mcontext.
        mcontext = getActivity();

        LayoutInflater inflater_foot = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View image_load_more_foot = inflater_foot.inflate(R.layout.listview_foot_load_more_layout, null);
        // The footer becomes an extra row inside the ListView, so ListView positions run one past
        // the number of adapter items.
        listViewDownloadlist.addFooterView(image_load_more_foot);

        // AsyncTask.execute runs onPreExecute on this thread before it returns, so dialog is
        // already assigned when onCreateView returns; onDestroyView depends on that when it
        // dismisses it.
        new AsyncLoadRecordDownloadSong().execute();

        return view;
    }

    // The loading dialog goes with the view, so it never outlives its activity's window; the later
    // dismiss in onPostExecute then does nothing.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog.dismiss();
    }

    class AsyncLoadRecordDownloadSong extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The database is initialised with the context here, before doInBackground calls the
            // static DBAdapter.getRecordDownload.
            DBAdapter.init(mcontext);

            // The earlier adapter was given this same item list, which doInBackground is about to
            // clear and refill, so the list is detached until onPostExecute binds a new adapter.
            listViewDownloadlist.setAdapter(null);
            imgEmptyRecord.setVisibility(View.GONE);

            dialog = new ProgressDialog(mcontext);
            // Not cancelable: the spinner stays until onPostExecute (or onDestroyView) dismisses it.
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.dialog_my_recording));
            dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        protected String doInBackground(String... args) {

            // Numbers the rows from 1, so after the loop it also holds the total; it stays 0 when
            // the database returns no rows.
            Integer i_count = 0;

            String songName = "";

            List<SongData> listDownload = DBAdapter.getRecordDownload();
            // Clearing first means a repeated load replaces the rows rather than appending
            // duplicates.
            songDownloadlistAdapterItems.clear();
                for (SongData data : listDownload) {
                    i_count++;
                    // Display key made of fields D, B and A joined by '#'; for example D "x", B
                    // "y" and A "z" give "x#y#z".
                    songName = data.getD() + "#" + data.getB() + "#" + data.getA();

                    String artist = data.getB();
                    String judul = data.getA();
                    String code = data.getC();
                    String path = data.getE();

                    // Each item stores its 1-based position, the joined key, and then fields B, A,
                    // C and E passed on separately.
                    songDownloadlistAdapterItems.add(new RecordDownloadListAdapterItem(i_count, songName, artist, judul, code, path));
                }

            // The count is returned as text, so an empty database gives "0", which onPostExecute
            // takes as the empty case.
            return i_count.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs before any branch, so the spinner closes whether or not rows were found.
            dialog.dismiss();

            // Comparing text against "0" works because doInBackground returns the exact result of
            // Integer.toString.
            if (result.equals("0")) {
                imgEmptyRecord.setVisibility(View.VISIBLE);
            } else {

                imgEmptyRecord.setVisibility(View.GONE);

                // The adapter is built on songDownloadlistAdapterItems, the list that
                // doInBackground just filled.
                downloadlistAdapter = new DownloadListAdapter(mcontext, R.layout.local_record_fg_item_layout, songDownloadlistAdapterItems);
                listViewDownloadlist.setAdapter(downloadlistAdapter);
                downloadlistAdapter.setAcitivity(getActivity());
            }
        }
    }

    private void initGifView(){
        Loading = new LoadingProgressRecording(getActivity());
    }

    // Hides the bottom control bar while scrolling down and shows it again when scrolling up.
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;
            private Boolean touch_atas = false;
            private Boolean touch_bawah = false;
            private String last_touch = "";
            private Boolean lastItemScroll = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if(touch_bawah==true) {
                        control_layout_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.main_foot_out_to_bottom);
                        control_layout_template.startAnimation(control_layout_anim);
                        control_layout_template.setVisibility(View.INVISIBLE);
                        touch_bawah = false;
                        touch_atas = true;
                        last_touch = "bawah";
                    }
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    System.out.println("ATAS");
                    if (touch_atas == true) {
                        touch_bawah = true;
                        touch_atas = false;
                        last_touch = "atas";
                    } else {
                        if(lastItemScroll) {
                            control_layout_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.main_foot_in_from_bottom);
                            control_layout_template.startAnimation(control_layout_anim);
                            control_layout_template.setVisibility(View.VISIBLE);
                            lastItemScroll = false;
                        } else {
                            control_layout_template.setVisibility(View.VISIBLE);
                        }
                    }
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                    if (listViewDownloadlist.getLastVisiblePosition() == listViewDownloadlist.getAdapter().getCount() - 1 && listViewDownloadlist.getChildAt(listViewDownloadlist.getChildCount() - 1).getBottom() <= listViewDownloadlist.getHeight()) {
                        control_layout_template.setVisibility(View.INVISIBLE);
                        lastItemScroll = true;
                    } else {

                        if(last_touch.toString().equals("atas")) {
                            touch_atas = false;
                            touch_bawah = true;
                        } else {
                            touch_atas = true;
                            touch_bawah = true;
                        }

                    }

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (listViewDownloadlist.getLastVisiblePosition() == listViewDownloadlist.getAdapter().getCount() - 1 && listViewDownloadlist.getChildAt(listViewDownloadlist.getChildCount() - 1).getBottom() <= listViewDownloadlist.getHeight()) {
                        control_layout_template.setVisibility(View.INVISIBLE);
                        lastItemScroll = true;
                    } else {
                        if(touch_atas) {
                            control_layout_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.main_foot_in_from_bottom);
                            control_layout_template.startAnimation(control_layout_anim);
                            control_layout_template.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }
}
