/*
 * Polls the playback device over UDP and shows what is playing. Each AsyncLoadPlaying run asks a
 * UDPClient for the current track, its length and its progress, then resolves the title and
 * singer. It writes them, with a formatted length and a progress value, to the now-playing views.
 * The timer methods repeat this once per second and post each run through a Handler, so every task
 * is started on the thread that built this Playlist. temp_listRecord is shared by all runs as the
 * fallback record list.
 */
package com.talvitix.android.know.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvitix.android.know.R;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.socket.UDPClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class Playlist {

    Timer timer;
    TimerTask timerTask;
    /**
     * Bound to the Looper of the thread that constructs Playlist, so construction must happen on a
     * thread with a Looper, normally the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Holds the last non-empty record list received; it is used when GET_RECLIST returns null or
     * empty.
     */
    String temp_listRecord = "";

    private Activity context;
    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;

    public Playlist(Activity context){
        this.context = context;
        talvitix = context.getSharedPreferences("talvitix", Activity.MODE_PRIVATE);
    }

    public void loadPlaying(){
        AsyncLoadPlaying AsyncLoadPlaying = new AsyncLoadPlaying();
        AsyncLoadPlaying.execute();
    }

    class AsyncLoadPlaying extends AsyncTask<String, String, String> {

        /**
         * Set by doInBackground and read by onPostExecute; they stay null when parsing fails
         * before reaching them.
         */
        Integer percenProgress;
        String title,singername,movieLengthMp3;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DBAdapter.init(context);

        }

        @Override
        protected String doInBackground(String... args) {

            Integer resultCode = 0;

            String reclist = "";
            String playtitle="";
            double movietotallength = 0;
            float floatmovieLength = 0;
            int intmovieLength = 0;

            // Host and passcode are read from the "hostUDP" and "passcodeUDP" preferences and
            // default to "" when unset.
            UDPClient myClient = new UDPClient(context,talvitix.getString("hostUDP", ""),talvitix.getString("passcodeUDP", ""));
            String playing = myClient.GET_PLAYING();
            String movieLength = myClient.GET_MOVIE_LENGTH();
            String movieProgress = myClient.GET_MOVIE_PROGRESS();

            System.out.println(playing+"-"+movieLength+"-"+movieProgress);

            try{
                // "#"-separated reply; the third field is the audio file playing now
                String [] tmpplaying = playing.split("#");

                // A recording is recognised when the third field contains both "Record" and
                // "_000"; singername is the text before its first underscore.
                if(tmpplaying[2].contains("Record") && tmpplaying[2].contains("_000")) {

                    String [] audioPlayNow = tmpplaying[2].split("_");
                    singername = audioPlayNow[0];

                    reclist = myClient.GET_RECLIST();

                    // keep the last non-empty record list as a fallback
                    if( reclist != null && !reclist.equals("")){
                        temp_listRecord = reclist;
                    }
                    else{
                        reclist = temp_listRecord;
                    }

                    try{
                        // The record list has one entry per line with tab-separated columns:
                        // column 7 is matched against singername, and column 2 holds the title
                        // with "@" in place of "/". A line with fewer than eight columns throws
                        // IndexOutOfBoundsException, which ends the search with title unset.
                        String [] splitreclist = reclist.split("\n");

                        for(int i = 0; i < splitreclist.length; i++){
                            String [] lists = splitreclist[i].split("\t");
                            if(lists[7].equals(singername)){
                                title = lists[2].replace("@", "/");
                                break;
                            }
                        }
                    }catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }else{

                    playtitle = tmpplaying[2];
                    // For normal songs, the third field is the lookup key for the DBAdapter title
                    // and singer queries.
                    title = DBAdapter.getSearchTitleNameSong(playtitle);
                    singername = DBAdapter.getSearchSingerNameSong(playtitle);

                }

                // Movie length in seconds is the second field
                String [] templength = movieLength.split("#");
                // A second field of "245.6" rounds to 246 seconds.
                movietotallength =  Float.parseFloat(templength[1]);

                floatmovieLength = (float) movietotallength;
                intmovieLength = Math.round(floatmovieLength);

                movieLengthMp3 = ConverttoTime(intmovieLength);

                // Movie progress fraction is the second field
                String [] tempprogress = movieProgress.split("#");
                // A second field of "0.456" gives 45.6, which rounds to 46.
                float moviePercentage =  Float.parseFloat(tempprogress[1]);
                Float percentage = Float.valueOf(moviePercentage*100);

                percenProgress = Math.round(percentage);

            }catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }

            System.out.println(movieLengthMp3+"-"+percenProgress);

            // resultCode is never changed, so every run returns "0", and onPostExecute does not
            // read it.
            return resultCode.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Views are filled in order. If title, singername or percenProgress is still null
            // because a step above failed, a NullPointerException leaves the remaining views
            // unchanged.
            try{

                TextView view_play_now_music_name = (TextView) context.findViewById(R.id.view_play_now_music_name_tv);
                view_play_now_music_name.setText(title.replace("@", "/"));

                TextView view_play_now_music_property = (TextView) context.findViewById(R.id.view_play_now_music_property_tv);
                view_play_now_music_property.setText(singername.replace("@", "/"));

                TextView view_play_now_movie_length = (TextView) context.findViewById(R.id.view_play_now_timer);
                view_play_now_movie_length.setText(movieLengthMp3);

                final ProgressBar Playing_ProgressBar = (ProgressBar)  context.findViewById(R.id.playing_ProgressBar);
                // The bar receives the rounded percentage plus 2, so 46 shows as 48.
                Playing_ProgressBar.setProgress(percenProgress+2);

            }catch(NullPointerException e){
                e.printStackTrace();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Cancels any running timer first, so two calls do not leave two timers polling. The first run
     * starts immediately, then one follows every 1000 ms.
     */
    public void startTimerloadPlaying() {
        stoptimertaskloadPlaying();
        timer = new Timer();
        initializeTimerTaskloadPlaying();
        timer.schedule(timerTask, 0,1000);
    }

    public void stoptimertaskloadPlaying() {
        if (timer != null) {
            // cancel() stops future ticks; a run already posted to the handler still executes.
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTaskloadPlaying() {

        // The timer thread only posts to handler, so AsyncTask.execute() is called on the
        // handler's thread and not on the timer thread.
        timerTask = new TimerTask() {

            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        System.out.println("Timer Execute...");
                        AsyncLoadPlaying AsyncLoadPlaying = new AsyncLoadPlaying();
                        AsyncLoadPlaying.execute();
                    }
                });
            }
        };
    }

    @SuppressLint("SimpleDateFormat")
    public String ConverttoTime(int duration){
        int seconds = duration;
        int minutes = seconds/60;
        String sTime = minutes + ":" + seconds % 60;
        SimpleDateFormat f24Hours = new SimpleDateFormat("H:m");
        Date date = null;
        try {
            date = f24Hours.parse(sTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat f12Hours = new SimpleDateFormat("HH:mm");
        return f12Hours.format(date);
    }

    /**
     * From API 11 this runs the task on the shared thread pool instead of the default serial
     * executor; older versions fall back to execute().
     */
    private void StartAsyncTaskInParallelAsyncLoadPlaying(AsyncLoadPlaying asyncTask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncTask.execute();
    }

}
