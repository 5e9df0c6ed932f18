/*
 * Shows the user's coupons for one status tab at a time, loaded page by page, with pull-down
 * refresh and pull-up to load more. A tab click sets status, restyles the three buttons and
 * reloads from offset zero. initData asks for count coupons starting at offset, and its reply
 * either replaces or extends couponList, which the adapter shows. After each successful page,
 * offset becomes the list size and isLastPage is set from the server's total, which decides
 * whether a pull-up sends another request.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CouponAdapter;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponManageActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    
    private TextView leftView, centerView, rightView;
    
    private PullToRefreshListView listView;
    
    private CouponAdapter adapter;
    
    /**
     * status is the tab being shown and is sent with each request; count is the page size.
     */
    private int status = UNUSE_COUPON, count = 15;//未使用
    
    /**
     * Index of the next coupon to request; reset to zero for a first page and set to
     * couponList.size() after each success.
     */
    private long offset = 0;
    
    /**
     * Starts true, so a pull-up before any page has loaded only shows the no-more toast.
     */
    private boolean isLastPage = true;
    
    private PullToRefreshBase.OnRefreshListener2 listener;
    
    /**
     * Shared with the adapter, which shows this list directly, so it is changed in place and never
     * reassigned.
     */
    private List<MKCoupon> couponList = new ArrayList<>();
    
    
    /**
     * Status codes sent to getCouponList and passed to CouponAdapter; the three tabs use 30, 50
     * and 60.
     */
    public static final int ALL_COUPON = 0;//全部优惠券
    
    public static final int UNUSE_COUPON = 30;//未使用优惠券
    
    public static final int FREEZE_COUPON = 40;//冻结优惠券
    
    public static final int USED_COUPON = 50;//已使用优惠券
    
    public static final int OVERDUE_COUPON = 60;//过期优惠券
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_manage);
        initView();
        initListener();
        initData(true);
    }
    
    private void initView() {
        leftView = (TextView) findViewById(R.id.coupon_left);
        centerView = (TextView) findViewById(R.id.coupon_center);
        rightView = (TextView) findViewById(R.id.coupon_right);
       
        listView = (PullToRefreshListView) findViewById(R.id.coupon_list);
        adapter = new CouponAdapter(this, couponList, status);

        listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // onRefreshComplete is called here because no request runs to end the pull
                // indicator.
                if (isLastPage) {
                    UIUtil.toast(CouponManageActivity.this, "没有更多数据了");
                    listView.onRefreshComplete();
                } else {
                    initData(false);
                }
            }
        };
        // BOTH allows pulling down to refresh and pulling up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(listener);
    }

    private void initListener() {
        leftView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    private void initData(final boolean isFirst) {
        if (isFirst) {
            offset = 0;
            showLoading(false);
        }
        // Holds the status this request was made for, so the reply can be compared with the tab
        // shown when it arrives.
        final int askedStatus = status;
        MKUserCenter.getCouponList(status, offset, count, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                // A late reply for a tab that is no longer shown is dropped.
                if (askedStatus != status) {
                    // Loading and the pull indicator are left to the newer request, whose own
                    // reply ends them.
                    return;
                }
                hideLoading();
                // A first page replaces couponList; a later page is added after the earlier ones.
                httpHandler(isFirst);
                MKCouponResponse response = (MKCouponResponse) mkBaseObject;
                for (MKCoupon coupon : response.getData().getGather_coupon_list()) {
                    couponList.add(coupon);
                }
                adapter.setStatus(status);
                adapter.notifyDataSetChanged();
                showCouponView();
                // Example: with 15 per page, after pages at offsets 0 and 15 the list holds 30, so
                // the next pull-up asks from offset 30.
                offset = couponList.size();
                // Example: a total_count of 40 arrives as pages of 15, 15 and 10. After the third,
                // 40 >= 40 marks the last page, and pull-ups stop sending requests.
                if (couponList != null && couponList.size() >= NumberUtil.strToInt(response.getData().getTotal_count())){
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                hideLoading();
                // A failed page keeps the coupons already shown.
                httpHandler(isFirst);
                showCouponView();
            }

            @Override
            public void onError() {
                hideLoading();
                httpHandler(isFirst);
                showCouponView();
            }
        });
    }
    
    /**
     * Ends the pull indicator after a reply. A first-page reply also empties couponList; a
     * next-page reply keeps the coupons already held.
     */
    private void httpHandler(boolean isFirst) {
        if (isFirst) {
            couponList.clear();
        }
        listView.onRefreshComplete();
    }

    @Override
    public void onClick(View view) {
        // All three buttons are grayed first and then the clicked one is highlighted, so one tab
        // looks selected.
        setCouponButtonGray();
        switch (view.getId()) {
            case R.id.coupon_left:
                // status changes before initData, so the new request and its askedStatus use the
                // new tab, and successful replies for the old tab are then dropped.
                status = UNUSE_COUPON;
                leftView.setTextColor(getResources().getColor(R.color.white));
                leftView.setBackgroundResource(R.drawable.shape_rectangle_red_left_corner);
                initData(true);
                break;
            case R.id.coupon_center:
                status = USED_COUPON;
                centerView.setTextColor(getResources().getColor(R.color.white));
                centerView.setBackgroundResource(R.drawable.shape_full_red);
                initData(true);
                break;
            case R.id.coupon_right:
                status = OVERDUE_COUPON;
                rightView.setTextColor(getResources().getColor(R.color.white));
                rightView.setBackgroundResource(R.drawable.shape_rectangle_red_right_corner);
                initData(true);
                break;
        }
    }

    private void setCouponButtonGray() {
        leftView.setBackgroundResource(R.drawable.shape_rectangle_gray_left_corner);
        centerView.setBackgroundResource(R.drawable.shape_border_gray_no_corners);
        rightView.setBackgroundResource(R.drawable.shape_rectangle_gray_right_corner);
        leftView.setTextColor(getResources().getColor(R.color.default_gray_6));
        centerView.setTextColor(getResources().getColor(R.color.default_gray_6));
        rightView.setTextColor(getResources().getColor(R.color.default_gray_6));
    }

    /**
     * The empty layout takes the list's place whenever couponList holds nothing, including after a
     * failed first page, which clears it.
     */
    private void showCouponView() {
        if (couponList != null && couponList.size() != 0) {
            findViewById(R.id.coupon_null_layout).setVisibility(View.GONE);
            findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.coupon_null_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_layout).setVisibility(View.GONE);
        }
    }
}
