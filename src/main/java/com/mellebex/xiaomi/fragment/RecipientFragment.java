package com.mellebex.xiaomi.fragment;

/**
 * Order list tab for orders with status "received"; the same list as AllOrderFragment with another status.
 */
public class RecipientFragment extends AllOrderFragment {

    @Override
    protected String status() {
        // Only this status differs from AllOrderFragment; everything else is inherited.
        return "received";
    }
}
