/*
 * Types and speaks searches on the search screen and checks the result count label, the row order
 * and the fifty-row paging. A second test types the same apostrophe query into the search field of
 * four other song lists. Each query waits on the list through MusicScreens' waitSongs and
 * titlesAfter, since results load asynchronously.
 */
package com.talvitix.android.know.activity.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Free search of the catalogue, and the search fields of the other song lists. */
public class SongSearchTest extends MusicScreens {

    @Test
    public void typedAndSpokenSearchesFindSongsFiftyAPage() throws Exception {
        // Adds 60 songs, which the "echo" query later finds: 50 on the first page and the rest
        // after scrolling.
        extraSongs(60);
        SearchActivity search = open(SearchActivity.class, new Intent());
        EditText field = search.findViewById(R.id.search_input_content_et);
        TextView found = search.findViewById(R.id.search_remind_tv);
        ListView list = search.findViewById(R.id.search_lv);

        typeSearch(field, "S");
        assertEquals("Silver Dream", waitSongs(list, 14).get(0).getTitle());
        // The label shows the total found, 14 for "S".
        assertEquals("Songs found (14)", found.getText().toString());
        typeSearch(field, "Bridge");
        assertEquals(Arrays.asList("Rising Bridge", "Distant Bridge", "Golden Bridge", "Summer Bridge", "Paper Bridge",
                "Falling Bridge"), titlesAfter(list, 6));
        typeSearch(field, "Don't");
        assertEquals(Collections.singletonList("Don't Stop Singing"), titlesAfter(list, 1));

        typeSearch(field, "echo");
        // Only the first page of 50 rows loads, although the label reports all 60.
        waitSongs(list, 50);
        assertEquals("Songs found (60)", found.getText().toString());
        scrollToEnd(list);
        // Scrolling to the end loads the second page, making row index 59 the last of the 60.
        assertEquals("Echo Song 60", waitSongs(list, 60).get(59).getTitle());

        speak(search, "don't stop");
        assertEquals(Collections.singletonList("Don't Stop Singing"), titlesAfter(list, 1));
        // The spoken phrase is also written into the search field.
        assertEquals("don't stop", field.getText().toString());

        typeSearch(field, "zzz");
        // A query with no match hides the list as GONE and changes the label.
        AppTestSupport.waitUntil("nothing found", () -> list.getVisibility() == View.GONE, 20000);
        assertEquals("No song found", found.getText().toString());
        search.findViewById(R.id.search_clean_iv).performClick();
        assertEquals("", field.getText().toString());
        // Clearing empties the field and restores the label's original prompt.
        assertEquals(search.getString(R.string.search_remind_songname), found.getText().toString());

        // With checkActivities on, Robolectric makes startActivity fail when no activity resolves
        // the intent, so the voice button must show the unsupported toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        search.findViewById(R.id.search_voice_search_iv).performClick();
        assertEquals("Voice search is not supported on this device", toast());
    }

    /** A title with an apostrophe is found from each song list's search field. */
    @Test
    public void apostropheSearchMatchesOnEverySongList() throws Exception {
        Activity[] screens = {
                open(ClassifyMusicListActivity.class, new Intent().putExtra("categorycode", "14").putExtra("categoryname", "R&B")),
                open(LanguageListActivity.class, new Intent().putExtra("languagecode", "3").putExtra("languagename", "English")),
                open(RankingListActivity.class, new Intent().putExtra("rankingname", "New releases")),
                open(SingerPersonalActivity.class, new Intent().putExtra("singername", "The Blue Birds"))};
        // fields and lists are indexed in step with screens; the first three screens share the
        // classify layout's ids.
        int[] fields = {R.id.classify_musiclist_title_et, R.id.classify_musiclist_title_et, R.id.classify_musiclist_title_et,
                R.id.singer_persional_title_et};
        int[] lists = {R.id.classify_musiclist_data_lv, R.id.classify_musiclist_data_lv, R.id.classify_musiclist_data_lv,
                R.id.singer_persional_data_lv};
        for (int i = 0; i < screens.length; i++) {
            ListView list = screens[i].findViewById(lists[i]);
            // Waits for the first load of more than one row, so the one-row result below cannot be
            // mistaken for the initial list.
            AppTestSupport.waitUntil("first load", () -> titles(list).size() > 1, 20000);
            typeSearch((EditText) screens[i].findViewById(fields[i]), "don't");
            // The screen's class name is the assertion message, identifying which list failed.
            assertEquals(screens[i].getLocalClassName(), Collections.singletonList("Don't Stop Singing"), titlesAfter(list, 1));
        }
    }
}
