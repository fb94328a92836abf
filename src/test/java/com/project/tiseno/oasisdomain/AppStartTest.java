/*
 * Robolectric tests of how the app starts. With no stored user, the launcher activity must be the
 * sign-in screen. With a stored user, it must finish and start MainActivity on Workbooks, whose
 * drawer then opens each screen and finally signs out. Both tests rely on the web service server
 * and the singleton reset that AppTestSupport provides.
 */
package com.project.tiseno.oasisdomain;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.fragments.BookmarkFragment;
import com.project.tiseno.oasisdomain.fragments.DownloadCenterFragment;
import com.project.tiseno.oasisdomain.fragments.OptionsFragment;
import com.project.tiseno.oasisdomain.fragments.TestHistoryFragment;
import com.project.tiseno.oasisdomain.fragments.WorkBookFragment;
import com.project.tiseno.oasisdomain.fragments.store_fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void launcherShowsSignInWithoutStoredUser() throws Exception {
        // launchApp resolves the activity from the launcher intent instead of naming
        // LoginActivity, so this test also checks the manifest's launcher entry.
        Activity activity = AppTestSupport.launchApp();

        assertTrue(activity instanceof LoginActivity);
        assertTrue(!activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.username));
        assertNotNull(activity.findViewById(R.id.password));
        assertNotNull(activity.findViewById(R.id.loginbutton));
    }

    @Test
    public void storedUserOpensWorkbooksAndEachDrawerItemItsScreen() throws Exception {
        // Stores userID 1001 with this device's udid and clears firstrun, so the launcher activity
        // finishes at once and starts MainActivity.
        AppTestSupport.signIn("1001");
        Activity login = AppTestSupport.launchApp();
        assertTrue(login.isFinishing());
        MainActivity main = AppTestSupport.openWorkbooksFrom(login);

        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawerList);
        String[] titles = {"Workbooks", "Download Center", "Test History", "Bookmarks", "Options", "Store", "Logout"};
        Class<?>[] screens = {WorkBookFragment.class, DownloadCenterFragment.class, TestHistoryFragment.class,
                BookmarkFragment.class, OptionsFragment.class, store_fragment.class};
        // Seven titles plus one extra adapter row. The loop starts at position 1, so position 0 is
        // not a titled row and row i shows titles[i - 1].
        assertEquals(titles.length + 1, drawer.getAdapter().getItemCount());
        for (int i = 1; i <= titles.length; i++) {
            // Scrolling and then draining the looper lays the row out;
            // findViewHolderForAdapterPosition returns null for rows that are off screen.
            drawer.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = drawer.findViewHolderForAdapterPosition(i);
            assertEquals(titles[i - 1], ((TextView) row.itemView.findViewById(R.id.tv_NavTitle)).getText().toString());
            row.itemView.performClick();
            // A screen's answer must not reach it after the next one replaced it.
            AppTestSupport.waitForWebCalls("the web calls of drawer row " + i);
            // Logout (i = 7) has no screen to check, because screens has only six entries; it ends
            // the activity instead.
            if (i <= screens.length) {
                assertTrue(titles[i - 1], screens[i - 1].isInstance(shown(main)));
            }
        }

        // The last item signs out: the stored user is blanked and the sign-in screen comes back.
        assertEquals("", AppTestSupport.myPref().getString("userID", null));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
