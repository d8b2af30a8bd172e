/*
 * Shows the user's notices page by page. onCreate builds the list, registers with the bus and asks
 * NoticeListModel for page 1 with the session id. A scroll listener asks for the next page when
 * the list can scroll no further down. Replies arrive as events on the main thread. The loading
 * flag keeps a second request from starting while one is pending, and nextPage decides whether a
 * reply is appended to the list or replaces it.
 */
package cn.norrador.app.notice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.notice.model.NoticeListModel;
import cn.norrador.app.notice.model.bean.SystemNoticeBean;

import com.mcxtzhang.commonadapter.rv.mul.BaseMulTypeAdapter;
import com.netease.nim.uikit.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's notices (NoticeListModel.loadUserNotices), a page at a time: reaching the end of
 * the list loads the next page while pages remain, and its items are appended.
 */
public class SystemNoticeActivity extends AppCompatActivity {
    private final List<SystemNoticeBean> notices = new ArrayList<>();
    private BaseMulTypeAdapter<SystemNoticeBean> adapter;
    private NoticeListModel model;
    /**
     * loading is true while a request is pending. nextPage is true when that request is for a
     * following page, whose items are appended.
     */
    private boolean loading, nextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        ((TextView) findViewById(R.id.notice_list_title_text)).setText(R.string.h6_system_notice_title);
        RecyclerView recyclerView = findViewById(R.id.notice_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseMulTypeAdapter<>(this, notices);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only at the bottom (canScrollVertically(1) is false), with items already
                // shown and no request pending. An empty list never starts paging.
                if (!loading && !notices.isEmpty() && !view.canScrollVertically(1)) {
                    // The return of loadNextPage sets both flags. With true, a page request is in
                    // flight. With false, no request was made and paging stays idle, so the next
                    // scroll to the bottom tries again.
                    loading = nextPage = model.loadNextPage(SystemNoticeActivity.this);
                }
            }
        });
        EventBus.getDefault().register(this);
        // model is set after the listener is attached. The listener's non-empty check keeps it
        // from reaching model before the first reply fills the list.
        model = new NoticeListModel(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        String sessionId = MainApp.getInstance().getSessionId();
        // sessionid is sent only when a session exists.
        if (sessionId != null) params.put("sessionid", sessionId);
        // loading takes the model's answer, so a refused first request leaves nothing marked as
        // pending.
        loading = model.loadUserNotices(this, params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event<List<SystemNoticeBean>> event) {
        if ("GET_SYSTEM_NOTICE_MESSAGE_LIST".equals(event.getName()) && event.getTo() == getClass()) {
            // A first-page reply replaces the list and a next-page reply is appended. Example:
            // with 10 items shown and a next page of 10, the list becomes 20.
            if (!nextPage) {
                notices.clear();
            }
            if (event.getData() != null) {
                notices.addAll(event.getData());
            }
            // Both flags reset after any reply, so the next time the list reaches the bottom it
            // may request again.
            loading = nextPage = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
