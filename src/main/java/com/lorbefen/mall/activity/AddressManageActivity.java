/*
 * Shows the user's consignee addresses and serves as both a manager and a picker. The list is
 * fetched again from MKConsigneeCenter on every onResume, so edits made in AddressEditActivity
 * appear on return. If the launching intent carries a "consignee" extra, tapping a row marks it
 * default and returns it as the result. Otherwise a tap opens that address in the editor. The add
 * row always opens an empty editor. consigneeList is shared by reference with whichever
 * ConsigneeAdapter is current.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ConsigneeAdapter;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

// 地址管理

public class AddressManageActivity extends BaseFragmentActivity {
    private RelativeLayout addLayout;
    private ImageView topStripe;// 订单顶部条纹
    private ListView listView;
    private ConsigneeAdapter adapter;
    /**
     * Backing list for the adapter. It is cleared and refilled in place on each load, never
     * replaced.
     */
    private List<MKConsignee> consigneeList = new ArrayList<MKConsignee>();
    /**
     * Only checked for null. A non-null value switches row taps into picking mode.
     */
    private MKConsignee consignee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        initView();
        initListener();
    }

    /**
     * Loading here, not in onCreate, refreshes the list each time the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        addLayout = (RelativeLayout) findViewById(R.id.address_manage_layout);
        topStripe = (ImageView) findViewById(R.id.top_stripe);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stripe);
        topStripe.setImageBitmap(UIUtil.createRepeater(
                AndroidUtil.getScreenWidth(this), bitmap));

        listView = (ListView)findViewById(R.id.address_list);
        adapter = new ConsigneeAdapter(this, consigneeList);
        listView.setAdapter(adapter);
        consignee = (MKConsignee)getIntent().getSerializableExtra("consignee");
    }
    private void initData() {
        showLoading(false);
        // Clearing before the request keeps a reload from appending duplicates. The list stays
        // empty if the request fails. The adapter is told at once, as a layout pass may come first.
        consigneeList.clear();
        adapter.notifyDataSetChanged();
        MKConsigneeCenter.getConsigneeList(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKConsigneeListResponse response = (MKConsigneeListResponse) baseObject;
                // An empty array or a null data block leaves the list empty but still rebuilds the
                // adapter below.
                if(response.getData() != null && response.getData().getConsignee_list().length > 0) {
                    for (MKConsignee item : response.getData().getConsignee_list()) {
                        consigneeList.add(item);
                    }
                }
                // A fresh adapter is set instead of notifying the old one. The adapter field is
                // replaced too, so the item-click handler notifies the adapter actually attached.
                adapter = new ConsigneeAdapter(AddressManageActivity.this, consigneeList);
                listView.setAdapter(adapter);
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }
    private void initListener() {
        addLayout.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent intent = new Intent(AddressManageActivity.this, AddressEditActivity.class);
                                             startActivity(intent);
                                         }
                                     }
        );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Picking mode: the is_default flags are changed only on the local objects,
                // leaving exactly one marked. The chosen consignee goes back to the caller under
                // "consignee" with RESULT_OK.
                if(consignee != null) {
                    for (MKConsignee item : consigneeList) {
                        item.setIs_default(false);
                    }
                    consigneeList.get(position).setIs_default(true);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(AddressManageActivity.this, CartOrderActivity.class);
                    intent.putExtra("consignee", consigneeList.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // Managing mode: the tapped consignee is passed to the editor, and the list
                    // reloads in onResume when the editor closes.
                    Intent intent = new Intent(AddressManageActivity.this, AddressEditActivity.class);
                    intent.putExtra("consignee", consigneeList.get(position));
                    startActivity(intent);
                }
            }
        });
    }
}
