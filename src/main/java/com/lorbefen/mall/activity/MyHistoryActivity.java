/*
 * Reads the stored history strings from ScanHistoryUtil, parses each into a HistoryItem and keeps
 * it with its raw string in two lists at the same position; HistoryAdapter draws historyList.
 * Deleting passes raw strings back to ScanHistoryUtil and then rebuilds both lists from storage,
 * so the screen follows what is stored. Edit and select flags live on each HistoryItem, and
 * HistoryEvent posts from rows update the select-all icon.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.HistoryAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.db.ScanHistoryUtil;
import com.lorbefen.mall.event.HistoryEvent;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.JSONModel;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing history kept on the phone (ScanHistoryUtil), newest first. The title bar's right text
 * switches edit mode, where rows can be selected and deleted, or the whole history cleared.
 */
public class MyHistoryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ListView listView;
    private ImageView allSelect;
    private HistoryAdapter adapter;
    private List<HistoryItem> historyList = new ArrayList<HistoryItem>();
    /**
     * The stored text of each entry of historyList, at the same position, for deleting it.
     */
    private List<String> values = new ArrayList<String>();
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        // Subscribes this activity for HistoryEvent until onDestroy unregisters it.
        initEventBus(this);
        initView();
    }

    /**
     * Reloads on every return, since opening an item moves it to the top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped in edit mode, as a reload replaces the items and would drop their select marks.
        if (!isEdit) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        destroyEventBus(this);
        super.onDestroy();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.history_title);
        listView = (ListView) findViewById(R.id.history_list);
        allSelect = (ImageView) findViewById(R.id.history_all_select);
        adapter = new HistoryAdapter(this, historyList);
        listView.setAdapter(adapter);
        // HistoryAdapter gives no items, so rows are found by position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the loaded entries.
                if (position < historyList.size()) {
                    Intent intent = new Intent(MyHistoryActivity.this, DetailActivity.class);
                    intent.putExtra("item_uid", historyList.get(position).getItem_uid());
                    startActivity(intent);
                }
            }
        });
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                setEdit(TextUtils.equals("编辑", titleBar.getRightText()));
            }
        });
        allSelect.setOnClickListener(this);
        findViewById(R.id.history_delete).setOnClickListener(this);
        findViewById(R.id.history_clear).setOnClickListener(this);
    }

    /**
     * Entries that no longer parse are left out.
     */
    private void initData() {
        // Both lists are cleared and filled together, so values.get(i) stays the stored string of
        // historyList.get(i); an entry that fails to parse goes into neither.
        historyList.clear();
        values.clear();
        for (String value : ScanHistoryUtil.queryValues(this)) {
            HistoryItem item = JSONModel.parseModel(value, HistoryItem.class);
            if (item != null) {
                // A reload during edit mode, as after a delete, keeps rows selectable with every
                // mark cleared.
                item.setHistoryAllowEdit(isEdit);
                historyList.add(item);
                values.add(value);
            }
        }
        adapter.notifyDataSetChanged();
        updateAllSelect();
        showHistoryView();
    }

    private void setEdit(boolean edit) {
        isEdit = edit;
        titleBar.setRightText(edit ? "完成" : "编辑");
        for (HistoryItem item : historyList) {
            item.setHistoryAllowEdit(edit);
            // Marks are cleared both on entering and on leaving edit mode.
            item.setHistorySelect(false);
        }
        findViewById(R.id.history_edit_layout).setVisibility(edit ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        updateAllSelect();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.history_all_select:
                // Selects every entry unless all already are, which clears them instead.
                boolean select = !isAllSelect();
                for (HistoryItem item : historyList) {
                    item.setHistorySelect(select);
                }
                adapter.notifyDataSetChanged();
                updateAllSelect();
                break;
            case R.id.history_delete:
                boolean deleted = false;
                // Relies on values matching historyList index for index; each selected entry is
                // deleted by its stored text.
                for (int i = 0; i < historyList.size(); i++) {
                    if (historyList.get(i).isHistorySelect()) {
                        ScanHistoryUtil.deleteValue(this, values.get(i));
                        deleted = true;
                    }
                }
                if (!deleted) {
                    UIUtil.toast(this, "请选择要删除的记录");
                    return;
                }
                // Rebuilds from storage, which also clears every mark; an emptied history leaves
                // edit mode through showHistoryView.
                initData();
                break;
            case R.id.history_clear:
                // Removes every stored entry at once, selected or not.
                ScanHistoryUtil.deleteValues(this);
                initData();
                break;
        }
    }

    /**
     * A row's select mark changed.
     */
    public void onEventMainThread(HistoryEvent event) {
        updateAllSelect();
    }

    private boolean isAllSelect() {
        for (HistoryItem item : historyList) {
            if (!item.isHistorySelect()) {
                return false;
            }
        }
        // An empty history counts as not all selected.
        return !historyList.isEmpty();
    }

    private void updateAllSelect() {
        allSelect.setImageResource(isAllSelect() ? R.drawable.selected : R.drawable.unselect);
    }

    private void showHistoryView() {
        // With no entries the right text is hidden so edit mode can't be entered, and an open edit
        // mode is ended.
        if (historyList.isEmpty()) {
            findViewById(R.id.history_null).setVisibility(View.VISIBLE);
            titleBar.hideRight();
            if (isEdit) {
                setEdit(false);
            }
        } else {
            findViewById(R.id.history_null).setVisibility(View.GONE);
            titleBar.showRight();
        }
    }
}
