/*
 * Shows a parcel's delivery steps as a vertical timeline, one row for each element of the array
 * passed in. getView reuses rows through a ViewHolder, fills in the time and text, then picks dot
 * colour and connector lines by whether the row is first or last. A static expanded flag decides
 * whether every row or only the first shows its details. Every instance of the adapter shares that
 * flag. The toggle on the first or last row flips it and calls notifyDataSetChanged, so every
 * visible row is bound again in the new state.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.lorbefen.mall.R;

public class ExpressAdapter extends ArrayAdapter<MKOrder.Delivery_info.Delivery_detail> {

    /**
     * The adapter keeps its own reference to the array so getView can index it directly and read
     * its length for the last-row checks.
     */
    private MKOrder.Delivery_info.Delivery_detail[] list;
    private Context context;
    /**
     * Because the field is static, it is shared by every ExpressAdapter and lasts as long as the
     * class. A newly built adapter opens in whatever state the last toggle left.
     */
    private static boolean isExpand = false;

    public ExpressAdapter(Context context, MKOrder.Delivery_info.Delivery_detail[] list){
        // The resource id is 0 because getView inflates item_express_detail itself and never
        // relies on ArrayAdapter's default row.
        super(context,0,list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_express_detail,null);

            holder.content = (TextView)convertView.findViewById(R.id.content);
            holder.date = (TextView)convertView.findViewById(R.id.date);
            holder.line1 = (ImageView)convertView.findViewById(R.id.point_line1);
            holder.line2 = (ImageView)convertView.findViewById(R.id.point_line2);
            holder.expand = (RelativeLayout)convertView.findViewById(R.id.rl_expand);
            holder.tvExpand = (TextView) convertView.findViewById(R.id.tv_expand);

            convertView.setTag(holder);
        }else{
            // The holder cached in the tag spares repeated lookups of these six views on recycled
            // rows. The dot and bottom-line views are still looked up on every bind.
            holder = (ViewHolder)convertView.getTag();
        }

        //设置数据
        if(list[position].getOp_time() != null){
            holder.date.setText(list[position].getOp_time());
        }
        // A null content falls back to a fixed placeholder message, so a recycled row never keeps
        // the previous step's text.
        if(list[position].getContent() != null){
            holder.content.setText(list[position].getContent());
        } else{
            holder.content.setText("暂无信息");
        }
        // The first row is highlighted in green and shows the green dot. Its upper connector line1
        // is hidden because no step sits above it. Every other row gets grey text, a grey dot and
        // a visible line1.
        if(position == 0){
            holder.content.setTextColor(context.getResources().getColor(R.color.default_green));
            holder.date.setTextColor(context.getResources().getColor(R.color.default_green));
            convertView.findViewById(R.id.point_green).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.point_gray).setVisibility(View.GONE);
            holder.line1.setVisibility(View.INVISIBLE);
        }else{
            holder.content.setTextColor(context.getResources().getColor(R.color.default_gray_9));
            holder.date.setTextColor(context.getResources().getColor(R.color.default_gray_9));
            convertView.findViewById(R.id.point_green).setVisibility(View.GONE);
            convertView.findViewById(R.id.point_gray).setVisibility(View.VISIBLE);
            holder.line1.setVisibility(View.VISIBLE);
        }
        // The last row swaps the short bottom line for the long one and hides its lower connector
        // line2. For example, with 4 steps this applies at position 3.
        if(position == list.length - 1){
            convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
        } else{
            convertView.findViewById(R.id.bottom_line_long).setVisibility(View.GONE);
            convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.VISIBLE);
        }

        // The expand toggle exists only when there is more than one step; a single step is always
        // shown in full with no toggle.
        if(list.length > 1){
            if(isExpand){
                // When expanded, every row shows its rl_logistics content, and the toggle sits
                // only on the last row and reads "收起详情".
                convertView.findViewById(R.id.rl_logistics).setVisibility(View.VISIBLE);
                if(position == list.length - 1){
                    holder.expand.setVisibility(View.VISIBLE);
                    holder.tvExpand.setText("收起详情");
                }else {
                    holder.expand.setVisibility(View.GONE);
                }
            }else {
                // When collapsed, the first row acts as the whole list. It shows its details and
                // the "展开详情" toggle, and it takes the long bottom line as if it were the last row.
                // This overrides what the last-row check above set for position 0.
                if (position == 0) {
                    holder.expand.setVisibility(View.VISIBLE);
                    holder.tvExpand.setText("展开详情");
                    convertView.findViewById(R.id.bottom_line_long).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                    convertView.findViewById(R.id.rl_logistics).setVisibility(View.VISIBLE);
                }else{
                    convertView.findViewById(R.id.rl_logistics).setVisibility(View.GONE);
                }
            }
        }else{
            holder.expand.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind. Each listener flips the same shared flag, so
        // it does not matter which row's listener fires.
        holder.expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                notifyDataSetChanged();
            }
        });

       return convertView;
    }

    /**
     * Holds the views that are looked up once, when a row is first inflated.
     */
    private class ViewHolder{
        public TextView date;
        public TextView content;
        public TextView tvExpand;
        public ImageView line1,line2;
        public RelativeLayout expand;
    }
}
