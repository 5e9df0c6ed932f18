/*
 * Shows the category tab. The root view is inflated once and returned again on later onCreateView
 * calls, and the list, adapter and click handler are wired to it once. The category document is
 * fetched the first time the tab is visible after the view exists. A successful fetch refills the
 * categories list in place; both the adapter and the click handler read that list, so they stay in
 * step.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.GoodsListActivity;
import com.lorbefen.mall.utils.JSONModel;
import com.lorbefen.mall.utils.UIUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Categories tab. The list comes from the CDN document
 * {"data": {"category_list": [{"category_id", "category_name", "icon_url"}, ...]}}; a tap opens
 * that category's goods.
 */
public class ClassifyFragment extends BaseFragment {
    public static String TAG = ClassifyFragment.class.getName();

    private static final String CATEGORY_URL = "http://cdn.shop.example/data/categories.json";

    /**
     * Kept across onCreateView calls so the list, adapter and listener set up in initView stay
     * attached to the same views.
     */
    private View mView;
    private ListView listView;
    private CategoryAdapter adapter;
    /**
     * Shared by the adapter and the click listener; it is only cleared and refilled, never
     * replaced, so the adapter always sees the current list.
     */
    private List<Category> categories = new ArrayList<Category>();
    /**
     * Set only after a response that parses to a category list, so an error or a malformed
     * document leaves it false.
     */
    private boolean isLoaded = false;
    /**
     * True while a request is running, so showing the tab again in that time does not start a
     * second request.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_classify, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // A hidden tab waits for onHiddenChanged to load.
        if (!isHidden()) {
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // listView is non-null only after initView has run, so adapter and mView exist by then.
        if (!hidden && listView != null) {
            initData();
        }
    }

    private void initView() {
        // onActivityCreated can run again with the kept view; without this guard a second adapter
        // and listener would replace the first.
        if (listView != null) {
            return;
        }
        listView = (ListView) mView.findViewById(R.id.classify_list);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the clicked position indexes categories
                // directly.
                Category category = categories.get(position);
                Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                intent.putExtra("category_id", category.getCategory_id());
                intent.putExtra("title", category.getCategory_name());
                startActivity(intent);
            }
        });
    }

    /**
     * Loads once; a failed load is tried again the next time the tab is shown.
     */
    private void initData() {
        // For example, a tab shown twice while the first request runs returns here the second
        // time; so does one shown after a successful load.
        if (isLoaded || isLoading) {
            return;
        }
        // Set before the request so a call made while it runs stops at the guard above.
        isLoading = true;
        // false makes the spinner not cancelable; it only appears when the host is a
        // BaseFragmentActivity.
        showLoading(false);
        MKNetwork.getInstance().get(CATEGORY_URL, null, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Cleared before parsing so that even an unusable response lets the next show try
                // again.
                isLoading = false;
                hideLoading();
                JSONObject data = response.optJSONObject("data");
                // A missing data object, or a failed parse, yields null, and nothing in the list
                // changes.
                CategoryList list = data == null ? null : JSONModel.parseModel(data.toString(), CategoryList.class);
                if (list != null && list.getCategory_list() != null) {
                    isLoaded = true;
                    categories.clear();
                    // Copies each element of the parsed array into the shared list.
                    Collections.addAll(categories, list.getCategory_list());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {
                isLoading = false;
                hideLoading();
                // A fragment that is no longer attached has no activity, and getString would fail,
                // so the toast is skipped.
                if (getActivity() != null) {
                    UIUtil.toast(getActivity(), getString(R.string.http_error));
                }
            }
        });
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, since categories carry no numeric id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New rows are inflated only when there is no recycled view to reuse.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_icon_text, parent, false);
            }
            Category category = categories.get(position);
            ((TextView) convertView.findViewById(R.id.row_name)).setText(category.getCategory_name());
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            // The placeholder is set first so a recycled row, or a category without an icon URL,
            // does not keep the previous row's image.
            icon.setImageResource(R.drawable.placeholder_list);
            if (!TextUtils.isEmpty(category.getIcon_url())) {
                MKImage.getInstance().getImage(category.getIcon_url(), icon);
            }
            return convertView;
        }
    }

    /**
     * Parsed from the "data" object; only category_list is read from it.
     */
    public static class CategoryList extends JSONModel implements Serializable {
        private Category[] category_list;

        public Category[] getCategory_list() {
            return category_list;
        }
    }

    /**
     * Filled from each element of category_list; any field can be null if its key is absent.
     */
    public static class Category implements Serializable {
        private String category_id;
        private String category_name;
        private String icon_url;

        public String getCategory_id() {
            return category_id;
        }

        public String getCategory_name() {
            return category_name;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }
}
