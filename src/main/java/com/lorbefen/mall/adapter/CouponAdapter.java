/*
 * Renders a user's coupons and styles every card by one adapter-wide status, set in the
 * constructor or with setStatus, not by a per-coupon value. A status equal to
 * CouponManageActivity.UNUSE_COUPON gives the active look and shows the count; any other status
 * gets gray styling and hides the count. A coupon flagged as selected overrides the header
 * background and logo last. The face value is read from the coupon's property named quota.
 */
package com.lorbefen.mall.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CouponManageActivity;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Activity activity;
    private List<MKCoupon> list;
    /**
     * Reused across calls and reassigned on each bind, so it refers only to the row being bound at
     * that moment.
     */
    private ViewHolder holder;
    private int status = 0;  //优惠券的状态，30表示可使用

    public CouponAdapter(Activity activity, List<MKCoupon> list, int status) {
        super();
        this.list = list;
        this.activity = activity;
        this.status = status;
    }

    /**
     * Applies to all rows; they show the new status only after the caller triggers a redraw, for
     * example with notifyDataSetChanged.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MKCoupon coupon = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_coupon_list, null);
            holder = new ViewHolder();
            holder.valueView = (TextView) convertView.findViewById(R.id.coupon_value);
            holder.conditionView = (TextView) convertView.findViewById(R.id.coupon_condition);
            holder.dateView = (TextView) convertView.findViewById(R.id.coupon_date);
            holder.numView = (TextView) convertView.findViewById(R.id.coupon_num);
            holder.scopeView = (TextView) convertView.findViewById(R.id.coupon_use_scope);
            holder.logoView = (ImageView) convertView.findViewById(R.id.yang_logo_image);
            holder.couponLayout = ((LinearLayout) convertView.findViewById(R.id.coupon_layout));
            holder.nameLayout = ((FrameLayout) convertView.findViewById(R.id.coupon_name_layout));
            holder.topStripe = (ImageView) convertView.findViewById(R.id.coupon_top_stripe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //将背景图片设置repeat
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coupon_lines);
        holder.topStripe.setImageBitmap(UIUtil.createRepeater(AndroidUtil.getScreenWidth(activity), b));
        // Null and empty names both show an empty condition line.
        if (coupon.getName() != null) {
            holder.conditionView.setText(TextUtils.isEmpty(coupon.getName()) ? "" : coupon.getName());
        } else {
            holder.conditionView.setText("");
        }
        if (coupon.getStart_time() != null && coupon.getEnd_time() != null) {
            // split(" ")[0] keeps the text before the first space, so a value like "A B" shows
            // only "A"; a value with no space is shown whole.
            holder.dateView.setText("使用时间 : " + coupon.getStart_time().split(" ")[0] + " ~ " + coupon.getEnd_time().split(" ")[0]);
        } else {
            holder.dateView.setText("");
        }
        //根据优惠券的状态设定不同的背景图片和对应图标
        if (status == CouponManageActivity.UNUSE_COUPON) {
            holder.nameLayout.setBackgroundResource(R.drawable.shape_rectangle_top_corner);
            holder.logoView.setImageResource(R.drawable.yang_logo_unselect);
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText(String.valueOf(coupon.getNumber()));
        } else {
            holder.nameLayout.setBackgroundResource(R.drawable.shape_rectangle_gray_top_corner);
            holder.logoView.setImageResource(R.drawable.yang_logo_unusable);
            holder.numView.setVisibility(View.GONE);
        }
        //显示优惠券的面额
        for (MKCoupon.Property property : coupon.getProperty_list()) {
            if (TextUtils.equals("quota", property.getName())) {
                holder.valueView.setText(NumberUtil.getFormatPrice(property.getValue()));
            }
        }
        holder.scopeView.setText("使用条件："+ (TextUtils.isEmpty(coupon.getContent()) ? "" : coupon.getContent()));

        // Runs after the status branch so that selection overrides either style; no else is needed
        // because that branch has already set the unselected look.
        if (coupon.isSelect()) {
            holder.nameLayout.setBackgroundResource(R.drawable.shape_rectangle_dark_yellow_top_corner);
            holder.logoView.setImageResource(R.drawable.yang_logo_select);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView valueView, conditionView, dateView, numView, scopeView;
        public ImageView topStripe, logoView;
        public FrameLayout nameLayout;
        public LinearLayout couponLayout;
    }
}
