/*
 * Shows the saved search history under a search box and turns a query into a goods search.
 * Submitting a non-empty query stores it, opens GoodsListActivity with it as "keyword" and closes
 * the screen; tapping a history row does the same with that entry. The history list is loaded from
 * SearchHistoryUtil and shared by the adapter, the row click handler and the clear button.
 * Clearing deletes the stored values, empties the in-memory list and hides the button.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.db.SearchHistoryUtil;

import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText searchEdit;
    private TextView cancel;
    private ListView listView;
    private Button clear;
    /**
     * The adapter reads this field on every call, so reassigning it changes what the list shows
     * after notifyDataSetChanged.
     */
    private List<String> histories;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();
        initListener();
    }

    private void initView(){
        searchEdit = (EditText) findViewById(R.id.search_edit);
        cancel = (TextView) findViewById(R.id.search_cancel);
        listView = (ListView) findViewById(R.id.listView);

        histories = SearchHistoryUtil.queryValues(SearchActivity.this);

        View footerView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_clear,null);
        clear = (Button) footerView.findViewById(R.id.search_clear);
        // The footer is added before setAdapter, which older ListView versions require. Passing
        // false makes it unselectable, so row clicks only report history positions.
        listView.addFooterView(footerView, null, false);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        cancel.setOnClickListener(this);
        clear.setOnClickListener(this);

        // The clear button is visible only while stored history exists.
        if(histories.size()>0){
            clear.setVisibility(View.VISIBLE);
        }else{
            clear.setVisibility(View.GONE);
        }
    }

    private void initListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this,GoodsListActivity.class);
                // There are no header views, so the position maps straight to an index in
                // histories.
                intent.putExtra("keyword",histories.get(position));
                startActivity(intent);
                finish();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {

                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                String content = view.getText().toString().trim();
                if(!TextUtils.isEmpty(content)) {

                    // The query is saved and the list is reloaded from storage before leaving, so
                    // it appears in the history next time.
                    SearchHistoryUtil.addValue(SearchActivity.this, content);
                    histories = SearchHistoryUtil.queryValues(SearchActivity.this);
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent(SearchActivity.this, GoodsListActivity.class);
                    intent.putExtra("keyword", content);
                    startActivity(intent);
                    finish();
                }else{
                    // An empty or blank query closes the screen without saving or searching.
                    finish();
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_cancel:
                finish();
                break;
            case R.id.search_clear:
                // Stored history is deleted and the same in-memory list is emptied, so the adapter
                // reports zero rows at once.
                SearchHistoryUtil.deleteValues(SearchActivity.this);
                histories.clear();
                adapter.notifyDataSetChanged();
                clear.setVisibility(View.GONE);
                break;
        }
    }

    private class HistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated for each position; the recycled view passed in is not
            // reused.
            view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_history_search,null);

            TextView history = (TextView) view.findViewById(R.id.item_history_text);
            history.setText(histories.get(position));

            return view;
        }
    }

}
