/*
 * Drives DetailActivity against the server started in setUp, using items 1003, 1005, 1011 and
 * 1014, whose SKUs, prices and stock the assertions rely on. The helpers split up the work: detail
 * opens an item and waits for it, tapText picks a value on the SKU sheet, newAccount makes an
 * account that has to log in again, and logIn completes the login screen the app opened. Most
 * tests open the SKU sheet and choose values and a quantity. They then check the toast, the
 * screen, the started activity's extras, or the server's cart and favourites through
 * TestSupport.expect.
 */
package com.lorbefen.mall.browse;

import static com.lorbefen.mall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.CartOrderActivity;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.db.FlagDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The item, its SKU choice, add to cart, buy now and favourite. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // FlagDb's instance is fetched during setup, before any screen the test opens.
        FlagDb.getInstance();
    }

    /** The item as a list row opens it. */
    static DetailActivity detail(String uid) {
        // The item is named only by the item_uid extra. Settling afterwards lets the item request
        // answer, so callers get a loaded screen.
        DetailActivity detail = TestSupport.launch(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("item_uid", uid));
        TestSupport.settle();
        return detail;
    }

    private static void tapText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // The search covers only the SKU sheet's value area, so a label elsewhere on the page
        // cannot match. The first match is tapped, and no match throws IndexOutOfBoundsException.
        screen.findViewById(R.id.sku_item_attr).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Logs in on the login screen the app opened, with the account's mobile, and comes back. */
    private static void logIn(String loginContext, String mobile) {
        Activity login = TestSupport.next();
        assertEquals(LoginActivity.class, login.getClass());
        // The login screen has to carry a loginContext that names the action which opened it, such
        // as detail-addcart or detail-collect.
        assertEquals(loginContext, login.getIntent().getStringExtra("loginContext"));
        ((EditText) login.findViewById(R.id.phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        // secret1 is the password that accounts from TestSupport.register log in with.
        login.findViewById(R.id.login).performClick();
        TestSupport.idleUntil(login::isFinishing);
        // Settling after login lets the detail screen complete the action that was waiting for it.
        TestSupport.settle();
    }

    /** A new account, logged out again on this phone. */
    private static String newAccount() {
        String mobile = TestSupport.register();
        // Clearing the token keeps the account on the server but ends the session here, so cart
        // and favourite taps have to go through login.
        MKUserCenter.clearToken();
        return mobile;
    }

    @Test
    public void itemShowsItsPicturesPricesPropertiesBrandAndPages() {
        DetailActivity detail = detail("1014");
        // The banner's first child is its pager, and two pages means two pictures.
        assertEquals(2, ((ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals("韩风 帆布双肩包", text(detail, R.id.title));
        // The price shows as a range from the lowest SKU price to the highest.
        assertEquals("129.00~159.00", text(detail, R.id.price));
        assertEquals("国内参考价 ￥189.00~229.00", text(detail, R.id.origin_price));
        // 12900 of 18900 is the deepest cut: 6.83 tenths.
        assertEquals("6.8折", text(detail, R.id.discount));
        assertEquals("【品牌】韩风", text(detail, R.id.brand));
        assertEquals("韩国", text(detail, R.id.sourcearea));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sourcearea_image).getVisibility());
        assertEquals("韩风", text(detail, R.id.brand_name));
        WebView desc = (WebView) detail.findViewById(R.id.item_desc_webview);
        // The description page loads for this item's uid.
        assertTrue(shadowOf(desc).getLastLoadedUrl().endsWith("item_uid=1014"));
        detail.findViewById(R.id.item_comment).performClick();
        // Tapping comments swaps the visible web view: the comments show and the description
        // hides.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.item_comment_webview_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.item_desc_webview_layout).getVisibility());
        WebView comments = (WebView) detail.findViewById(R.id.item_comment_webview);
        assertTrue(shadowOf(comments).getLastLoadedUrl().endsWith("item_uid=1014"));

        detail.findViewById(R.id.brand_layout).performClick();
        Activity brand = TestSupport.next();
        assertEquals(GoodsListActivity.class, brand.getClass());
        // The brand row opens the goods list filtered by the item's brand id, which is 104 for
        // this item.
        assertEquals("104", brand.getIntent().getStringExtra("brand_id"));
    }

    @Test
    public void anUnknownItemSaysSoAndBuyBeforeItLoadsWaits() {
        DetailActivity detail = TestSupport.launch(DetailActivity.class,
                new Intent().putExtra("item_uid", "no-such-item"));
        // Taps while the item is still on its way.
        detail.findViewById(R.id.buy).performClick();
        // Neither tap opens the SKU sheet while the item is still loading; settling lets the
        // answer for the unknown uid arrive.
        detail.findViewById(R.id.sku_attr_layout).performClick();
        TestSupport.settle();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("sku"));
        // For an unknown uid, the no-goods view replaces the item view.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_no_good).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_have_good).getVisibility());
    }

    @Test
    public void addToCartLogsInFirstThenAddsTheChosenSkuWithinItsStock() {
        String mobile = newAccount();
        DetailActivity detail = detail("1011");
        detail.findViewById(R.id.addcart).performClick();
        TestSupport.settle();
        detail.findViewById(R.id.sku_confirm).performClick();
        assertEquals("请选择颜色 ", ShadowToast.getTextOfLatestToast());
        // A chosen value tapped again is no longer chosen.
        tapText(detail, "白色");
        // Tapping 白色 a second time clears the choice.
        tapText(detail, "白色");
        detail.findViewById(R.id.sku_confirm).performClick();
        assertEquals("请选择颜色 ", ShadowToast.getTextOfLatestToast());
        // 黑色 is the second SKU: 18 in stock, where the first has 25.
        tapText(detail, "黑色");
        for (int i = 0; i < 20; i++) {
            // The twenty taps stop at the stock of 18, and a toast marks the limit.
            detail.findViewById(R.id.sku_plus).performClick();
        }
        assertEquals("18", text(detail, R.id.sku_number));
        assertEquals("最大库存了", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 16; i++) {
            // 16 taps down from 18 leave 2, which is the quantity that reaches the cart.
            detail.findViewById(R.id.sku_minus).performClick();
        }
        detail.findViewById(R.id.sku_confirm).performClick();
        TestSupport.settle();
        // Confirm closes the sheet, and because the user is logged out, the login screen opens
        // next.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("sku"));

        logIn("detail-addcart", mobile);
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        // After login, the badge and the server cart both show SKU 1011-2 with a quantity of 2.
        assertEquals("2", text(detail, R.id.cart_num));
        MKCartItem line = TestSupport.expect("success", MKCartCenter::getCartList)
                .get(MKCartResponse.class).getData().getCart_item_list().get(0);
        assertEquals("1011-2", line.getSku_uid());
        assertEquals(2, line.getNumber());
    }

    @Test
    public void buyNowOpensCheckoutWithTheChosenSkuInStockAtItsPrice() {
        TestSupport.register();
        DetailActivity detail = detail("1003");
        // Sold 2 to 5 a time with no limit per person: the sheet says where it starts.
        detail.mkItem.setSale_min_num(2);
        // The limits are set on the loaded item itself, so the sheet reads them when it opens.
        detail.mkItem.setSale_max_num(5);
        detail.findViewById(R.id.sku_attr_layout).performClick();
        TestSupport.settle();
        assertEquals("（2件起购）", text(detail, R.id.number));
        tapText(detail, "23号自然");
        detail.findViewById(R.id.sku_now_buy).performClick();
        // A SKU with no stock stops buy now with a toast.
        assertEquals("该商品没有库存了", ShadowToast.getTextOfLatestToast());
        tapText(detail, "21号亮白");
        detail.findViewById(R.id.sku_plus).performClick();
        detail.findViewById(R.id.sku_now_buy).performClick();
        TestSupport.settle();
        Activity checkout = TestSupport.next();
        assertEquals(CartOrderActivity.class, checkout.getClass());
        // Checkout receives the chosen line directly in the intent, as a serialized cart_items
        // list with source_type 2.
        MKCartItem line = ((ArrayList<MKCartItem>) checkout.getIntent().getSerializableExtra("cart_items")).get(0);
        assertEquals("1003-1", line.getSku_uid());
        assertEquals(2, line.getNumber());
        assertEquals(2, checkout.getIntent().getIntExtra("source_type", 0));

        // 黑色 大号 costs 159.00, more than the item's lowest price of 129.00.
        detail = detail("1014");
        detail.findViewById(R.id.sku_attr_layout).performClick();
        TestSupport.settle();
        tapText(detail, "黑色");
        tapText(detail, "大号");
        detail.findViewById(R.id.sku_plus).performClick();
        detail.findViewById(R.id.sku_now_buy).performClick();
        TestSupport.settle();
        checkout = TestSupport.next();
        TestSupport.settle();
        ListView rows = checkout.findViewById(R.id.listView);
        // Laying the list out gives it a size, so its rows exist for text to read.
        rows.layout(0, 0, 720, 2000);
        assertEquals("¥159.00", text(rows, R.id.order_product_price));
        // The total is the SKU price times the quantity: 159.00 × 2 = 318.00.
        assertEquals("318.00", text(checkout, R.id.sum_pay_value));
    }

    @Test
    public void favouriteLogsInFirstThenTurnsOnAndOff() {
        String mobile = newAccount();
        DetailActivity detail = detail("1005");
        detail.findViewById(R.id.collect).performClick();
        logIn("detail-collect", mobile);
        // The collect view's tag tracks the state: collected after adding and collect after
        // removing.
        assertEquals("collected", detail.findViewById(R.id.collect).getTag());
        assertEquals("1005", TestSupport.expect("success", l -> MKUserCenter.getCollectionList(0, 10, l))
                .get(MKItemListResponse.class).getData().getItem_list()[0].getItem_uid());

        // A second tap while logged in removes the favourite with no login step.
        detail.findViewById(R.id.collect).performClick();
        TestSupport.settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("collect", detail.findViewById(R.id.collect).getTag());
        // An empty favourites page is a failure answer.
        TestSupport.expect("fail", l -> MKUserCenter.getCollectionList(0, 10, l));
    }
}
