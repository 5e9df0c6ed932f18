/*
 * Shows delivery parcels in a sticky-header list: getHeaderView fills a header per parcel and
 * getView fills the body with that parcel's timeline. Each body bind builds a fresh ExpressAdapter
 * for the ChildListView and registers expandObserver on it, so a change reported by any timeline
 * adapter becomes notifyDataSetChanged here and every section redraws. getHeaderId returns the
 * position, so no two parcels share a header.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.uikit.component.stickylist.StickyListHeadersAdapter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.ChildListView;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

/**
 * Delivery tracking: one section per parcel. The sticky header names the company, waybill code,
 * delivery type and fee; the body is the parcel's timeline drawn by ExpressAdapter.
 */
public class StickyListAdapter extends ArrayAdapter<MKOrder.Delivery_info> implements StickyListHeadersAdapter {

    private Context context;

    /**
     * Redraws every section when one timeline is expanded or collapsed, because ExpressAdapter
     * keeps that state in one static flag for all of them.
     */
    private DataSetObserver expandObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public StickyListAdapter(Context context, int resource, List<MKOrder.Delivery_info> list) {
        // ArrayAdapter keeps the list and serves getItem; the resource id goes to ArrayAdapter,
        // but both view methods here inflate their own layouts.
        super(context, resource, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_express_body, parent, false);
        }
        // A null detail list is replaced with an empty array, so ExpressAdapter always gets an
        // array and the empty-state view can show.
        MKOrder.Delivery_info.Delivery_detail[] details = getItem(position).getDelivery_detail_list();
        if (details == null) {
            details = new MKOrder.Delivery_info.Delivery_detail[0];
        }
        // A new timeline adapter is made on every bind, recycled or not, so the observer is
        // registered again on each one.
        ExpressAdapter expressAdapter = new ExpressAdapter(context, details);
        expressAdapter.registerDataSetObserver(expandObserver);
        ((ChildListView) convertView.findViewById(R.id.express_detail_list)).setAdapter(expressAdapter);
        // The empty-state view shows only when the parcel has no details, for example a list that
        // came back null.
        convertView.findViewById(R.id.express_detail_null).setVisibility(details.length == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_express_header, parent, false);
        }
        // Each text goes through nonNull, so missing fields show only their prefix; the type label
        // comes from the same mapping as the order items.
        MKOrder.Delivery_info info = getItem(position);
        ((TextView) convertView.findViewById(R.id.express_company)).setText("物流公司：" + nonNull(info.getDelivery_company()));
        ((TextView) convertView.findViewById(R.id.express_code)).setText("运单编号：" + nonNull(info.getDelivery_code()));
        ((TextView) convertView.findViewById(R.id.express_type)).setText(OrderProductAdapter.getGoodSource(String.valueOf(info.getDelivery_type())));
        ((TextView) convertView.findViewById(R.id.express_fee)).setText("运费：¥" + NumberUtil.getFormatPrice(info.getDelivery_fee()));
        return convertView;
    }

    /**
     * One header per parcel.
     */
    @Override
    public long getHeaderId(int position) {
        // Because each position has a different id, every row gets a header of its own.
        return position;
    }

    private String nonNull(String text) {
        // Keeps string concatenation from printing "null".
        return text == null ? "" : text;
    }
}
