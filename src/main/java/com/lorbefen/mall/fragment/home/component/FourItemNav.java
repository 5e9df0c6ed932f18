/*
 * Builds a grid of tappable navigation entries, four per row, from a JSON object parsed into a
 * ComponentItem. setData creates a vertical LinearLayout and inflates one row layout for each
 * group of four entries. Each slot gets the entry's text and image, plus a click listener that
 * opens its target URL. If the JSON is null, fails to parse or has no entries, no view is built
 * and getView returns null.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.home.model.ComponentItem;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;

import org.json.JSONObject;

public class FourItemNav {
	
	private Context mContext;
	/**
	 * The vertical container that holds one inflated row per group of four entries. It is null
	 * until setData succeeds.
	 */
	private LinearLayout mView;
	
	public FourItemNav(Context context){
		mContext = context;
	}
	
	public View getView(){
		return mView;
	}
	
	public FourItemNav setData(JSONObject jsonObject){
		if(jsonObject != null){
			final ComponentItem componentItem = ComponentItem.parseModel(jsonObject.toString(), ComponentItem.class);
			if(componentItem != null && componentItem.getValue() != null && componentItem.getValue().length > 0){
				mView = new LinearLayout(mContext);
				mView.setOrientation(LinearLayout.VERTICAL);
				// Adds 4dp of padding above and below the whole grid, converted to pixels for this
				// screen.
				mView.setPadding(0, AndroidUtil.dpToPx(4,mContext), 0, AndroidUtil.dpToPx(4,mContext));
				// Rounds up so a partial last row still gets drawn, e.g. 6 entries give 6/4 = 1.5,
				// ceil 2 rows: row 0 holds entries 0 to 3, row 1 holds entries 4 and 5.
				int rowCount = (int) Math.ceil(((double) componentItem.getValue().length) / 4.0);
				for (int i = 0; i < rowCount; i++) {
					View component = ((LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.component_fouritemnav, null);
					
					TextView nav_one_text = (TextView) component.findViewById(R.id.nav_one_text);
					// The first slot of each row is always filled, because i * 4 is below the
					// entry count for every row that rowCount allows.
					nav_one_text.setText(componentItem.getValue()[i * 4].getText());
					ImageView nav_one_image = (ImageView) component.findViewById(R.id.nav_one_image);
					MKImage.getInstance().getImage(componentItem.getValue()[i * 4].getImageUrl(), nav_one_image);
					component.findViewById(R.id.nav_one_layout).setVisibility(View.VISIBLE);
					// The row index is copied into a final local so the listeners can capture it.
					// The entry index is worked out again when clicked.
					final int rowIndex = i;
					component.findViewById(R.id.nav_one_layout).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									Nav.from(mContext).toUri(componentItem.getValue()[rowIndex * 4].getTargetUrl());
								}
							});

					// Slots two to four are filled only when the entry exists. On a short last row
					// the unused slots keep whatever visibility the row layout gives them.
					if(componentItem.getValue().length > i * 4 + 1){
						TextView nav_two_text = (TextView) component.findViewById(R.id.nav_two_text);
						nav_two_text.setText(componentItem.getValue()[i * 4 + 1].getText());
						
						ImageView nav_two_image = (ImageView) component.findViewById(R.id.nav_two_image);
						MKImage.getInstance().getImage(componentItem.getValue()[i * 4 + 1].getImageUrl(), nav_two_image);
						component.findViewById(R.id.nav_two_layout).setVisibility(View.VISIBLE);
						component.findViewById(R.id.nav_two_layout).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Nav.from(mContext).toUri(componentItem.getValue()[rowIndex * 4 + 1].getTargetUrl());
									}
								});
					}

					// Index check, e.g. with 6 entries in row 1: 6 > 6 is false, so slot three
					// stays unfilled.
					if(componentItem.getValue().length > i * 4 + 2){
						TextView nav_three_text = (TextView) component.findViewById(R.id.nav_three_text);
						nav_three_text.setText(componentItem.getValue()[i * 4 + 2].getText());
						
						ImageView nav_three_image = (ImageView) component.findViewById(R.id.nav_three_image);
						MKImage.getInstance().getImage(componentItem.getValue()[i * 4 + 2].getImageUrl(), nav_three_image);
						component.findViewById(R.id.nav_three_layout).setVisibility(View.VISIBLE);
						component.findViewById(R.id.nav_three_layout).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Nav.from(mContext).toUri(componentItem.getValue()[rowIndex * 4 + 2].getTargetUrl());
									}
								});
					}

					if(componentItem.getValue().length > i * 4 + 3){
						TextView nav_four_text = (TextView) component.findViewById(R.id.nav_four_text);
						nav_four_text.setText(componentItem.getValue()[i * 4 + 3].getText());
						
						ImageView nav_four_image = (ImageView) component.findViewById(R.id.nav_four_image);
						MKImage.getInstance().getImage(componentItem.getValue()[i * 4 + 3].getImageUrl(), nav_four_image);
						component.findViewById(R.id.nav_four_layout).setVisibility(View.VISIBLE);
						component.findViewById(R.id.nav_four_layout).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Nav.from(mContext).toUri(componentItem.getValue()[rowIndex * 4 + 3].getTargetUrl());
									}
								});
					}
					
					// Each row spans the container's width and is as tall as its content. Rows are
					// appended in order, so row 0 sits at the top.
					mView.addView(component,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
			}
		}
		return this;
	}
}
