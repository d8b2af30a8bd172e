// Stand-in for CommonAdapter (com.mcxtzhang.commonadapter.viewgroup): an item list whose changes are
// reported to the VGUtil that shows it.
package com.mcxtzhang.commonadapter.viewgroup.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseAdapter<T> {

    protected Context mContext;
    protected List<T> mDatas;
    private Runnable onDataChanged;

    public BaseAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract View getView(ViewGroup parent, int position);

    public void setOnDataChangedListener(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }

    public void notifyDatasetChanged() {
        if (onDataChanged != null) {
            onDataChanged.run();
        }
    }
}
