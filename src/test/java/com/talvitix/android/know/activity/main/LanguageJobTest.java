/*
 * Opens the language dialog from MainActivity four times, choosing items 1, 2, 3 and then 0. After
 * each choice it checks the stored "Language" pref and two labels on the screen. The JVM default
 * locale is saved when the test instance is created and restored after the test, so any default
 * set while switching languages does not reach later tests.
 */
package com.talvitix.android.know.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.talvitix.android.know.JobTestBase;
import com.talvitix.android.know.AppTestSupport;
import com.talvitix.android.know.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** Change the language: each of the four choices shows the main screen in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest extends JobTestBase {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void eachChoiceShowsTheMainScreenInThatLanguage() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        String[][] shown = {
                {"in", "Pembaruan terakhir: -", "Hubungkan ruangan"},
                {"zh", "最后更新： -", "绑定包厢"},
                {"ja", "最後更新： -", "綁定包廂"},
                {"0", "Last update: -", "Bind room"}};
        for (int choice : new int[] {1, 2, 3, 0}) {
            // Item 0 reads the last row of shown and runs last, so the screen ends on the default
            // language; for example, choice 2 reads shown[1], the "zh" row.
            String[] expected = shown[choice == 0 ? 3 : choice - 1];
            screen.get().findViewById(R.id.setting_setlanguage_rl).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            // Idling runs the posted work of the choice before the labels are read.
            AppTestSupport.idle(0);
            // The activity is read from the controller again after each choice instead of being
            // kept from before.
            MainActivity main = screen.get();
            assertEquals(expected[0], AppTestSupport.prefs(main).getString("Language", ""));
            assertEquals(expected[1], ((TextView) main.findViewById(R.id.music_musicdb_update_date)).getText().toString());
            assertEquals(expected[2], ((TextView) main.findViewById(R.id.setting_bingroom_tv)).getText().toString());
        }
    }
}
