/*
 * Supplies WheelView with one centred TextView per array element, showing the element's string
 * form plus an optional suffix, and blank views for positions beyond the array. The same styling
 * is applied to every view, and registered data set observers are kept in a DataSetObservable.
 */
package com.velvirex.common.wheelpicker;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is shown as its text plus the text suffix.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private static final int TEXT_SIZE_SP = 18;

    private Context context;
    private T[] items;
    /**
     * Empty by default, so items show as plain strings; e.g. item 5 with the suffix " min" shows
     * as "5 min".
     */
    private String textSuffix = "";
    private DataSetObservable observable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setTextSuffix(String textSuffix) {
        this.textSuffix = textSuffix;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView);
        // String concatenation uses String.valueOf, so a null element shows as the text null.
        view.setText(items[index] + textSuffix);
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // Empty items get the same styling as real ones, only with no text.
        TextView view = getTextView(cachedView);
        view.setText("");
        return view;
    }

    private TextView getTextView(View cachedView) {
        // A cached view is reused only when it is a TextView, otherwise a new one is made; the
        // styling is applied again each time so reused views look the same.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // The size is taken in sp, the unit setTextSize assumes when none is given.
        view.setTextSize(TEXT_SIZE_SP);
        view.setTextColor(Color.parseColor("#333333"));
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
