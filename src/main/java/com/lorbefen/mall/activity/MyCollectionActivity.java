/*
 * Loads favourites page by page into collectionList, the list CollectionAdapter draws, with each
 * offset taken from the number of rows held; pull down and each return to the screen reload from
 * offset 0, pull up appends. Edit mode lives as flags on every MKItem, which the adapter shows,
 * and the select-all icon is recomputed from those flags after each change, including
 * CollectionEvent posts from rows. Deleting asks MKItemCenter first and only removes rows locally
 * after it succeeds.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CollectionAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.event.CollectionEvent;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * My favourites, paged. The title bar's right text switches edit mode ("编辑" / "完成"); in edit
 * mode rows can be selected, all at once too, and the selected ones deleted.
 */
public class MyCollectionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private PullToRefreshListView listView;
    private ImageView allSelect;
    private CollectionAdapter adapter;
    /**
     * Shared with CollectionAdapter: it is changed in place, never replaced, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<MKItem> collectionList = new ArrayList<MKItem>();
    /**
     * Page size sent with every request.
     */
    private int count = 10;
    /**
     * Starts true and is set by each successful or failed load; pull up only sends a request while
     * it is false.
     */
    private boolean isLastPage = true;
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        // Registers onEventMainThread(CollectionEvent) until onDestroy unregisters it.
        initEventBus(this);
        initView();
        // initView has to come first, since the load callbacks use listView and adapter.
        initData(true);
    }

    @Override
    protected void onDestroy() {
        destroyEventBus(this);
        super.onDestroy();
    }

    /**
     * An item may have been removed from the favourites on its detail screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A reload replaces every item with unselected ones, so it is skipped while editing to
        // keep the marks.
        if (!isEdit) {
            initData(true);
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.collection_title);
        allSelect = (ImageView) findViewById(R.id.collection_all_select);
        listView = (PullToRefreshListView) findViewById(R.id.collection_list);
        adapter = new CollectionAdapter(this, collectionList);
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
                    UIUtil.toast(MyCollectionActivity.this, "没有更多收藏了");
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
                // CollectionAdapter answers 0 for a position out of range.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MKItem) {
                    Intent intent = new Intent(MyCollectionActivity.this, DetailActivity.class);
                    intent.putExtra("item_uid", ((MKItem) item).getItem_uid());
                    startActivity(intent);
                }
            }
        });
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The right text reads 编辑 only outside edit mode, so a tap there enters edit mode
                // and a tap on 完成 leaves it.
                setEdit(TextUtils.equals("编辑", titleBar.getRightText()));
            }
        });
        allSelect.setOnClickListener(this);
        findViewById(R.id.collection_delete).setOnClickListener(this);
    }

    private void setEdit(boolean edit) {
        isEdit = edit;
        titleBar.setRightText(edit ? "完成" : "编辑");
        // Selection is cleared both on entering and on leaving edit mode.
        for (MKItem item : collectionList) {
            item.setCollectionAllowEdit(edit);
            item.setCollectionSelect(false);
        }
        findViewById(R.id.collection_edit_layout).setVisibility(edit ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        updateAllSelect();
    }

    /**
     * isFirst loads the first page and replaces the list; otherwise the next page is appended.
     */
    private void initData(final boolean isFirst) {
        if (isFirst) {
            // Only a first-page load shows the blocking spinner; an append relies on the pull-up
            // indicator.
            showLoading(false);
        }
        // The offset is the number of rows held: with 10 loaded, pull up asks for offset 10, count
        // 10.
        MKUserCenter.getCollectionList(isFirst ? 0 : collectionList.size(), count, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                listView.onRefreshComplete();
                MKItemListResponse response = (MKItemListResponse) baseObject;
                if (isFirst) {
                    collectionList.clear();
                }
                for (MKItem item : response.getData().getItem_list()) {
                    // New rows take the current mode, so a page appended during edit mode can be
                    // selected too.
                    item.setCollectionAllowEdit(isEdit);
                    collectionList.add(item);
                }
                // Example: with a total of 23 the list grows to 10, 20, then 23 rows, and only the
                // third page sets isLastPage.
                isLastPage = collectionList.size() >= response.getData().getTotal_count();
                adapter.notifyDataSetChanged();
                showCollectionView();
            }

            /**
             * An empty page comes here too: the end of the list, or no favourites at all.
             */
            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                listView.onRefreshComplete();
                // A failed first load empties the list; a failed append keeps what is shown.
                if (isFirst) {
                    collectionList.clear();
                    adapter.notifyDataSetChanged();
                }
                isLastPage = true;
                showCollectionView();
            }

            @Override
            public void onError() {
                hideLoading();
                listView.onRefreshComplete();
                // The list and isLastPage are left as they were, so a later pull up asks for the
                // same offset again.
                UIUtil.toast(MyCollectionActivity.this, getString(R.string.http_error));
                showCollectionView();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.collection_all_select:
                // Selects every row unless all are already selected, in which case all are
                // cleared. With no rows isAllSelect is false and the loop does nothing.
                boolean select = !isAllSelect();
                for (MKItem item : collectionList) {
                    item.setCollectionSelect(select);
                }
                adapter.notifyDataSetChanged();
                updateAllSelect();
                break;
            case R.id.collection_delete:
                deleteSelected();
                break;
        }
    }

    private void deleteSelected() {
        List<String> uids = new ArrayList<String>();
        for (MKItem item : collectionList) {
            if (item.isCollectionSelect()) {
                uids.add(item.getItem_uid());
            }
        }
        // Nothing selected: no request and no spinner.
        if (uids.isEmpty()) {
            UIUtil.toast(this, "请选择要删除的商品");
            return;
        }
        showLoading(false);
        MKItemCenter.deleteCollect(uids.toArray(new String[uids.size()]), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(MyCollectionActivity.this, "删除成功");
                // Rows are removed by their select flag as it stands when the answer arrives.
                for (Iterator<MKItem> it = collectionList.iterator(); it.hasNext(); ) {
                    if (it.next().isCollectionSelect()) {
                        it.remove();
                    }
                }
                adapter.notifyDataSetChanged();
                updateAllSelect();
                // Once every loaded row is gone, edit mode is left before the reload so the new
                // rows come in outside it.
                if (collectionList.isEmpty()) {
                    setEdit(false);
                    // Later pages may still hold favourites.
                    initData(true);
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(MyCollectionActivity.this, "删除失败");
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(MyCollectionActivity.this, getString(R.string.http_error));
            }
        });
    }

    /**
     * A row's select mark changed.
     */
    public void onEventMainThread(CollectionEvent event) {
        // Rows change their own flag; only the select-all icon needs redrawing here.
        updateAllSelect();
    }

    private boolean isAllSelect() {
        for (MKItem item : collectionList) {
            if (!item.isCollectionSelect()) {
                return false;
            }
        }
        // An empty list counts as not all selected, so the icon shows unselect.
        return !collectionList.isEmpty();
    }

    private void updateAllSelect() {
        allSelect.setImageResource(isAllSelect() ? R.drawable.selected : R.drawable.unselect);
    }

    /**
     * The empty text replaces the list; edit mode is only offered while there is something to
     * edit.
     */
    private void showCollectionView() {
        // Called after every load, whether it succeeded, failed or hit an error.
        if (collectionList.isEmpty()) {
            findViewById(R.id.collection_null).setVisibility(View.VISIBLE);
            titleBar.hideRight();
            if (isEdit) {
                setEdit(false);
            }
        } else {
            findViewById(R.id.collection_null).setVisibility(View.GONE);
            titleBar.showRight();
        }
    }
}
