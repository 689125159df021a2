/*
 * Drives the browsing screens over the imported catalogue: the category and language grids, the
 * ranking previews and the singer areas, each opening a song or singer list. Song lists show 50
 * rows a page and grow when a second page is loaded; sort, language filter, typed search and voice
 * search each replace the list. MusicScreens' helpers do the opening and waiting. The helpers here
 * read grid cells as label and icon name, tap a cell and follow to the list screen it opened, and
 * read singer names. The last test checks that a fresh search after load-more starts at the first
 * page.
 */
package com.talvitix.android.know.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;
import com.talvitix.android.know.adapter.music.RankingListAdapterItem;
import com.talvitix.android.know.adapter.music.SingerListAdapterItem;
import com.talvitix.android.know.adapter.music.SongListAdapterItem;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing the catalogue: by category, by language, the rankings and the singers. */
public class MusicBrowsingTest extends MusicScreens {

    /** The grid's cells as "label/icon". */
    private static List<String> cells(GridView grid, int label, int icon) throws Exception {
        // The grid's adapter is set after a background load, so it is polled for up to 20 seconds.
        AppTestSupport.waitUntil("grid", () -> grid.getAdapter() != null, 20000);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new cell for each position, so every cell
            // is read, including any the grid has not laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            // getCreatedFromResId gives the id the icon was loaded from, turned into its entry
            // name below, for example "classify_double".
            int drawable = shadowOf(((ImageView) cell.findViewById(icon)).getDrawable()).getCreatedFromResId();
            cells.add(((TextView) cell.findViewById(label)).getText() + "/" + grid.getResources().getResourceEntryName(drawable));
        }
        return cells;
    }

    /** Taps the grid's (or list's) cell: gives back the song list screen it opened, with its title checked. */
    private static <T extends Activity> T listScreen(AdapterView<?> grid, int cell, Class<T> screen, String title) {
        // performItemClick calls the item-click listener for that position, as a tap would.
        shadowOf(grid).performItemClick(cell);
        // The grid's context is the activity hosting it, where the started screen is looked up.
        T list = follow((Activity) grid.getContext(), screen);
        assertEquals(title, text(list, R.id.classify_musiclist_title_tv));
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryGridListsItsSongsFiftyAPageWithSortLanguageAndSearch() throws Exception {
        // The extra songs must be in the database before the list screen loads.
        extraSongs(30);
        ClassifyMusicActivity categories = open(ClassifyMusicActivity.class, new Intent());
        GridView gv = categories.findViewById(R.id.classify_imageshow_gv);
        assertEquals(Arrays.asList("Duets/classify_double", "Birthday/classify_birthday", "Disco/classify_disco", "R&B/classify_rnb",
                "Children/classify_children"), cells(gv, R.id.classify_main_item_name_tv, R.id.classify_main_item_image_iv));
        ClassifyMusicListActivity list = listScreen(gv, 3, ClassifyMusicListActivity.class, "R&B");
        ListView lv = list.findViewById(R.id.classify_musiclist_data_lv);
        // 64 rows after the second page; the row at index 50, the first of page two, is numbered
        // 51, so numbering carries on across pages.
        List<SongListAdapterItem> rows = twoPages(lv, 64);
        assertEquals("Quiet Garden", rows.get(0).getTitle());
        assertEquals(51, (int) rows.get(50).getNo());

        menu(list, R.id.classify_musiclist_title_search_ll, R.id.idmenu_sort_title);
        // Sorting reloads the list as a first page of 50.
        waitSongs(lv, 50);
        assertEquals(Arrays.asList("Blue Dream", "Blue Song", "Don't Stop Singing"), titles(lv).subList(0, 3));

        menu(list, R.id.classify_musiclist_title_search_ll, R.id.idmenu_filter_language);
        // choose(1) picks the second of the six languages and returns all the options that were
        // offered.
        assertEquals(Arrays.asList("All languages", "Mandarin", "Cantonese", "English", "Japanese", "Indonesian"),
                Arrays.asList(Arrays.stream(choose(1)).map(CharSequence::toString).toArray()));
        assertEquals("You chose: Mandarin", toast());
        // The Mandarin filter leaves eight songs; the eighth title is checked.
        assertEquals("雨后彩虹", waitSongs(lv, 8).get(7).getTitle());

        typeSearch((EditText) list.findViewById(R.id.classify_musiclist_title_et), "River");
        // A search with no result hides the list instead of showing it empty.
        AppTestSupport.waitUntil("no result", () -> lv.getVisibility() == View.GONE, 20000);
        assertEquals("0 songs found. Try another keyword.", toast());
        list.findViewById(R.id.search_clean_iv).performClick();
        // The clean icon restores the unfiltered first page.
        assertEquals("Quiet Garden", waitSongs(lv, 50).get(0).getTitle());
    }

    @Test
    public void languageGridListsItsSongsFiftyAPageWithSortAndSearch() throws Exception {
        LanguageActivity languages = open(LanguageActivity.class, new Intent());
        GridView gv = languages.findViewById(R.id.language_imageshow_gv);
        assertEquals(Arrays.asList("Mandarin/language_china", "Cantonese/language_yueyu", "English/language_english",
                "Japanese/language_japan", "Indonesian/language_indonesia"),
                cells(gv, R.id.language_main_item_name_tv, R.id.language_main_item_image_iv));
        LanguageListActivity english = listScreen(gv, 2, LanguageListActivity.class, "English");
        ListView lv = english.findViewById(R.id.classify_musiclist_data_lv);
        // The English list reaches 60 rows after two pages, and the last is numbered 60.
        SongListAdapterItem last = twoPages(lv, 60).get(59);
        assertEquals("60. Little Dream", last.getNo() + ". " + last.getTitle());

        // On the language list screen the language filter item is hidden; menu returns the popup
        // so its items can be inspected.
        assertFalse(menu(english, R.id.classify_musiclist_title_search_ll, R.id.idmenu_sort_singer)
                .getMenu().findItem(R.id.idmenu_filter_language).isVisible());
        // All three conditions are polled together, because the list is replaced asynchronously
        // and must show the whole sorted page.
        AppTestSupport.waitUntil("sorted by singer", () -> songs(lv).size() == 50
                && songs(lv).get(0).getTitle().equals("Blue Song")
                && songs(lv).get(49).getSingername().equals("The Blue Birds"), 20000);
        // Seven titles come back for "Silver", and the first is checked.
        assertEquals("Silver Garden", search(english, R.id.classify_musiclist_title_et, lv, "Silver", 7).get(0));
        assertEquals("7 songs found", toast());
    }

    @Test
    public void rankingPreviewsOpenFullListsWithPagingLanguageAndSearch() throws Exception {
        RankingActivity rankings = open(RankingActivity.class, new Intent());
        ListView previews = rankings.findViewById(R.id.rank_content_list_lv);
        AppTestSupport.waitUntil("previews", () -> previews.getAdapter() != null, 20000);
        RankingListAdapterItem newest = (RankingListAdapterItem) previews.getAdapter().getItem(0);
        RankingListAdapterItem popular = (RankingListAdapterItem) previews.getAdapter().getItem(1);
        assertEquals("New releases", newest.getTitle());
        assertEquals("Most popular", popular.getTitle());
        assertEquals(Arrays.asList("Quiet Garden-Amy Stone", "Summer Window-Amy Stone", "海边的风-王小明"),
                Arrays.asList(popular.getSong1(), popular.getSong2(), popular.getSong3()));
        // The "new_release" pref holds the three preview strings joined by the separator shown in
        // the expected string.
        assertEquals("Quiet Garden-Amy Stone#21320#Summer Window-Amy Stone#21320#海边的风-王小明",
                AppTestSupport.prefs(rankings).getString("new_release", ""));

        RankingListActivity list = listScreen(previews, 1, RankingListActivity.class, "Most popular");
        ListView lv = list.findViewById(R.id.classify_musiclist_data_lv);
        // Index 50 is the first row of the second page.
        assertEquals("Golden River", twoPages(lv, 74).get(50).getTitle());
        englishTop50(list, lv);
        assertEquals("Silver River", search(list, R.id.classify_musiclist_title_et, lv, "Silver", 7).get(0));
        assertEquals("7 songs found", toast());
    }

    /** Picks English in the ranking list's language menu: its 50 most popular songs show. */
    private static void englishTop50(RankingListActivity list, ListView lv) throws Exception {
        menu(list, R.id.classify_musiclist_title_search_ll, R.id.idmenu_filter_language);
        choose(3);
        assertEquals("You chose: English", toast());
        AppTestSupport.waitUntil("English top 50", () -> titles(lv).size() == 50 && titles(lv).get(2).equals("Golden Song"), 20000);
    }

    @Test
    public void singerAreasListSingersByLetterAndEachSingersSongs() throws Exception {
        SingerAreaActivity areas = open(SingerAreaActivity.class, new Intent());
        GridView gv = areas.findViewById(R.id.singer_imageshow_gv);
        assertEquals(Arrays.asList("All Singers/singer_classify_all", "China/singer_classify_china",
                "Hong Kong/singer_classify_hongkong", "Taiwan/singer_classify_taiwan", "Western/singer_classify_occident",
                "Indonesia/singer_classify_indonesia", "Groups/singer_classify_china_group"),
                cells(gv, R.id.singer_main_item_name_tv, R.id.singer_main_item_image_iv));
        // Position 4 is the Western area cell.
        shadowOf(gv).performItemClick(4);

        SingerActivity singers = follow(areas, SingerActivity.class);
        assertEquals("Western", text(singers, R.id.singer_area_title_text_tv));
        ListView lv = singers.findViewById(R.id.singer_area_content_lv);
        AppTestSupport.waitUntil("singers", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3, 20000);
        assertEquals(Arrays.asList("Amy Stone", "John Rivers", "The Blue Birds"), singerNames(lv));

        View bar = singers.findViewById(R.id.singer_area_content_sidrbar);
        // The side bar is split into 27 equal slots, and this is the centre of slot 19, the one
        // the test expects to be T; for a bar 540 pixels high, (19 + 0.5) × 540 / 27 = 390.
        float letterT = (19 + 0.5f) * bar.getHeight() / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letterT, 0));
        assertEquals("T", text(singers, R.id.singer_area_content_title_layout_catalog));
        // Touching the letter selects the first singer under T, at position 2.
        assertEquals(2, lv.getSelectedItemPosition());

        menu(singers, R.id.singer_area_search_ll, R.id.idmenu_filter_genre_male);
        // The male filter leaves one singer.
        AppTestSupport.waitUntil("male singers", () -> singerNames(lv).equals(Arrays.asList("John Rivers")), 20000);
        typeSearch((EditText) singers.findViewById(R.id.singer_area_title_et), "Amy");
        // The genre filter stays in force during the typed search, so no row matches and the
        // adapter goes null instead of empty.
        AppTestSupport.waitUntil("no male Amy", () -> lv.getAdapter() == null, 20000);
        // Going back to all genres reruns the search with the typed text kept.
        menu(singers, R.id.singer_area_search_ll, R.id.idmenu_filter_genre_all);
        AppTestSupport.waitUntil("Amy", () -> singerNames(lv).equals(Arrays.asList("Amy Stone")), 20000);
        shadowOf(lv).performItemClick(0);

        SingerPersonalActivity amy = follow(singers, SingerPersonalActivity.class);
        assertEquals("Amy Stone", text(amy, R.id.singer_personal_headname_tv));
        ListView songs = amy.findViewById(R.id.singer_persional_data_lv);
        // Waits until the singer's 24 songs are shown.
        assertEquals("Quiet Garden", waitSongs(songs, 24).get(0).getTitle());
        typeSearch((EditText) amy.findViewById(R.id.singer_persional_title_et), "Bridge");
        // titlesAfter waits for five search results.
        assertEquals("Summer Bridge", titlesAfter(songs, 5).get(1));
        menu(amy, R.id.singer_persional_search_ll, R.id.idmenu_sort_title);
        // Sorting by title keeps the search and reorders only its results.
        AppTestSupport.waitUntil("by title", () -> titles(songs).get(1).equals("Falling Bridge"), 20000);
    }

    /** Singers named with digits follow the lettered ones in name order; a singer row with no name spoils no later search. */
    @Test
    public void digitSingersKeepNameOrderAndSearchWorksAfterAFailedLoad() throws Exception {
        // Three tab-separated rows: two singers whose names begin with digits, in area 16, and one
        // row with an empty name, in area 14, the two area codes opened below.
        DBAdapter.ImportDATSinger(new BufferedReader(new StringReader("TC\t1004\t2 Cellos\t3\t16\nTD\t1005\t3 Doors Down\t3\t16\nN\t3002\t\t2\t14\n")));
        ListView western = open(SingerActivity.class, new Intent().putExtra("areacode", "16").putExtra("areaname", "Western")
                .putExtra("genre", "0")).findViewById(R.id.singer_area_content_lv);
        AppTestSupport.waitUntil("Western singers", () -> singerNames(western).size() == 5, 20000);
        // The digit-named singers follow the lettered ones.
        assertEquals(Arrays.asList("Amy Stone", "John Rivers", "The Blue Birds", "2 Cellos", "3 Doors Down"), singerNames(western));

        SingerActivity indonesia = open(SingerActivity.class, new Intent().putExtra("areacode", "14").putExtra("areaname", "Indonesia")
                .putExtra("genre", "0"));
        typeSearch((EditText) indonesia.findViewById(R.id.singer_area_title_et), "Dewi");
        ListView lv = indonesia.findViewById(R.id.singer_area_content_lv);
        // A search in the area holding the nameless row still finds its singer.
        AppTestSupport.waitUntil("Dewi Sari", () -> singerNames(lv).equals(Arrays.asList("Dewi Sari")), 20000);
    }

    private static List<String> singerNames(ListView lv) {
        List<String> names = new ArrayList<>();
        // A null adapter yields an empty list, so callers can wait for "no rows" the same way as
        // for rows.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            names.add(((SingerListAdapterItem) lv.getAdapter().getItem(i)).getSingername());
        return names;
    }


    /** A new first page (voice search, language choice, typed search) after load-more starts at page 0 again. */
    @Test
    public void freshSearchAfterLoadMoreStartsAtFirstPage() throws Exception {
        ClassifyMusicListActivity category = open(ClassifyMusicListActivity.class,
                new Intent().putExtra("categorycode", "14").putExtra("categoryname", "R&B"));
        ListView lv = category.findViewById(R.id.classify_musiclist_data_lv);
        // The first load of this category shows 34 rows; scrolling to the end then asks for more
        // before each fresh search.
        waitSongs(lv, 34);
        scrollToEnd(lv);
        speak(category, "Quiet");
        // Only the three matches may show, with no rows of the earlier page kept.
        assertEquals(Arrays.asList("Quiet Garden", "Quiet Light", "Quiet River"), titlesAfter(lv, 3));
        scrollToEnd(lv);
        menu(category, R.id.classify_musiclist_title_search_ll, R.id.idmenu_refresh);
        // The refresh after load-more starts over at the first page.
        waitSongs(lv, 34);
        scrollToEnd(lv);
        menu(category, R.id.classify_musiclist_title_search_ll, R.id.idmenu_filter_language);
        choose(1);
        // Choosing Mandarin after load-more gives just its eight songs.
        waitSongs(lv, 8);

        LanguageListActivity english = open(LanguageListActivity.class,
                new Intent().putExtra("languagecode", "3").putExtra("languagename", "English"));
        ListView en = english.findViewById(R.id.classify_musiclist_data_lv);
        // The English list is first paged out to 60 rows, so the filter below follows a load-more.
        twoPages(en, 60);
        // this screen hides its language filter item; chosen all the same, it starts at the first page too
        menu(english, R.id.classify_musiclist_title_search_ll, R.id.idmenu_filter_language);
        choose(0);
        // "All languages" brings back a single first page of 50.
        waitSongs(en, 50);
        scrollToEnd(en);
        speak(english, "Silver");
        // Voice search after load-more shows only the seven "Silver" songs.
        waitSongs(en, 7);

        RankingListActivity ranking = open(RankingListActivity.class, new Intent().putExtra("rankingname", "Most popular"));
        ListView rl = ranking.findViewById(R.id.classify_musiclist_data_lv);
        twoPages(rl, 74);
        englishTop50(ranking, rl);
        scrollToEnd(rl);
        // Scrolling the English top 50 to its end loads ten more rows.
        assertEquals("Little Dream", waitSongs(rl, 60).get(59).getTitle());
        search(ranking, R.id.classify_musiclist_title_et, rl, "Silver", 7);
        // A typed search and then a voice search, each after load-more, must also start from their
        // first page.
        scrollToEnd(rl);
        speak(ranking, "Golden");
        waitSongs(rl, 5);
    }
}
