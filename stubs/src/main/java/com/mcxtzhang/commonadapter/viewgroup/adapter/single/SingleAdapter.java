// Stand-in for CommonAdapter (com.mcxtzhang.commonadapter.viewgroup): one layout for every item,
// inflated into a ViewHolder and handed to onBindViewHolder.
package com.mcxtzhang.commonadapter.viewgroup.adapter.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.viewgroup.adapter.base.BaseAdapter;
import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;

import java.util.List;

public abstract class SingleAdapter<T> extends BaseAdapter<T> {

    private final int layoutId;

    public SingleAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        onBindViewHolder(parent, holder, mDatas.get(position), position);
        return itemView;
    }

    public abstract void onBindViewHolder(ViewGroup parent, ViewHolder holder, T data, int position);
}
