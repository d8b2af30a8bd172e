// Stand-in for CommonAdapter (com.mcxtzhang.commonadapter): a RecyclerView adapter over
// IMulTypeHelper items; each item's layout id is its view type, and each item binds itself.
package com.mcxtzhang.commonadapter.rv.mul;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mcxtzhang.commonadapter.rv.ViewHolder;

import java.util.List;

public class BaseMulTypeAdapter<T extends IMulTypeHelper> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;

    public BaseMulTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getItemLayoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mDatas.get(position).onBind(holder);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
