package com.mellebex.xiaomi.fragment;

/**
 * Order list tab for orders with status "making" (paid and in production); the same list as AllOrderFragment with another status.
 */
public class MakeFragment extends AllOrderFragment {

    @Override
    protected String status() {
        // Only this status differs from AllOrderFragment; everything else is inherited.
        return "making";
    }
}
