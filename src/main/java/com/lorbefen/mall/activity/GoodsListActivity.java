/*
 * Shows a paged product list filtered by brand, category or keyword, taken from intent extras or,
 * for a VIEW intent, from the URI query. A pull-to-refresh list and a grid share mkItemList
 * through their own adapters; only one is visible at a time, and the uiswitch button flips between
 * them. getGoods fetches pages from MKItemCenter.getItemList, using offset as the cursor and
 * order_by and asc as the sort chosen by the popularity, sales and price labels. Pull-down reloads
 * from the start, and pull-up loads the next page unless isLastPage is set.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshGridView;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.GridItemAdapter;
import com.lorbefen.mall.adapter.ItemAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:
 * </p>
 * <p>
 * 商品列表界面
 * </p>
 * 可通过 VIEW 跳转打开, 支持的参数: category_id、keyword、brand_id、title
 * <p/>
 */
public class GoodsListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TitleBar titlebar;
    private RelativeLayout searchTitle; //搜索栏
    private LinearLayout rl_price;
    private RelativeLayout list_layout;
    private RelativeLayout grid_layout;
    private ImageView priceUpImage;   //向上的箭头图标
    private ImageView priceDownImage; //向下的三角形图标
    private TextView salesText;       //销量文本
    private TextView priceText;       //价格文本
    private TextView popularityText;  //人气文本
    private ImageView uiSwitch;       //界面切换
    private PullToRefreshListView listView;     //列表展现商品
    private PullToRefreshGridView gridView;     //Grid展现商品
    private ItemAdapter adapter;        //商品adapter
    private GridItemAdapter gridItemAdapter;
    /**
     * Backing list for both adapters, so a single load updates the list and the grid together and
     * switching views needs no reload.
     */
    private List<MKItem> mkItemList = new ArrayList<MKItem>();   //从请求中获得的商品列表
    private ImageView goTop_list;  //列表返回顶部
    private ImageView goTop_grid;   //Grid返回顶部


    /**
     * Index the first visible item must exceed before a go-top button shows: it appears once item
     * 9 is first on screen and hides when the first visible index is 8 or less.
     */
    private static final int SHOW_BACK_POSITION = 8;


    //根据 品牌、分类、关键字 一级搜索
    private String brandId = null;
    private String categoryId = null;
    private String keyword = null;
    /**
     * Paging cursor sent with each request: getGoods sets it to 0 for a first page and to the
     * number of items held after each success, so with count 20 pages are asked from 0, 20, 40.
     */
    private long offset = 0;
    private int count = 20;

    //根据 销量、人气、价格 二级搜索
    private String order_by = "0";
    /**
     * order_by is "0" for popularity, "1" for sales and "2" for price, as set in onClick; asc
     * changes between PRICE_ASC and PRICE_DESC only for the price sort, and the other two always
     * send "0".
     */
    private String asc = "0"; // the same as a tap on 人气, the sort highlighted on entry
    private static final String PRICE_DESC = "0"; //降序
    private static final String PRICE_ASC = "1"; //升序
    /**
     * False until the price label is tapped, and set back to false by the popularity and sales
     * taps, so the next price tap starts ascending again.
     */
    private boolean isSortPrice = false;//判断是否是初始化状态
    /**
     * Recomputed after each successful load by comparing the list size with the server's total
     * count, and read by both pull-up listeners.
     */
    private boolean isLastPage = false;//默认不是最后一页

    /**
     * Which view is shown; the uiswitch button flips it and also keeps the value as a Boolean tag
     * on itself.
     */
    private boolean isListView = false;//判断是否列表显示
    private PullToRefreshBase.OnRefreshListener2 listview_listener;   //列表刷新事件监听器
    private PullToRefreshBase.OnRefreshListener2 grid_listener;  //Grid刷新事件监听器



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        //initialize view
        initView();
        //initialize listview and gridview
        initListView();
        // Both adapters must exist before defaultDisplayGrid calls getGoods, whose success path
        // notifies both; initView runs first because the scroll listeners here use the go-top
        // views.
        initGridView();

        // 初始化网络请求的输入参数
        initData();
        // 默认显示Grid商品
        defaultDisplayGrid();
    }

    private void initView() {
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        searchTitle = (RelativeLayout) findViewById(R.id.good_list_search_title);
        salesText = (TextView) findViewById(R.id.tv_sales);
        popularityText = (TextView) findViewById(R.id.tv_popularity);
        rl_price = (LinearLayout) findViewById(R.id.rl_price);
        priceText = (TextView) findViewById(R.id.tv_price);
        priceUpImage = (ImageView) findViewById(R.id.price_up);
        priceDownImage = (ImageView) findViewById(R.id.price_down);
        uiSwitch = (ImageView) findViewById(R.id.uiswitch);
        goTop_list = (ImageView) findViewById(R.id.goods_list_go_top);
        goTop_grid = (ImageView) findViewById(R.id.goods_grid_go_top);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        gridView = (PullToRefreshGridView) findViewById(R.id.gridView);
        list_layout = (RelativeLayout) findViewById(R.id.list_layout);
        grid_layout = (RelativeLayout) findViewById(R.id.grid_layout);
        //设置  人气 默认颜色
        popularityText.setTextColor(getResources().getColor(R.color.red));
        //设置单击事件
        salesText.setOnClickListener(this);
        popularityText.setOnClickListener(this);
        goTop_list.setOnClickListener(this);
        goTop_grid.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        uiSwitch.setOnClickListener(this);
        findViewById(R.id.good_list_back).setOnClickListener(this);
    }

    //列表商品
    private void initListView() {
        //拉动刷新 刷新事件监听器
        listview_listener = new PullToRefreshBase.OnRefreshListener2() {
            //下拉刷新事件
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down always starts over from offset 0 and replaces the whole list.
                getGoods(true, isListView);
            }
            //上拉刷新事件
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (isLastPage) {
                    UIUtil.toast(GoodsListActivity.this, "暂时没有更多商品了");
                    // No request is made when there are no more pages, but the pull-up indicator
                    // still has to be stopped, which FinishRefreshTask does.
                    new FinishRefreshTask().execute();
                } else {
                    //重新获取数据
                    getGoods(false, isListView);
                }
            }
        };

        //ListView 滚动监听、滚动到顶部，设置返回顶部按钮为隐藏
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem > SHOW_BACK_POSITION){
                    goTop_list.setVisibility(View.VISIBLE);
                }else{
                    goTop_list.setVisibility(View.GONE);
                }
            }
        });

        //ListView 单击条目触发事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The adapter's item id, not the position, is used as the index into mkItemList to
            // find the tapped product.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击后显示商品详情
                String item_uid = mkItemList.get(((int) id)).getItem_uid();
                Intent intent = new Intent(GoodsListActivity.this, DetailActivity.class);
                intent.putExtra("item_uid", item_uid);
                startActivity(intent);
            }
        });

        //为ListView 设置适配器
        adapter = new ItemAdapter(this, mkItemList);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);      //设置  上拉、下拉刷新 结合模式
        listView.setOnRefreshListener(listview_listener);   //设置 刷新事件监听器
    }

    //Grid商品
    private void initGridView() {
        grid_listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getGoods(true, isListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (isLastPage) {
                    UIUtil.toast(GoodsListActivity.this, "暂时没有更多商品了");
                    // Same as the list listener: FinishRefreshTask stops the pull-up indicator when no
                    // request is made.
                    new FinishRefreshTask().execute();
                } else {
                    //重新获取数据
                    getGoods(false, isListView);
                }
            }
        };

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //显示
                if(firstVisibleItem > SHOW_BACK_POSITION){
                    goTop_grid.setVisibility(View.VISIBLE);
                }else{
                    goTop_grid.setVisibility(View.GONE);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item_uid = mkItemList.get(((int) id)).getItem_uid();
                Intent intent = new Intent(GoodsListActivity.this, DetailActivity.class);
                intent.putExtra("item_uid", item_uid);
                startActivity(intent);
            }
        });

        // Given the same mkItemList as the list adapter, so both views always show the same items.
        gridItemAdapter = new GridItemAdapter(GoodsListActivity.this, mkItemList);
        gridView.setAdapter(gridItemAdapter);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);      //设置  上拉、下拉刷新 结合模式
        gridView.setOnRefreshListener(grid_listener);       //设置刷新事件监听器
    }


    //获取Intent传递的 brandId、categoryId、keyword、title
    private void initData() {
        brandId = getIntent().getStringExtra("brand_id");
        categoryId = getIntent().getStringExtra("category_id");
        keyword = getIntent().getStringExtra("keyword");
        String title = getIntent().getStringExtra("title");

        // A VIEW intent with a data URI overwrites all four values read from the extras above, and
        // a query parameter missing from the URI leaves its field null even if an extra had
        // supplied it.
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                brandId = uri.getQueryParameter("brand_id");
                categoryId = uri.getQueryParameter("category_id");
                keyword = uri.getQueryParameter("keyword");
                title = uri.getQueryParameter("title");
            }
        }

        //显示标题
        if (!TextUtils.isEmpty(keyword)) {
            searchTitle.setVisibility(View.VISIBLE);
            TextView go_search = (TextView) findViewById(R.id.good_list_search);
            go_search.setText(keyword);
            titlebar.setVisibility(View.GONE);
        } else {
            searchTitle.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
        }

        // A non-empty title wins over the keyword layout: with keyword "shoe" and title "Sale",
        // the search bar set up above is hidden again and the title bar shows "Sale".
        if (!TextUtils.isEmpty(title)) {
            searchTitle.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
            titlebar.setTitle(title);
        }

    }

    //显示商品界面(Grid) 默认显示Grid商品
    private void defaultDisplayGrid(){
        isListView = false;
        //默认显示Grid商品
        grid_layout.setVisibility(View.VISIBLE);
        list_layout.setVisibility(View.GONE);
        getGoods(true, isListView);

        // The Boolean tag must be set before the first uiswitch tap, which unboxes it; this call
        // from onCreate provides it.
        uiSwitch.setTag(isListView);
        uiSwitch.setImageResource(R.drawable.single_row);
    }


    @Override
    public void onClick(View v) {
        // Each sort case first greys all three sort labels, then colours the tapped one.
        switch (v.getId()) {
            // Tapping the search bar closes this list and opens SearchActivity in its place.
            case R.id.good_list_search_title:
                finish();
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.good_list_back:
                finish();
                break;
            // Each sort case resets offset and scrolls the visible view to the top before
            // getGoods(true, ...) reloads the first page; popularity and sales also grey the price
            // arrows and clear the price state.
            case R.id.tv_popularity:
                setSortTextColorGrey();
                popularityText.setTextColor(getResources().getColor(R.color.red));
                order_by = "0";
                asc = "0";
                isSortPrice = false;
                setPriceSortDefault();
                offset = 0;
                if (isListView) {
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);

                break;
            case R.id.tv_sales:
                setSortTextColorGrey();
                salesText.setTextColor(getResources().getColor(R.color.red));
                order_by = "1";
                asc = "0";
                isSortPrice = false;
                setPriceSortDefault();
                offset = 0;
                if (isListView) {
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.rl_price:
                setSortTextColorGrey();
                priceText.setTextColor(getResources().getColor(R.color.red));
                // Trace: the first price tap sets asc to "1" with the up arrow red; the next sees
                // "1", which is not PRICE_DESC, and switches to "0" with the down arrow red; a
                // third returns to "1".
                if (isSortPrice) {
                    //非默认状态
                    asc = (TextUtils.equals(PRICE_DESC, asc)) ? PRICE_ASC : PRICE_DESC;
                } else {
                    asc = PRICE_ASC;  //升序处理
                }

                if (TextUtils.equals(PRICE_ASC, asc)) {
                    priceUpImage.setImageResource(R.drawable.up_red);   //升序
                    priceDownImage.setImageResource(R.drawable.down_gray);
                } else {
                    priceUpImage.setImageResource(R.drawable.up_gray);
                    priceDownImage.setImageResource(R.drawable.down_red);   //降序
                }
                isSortPrice = true;
                order_by = "2";
                offset = 0;
                if (isListView) {
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;

            case R.id.uiswitch:
                // The tag holds the mode shown before the tap, so negating it gives the new one.
                isListView = !((boolean) v.getTag());
                v.setTag(isListView);
                if (!isListView) {
                    grid_layout.setVisibility(View.VISIBLE);//显示GridView
                    list_layout.setVisibility(View.GONE);//隐藏listview
                    uiSwitch.setImageResource(R.drawable.single_row);
                    // The newly shown view scrolls to the first position visible in the one being
                    // hidden, so the user lands near the same place.
                    gridView.getRefreshableView().smoothScrollToPositionFromTop(listView.getRefreshableView().getFirstVisiblePosition(), 0, 0);
                } else {
                    list_layout.setVisibility(View.VISIBLE);//显示listview
                    grid_layout.setVisibility(View.GONE);//隐藏GridView
                    uiSwitch.setImageResource(R.drawable.double_row);
                    listView.getRefreshableView().smoothScrollToPositionFromTop(gridView.getRefreshableView().getFirstVisiblePosition(), 0, 0);
                }
                break;
            case R.id.goods_list_go_top:
                // The go-top buttons scroll only their own view, since each button sits in its own
                // layout.
                listView.getRefreshableView().smoothScrollToPosition(0);
                break;
            case R.id.goods_grid_go_top:
                gridView.getRefreshableView().smoothScrollToPosition(0);
                break;
        }
    }



    private void setPriceSortDefault() {
        priceUpImage.setImageResource(R.drawable.up_gray);
        priceDownImage.setImageResource(R.drawable.down_gray);
    }

    private void setSortTextColorGrey() {
        salesText.setTextColor(getResources().getColor(R.color.default_black));
        priceText.setTextColor(getResources().getColor(R.color.default_black));
        popularityText.setTextColor(getResources().getColor(R.color.default_black));
    }

    /**
     * 获取商品
     * 根据 品牌、分类、关键字 进行一级搜索
     * 根据 销量、人气、价格 进行二级搜索
     */
    private void getGoods(final boolean isFirst, final boolean isListView) {
        // A first page shows the loading indicator and resets the cursor; next-page requests keep
        // offset and show no indicator.
        if(isFirst){
            showLoading(false);
            offset = 0;
        }
        // Sort key at request time, for example "21" for price ascending, compared on success with
        // the sort current by then.
        final String askedSort = order_by + asc;
        MKItemCenter.getItemList(categoryId, brandId, keyword, order_by, asc, offset, count, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                // A next page asked for under a sort that has since changed is dropped.
                if (!isFirst && !askedSort.equals(order_by + asc)) {
                    return;
                }
                hideLoading();
                MKItemListResponse response = (MKItemListResponse) baseObject;
                MKItem[] items = response.getData().getItem_list();
                // A first page replaces the list; later pages append to it.
                if(isFirst){
                    mkItemList.clear();
                }
                for (MKItem item : items) {
                    mkItemList.add(item);
                }
                adapter.notifyDataSetChanged();
                gridItemAdapter.notifyDataSetChanged();
                // The cursor becomes the number of items held, so the next pull-up asks from
                // there.
                offset = mkItemList.size();
                // The isListView parameter shadows the field, so the indicator stopped is that of
                // the view shown when the request was made.
                if(isListView){
                    listView.onRefreshComplete();
                }else{
                    gridView.onRefreshComplete();
                }
                //到达最后一页
                if (mkItemList == null ||
                        mkItemList.size() < response.getData().getTotal_count()){
                    // With a total count of 45, loads reaching 20 and 40 items keep this false,
                    // and the third load reaching 45 sets isLastPage, after which pull-up only
                    // toasts.
                    isLastPage = false;//不是最后一页
                }else{
                    isLastPage = true;
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // A failure leaves mkItemList and offset as they were, so a later pull-up asks for
                // the same page again.
                hideLoading();
                if(isListView){
                    listView.onRefreshComplete();
                }else{
                    gridView.onRefreshComplete();
                }
                UIUtil.toast(GoodsListActivity.this, "暂时没有商品哦");
            }

            @Override
            public void onError() {
                hideLoading();
                if(isListView){
                    listView.onRefreshComplete();
                }else{
                    gridView.onRefreshComplete();
                }
                UIUtil.toast(GoodsListActivity.this, getString(R.string.http_error));
            }
        });
    }


    // 没有更多数据时，稍作延迟后结束刷新状态
    private class FinishRefreshTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {
                // The sleep runs off the main thread, and an interruption just ends it early;
                // onPostExecute then runs on the main thread.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Reads the field, so it stops the indicator of whichever view is shown when the task
            // finishes.
            if (isListView) {
                listView.onRefreshComplete();
            } else {
                gridView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }

    }

}
