package com.mellebex.xiaomi.fragment;

/**
 * Order list tab for all orders, whatever their status: the same list as ToPayFragment with another
 * status. The other order tabs written for this app (MakeFragment, RecipientFragment) are this list
 * with their status.
 */
public class AllOrderFragment extends ToPayFragment {

    /**
     * Only the status is overridden. Loading and display stay those of ToPayFragment.
     */
    @Override
    protected String status() {
        return "all";
    }
}
