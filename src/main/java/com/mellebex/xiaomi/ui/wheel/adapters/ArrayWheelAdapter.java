/*
 * Supplies a wheel picker's rows from an array held by reference. Each row is a centred
 * single-line TextView showing the element's toString(), and it is blank for a null element or an
 * empty row. getItem and getEmptyItem both get their view from textView, which reuses a passed-in
 * TextView and otherwise builds a newly styled one. Observers are only collected in a list, and
 * nothing in this class calls them.
 */
package com.mellebex.xiaomi.ui.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over a fixed array: each item is a centred one-line text showing the element's
 * toString(); an empty item is the same text view left blank.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final Context context;
    private final T[] items;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A recycled view of any other type is ignored and a fresh TextView is built, so
        // convertView may be any View or null.
        TextView text = textView(convertView);
        // A null element shows as an empty row instead of throwing. index is not range-checked, so
        // callers must keep it below getItemsCount().
        text.setText(items[index] == null ? "" : items[index].toString());
        return text;
    }

    @Override
    public int getItemsCount() {
        // A null array counts as zero items.
        return items == null ? 0 : items.length;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView text = textView(convertView);
        text.setText("");
        return text;
    }

    private TextView textView(View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 8 dp to pixels. At density 2.0 this gives 16 px above and below the text. The
        // cast truncates, so density 1.33 gives 10.64, which becomes 10.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(0, padding, 0, padding);
        return text;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
