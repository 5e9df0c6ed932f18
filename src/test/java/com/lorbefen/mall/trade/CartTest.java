/*
 * Checks the cart tab of MainActivity against the test server's cart. Before each test a new user
 * is registered and two products are added through the item API. Row helpers lay out the cart list
 * at a fixed size and find views inside a row, taps settle afterwards, and the server's cart is
 * read back to confirm each change reached it. The tests cover quantities, the total and the
 * piece-count badge, checkout of selected rows, deletion in edit mode and by long press,
 * select-all in both modes, and refused actions.
 */
package com.lorbefen.mall.trade;

import static com.lorbefen.mall.TestSupport.expect;
import static com.lorbefen.mall.TestSupport.next;
import static com.lorbefen.mall.TestSupport.register;
import static com.lorbefen.mall.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.CartOrderActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.fragment.ShopCartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The cart tab against the server's cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Built in setUp on the cart tab and used by every helper.
     */
    private MainActivity main;

    /** A new user with 2 x 39.00 (row 0, added last) and 1 x 59.00 (row 1), on the cart tab. */
    @Before
    public void setUp() {
        TestSupport.startServer();
        register();
        // The later add is listed first, which is why row 0 is the two-piece item.
        expect("success", l -> MKItemCenter.addCart("1002-1", 1, l));
        expect("success", l -> MKItemCenter.addCart("1010-1", 2, l));
        main = TestSupport.launch(MainActivity.class, new Intent().putExtra("tag", ShopCartFragment.TAG));
        settle();
    }

    private View row(int i, int id) {
        ListView list = main.findViewById(R.id.cart_list_view);
        // Laying out at a fixed size before each lookup makes getChildAt return rows built from
        // the adapter's current data.
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(i).findViewById(id);
    }

    private void tap(int i, int id) {
        row(i, id).performClick();
        settle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean allSelected() {
        ImageView all = main.findViewById(R.id.cart_all_select);
        // The all-select state is judged by the resource its drawable was created from.
        return shadowOf(all.getDrawable()).getCreatedFromResId() == R.drawable.selected;
    }

    private static List<MKCartItem> serverCart() {
        return expect("success", MKCartCenter::getCartList).get(MKCartResponse.class).getData().getCart_item_list();
    }

    private void confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        settle();
    }

    @Test
    public void quantityAndDeletesReachTheServerAndCheckoutTakesTheSelectedItems() {
        // The badge counts pieces, 2 + 1 = 3. The total starts at 0.00 because nothing is selected
        // yet.
        assertEquals("3", text(R.id.cart_top_num));
        assertEquals("合计：￥0.00", text(R.id.shop_cart_sum_money));
        tap(1, R.id.shop_cart_select);
        assertEquals("合计：￥59.00", text(R.id.shop_cart_sum_money));

        // Adding on row 0 raises its server quantity to 3 and the badge to 4. The total stays
        // 59.00 because row 0 is not selected.
        tap(0, R.id.shop_cart_add);
        assertEquals(3, serverCart().get(0).getNumber());
        assertEquals("4", text(R.id.cart_top_num));
        assertEquals("合计：￥59.00", text(R.id.shop_cart_sum_money));
        // Decrease stays off while its request runs, so a second quick tap sends nothing.
        row(0, R.id.shop_cart_decrease).performClick();
        ((ListView) main.findViewById(R.id.cart_list_view)).layout(0, 0, 720, 1999);
        // This is read before settle, while the decrease request is still unanswered.
        assertFalse(row(0, R.id.shop_cart_decrease).isEnabled());
        settle();
        assertEquals(2, serverCart().get(0).getNumber());
        assertEquals("2", ((TextView) row(0, R.id.shop_cart_good_num)).getText().toString());

        // Only the selected rows go to CartOrderActivity in the serializable "cart_items" list,
        // here the single 1002-1 item.
        tap(R.id.shop_cart_go_pay);
        Activity checkout = next();
        assertTrue(checkout instanceof CartOrderActivity);
        @SuppressWarnings("unchecked")
        List<MKCartItem> items = (List<MKCartItem>) checkout.getIntent().getSerializableExtra("cart_items");
        assertEquals(1, items.size());
        assertEquals("1002-1", items.get(0).getSku_uid());

        // Edit mode deletes the marked rows, and the total and badge lose them; a long press deletes its row.
        tap(0, R.id.shop_cart_select);
        // With both rows selected the total is 2 × 39.00 + 59.00 = 137.00.
        assertEquals("合计：￥137.00", text(R.id.shop_cart_sum_money));
        // The title's right button switches to edit mode, where the pay button becomes delete.
        tap(R.id.title_right);
        assertEquals("删除", text(R.id.shop_cart_go_pay));
        // Edit mode keeps its own marks, so this tap marks only the two-piece row for deletion.
        tap(0, R.id.shop_cart_select);
        tap(R.id.shop_cart_go_pay);
        confirmDelete();
        assertEquals(1, serverCart().size());
        assertEquals("1002-1", serverCart().get(0).getSku_uid());
        // The remaining 59.00 row keeps its selection from normal mode, so the total and the badge
        // now count it alone.
        assertEquals("合计：￥59.00", text(R.id.shop_cart_sum_money));
        assertEquals("1", text(R.id.cart_top_num));

        // A long press asks for the same confirmation and deletes its row. With the cart empty,
        // the empty view shows and the badge hides.
        row(0, R.id.item_cart_layout).performLongClick();
        settle();
        confirmDelete();
        assertTrue(serverCart().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cart_null).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cart_top_num).getVisibility());
    }

    @Test
    public void selectAllFollowsTheRowsAndEachModeKeepsItsOwn() {
        // Select-all gives 137.00. Unticking one row clears the all marker and leaves 59.00, and
        // ticking it again restores the marker.
        tap(R.id.cart_all_select);
        assertTrue(allSelected());
        assertEquals("合计：￥137.00", text(R.id.shop_cart_sum_money));
        tap(0, R.id.shop_cart_select);
        assertFalse(allSelected());
        assertEquals("合计：￥59.00", text(R.id.shop_cart_sum_money));
        tap(0, R.id.shop_cart_select);
        assertTrue(allSelected());

        // Edit mode starts with its own selection, so the all marker is off here.
        tap(R.id.title_right);
        assertFalse(allSelected());
        tap(R.id.cart_all_select);
        tap(1, R.id.shop_cart_select);
        assertFalse(allSelected());
        tap(1, R.id.shop_cart_select);
        assertTrue(allSelected());
        // Leaving edit mode brings back the normal mode's selection: all rows and 137.00.
        tap(R.id.title_right);
        assertTrue(allSelected());
        assertEquals("合计：￥137.00", text(R.id.shop_cart_sum_money));
    }

    @Test
    public void refusedStepsLeaveTheCartAsItWas() {
        // With no row selected, pay only shows a toast and starts no activity.
        tap(R.id.shop_cart_go_pay);
        assertEquals("您还没有选择商品哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Row 1 holds quantity 1, so its decrease button is disabled.
        assertFalse(row(1, R.id.shop_cart_decrease).isEnabled());

        // A row removed elsewhere: the server refuses the new number and the row keeps its own.
        String uid = serverCart().get(0).getCart_item_uid();
        expect("success", l -> MKCartCenter.removeCart(new String[]{uid}, l));
        // The add is sent for the row removed on the server and is refused. The row keeps quantity
        // 2, and its add button is enabled again.
        tap(0, R.id.shop_cart_add);
        assertEquals("2", ((TextView) row(0, R.id.shop_cart_good_num)).getText().toString());
        assertTrue(row(0, R.id.shop_cart_add).isEnabled());

        tap(R.id.title_right);
        // In edit mode with nothing marked, delete is refused with its own toast.
        tap(R.id.shop_cart_go_pay);
        assertEquals("您还没有选择需要删除的商品哦", ShadowToast.getTextOfLatestToast());
    }
}
