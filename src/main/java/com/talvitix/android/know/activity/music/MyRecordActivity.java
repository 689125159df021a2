package com.talvitix.android.know.activity.music;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.holder.FontManager;

/**
 * My recordings: a tab for the recordings on the machine and one for the downloaded ones. Only one
 * fragment view is attached at a time, because the adapters look the list, its empty image and
 * point_count_tv up by id in this activity.
 */
public class MyRecordActivity extends FragmentActivity {

    private TextView tabMachine, tabDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.activity_my_record);

        tabMachine = (TextView) findViewById(R.id.my_record_tab_machine_tv);
        tabDownload = (TextView) findViewById(R.id.my_record_tab_download_tv);
        tabMachine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        tabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        // Both tabs' point_count_tv start at the downloaded count; the adapters update it afterwards.
        // It is read on the serial AsyncTask queue, after the tab's own list task, as the adapters do.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, final View v, Bundle savedInstanceState) {
                DBAdapter.init(MyRecordActivity.this);
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... args) {
                        return DBAdapter.getCountRecordDownload().toString();
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        ((TextView) v.findViewById(R.id.point_count_tv)).setText(result);
                    }
                }.execute();
            }
        }, false);
        showTab(0);

        LinearLayout back = (LinearLayout) findViewById(R.id.my_record_title_back_ll);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
            }
        });
    }

    private void showTab(int tab) {
        tabMachine.setSelected(tab == 0);
        tabDownload.setSelected(tab == 1);
        Fragment fragment = tab == 0 ? new MyRecordListFragment() : new MyRecordDownloadListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.my_record_content_fl, fragment).commit();
    }

    /**
     * Screen width in pixels, for ControlUDP. Read from the system, so it works before this
     * activity has ever run.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return new SimpleFactory().onCreateView(name, context, attrs);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }
}
