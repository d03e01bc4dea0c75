package com.mellebex.xiaomi.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the order-list tabs; the order screen calls onRefresh on the tab shown.
 */
public class BaseFragment extends Fragment {
    /**
     * This does nothing here. A tab overrides it to reload its own list.
     */
    public void onRefresh() {
    }
}
