/*
 * Lists the coupons passed in by the caller and returns the tapped one's position as the activity
 * result. The list arrives as the serializable extra coupon_list; a null or empty list shows the
 * empty layout in place of the list.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CouponAdapter;

import java.util.ArrayList;

public class CouponActivity extends BaseFragmentActivity {

    private ListView listView;

    private CouponAdapter adapter;

    private ArrayList<MKCoupon> couponList;

    /**
     * Status passed to CouponAdapter; it equals CouponManageActivity's unused-coupon code.
     */
    private static final int UNUSE_COUPON = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initView();
    }

    private void initView() {
        couponList = (ArrayList<MKCoupon>) getIntent().getSerializableExtra("coupon_list");
        listView = (ListView) findViewById(R.id.coupon_list);
        adapter = new CouponAdapter(this, couponList, UNUSE_COUPON);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The result carries only the tapped row's index in the position extra, not the
                // coupon itself; RESULT_OK marks that a choice was made.
                Intent intent = new Intent(CouponActivity.this, CartOrderActivity.class);
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        showCouponView();
    }

    private void showCouponView() {
        // Null is checked first because the coupon_list extra may be absent.
        if (couponList != null && couponList.size() != 0) {
            findViewById(R.id.null_coupon_layout).setVisibility(View.GONE);
            findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.null_coupon_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_layout).setVisibility(View.GONE);
        }
    }
    
}
