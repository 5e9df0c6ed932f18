/*
 * Drives the home tab and the categories tab under Robolectric against the server started before
 * each test, following each tapped link to the screen it opens. main() launches MainActivity on a
 * chosen tab once the flag data has been asked for, and other tests reuse it. open() taps a view
 * and checks the data link and class of the next started screen. goods() reads the loaded items
 * from a goods list screen. Every count, title and price asserted here depends on the fixed data
 * that server returns.
 */
package com.lorbefen.mall.browse;

import static com.lorbefen.mall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.uikit.component.refresh.PullToRefreshGridView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.db.FlagDb;
import com.lorbefen.mall.fragment.ClassifyFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page's document and links, and the categories tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * open() puts this base in front of the relative link it is given, so every link followed from
     * the home page must start with it.
     */
    private static final String SHOP = "http://m.shop.example/";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** The main screen as StartActivity opens it, after it has asked for the flags. */
    static MainActivity main(String tag) {
        // The flag store is touched and the looper settled before the launch, so the screen starts
        // after the flags have been asked for.
        FlagDb.getInstance();
        TestSupport.settle();
        // The tag extra chooses the tab that is shown. The settle after the launch lets that tab's
        // requests complete before callers read its views.
        MainActivity main = TestSupport.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tag", tag));
        TestSupport.settle();
        return main;
    }

    /** Taps the view and returns the screen it opened, checking the link it went through. */
    private static Activity open(View view, String link, Class<?> screen) {
        // TestSupport.next() returns the activity this click started, so the tap must start a
        // screen.
        view.performClick();
        Activity next = TestSupport.next();
        // Comparing the whole data string checks the path and the full query exactly.
        assertEquals(SHOP + link, next.getIntent().getDataString());
        assertEquals(screen, next.getClass());
        return next;
    }

    private static MKItem[] goods(Activity list) {
        // Settles first so the list screen's request has filled the grid; reading any earlier
        // would give no items.
        TestSupport.settle();
        PullToRefreshGridView grid = (PullToRefreshGridView) list.findViewById(R.id.gridView);
        // Items are read through the adapter rather than from laid-out children, so rows off
        // screen count too.
        MKItem[] items = new MKItem[grid.getRefreshableView().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (MKItem) grid.getRefreshableView().getItemAtPosition(i);
        }
        return items;
    }

    @Test
    public void homeShowsEveryComponentAndEachTapOpensItsLink() {
        MainActivity main = main(HomeFragment.TAG);
        ListView list = (ListView) main.findViewById(R.id.home_list);
        // The first row of the home list holds every page component as a child, in document order,
        // and product rows follow it.
        ViewGroup components = (ViewGroup) list.getChildAt(0);
        // Image, FourItemNav, Marquee, the three cards and ItemStyle1, in the document's order.
        assertEquals(7, components.getChildCount());

        // Child 6 is ItemStyle1, and its first child is the row of its first product.
        View row = ((ViewGroup) components.getChildAt(6)).getChildAt(0);
        assertEquals("樱语 氨基酸洁面乳", text(row, R.id.title));
        assertEquals("59.00", text(row, R.id.wirelessPrice));
        // The discount is price over reference price: 59.00 / 79.00 is 0.747, which is 7.47 as a
        // tenth-based figure and is shown as 7.5.
        assertEquals("7.5折", text(row, R.id.discount));
        assertEquals("国内参考价：￥79.00", text(row, R.id.marketPrice));
        assertEquals("日本", text(row, R.id.supplyPlace));
        // The flag drawable is set only after its image loads, so the test idles until one appears
        // instead of checking at once.
        TestSupport.idleUntil(() -> ((ImageView) row.findViewById(R.id.flag)).getDrawable() != null);

        // The product list below: 8900 of 12800 is 6.95, shown to one decimal.
        assertEquals(8, list.getCount() - 1);
        // Position 1 is the first product. It is drawn fresh from the adapter, so the check does
        // not depend on layout.
        View product = list.getAdapter().getView(1, null, list);
        assertEquals("樱语 保湿化妆水", text(product, R.id.title));
        assertEquals("89.00", text(product, R.id.wirelessPrice));
        assertEquals("7折", text(product, R.id.discount));
        assertEquals("￥128.00", text(product, R.id.marketPrice));

        Activity goods = open(components.getChildAt(0),
                "goods.html?category_id=2&title=%E6%AF%8D%E5%A9%B4%E7%94%A8%E5%93%81", GoodsListActivity.class);
        assertEquals("母婴用品", text(goods, R.id.title_text));
        assertEquals(3, goods(goods).length);
        // Child 1 is FourItemNav, and its second child is the row that holds the nav buttons.
        ViewGroup navRow = (ViewGroup) ((ViewGroup) components.getChildAt(1)).getChildAt(1);
        goods = open(navRow.findViewById(R.id.nav_one_layout),
                "goods.html?brand_id=102&title=%E8%A2%8B%E9%BC%A0%E7%89%A7%E5%9C%BA", GoodsListActivity.class);
        // A brand link must list only that brand's items, which is checked by the name prefix.
        for (MKItem item : goods(goods)) {
            assertTrue(item.getItem_name().startsWith("袋鼠牧场"));
        }
        goods = open(navRow.findViewById(R.id.nav_two_layout),
                "goods.html?keyword=%E8%9C%82%E8%9C%9C", GoodsListActivity.class);
        // A keyword link puts the keyword into the search box, and its first result is item 1008.
        assertEquals("蜂蜜", text(goods, R.id.good_list_search));
        assertEquals("1008", goods(goods)[0].getItem_uid());

        // The categories link reopens MainActivity rather than a list screen, and the categories
        // tab must end up visible.
        Activity tab = open(navRow.findViewById(R.id.nav_three_layout),
                "categories.html", MainActivity.class);
        TestSupport.settle();
        assertTrue(((MainActivity) tab).getSupportFragmentManager().findFragmentByTag(ClassifyFragment.TAG).isVisible());

        ViewGroup flipper = (ViewGroup) components.getChildAt(2).findViewById(R.id.flipper);
        open(flipper.getChildAt(0), "detail.html?item_uid=1006", DetailActivity.class);
        open(components.getChildAt(3).findViewById(R.id.image3),
                "goods.html?brand_id=103&title=%E5%8C%97%E5%B2%B8", GoodsListActivity.class);
        open(components.getChildAt(4).findViewById(R.id.image1), "detail.html?item_uid=1008", DetailActivity.class);
        // The mine link also reopens MainActivity. No user is registered in this test, so the mine
        // tab then starts the login screen.
        open(components.getChildAt(5).findViewById(R.id.image4), "mine.html", MainActivity.class);
        TestSupport.settle();
        // Mine asks a new user to log in first.
        assertEquals("com.lorbefen.mall.activity.LoginActivity", TestSupport.next().getClass().getName());

        // ItemStyle1's second row links through the h5/ path, and that link still opens
        // DetailActivity.
        Activity detail = open(((ViewGroup) components.getChildAt(6)).getChildAt(1),
                "h5/detail.html?item_uid=1009", DetailActivity.class);
        TestSupport.settle();
        assertEquals("袋鼠牧场 深海鱼油胶囊", text(detail, R.id.title));
        // Tapping the product row in the list opens item 1001's detail through the same link base.
        list.performItemClick(product, 1, 0);
        assertEquals(SHOP + "detail.html?item_uid=1001", TestSupport.next().getIntent().getDataString());
    }

    @Test
    public void eachCategoryOpensItsGoodsWithItsTitle() {
        MainActivity main = main(HomeFragment.TAG);
        // The categories tab is reached through the bottom navigation, not through a link.
        main.findViewById(R.id.navigation_category).performClick();
        TestSupport.settle();
        ListView list = (ListView) main.findViewById(R.id.classify_list);
        // The data has five categories. getChildAt(i) reads laid-out rows, so all five must be on
        // screen.
        assertEquals(5, list.getCount());
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            list.performItemClick(row, i, i);
            Activity goods = TestSupport.next();
            // The goods screen's title must equal the tapped row's name, and every item must have
            // category id i + 1, so rows are expected in id order starting at 1.
            assertEquals(text(row, R.id.row_name), text(goods, R.id.title_text));
            MKItem[] items = goods(goods);
            assertTrue(items.length > 0);
            for (MKItem item : items) {
                assertEquals(i + 1, item.getCategory_id());
            }
        }
    }
}
