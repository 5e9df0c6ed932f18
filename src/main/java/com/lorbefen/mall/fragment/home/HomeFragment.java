/*
 * Shows the home tab. A vertical LinearLayout added as a non-selectable list header holds the page
 * components, and the product rows sit below it in the same ListView. The page document is fetched
 * once the tab is visible and the view exists. On success the header is rebuilt from
 * componentList, and then the products list, which the adapter holds, is refilled from
 * productList. A tap on a product opens its targetUrl through Nav, and the search bar opens
 * SearchActivity.
 */
package com.lorbefen.mall.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.adapter.HomeListAdapter;
import com.lorbefen.mall.fragment.BaseFragment;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_6;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_7;
import com.lorbefen.mall.fragment.home.component.ComponentStyle4_8;
import com.lorbefen.mall.fragment.home.component.FourItemNav;
import com.lorbefen.mall.fragment.home.component.Image;
import com.lorbefen.mall.fragment.home.component.ItemStyle1;
import com.lorbefen.mall.fragment.home.component.Marquee;
import com.lorbefen.mall.fragment.home.model.Product;
import com.lorbefen.mall.fragment.home.model.ProductValue;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.UIUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Home tab, built from the page document on the CDN:
 * {"data": {"componentList": [{"type": "<builder class name>", "height": dp (cards, optional),
 * ...the builder's own keys}, ...], "productList": [Product, ...]}}.
 * The components stack in one list header above the product list.
 */
public class HomeFragment extends BaseFragment {
    public static String TAG = HomeFragment.class.getName();

    private static final String HOME_URL = "http://cdn.shop.example/data/home.json";

    /**
     * Kept so later onCreateView calls return the same root, already wired by initView.
     */
    private View mView;
    private ListView listView;
    private LinearLayout componentLayout;
    private HomeListAdapter adapter;
    /**
     * Handed to HomeListAdapter at construction and only cleared and refilled, so the adapter
     * always shows its contents.
     */
    private ArrayList<Product> products = new ArrayList<Product>();
    /**
     * Set once a load has succeeded; a failed load is tried again the next time the tab is shown.
     */
    private boolean isLoaded = false;
    /**
     * True while a request runs; a second show in that time does not start another request.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // MainActivity adds every tab hidden; the data loads when this tab is first shown.
        if (!isHidden()) {
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing may come before the view exists; onActivityCreated loads then.
        if (!hidden && listView != null) {
            initData();
        }
    }

    private void initView() {
        // Guards against a second setup when onActivityCreated runs again with the kept view.
        if (listView != null) {
            return;
        }
        listView = (ListView) mView.findViewById(R.id.home_list);
        componentLayout = new LinearLayout(getActivity());
        componentLayout.setOrientation(LinearLayout.VERTICAL);
        // The header takes list position 0, with null data and isSelectable false, so products
        // start at position 1.
        listView.addHeaderView(componentLayout, null, false);
        adapter = new HomeListAdapter(getActivity(), products);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header. Position 1 gives products.get(0), and
                // the header's null data fails the instanceof check.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Product) {
                    Nav.from(getActivity()).toUri(((Product) item).getTargetUrl());
                }
            }
        });
        mView.findViewById(R.id.home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
    }

    private void initData() {
        if (isLoaded || isLoading) {
            return;
        }
        // Set before the request so a call made while it runs stops at the guard.
        isLoading = true;
        showLoading(false);
        MKNetwork.getInstance().get(HOME_URL, null, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Cleared first so an unusable response still allows a retry on the next show.
                isLoading = false;
                hideLoading();
                JSONObject data = response.optJSONObject("data");
                // Without an activity there is no Context for the component builders, so nothing
                // is built and isLoaded stays false.
                if (data != null && getActivity() != null) {
                    // The document counts as loaded once data exists, even if componentList or
                    // productList is missing.
                    isLoaded = true;
                    showComponents(data.optJSONArray("componentList"));
                    products.clear();
                    // The same data object is parsed again; only its productList is read.
                    ProductValue productValue = ProductValue.parseModel(data.toString(), ProductValue.class);
                    if (productValue != null && productValue.getProductList() != null) {
                        Collections.addAll(products, productValue.getProductList());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {
                isLoading = false;
                hideLoading();
                if (getActivity() != null) {
                    UIUtil.toast(getActivity(), getString(R.string.http_error));
                }
            }
        });
    }

    /**
     * Unknown types and components whose builder gives no view (empty data) are skipped.
     */
    private void showComponents(JSONArray components) {
        // Clears the views from any earlier build so components are not stacked twice.
        componentLayout.removeAllViews();
        if (components == null) {
            return;
        }
        for (int i = 0; i < components.length(); i++) {
            // A non-object entry gives null and is skipped.
            JSONObject component = components.optJSONObject(i);
            if (component == null) {
                continue;
            }
            // A missing type gives an empty string, which matches no branch.
            String type = component.optString("type");
            // Cards take their height after they have a parent, so they are added here first.
            int height = component.optInt("height");
            if ("ComponentStyle4_6".equals(type)) {
                ComponentStyle4_6 card = new ComponentStyle4_6(getActivity()).setData(component);
                // The && short-circuits, so a card with no view is neither added nor resized.
                if (addComponent(card.getView()) && height > 0) {
                    card.setHeight(TypedValue.COMPLEX_UNIT_DIP, height);
                }
            } else if ("ComponentStyle4_7".equals(type)) {
                ComponentStyle4_7 card = new ComponentStyle4_7(getActivity()).setData(component);
                if (addComponent(card.getView()) && height > 0) {
                    card.setHeight(TypedValue.COMPLEX_UNIT_DIP, height);
                }
            } else if ("ComponentStyle4_8".equals(type)) {
                ComponentStyle4_8 card = new ComponentStyle4_8(getActivity()).setData(component);
                if (addComponent(card.getView()) && height > 0) {
                    card.setHeight(TypedValue.COMPLEX_UNIT_DIP, height);
                }
            } else if ("FourItemNav".equals(type)) {
                // The non-card components take no height from the document.
                addComponent(new FourItemNav(getActivity()).setData(component).getView());
            } else if ("Image".equals(type)) {
                addComponent(new Image(getActivity()).setData(component).getView());
            } else if ("ItemStyle1".equals(type)) {
                addComponent(new ItemStyle1(getActivity()).setData(component).getView());
            } else if ("Marquee".equals(type)) {
                addComponent(new Marquee(getActivity()).setData(component).getView());
            }
        }
    }

    /**
     * Returns whether the view was added, which tells the card branches that the card now has a
     * parent.
     */
    private boolean addComponent(View view) {
        if (view == null) {
            return false;
        }
        // Each component spans the full width and takes its own height.
        componentLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return true;
    }
}
