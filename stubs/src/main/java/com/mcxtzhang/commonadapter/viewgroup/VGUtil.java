// Stand-in for CommonAdapter (com.mcxtzhang.commonadapter.viewgroup): fills a ViewGroup with one
// child per adapter item and fills it again whenever the adapter's data changes.
package com.mcxtzhang.commonadapter.viewgroup;

import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.base.BaseAdapter;

public class VGUtil {

    private final ViewGroup parent;
    private final BaseAdapter adapter;

    public VGUtil(ViewGroup parent, BaseAdapter adapter) {
        this.parent = parent;
        this.adapter = adapter;
    }

    public VGUtil bind() {
        adapter.setOnDataChangedListener(this::refresh);
        refresh();
        return this;
    }

    private void refresh() {
        parent.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            parent.addView(adapter.getView(parent, i));
        }
    }
}
