/*
 * Wraps another SpinnerAdapter and inserts a prompt row at position 0, shifting every wrapped item
 * up by one. getView, getDropDownView, getItem and getItemId map position i to i - 1 in the
 * wrapped adapter. Position 0 instead gets an inflated prompt view, a null item and id -1, and is
 * reported as disabled. Count, observers, stable ids and emptiness come from the wrapped adapter,
 * so its data-change notifications reach the spinner directly.
 */
package com.mirelio.customfieldviews.adaptors;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class NothingSelectedSpinnerAdapter implements ListAdapter, SpinnerAdapter {

    private final SpinnerAdapter adapter;
    private final Context context;
    private final int nothingSelectedLayout;
    /**
     * A value of -1 means no dropdown layout; the public constructor always passes -1.
     */
    private final int nothingSelectedDropdownLayout;
    private final LayoutInflater inflater;
    private final String mPromptText;


    /**
     * Wraps the given adapter and shows the prompt text as an extra first item;
     * no dropdown layout is used for that item.
     */
    public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, Context context, String promptText) {
        this(spinnerAdapter, nothingSelectedLayout, context, -1, promptText);
    }


    private NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, Context context, int nothingSelectedDropdownLayout, String promptText) {
        this.adapter = spinnerAdapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
        this.mPromptText = promptText;
        // Created once from the context and reused for every prompt inflation.
        this.inflater = LayoutInflater.from(context);

    }


    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {

        // The convertView is ignored, so the prompt layout is inflated anew on each call.
        if (i == 0) {
            return getPromptView(mPromptText, nothingSelectedLayout, viewGroup);
        }

        // Passing null instead of the recycled view keeps the wrapped adapter from reusing a view
        // that may be the prompt layout, since getViewTypeCount reports one type for both kinds of
        // row.
        return adapter.getView(i - 1, null, viewGroup);

    }


    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            if (nothingSelectedDropdownLayout == -1) {
                // With no dropdown layout, position 0 becomes an empty View, so the prompt does
                // not show as a row in the open list.
                return new View(context);
            }
            return getNothingSelectedView(nothingSelectedDropdownLayout, viewGroup);
        }
        return adapter.getDropDownView(i - 1, null, viewGroup);
    }


    @Override
    public int getCount() {
        int count = adapter.getCount();
        // An empty wrapped adapter yields 0 so no lone prompt row appears; otherwise e.g. 3 items
        // give 4 rows.
        return count == 0 ? 0 : count + 1;
    }


    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }


    @Override
    public long getItemId(int position) {
        // Position 0 yields 0 - 1 = -1, while position 2 returns the wrapped adapter's id for its
        // item 1.
        return position > 0 ? adapter.getItemId(position - 1) : position - 1;
    }


    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }


    @Override
    public boolean isEmpty() {
        // Delegating keeps this consistent with getCount, which is 0 exactly when the wrapped
        // adapter has no items.
        return adapter.isEmpty();
    }


    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        adapter.registerDataSetObserver(dataSetObserver);
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        adapter.unregisterDataSetObserver(dataSetObserver);
    }


    @Override
    public boolean areAllItemsEnabled() {
        // False because the prompt row at position 0 is disabled.
        return false;
    }


    @Override
    public boolean isEnabled(int i) {
        // Disabling position 0 keeps the prompt from being picked as a real choice in the
        // dropdown.
        return i != 0;
    }


    @Override
    public int getItemViewType(int i) {
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }


    private View getNothingSelectedView(int layout, ViewGroup viewGroup) {
        return inflater.inflate(layout, viewGroup, false);
    }

    private View getPromptView(String string, int layout, ViewGroup viewGroup) {
        View view = inflater.inflate(layout, viewGroup, false);
        // The prompt layout must contain a TextView with id android.R.id.text1, or this assignment or
        // setText fails.
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(string);
        return view;
    }

}
