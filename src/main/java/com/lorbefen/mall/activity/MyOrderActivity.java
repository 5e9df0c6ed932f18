/*
 * Loads the orders of the chosen status tab page by page into orderList, the list OrderListAdapter
 * draws. Pull down, tab changes and each return reload from offset 0, while pull up appends from
 * an offset equal to the rows held. Each request keeps its status, so an answer arriving after
 * another tab was chosen is dropped. The empty view is refreshed after every load.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.list.MKOrderListResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.OrderListAdapter;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * My orders, one tab per status. The String extra "order_type" ("0".."4") picks the first tab:
 * all, 待支付 (10), 待发货 (30), 待收货 (40), 待评价 (50). Pull down reloads, pull up loads the next
 * page, a row opens the order's detail.
 */
public class MyOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Index i of STATUS is the status sent for the tab whose view id is TAB_IDS[i]; status 0 is
     * the all tab.
     */
    private static final int[] STATUS = {0, 10, 30, 40, 50};
    private static final int[] TAB_IDS = {R.id.order_tab_all, R.id.order_tab_unpay, R.id.order_tab_unsend,
            R.id.order_tab_unreceive, R.id.order_tab_uncomment};

    private PullToRefreshListView listView;
    private OrderListAdapter adapter;
    private List<MKOrder> orderList = new ArrayList<MKOrder>();
    /**
     * tab indexes both arrays; count is the page size.
     */
    private int tab = 0, count = 10;
    /**
     * Pull up only sends a request while this is false.
     */
    private boolean isLastPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        tab = NumberUtil.strToInt(getIntent().getStringExtra("order_type"));
        // Any value outside 0..4 falls back to tab 0, keeping STATUS[tab] and TAB_IDS[tab] in
        // range.
        if (tab < 0 || tab >= STATUS.length) {
            tab = 0;
        }
        initView();
        // selectTab also starts the first load.
        selectTab(tab);
    }

    /**
     * Coming back from an order's detail reloads, since it may have been paid, cancelled or
     * deleted there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the first page of the current tab.
        initData(true);
    }

    private void initView() {
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        listView = (PullToRefreshListView) findViewById(R.id.order_list);
        adapter = new OrderListAdapter(this, orderList);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (isLastPage) {
                    UIUtil.toast(MyOrderActivity.this, "没有更多订单了");
                    // No request is sent, so the pull-up indicator is ended here.
                    listView.onRefreshComplete();
                } else {
                    initData(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MKOrder) {
                    Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                    intent.putExtra("order_uid", ((MKOrder) item).getOrder_uid());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Maps the tapped view to its tab index.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == view.getId()) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        tab = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(i == tab ? R.color.red : R.color.default_gray_6));
        }
        // The old tab's rows are cleared at once so they do not show while the new tab loads.
        orderList.clear();
        adapter.notifyDataSetChanged();
        initData(true);
    }

    /**
     * isFirst loads the first page and replaces the list; otherwise the next page is appended.
     */
    private void initData(final boolean isFirst) {
        // Captured before the request, so the callback can compare it with the tab current when
        // the answer comes.
        final int status = STATUS[tab];
        if (isFirst) {
            showLoading(false);
        }
        // With 10 orders held, pull up asks for offset 10, count 10.
        MKOrderCenter.orderList(status, isFirst ? 0 : orderList.size(), count, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                // The spinner and indicator are ended before the tab check, also for an answer
                // that is then dropped.
                hideLoading();
                listView.onRefreshComplete();
                // An answer for a tab that is no longer shown is dropped.
                if (status != STATUS[tab]) {
                    return;
                }
                MKOrderListResponse response = (MKOrderListResponse) baseObject;
                if (isFirst) {
                    orderList.clear();
                }
                // Data or its order_list may be missing; then nothing is added.
                if (response.getData() != null && response.getData().getOrder_list() != null) {
                    Collections.addAll(orderList, response.getData().getOrder_list());
                }
                // Missing data ends paging. Example: a total of 15 gives 10 then 15 rows, and the
                // second page sets isLastPage.
                isLastPage = response.getData() == null || orderList.size() >= response.getData().getTotal_count();
                adapter.notifyDataSetChanged();
                showOrderView();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                listView.onRefreshComplete();
                // The list is left as it is; after selectTab cleared it, a failed first load shows
                // the empty view.
                showOrderView();
            }

            @Override
            public void onError() {
                hideLoading();
                listView.onRefreshComplete();
                // The rows and isLastPage stay unchanged, so pull up can try the same page again.
                UIUtil.toast(MyOrderActivity.this, getString(R.string.http_error));
                showOrderView();
            }
        });
    }

    private void showOrderView() {
        // Also shown for a fresh tab whose load failed, since selectTab cleared the list
        // beforehand.
        findViewById(R.id.order_null).setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
