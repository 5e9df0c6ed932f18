/*
 * Shows the delivery tracking records for one order in a list with sticky headers. The order id
 * comes from the order_uid query parameter of a VIEW intent's Uri, or else from the order_uid
 * extra. One request then fetches the delivery info, appends each record to the list the adapter
 * shares, and switches between the list and the empty view.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.delivery.MKDeliveryCenter;
import com.brilelia.lib.business.delivery.MKDeliveryInfoResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.uikit.component.stickylist.StickyListHeadersListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.StickyListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExpressActivity extends BaseFragmentActivity{
    
    private StickyListAdapter adapter;
    
    private StickyListHeadersListView stickyLV;
    
    /**
     * Shared with StickyListAdapter and filled in place by the delivery reply, so
     * notifyDataSetChanged is enough to show it.
     */
    private List<MKOrder.Delivery_info> delivery_infoList = new ArrayList<>();
    
    private String order_uid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        initData();
        initView();
    }

    private void initView() {
        stickyLV = (StickyListHeadersListView) findViewById(R.id.sticky_list);
        stickyLV.setAnimationCacheEnabled(true);
        stickyLV.setAreHeadersSticky(true);
        adapter = new StickyListAdapter(this, 0, delivery_infoList);
        stickyLV.setAdapter(adapter);
    }

    private void initData() {
        if (getIntent() != null) {
            // A VIEW intent carries the id in its Uri; any other intent carries it as a string
            // extra.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // Stays null when the Uri lacks the parameter, and that null is passed to
                    // getDeliveryInfo as it is.
                    order_uid = uri.getQueryParameter("order_uid");
                }
            } else {
                order_uid = getIntent().getStringExtra("order_uid");
            }
        }
        MKDeliveryCenter.getDeliveryInfo(order_uid, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                MKDeliveryInfoResponse response = (MKDeliveryInfoResponse) mkBaseObject;
                for (MKOrder.Delivery_info delivery_info : response.getData().getDelivery_info_list()) {
                    delivery_infoList.add(delivery_info);
                }
                // A successful reply shows the list even when it holds no records; only onFail and
                // onError show the empty view.
                adapter.notifyDataSetChanged();
                haveExpress();
            }
            
            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                nullExpress();
            }
            
            @Override
            public void onError() {
                nullExpress();
            }
        });
    }

    private void nullExpress() {
        findViewById(R.id.sticky_list).setVisibility(View.GONE);
        findViewById(R.id.null_express).setVisibility(View.VISIBLE);
    }

    private void haveExpress() {
        findViewById(R.id.sticky_list).setVisibility(View.VISIBLE);
        findViewById(R.id.null_express).setVisibility(View.GONE);
    }
}
