/*
 * Imports the catalogue assets in order (SQL statements, singer data, song data) and checks the
 * song tables they fill. It then feeds hand-made tab-separated lines to show that a line with too
 * few fields ends the import but keeps the rows read before it. The second test also checks that a
 * thread can write to the database after the import.
 */
package com.talvitix.android.know.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

/** The default catalogue that MainActivity imports from the assets when the song table is empty. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueImportTest {

    /**
     * Reads an asset as GB18030 text; the Chinese names checked below match only when decoded with
     * that charset.
     */
    private static BufferedReader asset(Context ctx, String name) throws Exception {
        return new BufferedReader(new InputStreamReader(ctx.getAssets().open(name), "GB18030"));
    }

    @Test
    public void assetsImportIntoTheSongTables() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DBAdapter.init(ctx);
        // A fresh test database has an empty song table.
        assertEquals(0, DBAdapter.getSongDataCountAll());
        DBAdapter.ImportInsertSQL(asset(ctx, "db/kone.sql"));
        DBAdapter.ImportDATSinger(asset(ctx, "db/singer.dat"));
        DBAdapter.ImportSONGSinger(asset(ctx, "db/song.dat"));

        // The catalogue yields more than 50 songs and five language types.
        assertTrue(DBAdapter.getSongDataCountAll() > 50);
        assertEquals(5, DBAdapter.getAllLangTypeData().size());
        // Exactly one song matches this search, and getH gives its singer's name.
        List<SongData> found = DBAdapter.getSearchSongData("月亮", 0);
        assertEquals(1, found.size());
        assertEquals("王小明", found.get(0).getH());
        assertEquals(50, DBAdapter.getLanguageSongData("3", "", "j", "88888", 0).size());
    }

    @Test
    public void aShortLineEndsTheImportWithTheRowsBeforeItKept() throws Exception {
        // Starts from an empty database, so the counts below come only from these lines.
        AppTestSupport.resetDatabase();
        DBAdapter.init(RuntimeEnvironment.getApplication());
        // One full singer line followed by an empty line: only the singer before the empty line is
        // kept.
        DBAdapter.ImportDATSinger(new BufferedReader(new StringReader("900\t1\tSinger One\t1\t1\n\n")));
        // The second song line has 3 fields where the first has 11, so the import stops there and
        // keeps only the first song.
        DBAdapter.ImportSONGSinger(new BufferedReader(new StringReader(
                "20001\t0\tSong One\t0\t3\t10\t0\tSinger One\tSO\t1\t0\n20002\t0\tSong Two\n")));
        assertEquals(1, DBAdapter.getSingerDataCount());
        assertEquals(1, DBAdapter.getSongDataCountAll());
        // the database is free again: another thread can write to it
        Thread other = new Thread(() -> DBAdapter.DeleteSingerAndSong());
        other.start();
        other.join(5000);
        assertEquals(0, DBAdapter.getSongDataCountAll());
    }
}
