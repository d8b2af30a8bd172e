/*
 * Shows a list of notices that arrives as an EventBus event. onCreate sets the layout, attaches
 * the adapter to the notices list, registers with the default bus and then starts the load through
 * NoticeListModel. The event handler runs on the main thread, replaces the list's contents and
 * refreshes the adapter. onDestroy unregisters from the bus.
 */
package cn.norrador.app.notice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.norrador.app.R;
import cn.norrador.app.notice.model.NoticeListModel;
import cn.norrador.app.notice.model.bean.NoticeBean;

import com.mcxtzhang.commonadapter.rv.mul.BaseMulTypeAdapter;
import com.netease.nim.uikit.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The system notices (NoticeListModel.loadNotices); a failed or refused load shows an empty list.
 */
public class NoticeActivity extends AppCompatActivity {
    /**
     * This list is final and is handed to the adapter in onCreate, so the handler clears and
     * refills it rather than replacing it.
     */
    private final List<NoticeBean> notices = new ArrayList<>();
    private BaseMulTypeAdapter<NoticeBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        ((TextView) findViewById(R.id.notice_list_title_text)).setText(R.string.h6_notice_title);
        RecyclerView recyclerView = findViewById(R.id.notice_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseMulTypeAdapter<>(this, notices);
        recyclerView.setAdapter(adapter);
        // Registering before the load starts means a reply posted straight away still reaches this
        // subscriber.
        EventBus.getDefault().register(this);
        new NoticeListModel(this).loadNotices(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event<List<NoticeBean>> event) {
        // Generic types are erased, so this method sees every Event posted on the bus. The name
        // check and the exact-class target check keep only this screen's notice list.
        if ("GET_NOTICE_MESSAGE_LIST".equals(event.getName()) && event.getTo() == getClass()) {
            notices.clear();
            // A null payload leaves the list empty, so a failed load shows no rows.
            if (event.getData() != null) {
                notices.addAll(event.getData());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from holding or calling a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
