/*
 * Lists shipping addresses; each row shows recipient and mobile, a region line, the street
 * address, and a marker on the default address. Display only: no listeners are set here, and
 * getItem returns the consignee at that position.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.lorbefen.mall.R;

import java.util.List;

//该adapter是收货地址管理页面的adapter界面
public class ConsigneeAdapter extends BaseAdapter {

    private Context context;
    private List<MKConsignee> consigneeList;

    public ConsigneeAdapter(Context context, List<MKConsignee> list) {
        this.context = context;
        this.consigneeList = list;
    }

    @Override
    public int getCount() {
        return consigneeList.size();
    }

    @Override
    public Object getItem(int position) {
        return consigneeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MKConsignee consignee = consigneeList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consignee, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.address_manage_name_phone);
            holder.areaView = (TextView) convertView.findViewById(R.id.address_manage_city);
            holder.addressView = (TextView) convertView.findViewById(R.id.address_manage_address);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.address_manage_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Name and mobile are joined with a full-width comma.
        holder.nameView.setText(consignee.getConsignee() + "，" + consignee.getMobile());
        String province = consignee.getProvince();
        String city = consignee.getCity();
        String area = consignee.getArea();
        String street = consignee.getTown();
        // Area and town may be missing; because isEmpty is also true for null, this turns them
        // into "" so the concatenation below never prints "null" for them. Province and city are
        // used as they are.
        if (TextUtils.isEmpty(area)) {
            area = "";
        }
        if (TextUtils.isEmpty(street)) {
            street = "";
        }
        // The region parts are joined with no separator, so a missing town simply leaves province,
        // city and area.
        holder.areaView.setText(province + city + area + street);
        holder.addressView.setText(consignee.getAddress());
        //如果是默认地址，显示选择的图标，如果不是默认地址，不显示图标
        if (consignee.getIs_default()) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView nameView, areaView, addressView;
        public ImageView selectImage;
    }

}
