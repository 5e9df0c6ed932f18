/*
 * Exercises the address list screen and the address editor against the test server, with a newly
 * registered user before each test. Helpers fill the editor's text fields, turn the region wheels
 * in the dialog with synthetic touch drags and read back the joined label, press save, and open a
 * list row. Results are checked on screen and also by fetching the consignee list from the server,
 * so each test confirms what the editor actually sent. The cases cover adding, editing, setting
 * the default and deleting, the cascading wheels and their start at a saved region, and refused
 * input.
 */
package com.lorbefen.mall.trade;

import static com.lorbefen.mall.TestSupport.expect;
import static com.lorbefen.mall.TestSupport.next;
import static com.lorbefen.mall.TestSupport.register;
import static com.lorbefen.mall.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.AddressEditActivity;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.custom.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list and the address editor with its region wheels. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        register();
    }

    /**
     * Reads the consignees straight from the server through expect, asking for a "success" answer,
     * and unwraps the response data to its array.
     */
    private static MKConsignee[] serverList() {
        return expect("success", MKConsigneeCenter::getConsigneeList)
                .get(MKConsigneeListResponse.class).getData().getConsignee_list();
    }

    /**
     * Package-visible so that CheckoutTest can reuse it. It sets only the three text fields and
     * leaves the region, the ID number and the default flag untouched.
     */
    static void fill(Activity edit, String name, String phone, String address) {
        ((EditText) edit.findViewById(R.id.address_manage_people_text)).setText(name);
        ((EditText) edit.findViewById(R.id.address_manage_phone_text)).setText(phone);
        ((EditText) edit.findViewById(R.id.address_manage_address)).setText(address);
    }

    /** Opens the region dialog, turns the wheels by the given rows (0 leaves one), taps OK. */
    static String pickRegion(Activity edit, int... rows) {
        // Tapping the region label opens the wheel dialog. The settle lets the dialog appear
        // before getLatestDialog is used.
        edit.findViewById(R.id.address_manage_province_text).performClick();
        settle();
        // rows[0] turns the province wheel, rows[1] the city, rows[2] the area and rows[3] the
        // street. More than four entries would index past this array.
        int[] wheels = {R.id.id_province, R.id.id_city, R.id.id_area, R.id.id_street};
        for (int i = 0; i < rows.length; i++) {
            // A zero skips the drag, and that wheel keeps whatever the earlier wheels' changes
            // gave it. Settling after each drag lets the next wheel refill before it is turned.
            if (rows[i] != 0) {
                drag((WheelView) ShadowDialog.getLatestDialog().findViewById(wheels[i]), rows[i]);
                settle();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The label is read after OK, so the result is what the editor accepted, in the form
        // province-city-area-street.
        return ((TextView) edit.findViewById(R.id.address_manage_province_text)).getText().toString();
    }

    /** Drags a wheel up (rows > 0) or down by whole rows, slowly enough not to fling. */
    private static void drag(WheelView wheel, int rows) {
        // One row is taken as 2.5 times 16sp in pixels. At a density of 1 that is 40 px, so rows=1
        // moves the finger from y=500 to y=460.
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, wheel.getResources().getDisplayMetrics()) * 2.5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // Four moves, one second apart, each cover a quarter of the distance, and the up event
        // comes at 6000 ms. This keeps the speed low, so the wheel stops on the target row instead
        // of flinging.
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000, MotionEvent.ACTION_MOVE, 10, 500 - i * rows * row / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 6000, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
    }

    static void save(Activity edit) {
        // Save is the title bar's right button. The editor finishes when the server accepts the
        // address and stays open on refused input, which the tests check with isFinishing.
        edit.findViewById(R.id.title_right).performClick();
        settle();
    }

    /**
     * Lays the list out at a fixed size so that getChildAt returns real rows, then clicks row i
     * with both position and id set to i and returns the editor it started.
     */
    private static Activity openRow(ActivityController<AddressManageActivity> manage, int i) {
        ListView list = manage.get().findViewById(R.id.address_list);
        list.layout(0, 0, 720, 2000);
        list.performItemClick(list.getChildAt(i), i, i);
        Activity edit = next();
        settle();
        return edit;
    }

    @Test
    public void listAddEditSetDefaultAndDelete() {
        ActivityController<AddressManageActivity> manage = Robolectric.buildActivity(AddressManageActivity.class).setup();
        settle();
        manage.get().findViewById(R.id.address_manage_layout).performClick();
        Activity edit = next();
        settle();
        // A user without real-name certification gives an ID number with the first address.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.card_layout).getVisibility());
        fill(edit, "王五", "13912345678", "文三路1号");
        ((EditText) edit.findViewById(R.id.id_no_manage_phone_text)).setText("11010519491231002X");
        // Only the province wheel turns, by one row; the city and area shown follow from the new
        // province.
        assertEquals("浙江省-杭州市-西湖区-我不清楚", pickRegion(edit, 1));
        save(edit);
        assertTrue(edit.isFinishing());

        manage.get().findViewById(R.id.address_manage_layout).performClick();
        edit = next();
        settle();
        // Once the first address carries the ID number, the ID block is hidden for later
        // addresses.
        assertEquals(View.GONE, edit.findViewById(R.id.card_layout).getVisibility());
        fill(edit, "赵六", "13912345679", "天河路2号");
        // Only the street wheel turns, by one row, so the province, city and area stay on their
        // starting rows.
        assertEquals("广东省-广州市-天河区-五山街道", pickRegion(edit, 0, 0, 0, 1));
        save(edit);
        // The pause and resume make the list screen load again, after which the list holds both
        // addresses.
        manage.pause().resume();
        settle();
        ListView list = manage.get().findViewById(R.id.address_list);
        assertEquals(2, list.getAdapter().getCount());
        list.layout(0, 0, 720, 2000);
        // The list row joins the region without separators, unlike the editor's label.
        assertEquals("广东省广州市天河区五山街道",
                ((TextView) list.getChildAt(1).findViewById(R.id.address_manage_city)).getText().toString());
        // Row 0, the first address saved, carries the visible select marker.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.address_manage_select).getVisibility());

        // Edit the second one and make it the default.
        edit = openRow(manage, 1);
        assertEquals("广东省-广州市-天河区-五山街道",
                ((TextView) edit.findViewById(R.id.address_manage_province_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.address_manage_address)).setText("天河路3号");
        edit.findViewById(R.id.default_yes).performClick();
        save(edit);
        assertTrue(edit.isFinishing());
        // The server's order matches the list's order, so index 1 is the edited address. Making it
        // the default clears the flag on index 0.
        MKConsignee[] saved = serverList();
        assertEquals("天河路3号", saved[1].getAddress());
        assertEquals("440106001", saved[1].getTown_code());
        assertTrue(saved[1].getIs_default());
        assertFalse(saved[0].getIs_default());

        manage.pause().resume();
        // A layout pass before the reload's answer finds the adapter told of the cleared list.
        list.layout(0, 0, 720, 1999);
        settle();
        edit = openRow(manage, 0);
        // Delete asks for confirmation in a dialog, and method_two confirms it. After that the
        // editor finishes and only the other address is left on the server.
        edit.findViewById(R.id.delete_address).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        settle();
        assertTrue(edit.isFinishing());
        assertEquals(1, serverList().length);
        assertEquals("赵六", serverList()[0].getConsignee());
    }

    @Test
    public void wheelsCascadeFromTheServerAndAnEditStartsAtItsRegion() {
        // With no "consignee" extra, the editor opens for a new address.
        Activity edit = TestSupport.launch(AddressEditActivity.class, new Intent());
        settle();
        // A new province brings its first city and first real area; the street stays unknown.
        assertEquals("江苏省-南京市-玄武区-我不清楚", pickRegion(edit, 2));
        // Reopening starts from the region last accepted, so a 0 keeps the province and only the
        // city moves.
        assertEquals("江苏省-苏州市-姑苏区-我不清楚", pickRegion(edit, 0, 1));
        // "我不清楚" as area leaves the street unknown too, and both go out as "0".
        assertEquals("江苏省-苏州市-我不清楚-我不清楚", pickRegion(edit, 0, 0, -1));
        fill(edit, "王五", "13912345678", "平江路1号");
        ((EditText) edit.findViewById(R.id.id_no_manage_phone_text)).setText("11010519491231002X");
        save(edit);
        MKConsignee saved = serverList()[0];
        // The chosen city keeps its code, while the unknown area and street are sent as "0".
        assertEquals("320500", saved.getCity_code());
        assertEquals("0", saved.getArea_code());
        assertEquals("0", saved.getTown_code());

        // The region is changed on the server without the editor, so the next check shows the
        // wheels starting at a region the editor never set.
        saved.setArea_code("320506");
        saved.setTown_code("320506002");
        expect("success", l -> MKConsigneeCenter.updateConsignee(saved, l));
        edit = TestSupport.launch(AddressEditActivity.class, new Intent().putExtra("consignee", serverList()[0]));
        settle();
        assertEquals("江苏省-苏州市-吴中区-越溪街道",
                ((TextView) edit.findViewById(R.id.address_manage_province_text)).getText().toString());
        // With no rows, pickRegion reopens the dialog and confirms at once, which proves the
        // wheels started at the saved region.
        assertEquals("江苏省-苏州市-吴中区-越溪街道", pickRegion(edit));

        // Turning a wheel and then cancelling saves the region that the label still shows.
        edit.findViewById(R.id.address_manage_province_text).performClick();
        drag((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_province), -1);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        settle();
        save(edit);
        // The province and town codes are unchanged on the server, so the cancelled turn of the
        // province wheel was dropped.
        assertEquals("320000", serverList()[0].getProvince_code());
        assertEquals("320506002", serverList()[0].getTown_code());
    }

    @Test
    public void anEmptyNameOrABadPhoneIsRefused() {
        Activity edit = TestSupport.launch(AddressEditActivity.class, new Intent());
        settle();
        // A region is picked first, so the refusals that follow come only from the name and phone
        // checks.
        pickRegion(edit);
        // A name of a single space is refused, so blank counts as empty.
        fill(edit, " ", "13912345678", "天河路1号");
        save(edit);
        assertEquals("收货人姓名不能为空", ShadowToast.getTextOfLatestToast());

        // A seven-digit phone is refused: the editor stays open and no address reaches the server.
        fill(edit, "王五", "1391234", "天河路1号");
        ((EditText) edit.findViewById(R.id.id_no_manage_phone_text)).setText("11010519491231002X");
        save(edit);
        assertFalse(edit.isFinishing());
        assertEquals(0, serverList().length);
    }
}
