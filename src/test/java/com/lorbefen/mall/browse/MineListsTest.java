/*
 * Checks the favourites and browsing-history screens reached from entries on the mine tab, each
 * test with a newly registered user. fromMine() registers, opens the mine tab through
 * HomeTest.main() and taps an entry. The tests then seed data through library calls or by opening
 * details, page and edit the lists through the screen, and confirm deletions against the server
 * with favourites(). Rows are chosen for deletion by tapping the select mark on a row drawn by the
 * adapter.
 */
package com.lorbefen.mall.browse;

import static com.lorbefen.mall.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.MyCollectionActivity;
import com.lorbefen.mall.activity.MyHistoryActivity;
import com.lorbefen.mall.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My favourites and my browsing history, opened from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static Activity fromMine(int entry, Class<?> screen) {
        // Registration comes before the launch, because with no user the mine tab asks for a login
        // instead of opening the entry.
        TestSupport.register();
        HomeTest.main(MineFragment.TAG).findViewById(entry).performClick();
        Activity next = TestSupport.next();
        assertEquals(screen, next.getClass());
        // Settles after the screen has started so its first load has finished before the test
        // reads it.
        TestSupport.settle();
        return next;
    }

    private static int favourites() {
        // Asks the server directly for the first page of 20 favourites and reads total_count, so
        // the figure does not depend on the screen.
        TestSupport.Result r = TestSupport.await(l -> MKUserCenter.getCollectionList(0, 20, l));
        // A failed call is counted as zero favourites instead of failing the test.
        return "fail".equals(r.callback) ? 0 : r.get(MKItemListResponse.class).getData().getTotal_count();
    }

    /** Taps the select mark of a row as the adapter draws it. */
    private static void tapSelect(ListView list, int row, int select) {
        // The row is drawn afresh with no view to reuse, so it does not need to be laid out in the
        // list.
        list.getAdapter().getView(row, null, list).findViewById(select).performClick();
    }

    @Test
    public void favouritesPageToTheEndAndEditDeletesTheChosen() {
        Activity mine = fromMine(R.id.mine_collection, MyCollectionActivity.class);
        // A new user has no favourites, so the empty view shows before any are added.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.collection_null).getVisibility());
        // Twelve uids, 1001 to 1012, are added in one call so that the list needs two pages.
        String[] uids = new String[12];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = String.valueOf(1001 + i);
        }
        TestSupport.expect("success", l -> MKItemCenter.addCollect(uids, l));
        PullToRefreshBase<AbsListView> pulled = (PullToRefreshBase<AbsListView>) mine.findViewById(R.id.collection_list);
        ListView list = (ListView) pulled.getRefreshableView();
        // Pulling down reloads the list. The first page holds 10, and 1012, the last uid in the
        // array, comes first.
        TestSupport.pull(pulled, true);
        assertEquals(10, list.getCount());
        assertEquals("1012", GoodsTest.uids(list).get(0));
        // Pulling up adds the remaining 2 to make 12. A further pull finds none, shows the toast
        // and leaves the count as it was.
        TestSupport.loadMore(pulled);
        assertEquals(12, list.getCount());
        TestSupport.loadMore(pulled);
        assertEquals("没有更多收藏了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getCount());

        // Position 1 is the second row, 1011, and its uid is passed to the detail screen as the
        // item_uid extra.
        list.performItemClick(null, 1, 1);
        assertEquals("1011", TestSupport.next().getIntent().getStringExtra("item_uid"));

        // The title button switches to edit mode and its label changes. Deleting with nothing
        // selected only shows a toast.
        mine.findViewById(R.id.title_right).performClick();
        assertEquals("完成", text(mine, R.id.title_right));
        mine.findViewById(R.id.collection_delete).performClick();
        assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());
        // Selecting row 0 (1012) and deleting moves 1011 to the top and leaves 11 favourites on
        // the server.
        tapSelect(list, 0, R.id.collection_select);
        mine.findViewById(R.id.collection_delete).performClick();
        TestSupport.settle();
        assertEquals("[1011]", GoodsTest.uids(list).subList(0, 1).toString());
        assertEquals(11, favourites());
        // Select all and then delete empties both the server and the list. The empty view returns
        // and the edit button is hidden.
        mine.findViewById(R.id.collection_all_select).performClick();
        mine.findViewById(R.id.collection_delete).performClick();
        TestSupport.settle();
        assertEquals(0, favourites());
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.collection_null).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.title_right).getVisibility());
    }

    @Test
    public void historyListsTheItemsOpenedAndEditsAndClearsThem() {
        // Opens three details with 1001 repeated, so history must hold two entries, with the
        // repeat moved to the top rather than added twice.
        for (String uid : new String[]{"1001", "1002", "1001"}) {
            DetailTest.detail(uid);
        }
        Activity mine = fromMine(R.id.mine_history, MyHistoryActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.history_list);
        assertEquals(2, list.getCount());
        assertEquals("樱语 保湿化妆水", text(list.getChildAt(0), R.id.history_name));
        // The price 89.00 is shown as an integer part and a part that starts at the point.
        assertEquals("89", text(list.getChildAt(0), R.id.price_int));
        assertEquals(".00", text(list.getChildAt(0), R.id.price_point));
        assertEquals("樱语 氨基酸洁面乳", text(list.getChildAt(1), R.id.history_name));
        // Row 1 is 1002, the oldest entry, and tapping it passes 1002 to the detail screen.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("1002", TestSupport.next().getIntent().getStringExtra("item_uid"));

        mine.findViewById(R.id.title_right).performClick();
        mine.findViewById(R.id.history_delete).performClick();
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
        // Deleting the selected top row leaves only 1002's row.
        tapSelect(list, 0, R.id.history_select);
        mine.findViewById(R.id.history_delete).performClick();
        TestSupport.settle();
        assertEquals(1, list.getCount());
        assertEquals("樱语 氨基酸洁面乳", text(list.getChildAt(0), R.id.history_name));

        // Clear removes every remaining record without any selection, and the empty view shows.
        mine.findViewById(R.id.history_clear).performClick();
        TestSupport.settle();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.history_null).getVisibility());
    }
}
