package com.lorbefen.mall.fragment;

import android.support.v4.app.Fragment;

import com.lorbefen.mall.activity.BaseFragmentActivity;

/**
 * Base of the tabs and panels: the loading spinner is the host screen's.
 */
public class BaseFragment extends Fragment {

    public void showLoading(boolean cancelable) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showLoading(cancelable);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).hideLoading();
        }
    }
}
