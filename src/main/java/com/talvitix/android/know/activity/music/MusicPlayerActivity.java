/*
 * Plays one recording from external storage as soon as the screen opens, and a single image button
 * toggles pause and play. onCreate splits the intent extra, starts the MediaPlayer, then wires the
 * completion and click listeners. Each listener calls showPlaying, so the button icon always
 * follows the player's isPlaying state. The player is released in onDestroy.
 */
package com.talvitix.android.know.activity.music;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.holder.FontManager;

import java.io.IOException;

/**
 * Plays a downloaded recording. Extra "songFilename" is "file#title#artist"; the file lies in
 * <external storage>/talvitix/know/recordings.
 */
public class MusicPlayerActivity extends Activity {

    /**
     * Owned by this activity from onCreate until onDestroy releases it; every listener below reads
     * it.
     */
    private MediaPlayer mediaPlayer;
    private ImageView btnPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is process-wide, so this replaces whatever handler another activity
        // set earlier.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Fonts must load before setContentView, because inflation goes through onCreateView, and
        // SimpleFactory returns null, leaving default fonts, while FontManager has no normal
        // typeface.
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.activity_music_player);

        // For "a.mp3#Song#Singer", parts is [a.mp3, Song, Singer]; with no '#' only parts[0]
        // exists, and the title and artist stay empty.
        String[] parts = getIntent().getStringExtra("songFilename").split("#");
        ((TextView) findViewById(R.id.music_player_title_tv)).setText(parts.length > 1 ? parts[1] : "");
        ((TextView) findViewById(R.id.music_player_artist_tv)).setText(parts.length > 2 ? parts[2] : "");

        btnPlay = (ImageView) findViewById(R.id.music_player_play_iv);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/talvitix/know/recordings/" + parts[0]);
            // prepare is synchronous, so the file is read on the main thread before start; an
            // IOException skips start and leaves the player unprepared.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.record_file_not_fount), Toast.LENGTH_SHORT).show();
        }
        // When playback ends the player is no longer playing, so the icon goes back to play.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPlaying();
            }
        });
        showPlaying();

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the player never got prepared, start or pause throws IllegalStateException;
                // catching it keeps the tap from ending the activity, and the icon stays on play.
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                showPlaying();
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.music_player_back_ll);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
            }
        });
    }

    private void showPlaying() {
        btnPlay.setImageResource(mediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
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

    @Override
    protected void onDestroy() {
        // Frees the player's resources; nothing may touch mediaPlayer after this.
        mediaPlayer.release();
        super.onDestroy();
    }
}
