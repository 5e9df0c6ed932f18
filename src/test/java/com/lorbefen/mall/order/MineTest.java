/*
 * Exercises the mine tab and two of the screens it leads to, each test starting with a newly
 * registered user. The mine tab's figures come from orders placed through OrdersTest.place(). The
 * coupon test checks each status tab, then, as the demo user, checks paging after lowering the
 * screen's page size by reflection. The certification test fills the form, plays the camera and
 * the album for both ID photos, and checks that the server stored exactly the bytes uploaded.
 * names(), save(), choose(), picture() and read() are the small helpers these steps share.
 */
package com.lorbefen.mall.order;

import static com.lorbefen.mall.TestSupport.expect;
import static com.lorbefen.mall.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.activity.CertificationActivity;
import com.lorbefen.mall.activity.CouponManageActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.MyCollectionActivity;
import com.lorbefen.mall.activity.MyHistoryActivity;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/** The Mine tab, my coupons, real-name certification. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void mineTabShowsTheUsersFiguresAndOpensEachEntry() {
        // register() returns the new user's mobile number, and the tab shows it as the user name.
        String mobile = TestSupport.register();
        // Places two unpaid orders, the second with a coupon, so the unpaid badge reads 2 and,
        // with nothing paid, the unsent badge stays hidden.
        OrdersTest.place(false);
        OrdersTest.place(true);
        Activity main = TestSupport.launch(MainActivity.class, new Intent());
        // The mine tab is reached through its navigation button rather than a tag extra.
        main.findViewById(R.id.navigation_mine).performClick();
        TestSupport.settle();
        assertEquals(mobile, text(main, R.id.user_name));
        assertNotNull(((ImageView) main.findViewById(R.id.photo_image)).getDrawable());
        assertEquals("2", text(main, R.id.unpay_num));
        assertFalse(main.findViewById(R.id.unsend_num).isShown());
        assertEquals("￥10.00", text(main, R.id.voucher));
        assertEquals("0个", text(main, R.id.gold));
        // One of the new user's two coupons went into the second order: one is left unused.
        assertEquals("1张", text(main, R.id.coupon));

        // The three arrays are read index by index and must keep the same length and order: entry
        // i must start screens[i] with order_type orderTypes[i]. The order entries pass 1 to 4 for
        // each status and 0 for all orders; the other entries pass no order_type.
        int[] entries = {R.id.coupon_layout, R.id.unpay_layout, R.id.unsend_layout, R.id.unreceive_layout,
                R.id.uncomment_layout, R.id.all_order_layout, R.id.mine_address, R.id.mine_verify,
                R.id.mine_collection, R.id.mine_history, R.id.mine_setting};
        Class<?>[] screens = {CouponManageActivity.class, MyOrderActivity.class, MyOrderActivity.class,
                MyOrderActivity.class, MyOrderActivity.class, MyOrderActivity.class, AddressManageActivity.class,
                CertificationActivity.class, MyCollectionActivity.class, MyHistoryActivity.class, SettingActivity.class};
        String[] orderTypes = {null, "1", "2", "3", "4", "0", null, null, null, null, null};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity() removes the intent it returns, so each click is checked
            // against the one screen it started.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(orderTypes[i], started.getStringExtra("order_type"));
        }
        main.findViewById(R.id.mine_invitation).performClick();
        // The invitation and contact entries open links held in string resources, compared through
        // the intent's data.
        assertEquals(main.getString(R.string.url_invitation_list), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        main.findViewById(R.id.mine_connection).performClick();
        assertEquals(main.getString(R.string.url_connection), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void couponTabsListEachStatusAndPullUpKeepsTheEarlierPages() throws Exception {
        TestSupport.register();
        // One coupon goes into the order, so the new user's two coupons split into one unused and
        // one used.
        OrdersTest.place(true);
        Activity coupons = TestSupport.launch(CouponManageActivity.class, new Intent());
        TestSupport.settle();
        // The default tab lists the unused coupon. The centre tab lists the used one, and the
        // right tab has none, so its empty layout shows.
        assertArrayEquals(new String[]{"满99减10"}, names(coupons));
        coupons.findViewById(R.id.coupon_center).performClick();
        TestSupport.settle();
        assertArrayEquals(new String[]{"新人专享券"}, names(coupons));
        coupons.findViewById(R.id.coupon_right).performClick();
        TestSupport.settle();
        assertTrue(coupons.findViewById(R.id.coupon_null_layout).isShown());

        // Pages of one coupon over the demo's three unused ones (only read).
        TestSupport.loginDemo();
        // Sets the private page size field count to 1, so each pull up adds one coupon. This
        // depends on that field's name.
        Field count = CouponManageActivity.class.getDeclaredField("count");
        count.setAccessible(true);
        count.setInt(coupons, 1);
        // Tapping the left tab reloads the unused coupons as the demo user with a page size of
        // one.
        coupons.findViewById(R.id.coupon_left).performClick();
        TestSupport.settle();
        assertArrayEquals(new String[]{"满99减10"}, names(coupons));
        TestSupport.loadMore(coupons.findViewById(R.id.coupon_list));
        assertArrayEquals(new String[]{"满99减10", "满199减20"}, names(coupons));
        TestSupport.loadMore(coupons.findViewById(R.id.coupon_list));
        assertArrayEquals(new String[]{"满99减10", "满199减20", "满499减50"}, names(coupons));
        // A fourth load finds nothing beyond three coupons: the toast shows and the list keeps the
        // pages it already had.
        TestSupport.loadMore(coupons.findViewById(R.id.coupon_list));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, names(coupons).length);
    }

    @Test
    public void certificationChecksTheFormUploadsBothPhotosAndStoresTheInfo() throws Exception {
        TestSupport.register();
        CertificationActivity form = TestSupport.launch(CertificationActivity.class, new Intent());
        TestSupport.settle();
        // A name of one space is rejected as empty, so the name is trimmed before it is checked.
        save(form, " ", "");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Once a name is given, an ID of one space is rejected in the same way.
        save(form, "赵六", " ");
        assertEquals("身份证不能为空", ShadowToast.getTextOfLatestToast());
        // A number of the wrong form: the server refuses and the form stays open.
        save(form, "赵六", "12345");
        TestSupport.settle();
        assertFalse(form.isFinishing());

        // Front from the camera, back from the album: the host's part, played here.
        form.findViewById(R.id.front_layout).performClick();
        // The photo sheet opened by the front tap is the latest popup window, and its camera entry
        // starts a capture for result.
        ShadowActivity.IntentForResult camera = choose(form, R.id.take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent names the file to write. The test writes a PNG there, as a camera
        // would, and returns RESULT_OK with no data, so the screen must read the photo from that
        // file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] front = picture(new File(output.getPath()), 0xFFCC3333);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        form.findViewById(R.id.back_layout).performClick();
        ShadowActivity.IntentForResult album = choose(form, R.id.from_image);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The album result carries the picked file's URI as its data instead.
        File picked = new File(form.getCacheDir(), "album.png");
        byte[] back = picture(picked, 0xFF3333CC);
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Settling lets both images load into their views.
        TestSupport.settle();
        assertNotNull(((ImageView) form.findViewById(R.id.front_image)).getDrawable());
        assertNotNull(((ImageView) form.findViewById(R.id.back_image)).getDrawable());

        // A well-formed ID together with both photos saves, shows the success toast and closes the
        // form.
        save(form, "赵六", "11010519491231002X");
        TestSupport.settle();
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        MKAuthInfo info = expect("success", MKUserCenter::getUserAuthInfo).get(MKAuthInfoResponse.class).getData().getAuth_info();
        assertEquals("赵六", info.getReal_name());
        // The image fields are read from the Gson tree by their serialized names. They are then
        // fetched and compared byte for byte with the written files, so a re-encoded or swapped
        // photo fails; the two colours differ so that a swap shows.
        JsonObject stored = new Gson().toJsonTree(info).getAsJsonObject();
        assertArrayEquals(front, read(stored.get("idcard_front_img").getAsString()));
        assertArrayEquals(back, read(stored.get("idcard_reverse_img").getAsString()));

        // A fresh form loads the saved info back into both fields.
        form = TestSupport.launch(CertificationActivity.class, new Intent());
        TestSupport.settle();
        assertEquals("赵六", text(form, R.id.certification_name));
        assertEquals("11010519491231002X", text(form, R.id.certification_id));
    }

    private static String[] names(Activity coupons) {
        // Names come from the adapter items, so coupons that are off screen count too.
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.coupon_list)).getRefreshableView();
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((MKCoupon) list.getItemAtPosition(i)).getName();
        }
        return names;
    }

    /**
     * Sets both fields and then taps the title button, which submits the form.
     */
    private static void save(Activity form, String name, String id) {
        ((EditText) form.findViewById(R.id.certification_name)).setText(name);
        ((EditText) form.findViewById(R.id.certification_id)).setText(id);
        form.findViewById(R.id.title_right).performClick();
    }

    /** Taps an entry of the photo sheet and returns the picker it starts. */
    private static ShadowActivity.IntentForResult choose(Activity form, int entry) {
        // The sheet is a popup window, so its entry is found through the application's latest
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return shadowOf(form).getNextStartedActivityForResult();
    }

    private static byte[] picture(File file, int color) throws Exception {
        // Makes a 300 by 200 bitmap of one colour and saves it losslessly as PNG. The bytes
        // returned are what the file holds, for comparison with the upload.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] read(String url) throws Exception {
        // MKNetwork.resolveUrl turns the stored value into a URL the server answers, and the whole
        // body is read.
        try (InputStream in = new URL(MKNetwork.resolveUrl(url)).openStream()) {
            return in.readAllBytes();
        }
    }
}
