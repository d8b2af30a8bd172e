// Stand-in for NIM UIKit's BaseMultiItemFetchLoadAdapter (with its MsgAdapter): the RecyclerView
// adapter of a session's messages. Each message is shown by a MsgViewHolderBase of the type
// getViewHolderType picks; holders showing an item get the app events through dispatchEvent.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.session.module.Container;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives each view-holder class a view type by order of first use and builds holders reflectively
 * through a constructor taking this adapter, storing each as its view's tag; holders join the
 * bound set on bind, leave it on recycle, and receive dispatchEvent's events.
 */
public abstract class BaseMultiItemFetchLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<IMMessage> data;
    private final Container container;
    private final List<Class<? extends MsgViewHolderBase>> types = new ArrayList<>();
    private final Set<MsgViewHolderBase> bound = new LinkedHashSet<>();

    protected BaseMultiItemFetchLoadAdapter(List<IMMessage> data, Container container) {
        this.data = data;
        this.container = container;
    }

    protected abstract Class<? extends MsgViewHolderBase> getViewHolderType(IMMessage message);

    public Container getContainer() {
        return container;
    }

    public String getItemKey(IMMessage message) {
        return message.getUuid();
    }

    public void dispatchEvent(Event event) {
        for (MsgViewHolderBase holder : new ArrayList<>(bound)) {
            holder.receiveEvent(event);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MsgViewHolderBase> type = getViewHolderType(data.get(position));
        if (!types.contains(type)) {
            types.add(type);
        }
        return types.indexOf(type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            MsgViewHolderBase holder = types.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class)
                    .newInstance(this);
            View view = holder.inflate(parent);
            view.setTag(holder);
            return new RecyclerView.ViewHolder(view) {
            };
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MsgViewHolderBase holder = (MsgViewHolderBase) viewHolder.itemView.getTag();
        holder.bind(data.get(position), position);
        bound.add(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        bound.remove(viewHolder.itemView.getTag());
    }
}
