/*
 * Shows one order fetched from the order service and the actions the order's status allows. The
 * order id comes from the launching intent, either a view link's "order_uid" query parameter or a
 * string extra, and is read again on each fetch. getOrderDetail runs on every resume; its success
 * callback stores the order, rebuilds the product list and calls showOrderInfo, which fills the
 * text views and then initButton to set the three action buttons. The buttons open confirmation
 * dialogs, a payment panel fragment over a dimmed overlay, or other screens. Cancel and delete
 * close the screen on success, while receipt and a failed or cancelled payment fetch the order
 * again.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.OrderProductAdapter;
import com.lorbefen.mall.custom.ChildListView;
import com.lorbefen.mall.fragment.PayTypeFragment;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

public class OrderDetailActivity extends BaseFragmentActivity {

    private TextView statusView;
    private TextView addressView;
    private TextView addressDetailView;
    private ChildListView listView;
    private TextView userView;
    private TextView phoneView;
    private TextView numView;
    private TextView dateView;
    private TextView expressView;
    private TextView discountView;
    private TextView goldView;
    private TextView totalView;
    private ScrollView scrollView;
    private TextView leftButton;
    private TextView centerButton;
    private TextView rightButton;
    private OrderProductAdapter adapter;
    private ImageView stripeImage;
    private FrameLayout backLayout;
    /**
     * The last order fetched, or restored from saved state. showOrderInfo, initButton and the
     * button listeners all read it, so it is null until a fetch succeeds unless the screen was
     * recreated.
     */
    private MKOrder order;
    /**
     * Overwritten from the intent at the start of each fetch. It is the id sent to the fetch,
     * cancel and delete calls and passed on after a successful payment.
     */
    private String order_uid;
    private Dialog cancelOrderDialog;
    private Dialog deleteOrderDialog;
    private PayTypeFragment payTypeFragment;
    /**
     * Runs the scroll adjustment after the list has been laid out.
     */
    private final Handler mHandler = new Handler();
    /**
     * Stays -1 when the intent has no extras. A value above zero makes Back open the order list,
     * so both -1 and 0 mean the screen just closes.
     */
    private int fragmentTag = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // A recreated screen keeps the order it showed until the fetch in onResume returns.
        if (savedInstanceState != null) {
            order = (MKOrder) savedInstanceState.getSerializable("order");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Bundle.getInt gives 0 when the key is missing, so extras without "fragmentTag" store
            // 0, not -1.
            fragmentTag = getIntent().getExtras().getInt("fragmentTag");
        }
        initView();
        initDialog();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs here rather than in onCreate, so returning from any other screen refetches and
        // redraws the order.
        getOrderDetail();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", order);
    }

    private void initView() {
        statusView = (TextView) findViewById(R.id.status);
        numView = (TextView) findViewById(R.id.num);
        dateView = (TextView) findViewById(R.id.date);
        expressView = (TextView) findViewById(R.id.express);
        totalView = (TextView) findViewById(R.id.total);
        addressView = (TextView) findViewById(R.id.address);
        addressDetailView = (TextView) findViewById(R.id.address_detail);
        userView = (TextView) findViewById(R.id.user);
        phoneView = (TextView) findViewById(R.id.phone);
        listView = (ChildListView) findViewById(R.id.list);
        discountView = (TextView) findViewById(R.id.discount);
        goldView = (TextView) findViewById(R.id.detail_gold);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);

        leftButton = (Button) findViewById(R.id.btn_left_detail);
        centerButton = (Button) findViewById(R.id.btn_center_detail);
        rightButton = (Button) findViewById(R.id.btn_right_detail);
        stripeImage = (ImageView) findViewById(R.id.top_stripe);
        backLayout = (FrameLayout) findViewById(R.id.black_background);

        // The stripe bitmap and the screen width are passed to UIUtil.createRepeater, and the
        // result fills the top stripe image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);
        stripeImage.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(this), bitmap));
    }

    /**
     * Both dialogs inflate the same dialog_choose layout with different prompts. method_one
     * dismisses, and method_two confirms the cancel or the delete.
     */
    private void initDialog() {
        // The null checks keep each dialog to a single instance for the life of this activity.
        if (cancelOrderDialog == null) {
            cancelOrderDialog = new Dialog(this, R.style.dialog_loaing);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            TextView textView = (TextView) view.findViewById(R.id.pay_type_label);
            textView.setText("确定要取消吗？");
            cancelOrderDialog.setContentView(view);
            cancelOrderDialog.setCancelable(true);
            cancelOrderDialog.setCanceledOnTouchOutside(true);
            Button buttonOne = (Button) cancelOrderDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) cancelOrderDialog.findViewById(R.id.method_two);
            // One listener type dismisses both dialogs, so the same class serves as the "no"
            // button for each.
            buttonOne.setOnClickListener(new OnDialogCancelListener());
            buttonTwo.setOnClickListener(new OnDialogCancelOrderListener());
        }
        if (deleteOrderDialog == null) {
            deleteOrderDialog = new Dialog(this, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            TextView textView = (TextView) viewToLoad.findViewById(R.id.pay_type_label);
            textView.setText("确定要删除吗？");
            deleteOrderDialog.setContentView(viewToLoad);
            deleteOrderDialog.setCancelable(true);
            deleteOrderDialog.setCanceledOnTouchOutside(true);
            Button buttonOne = (Button) deleteOrderDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) deleteOrderDialog.findViewById(R.id.method_two);
            buttonOne.setOnClickListener(new OnDialogCancelListener());
            buttonTwo.setOnClickListener(new OnDialogDeleteListener());
        }
    }

    private void initListener() {
        // The overlay is made visible by OnPayListener. Tapping it removes the payment fragment
        // and hides the overlay again, the same steps Back takes in onKeyDown.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payTypeFragment != null && payTypeFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    // commitAllowingStateLoss lets the removal commit even after the activity's
                    // state has been saved.
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(payTypeFragment).commitAllowingStateLoss();
                    backLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Works out the order id from the intent, shows the loading indicator and requests the order.
     * Each of the three callbacks hides the indicator. On failure or error the screen keeps
     * whatever it showed before.
     */
    private void getOrderDetail() {

        if (null != getIntent()){
            // A view intent carries the id as a query parameter of its data URI, e.g.
            // "...?order_uid=abc" gives "abc". Any other intent carries it as a string extra.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    order_uid = uri.getQueryParameter("order_uid");
                }
            } else {
                order_uid = getIntent().getStringExtra("order_uid");
            }

        }

        showLoading(false);
        MKOrderCenter.getOrder(order_uid, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKOrderResponse mkOrderResponse = (MKOrderResponse) baseObject;
                order = mkOrderResponse.getData().getOrder();

                // When the response holds no order, the list, text and buttons are left as they
                // were.
                if (order != null) {
                    // A new adapter is built on every successful fetch, so the list always
                    // reflects the latest item array.
                    adapter = new OrderProductAdapter(OrderDetailActivity.this, order.getOrder_item_list(), new OrderProductAdapter.ItemOnClick() {
                        @Override
                        public void onClick(int position) {
                            Intent intent = new Intent(OrderDetailActivity.this, DetailActivity.class);
                            // Reads the order field when the item is tapped, so a tap after a
                            // refetch uses the new item array.
                            intent.putExtra("item_uid", order.getOrder_item_list()[position].getItem_uid());
                            startActivity(intent);
                        }
                    });
                    listView.setAdapter(adapter);
                    showOrderInfo();
                    // scroller
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The offset is the scroll view's height minus the height of the
                            // list's grandparent view. For example, a 1200 px scroll view and an
                            // 800 px container scroll to y = 400.
                            int off = scrollView.getHeight() - ((View) listView.getParent().getParent()).getMeasuredHeight();
                            scrollView.scrollTo(0, off);
                        }
                    });
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }

    /**
     * Writes every field from the current order and finishes by setting up the buttons. It runs
     * again on each refetch, so fields whose lookup finds nothing are reset first.
     */
    private void showOrderInfo() {
        numView.setText(order.getOrder_sn());
        dateView.setText(order.getOrder_time());
        statusView.setText(getOrderStatus(order.getOrder_status()));
        // A delivery fee of exactly 0 shows a fixed label in place of an amount.
        if (0 == order.getDelivery_fee()) {
            expressView.setText("包邮");
        } else {
            expressView.setText("￥" + NumberUtil.getFormatPrice(order.getDelivery_fee()));
        }
        // Reset before the scan so a refetched order with no matching discount does not keep the
        // old amount.
        discountView.setText("￥0");
        // Every entry is checked, and the last one with type 1 and this code sets the text.
        for (MKOrder.Order_discount discount : order.getOrder_discount_list()) {
            if (discount.getDiscount_type() == 1 && TextUtils.equals(discount.getDiscount_code(), "SYS_MARKET_TOOL_000001")) {
                discountView.setText("￥" + NumberUtil.getFormatPrice(discount.getDiscount_amount()));
            }
        }
        goldView.setText("￥0");
        // Same scan for type 2 with code "1". The last match wins, and "￥0" stays when none match.
        for (MKOrder.Order_discount discount : order.getOrder_discount_list()) {
            // The amount is in fen, so 250 shows as ￥2.50.
            if (discount.getDiscount_type() == 2 && TextUtils.equals(discount.getDiscount_code(), "1")) {
                goldView.setText("￥" + NumberUtil.getFormatPrice(discount.getDiscount_amount()));
            }
        }
        totalView.setText("￥" + NumberUtil.getFormatPrice(order.getTotal_amount()));
        // Without a consignee, the phone, address and name views keep their earlier text.
        if (order.getConsignee() != null) {
            phoneView.setText(order.getConsignee().getMobile());
        }
        if (order.getConsignee() != null) {
            MKConsignee consignee = order.getConsignee();
            String province = consignee.getProvince();
            String city = consignee.getCity();
            String area = consignee.getArea();
            String street = consignee.getTown();
            // TextUtils.isEmpty is true for null, so a missing area or town adds nothing instead
            // of the text "null".
            if (TextUtils.isEmpty(area)) {
                area = "";
            }
            if (TextUtils.isEmpty(street)) {
                street = "";
            }
            addressView.setText(province + city + area + street);
            addressDetailView.setText(order.getConsignee().getAddress());
        }
        // The name view is only written when the consignee has a non-empty name.
        if (order.getConsignee() != null && !TextUtils.isEmpty(order.getConsignee().getConsignee())) {
            userView.setText(order.getConsignee().getConsignee());
        }
        initButton();
    }

    /**
     * Sets visibility, label and listener for each button by status code. A code not listed
     * matches no case, so the buttons keep their layout or earlier state.
     */
    private void initButton() {
        switch (order.getOrder_status()) {     //status_no对应订单状态
            // Status 10 offers cancel, which opens a dialog, and pay, which opens the payment
            // panel.
            case 10:             //待支付
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                centerButton.setText("取消订单");
                rightButton.setText("立即支付");
                centerButton.setOnClickListener(new OnCancelOrderListener());
                rightButton.setOnClickListener(new OnPayListener());
                break;

            // Statuses 20, 60 and 80 show only the left button, which opens the delete dialog.
            case 20:            //无效单
            case 60:            //已评价
            case 80:            //已退款
                leftButton.setVisibility(View.VISIBLE);
                centerButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                leftButton.setText("删除订单");
                leftButton.setOnClickListener(new OnDeleteListener());
                break;

            // Statuses 30 and 70 show only a call button that opens the dialer.
            case 30:            //待发货
            case 70:            //退款中
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("联系客服");
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL fills in the number from the custom_service string and waits
                        // for the user to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.custom_service)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;
            // Status 40 offers the delivery tracking screen and confirming receipt.
            case 40:            //待收货
                leftButton.setVisibility(View.GONE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                centerButton.setText("查看物流");
                rightButton.setText("确认收货");
                centerButton.setOnClickListener(new OnDeliveryListener());
                rightButton.setOnClickListener(new OnReceiveListener());
                break;
            // Status 50 shows all three buttons: delete, tracking and comment.
            case 50:            //待评价
                leftButton.setVisibility(View.VISIBLE);
                centerButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText("删除订单");
                centerButton.setText("查看物流");
                rightButton.setText("评价订单");
                leftButton.setOnClickListener(new OnDeleteListener());
                centerButton.setOnClickListener(new OnDeliveryListener());
                rightButton.setOnClickListener(new OnCommentListener());
                break;
        }
    }

    /**
     * Maps the same status codes used by initButton to their labels. An unlisted code gives an
     * empty string, which leaves the status view blank.
     */
    private String getOrderStatus(int status_no) {
        String status = "";
        switch (status_no) {
            case 10:          //待支付
                status = "待支付";
                break;
            case 20:            //无效单
                status = "无效单";
                break;
            case 30:            //待发货
                status = "待发货";
                break;
            case 40:            //待收货
                status = "待收货";
                break;
            case 50:            //待评价
                status = "待评价";
                break;
            case 60:            //已评价
                status = "已评价";
                break;
            case 70:            //退款中
                status = "退款中";
                break;
            case 80:            //已退款
                status = "已退款";
                break;
            default:
                break;
        }
        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String union_result = data.getStringExtra("pay_result");

            if (!TextUtils.isEmpty(union_result)) {
                if (union_result.equalsIgnoreCase("success")) {
                    Intent intent = new Intent(this, PaySuccessActivity.class);
                    intent.putExtra("order_uid", order_uid);
                    // The total goes through String.valueOf because PaySuccessActivity reads it
                    // with getStringExtra.
                    intent.putExtra("sum_money", String.valueOf(order.getTotal_amount()));
                    intent.putExtra("fragmentTag", 2);
                    startActivity(intent);
                } else if (union_result.equalsIgnoreCase("fail")) {
                    getOrderDetail();
                } else if (union_result.equalsIgnoreCase("cancel")) {
                    getOrderDetail();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open payment panel and consumes the key by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (payTypeFragment != null && payTypeFragment.isVisible()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(payTypeFragment).commitAllowingStateLoss();
                backLayout.setVisibility(View.GONE);
                return true;
            } else {
                // With a tag above zero, the order list opens with it as the order type, e.g. tag
                // 2 sends "2". The tag 2 is what PaySuccessActivity passes.
                if (fragmentTag > 0) {
                    Intent intent = new Intent(this, MyOrderActivity.class);
                    intent.putExtra("order_type", String.valueOf(fragmentTag));
                    startActivity(intent);
                }
                finish();
            }
        }
        // Other keys, and Back when no panel is open, are passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only shows the confirmation dialog; the cancel request is sent by
     * OnDialogCancelOrderListener.
     */
    private class OnCancelOrderListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            cancelOrderDialog.show();
        }
    }

    private class OnDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            deleteOrderDialog.show();
        }
    }

    private class OnPayListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Shows the overlay before adding the panel, so a tap outside the panel reaches
            // backLayout.
            backLayout.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
            // Each tap builds a new fragment from the current order's id and total amount. It is
            // added under the tag "pay_type".
            payTypeFragment = PayTypeFragment.getInstance(order.getOrder_uid(), order.getTotal_amount());
            fragmentTransaction.add(R.id.pay_type_fragment_layout, payTypeFragment, "pay_type").commitAllowingStateLoss();
        }
    }

    /**
     * Success fetches the order again, so the screen shows its new status.
     */
    private class OnReceiveListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showLoading(false);
            // receiptOrder takes an array of ids, so this order's id is wrapped in a one-element
            // array.
            String[] orderUids = { order.getOrder_uid() };
            MKOrderCenter.receiptOrder(orderUids, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    getOrderDetail();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
    }

    private class OnDeliveryListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Passes the order's id to the tracking screen.
            Intent intent = new Intent(OrderDetailActivity.this, ExpressActivity.class);
            intent.putExtra("order_uid", order.getOrder_uid());
            startActivity(intent);
        }
    }

    private class OnCommentListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The comment URL is the url_add_comment string with the order id appended, handed to
            // Nav.
            Nav.from(OrderDetailActivity.this).toUri(getString(R.string.url_add_comment) + order.getOrder_uid());
        }
    }

    /**
     * Sends the cancel for the id read from the intent, not the id inside the fetched order. On
     * success the screen closes.
     */
    private class OnDialogCancelOrderListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            cancelOrderDialog.dismiss();
            showLoading(false);
            MKOrderCenter.cancelOrder(order_uid, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    finish();
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
    }

    private class OnDialogCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Dismissing a dialog that is not showing has no effect, so one listener can serve
            // both dialogs.
            cancelOrderDialog.dismiss();
            deleteOrderDialog.dismiss();
        }
    }

    /**
     * Deletes by the intent's order id. On success it shows a toast and closes the screen, and
     * failure only hides the indicator.
     */
    private class OnDialogDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            deleteOrderDialog.dismiss();
            showLoading(false);
            MKOrderCenter.deleteOrder(order_uid, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    hideLoading();
                    UIUtil.toast(OrderDetailActivity.this, "删除成功");
                    finish();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    hideLoading();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
    }
}
