/*
 * Exercises keyword search with its stored history, and the goods list's sorting, pull refresh,
 * paging and list/grid switch, against the server started in setUp. uids reads item uids in the
 * order an adapter holds them. serverOrder asks the server for category 1 in a given sort, so the
 * screen's order can be compared with it. search types a keyword into the search screen the
 * previous tap started and submits it as the keyboard would. History lasts across launches of
 * SearchActivity, so the later steps of the search test depend on the searches made earlier in it.
 */
package com.lorbefen.mall.browse;

import static com.lorbefen.mall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Search with its history, and the goods list. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    static List<String> uids(AbsListView list) {
        List<String> uids = new ArrayList<String>();
        // Every adapter position is cast to MKItem, so the list must hold only item rows.
        for (int i = 0; i < list.getCount(); i++) {
            uids.add(((MKItem) list.getItemAtPosition(i)).getItem_uid());
        }
        return uids;
    }

    private static List<String> serverOrder(String orderBy, String asc) {
        // Asks for page 0 of category 1 with room for 20, sorted by orderBy with asc as the
        // direction flag; the answer is the expected screen order.
        MKItemListResponse r = TestSupport.expect("success",
                l -> MKItemCenter.getItemList("1", "", "", orderBy, asc, 0, 20, l)).get(MKItemListResponse.class);
        List<String> uids = new ArrayList<String>();
        for (MKItem item : r.getData().getItem_list()) {
            uids.add(item.getItem_uid());
        }
        return uids;
    }

    private static Activity search(String keyword) {
        Activity search = TestSupport.next();
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        edit.setText(keyword);
        // The field gets focus before the editor action fires, as it would for a keyboard submit.
        shadowOf(search).setCurrentFocus(edit);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Submitting always finishes the search screen.
        assertTrue(search.isFinishing());
        return search;
    }

    @Test
    public void searchOpensTheFilteredListAndKeepsItsHistory() {
        HomeTest.main(HomeFragment.TAG).findViewById(R.id.home_search).performClick();
        search("蜂蜜");
        Activity goods = TestSupport.next();
        // The goods list shows the keyword it was opened with, and only item 1008 matches it.
        assertEquals("蜂蜜", text(goods, R.id.good_list_search));
        TestSupport.settle();
        assertEquals("[1008]", uids(((PullToRefreshBase<AbsListView>) goods.findViewById(R.id.gridView)).getRefreshableView()).toString());

        // A keyword nothing matches: the list says so.
        goods.findViewById(R.id.good_list_search_title).performClick();
        search("没有这种商品");
        TestSupport.next();
        TestSupport.settle();
        // An empty result is reported with a toast.
        assertEquals("暂时没有商品哦", ShadowToast.getTextOfLatestToast());

        // The history lists the keywords, newest first; a tap searches again.
        Activity search = TestSupport.launch(SearchActivity.class, new Intent());
        ListView history = (ListView) search.findViewById(R.id.listView);
        // Newest first: the keyword searched last sits in row 0.
        assertEquals("没有这种商品", text(history.getChildAt(0), R.id.item_history_text));
        assertEquals("蜂蜜", text(history.getChildAt(1), R.id.item_history_text));
        // The row around the clear button is no keyword.
        View footer = history.getChildAt(2);
        // Row 2 is the footer holding the clear button, and the adapter reports it as disabled so
        // it is not taken as a keyword.
        assertTrue(!history.getAdapter().isEnabled(2) && footer.findViewById(R.id.search_clear) != null);
        history.performItemClick(history.getChildAt(1), 1, 0);
        // Tapping a history row starts a screen with that keyword in its keyword extra.
        assertEquals("蜂蜜", TestSupport.next().getIntent().getStringExtra("keyword"));

        // Clear empties it; an empty keyword just closes the search.
        search = TestSupport.launch(SearchActivity.class, new Intent());
        search.findViewById(R.id.search_clear).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.search_clear).getVisibility());
        // After clearing, only the footer row remains and the clear button is hidden.
        assertEquals(0, ((ListView) search.findViewById(R.id.listView)).getCount() - 1);
        search = TestSupport.launch(SearchActivity.class, new Intent());
        // A fresh launch also has just one row, so the clearing was stored and not only shown.
        assertEquals(1, ((ListView) search.findViewById(R.id.listView)).getCount());
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        shadowOf(search).setCurrentFocus(edit);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        // Submitting an empty keyword finishes the screen without starting anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void goodsListSortsRefreshesPagesAndShowsListOrGrid() {
        GoodsListActivity goods = TestSupport.launch(GoodsListActivity.class,
                new Intent().putExtra("category_id", "1").putExtra("title", "美妆护肤"));
        TestSupport.settle();
        PullToRefreshBase<AbsListView> grid = (PullToRefreshBase<AbsListView>) goods.findViewById(R.id.gridView);
        // The first load and a tap on the highlighted 人气 give the same order, most popular first.
        List<String> popular = serverOrder("0", "0");
        // The first load already uses the popularity order, which is sort 0 with direction 0.
        assertEquals(popular, uids(grid.getRefreshableView()));
        goods.findViewById(R.id.tv_popularity).performClick();
        TestSupport.settle();
        assertEquals(popular, uids(grid.getRefreshableView()));

        goods.findViewById(R.id.tv_sales).performClick();
        TestSupport.settle();
        assertEquals(serverOrder("1", "0"), uids(grid.getRefreshableView()));
        goods.findViewById(R.id.rl_price).performClick();
        TestSupport.settle();
        // The first price tap matches direction 1 and the second matches direction 0, so repeated
        // taps switch between the two.
        assertEquals(serverOrder("2", "1"), uids(grid.getRefreshableView()));
        goods.findViewById(R.id.rl_price).performClick();
        TestSupport.settle();
        List<String> priceDown = serverOrder("2", "0");
        assertEquals(priceDown, uids(grid.getRefreshableView()));

        // Pull down reloads in the same order; pull up finds the end (four goods, one page).
        TestSupport.pull(grid, true);
        assertEquals("正在刷新...", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals(priceDown, uids(grid.getRefreshableView()));
        // Scroll returning to 0 shows the refresh header has closed after the reload.
        assertEquals(0, grid.getScrollY());
        TestSupport.loadMore(grid);
        // Loading more shows the footer at child 2, followed by a toast saying there are no more
        // goods.
        assertEquals("正在加载...", ((TextView) grid.getChildAt(2)).getText().toString());
        assertEquals("暂时没有更多商品了", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertEquals(0, grid.getScrollY());

        grid.getRefreshableView().performItemClick(null, 1, 1);
        // A grid row opens detail for the uid at that position in the current order.
        assertEquals(priceDown.get(1), TestSupport.next().getIntent().getStringExtra("item_uid"));
        goods.findViewById(R.id.uiswitch).performClick();
        assertEquals(View.VISIBLE, goods.findViewById(R.id.list_layout).getVisibility());
        AbsListView list = ((PullToRefreshBase<AbsListView>) goods.findViewById(R.id.listView)).getRefreshableView();
        // The list view holds the same items in the same order as the grid.
        assertEquals(priceDown, uids(list));
        list.performItemClick(null, 0, 0);
        Activity detail = TestSupport.next();
        assertEquals(DetailActivity.class, detail.getClass());
        assertEquals(priceDown.get(0), detail.getIntent().getStringExtra("item_uid"));
    }
}
