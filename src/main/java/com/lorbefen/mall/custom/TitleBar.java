/*
 * Builds its three children in code: addText creates the left, title and right TextViews with
 * fixed ids and places each by a RelativeLayout rule. The constructor then reads the styled
 * attributes and wires both click listeners. setTitle, setRightText, showRight and hideRight
 * change the bar afterwards. When no left listener is set, a left tap finishes the Activity that
 * findActivity finds by unwrapping the view's context.
 */
package com.lorbefen.mall.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbefen.mall.R;

/**
 * Title bar: a back button on the left, the centred title and an optional text button on the
 * right. The layout attributes titleText and rightText give the initial texts; without rightText
 * the right button is hidden, and showLeft false hides the back button (a tab has none). The back button finishes the activity unless an OnLeftClickListener
 * is set, which then replaces that.
 */
public class TitleBar extends RelativeLayout {
    private TextView leftView;
    private TextView titleView;
    private TextView rightView;
    private OnLeftClickListener onLeftClickListener;
    /**
     * When this is null, taps on the right button are ignored.
     */
    private OnRightClickListener onRightClickListener;

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background comes from a colour resource rather than from the layout attributes.
        setBackgroundColor(getResources().getColor(R.color.default_title_bg));

        // No back-arrow art: the button is the word 返回.
        leftView = addText(R.id.title_left, 15, RelativeLayout.ALIGN_PARENT_LEFT);
        leftView.setText("返回");
        // The title uses CENTER_IN_PARENT, so it stays centred whatever the widths of the side
        // buttons; it is 18sp against their 15sp.
        titleView = addText(R.id.title_text, 18, RelativeLayout.CENTER_IN_PARENT);
        rightView = addText(R.id.title_right, 15, RelativeLayout.ALIGN_PARENT_RIGHT);

        // The TypedArray must be recycled once read; rightText is read before recycle and applied
        // after it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleView.setText(a.getString(R.styleable.TitleBar_titleText));
        String rightText = a.getString(R.styleable.TitleBar_rightText);
        // showLeft defaults to true when the attribute is absent, so only an explicit false hides
        // the back button.
        if (!a.getBoolean(R.styleable.TitleBar_showLeft, true)) {
            leftView.setVisibility(GONE);
        }
        a.recycle();
        rightView.setText(rightText);
        // setRightText does not change visibility, so a bar that starts hidden here needs
        // showRight after the text is set.
        if (TextUtils.isEmpty(rightText)) {
            hideRight();
        }

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLeftClickListener != null) {
                    onLeftClickListener.onLeftClick();
                } else {
                    // When no Activity is found, for example when the chain ends in a non-Activity
                    // context, the tap does nothing.
                    Activity activity = findActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightClickListener != null) {
                    onRightClickListener.onRightClick();
                }
            }
        });
    }

    /**
     * Each child fills the bar's height, so the whole height is the tap area, and it is
     * single-line and centred.
     */
    private TextView addText(int id, int textSizeSp, int rule) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(getResources().getColor(R.color.default_black));
        // 16dp of side padding is converted to pixels: a density of 3 gives 48px, and the int cast
        // truncates fractional results.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(view, params);
        return view;
    }

    private Activity findActivity() {
        Context context = getContext();
        // Walks base contexts through wrapper layers such as a theme wrapper until it reaches an
        // Activity, or stops at a context that is not a wrapper and returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getRightText() {
        // Returns the current text even while the button is hidden.
        return rightView.getText().toString();
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    public void hideRight() {
        rightView.setVisibility(View.GONE);
    }

    public void showRight() {
        rightView.setVisibility(View.VISIBLE);
    }

    public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
        // Pass null to restore the default of finishing the activity.
        this.onLeftClickListener = onLeftClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }
}
