/*
 * Confirms a payment and shows the amount paid, read as a string extra, next to links back into
 * the app. The order id from the intent is kept so that the order-detail link, the title bar's
 * left button and the Back key can each reopen OrderDetailActivity. All three pass fragmentTag 2,
 * which makes that screen's Back open the order list. The home link opens MainActivity with
 * HomeFragment's tag.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.utils.NumberUtil;

public class PaySuccessActivity extends BaseFragmentActivity {

    private TextView orderDetail;
    private TextView backHome;
    private TextView payMoney;
    private String orderUid;
    /**
     * Comes in as a string, e.g. "2500" built from the order total, and goes to
     * NumberUtil.getFormatPrice as is.
     */
    private String sumOfMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        initView();
        initListener();
    }

    private void initView() {
        orderDetail = (TextView) findViewById(R.id.pay_success_order);
        backHome = (TextView) findViewById(R.id.pay_success_back_home);
        payMoney = (TextView) findViewById(R.id.pay_money);
        orderUid = getIntent().getStringExtra("order_uid");
        sumOfMoney = getIntent().getStringExtra("sum_money");
        payMoney.setText("付款金额：￥" + NumberUtil.getFormatPrice(sumOfMoney) + "元");
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        // The title bar's left button starts a new detail screen and closes this one, as Back does.
        titleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                Intent intent = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
                intent.putExtra("order_uid", orderUid);
                intent.putExtra("fragmentTag", 2);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a new detail screen for the same order and then hands the event on to the
        // superclass. This screen does not call finish itself here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("order_uid", orderUid);
            intent.putExtra("fragmentTag", 2);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListener() {
        orderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the detail screen without finishing this one, so it stays in the back
                // stack.
                Intent intent = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
                intent.putExtra("order_uid", orderUid);
                intent.putExtra("fragmentTag", 2);
                startActivity(intent);
            }
        });
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                // The "tag" extra tells MainActivity to show its home fragment.
                intent.putExtra("tag", HomeFragment.TAG);
                startActivity(intent);
            }
        });
    }
}
