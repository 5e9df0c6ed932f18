/*
 * Drives the launch flow and the bottom tab bar of MainActivity under Robolectric, against the
 * test server started before each test. Small helpers launch MainActivity with an intent, tap a
 * view and settle, and check which fragment is visible by looking it up by its TAG. The tests
 * cover several paths: the first-run welcome path and the later direct start, the login gate on
 * the cart and mine tabs with the tab carried as "loginContext", Back handling, a view link that
 * picks its tab, and tab switching after the activity is recreated.
 */
package com.lorbefen.mall.start;

import static com.lorbefen.mall.TestSupport.next;
import static com.lorbefen.mall.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.StartActivity;
import com.lorbefen.mall.activity.WelcomeActivity;
import com.lorbefen.mall.fragment.ClassifyFragment;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Settles once after launch so that the fragment chosen from the intent's "tag" extra is
     * attached before callers check which one is visible.
     */
    private static MainActivity main(Intent intent) {
        MainActivity main = TestSupport.launch(MainActivity.class, intent);
        settle();
        return main;
    }

    /**
     * findFragmentByTag returns null for a tag whose fragment was never added, and then isVisible
     * throws. Callers therefore pass only tags of fragments the screen has already shown.
     */
    private static boolean shown(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    @Test
    public void firstRunShowsWelcomeThenHomeAndALaterRunGoesStraightToHome() {
        // On the first run, the activity StartActivity starts is taken with next() and must be the
        // welcome screen.
        Robolectric.buildActivity(StartActivity.class).setup();
        settle();
        Activity welcome = next();
        assertTrue(welcome instanceof WelcomeActivity);
        // The start button opens MainActivity on the home tab. The welcome screen is checked to be
        // finishing, so it does not stay behind MainActivity.
        welcome.findViewById(R.id.welcome_start).performClick();
        MainActivity main = (MainActivity) next();
        settle();
        assertTrue(shown(main, HomeFragment.TAG));
        assertTrue(welcome.isFinishing());

        // A second StartActivity in the same test takes the later-run path: it starts MainActivity
        // directly with the home tag. The intent is read from the application's queue of started
        // activities and is never launched.
        Robolectric.buildActivity(StartActivity.class).setup();
        settle();
        Intent again = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(HomeFragment.TAG, again.getStringExtra("tag"));
    }

    @Test
    public void cartAsksForLoginAndComesBackToTheCartAfterIt() {
        MainActivity main = main(new Intent().putExtra("tag", HomeFragment.TAG));
        tap(main, R.id.navigation_category);
        assertTrue(shown(main, ClassifyFragment.TAG));

        // While logged out, the cart tap leaves the category tab showing and opens LoginActivity
        // with the cart's tag as "loginContext". After login, the main screen switches to that
        // tab.
        tap(main, R.id.navigation_cart_layout);
        assertTrue(shown(main, ClassifyFragment.TAG));
        LoginActivity login = (LoginActivity) next();
        assertEquals(ShopCartFragment.TAG, login.getIntent().getStringExtra("loginContext"));
        ((EditText) login.findViewById(R.id.phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // The login answer comes back from the server, so the test waits until the login screen is
        // finishing before it settles and checks the tab.
        TestSupport.idleUntil(login::isFinishing);
        settle();
        assertTrue(shown(main, ShopCartFragment.TAG));

        // Back from another tab returns home; from home two Backs leave.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(shown(main, HomeFragment.TAG));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineAsksForLoginWithItsTagWhileLoggedOut() {
        MainActivity main = main(new Intent().putExtra("tag", HomeFragment.TAG));
        tap(main, R.id.navigation_mine);
        // While logged out, the mine tab does not switch: home stays visible, and the login screen
        // receives the mine tag as its context.
        assertTrue(shown(main, HomeFragment.TAG));
        assertEquals(MineFragment.TAG, next().getIntent().getStringExtra("loginContext"));
    }

    @Test
    public void aViewLinkPicksItsTab() {
        // An ACTION_VIEW link to the categories page selects the category tab at creation. A later
        // new intent with a "tag" extra moves the same activity to home.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.shop.example/categories.html"))).setup();
        settle();
        MainActivity main = controller.get();
        assertTrue(shown(main, ClassifyFragment.TAG));
        controller.newIntent(new Intent().putExtra("tag", HomeFragment.TAG));
        settle();
        assertTrue(shown(main, HomeFragment.TAG));

        // Rebuilt, for example after a rotation, the tabs still switch the fragments it restored.
        main = controller.recreate().get();
        settle();
        // Both visibilities are checked, so the test would fail if the restored home fragment
        // stayed visible beside the category fragment.
        tap(main, R.id.navigation_category);
        assertTrue(shown(main, ClassifyFragment.TAG));
        assertFalse(shown(main, HomeFragment.TAG));
    }
}
