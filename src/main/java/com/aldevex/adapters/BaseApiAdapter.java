/*
 * Base list adapter that builds a layout inflater from the given context for subclasses to use,
 * and reports each row's position as its item id.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

abstract public class BaseApiAdapter extends BaseAdapter {
    protected LayoutInflater inflater;

    public BaseApiAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
