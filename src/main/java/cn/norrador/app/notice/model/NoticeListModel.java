/*
 * Fetches two kinds of notice lists over HTTP for the logged-in user and turns each response
 * record into a list-row bean. Results never come back through return values. Every outcome is
 * broadcast with EventBusUtil as an Event carrying a key, the requesting activity's class, and
 * either the bean list or null, so subscribers must treat null as "nothing to show". loadNotices
 * asks for one fixed page of up to 50 system notices. loadUserNotices pages through user notices
 * 10 at a time and records the page position that loadNextPage later advances.
 */
package cn.norrador.app.notice.model;

import android.app.Activity;
import android.content.Context;

import cn.norrador.app.AppConfig;
import cn.norrador.app.dto.SystemNoticeListDto;
import cn.norrador.app.dto.SystemNoticeListResult;
import cn.norrador.app.dto.SystemNoticeMessageListDto;
import cn.norrador.app.dto.SystemNoticeMessageListResult;
import cn.norrador.app.mvp.model.base.impl.BaseModel;
import cn.norrador.app.notice.model.bean.NoticeBean;
import cn.norrador.app.notice.model.bean.SystemNoticeBean;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;
import cn.norrador.app.util.ToastUtil;

import com.google.gson.Gson;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Paging state is shared between loadUserNotices, which sets all three fields, and loadNextPage,
 * which reads and advances them. It belongs to this model instance.
 */
public class NoticeListModel extends BaseModel {
    /**
     * Request parameters from the last loadUserNotices call, kept by reference so loadNextPage can
     * rewrite "pageNum" in the caller's own map.
     */
    private Map<String, String> params;
    private int currentPage, pageCount;

    public NoticeListModel(Context context) {
        super(context);
    }

    /**
     * Returns false only when not logged in, after posting a null result. True means the request
     * was sent, not that it succeeded, because the outcome arrives later through the
     * GET_NOTICE_MESSAGE_LIST event.
     */
    public boolean loadNotices(final Activity activity) {
        if (!AppConfig.isLoggedIn) {
            ToastUtil.getInstance().show("");
            EventBusUtil.sendEvent(new Event<>("GET_NOTICE_MESSAGE_LIST", activity.getClass(), null));
            return false;
        }
        // Always requests page 1 with 50 items, so this method never fetches notices beyond the
        // first 50 and touches no paging state.
        HttpClient.getInstance()
                .url("https://api.service.example/base/notice/getSystemNoticeList.do?")
                .addParam("pageNum", "1")
                .addParam("pageSize", "50")
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        EventBusUtil.sendEvent(new Event<>("GET_NOTICE_MESSAGE_LIST", activity.getClass(), null));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    // A plain helper, not an override. If any level of the parsed response
                    // (result, data or record list) is missing, control falls through to a null
                    // event. A parse or mapping exception is caught and reported the same way.
                    public void handleResponse(String response, int id) {
                        try {
                            Gson gson = new Gson();
                            SystemNoticeListResult result = gson.fromJson(response, SystemNoticeListResult.class);
                            if (result != null) {
                                SystemNoticeListDto data = result.getData();
                                if (data != null) {
                                    List<SystemNoticeListDto.Record> recordList = data.getRecordList();
                                    if (recordList != null) {
                                        List<NoticeBean> list = new ArrayList<>();
                                        for (SystemNoticeListDto.Record bean : recordList) {
                                            list.add(new NoticeBean(activity, bean.getCreatetime(), bean.getTitle(), bean.getIcon(), bean.getId()));
                                        }
                                        // An empty record list still counts as success and sends
                                        // an empty, non-null list.
                                        EventBusUtil.sendEvent(new Event<>("GET_NOTICE_MESSAGE_LIST", activity.getClass(), list));
                                        return;
                                    }
                                }
                            }
                            EventBusUtil.sendEvent(new Event<>("GET_NOTICE_MESSAGE_LIST", activity.getClass(), null));
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBusUtil.sendEvent(new Event<>("GET_NOTICE_MESSAGE_LIST", activity.getClass(), null));
                        }
                    }
                });
        return true;
    }

    /**
     * Precondition: loadUserNotices must have run first, since params is only set there. Example:
     * after a response with currentPage 2 and pageCount 3, this call moves to 3, sets pageNum to
     * "3" and reloads. A later call sees 3 < 3 fail and returns false without sending a request.
     */
    public boolean loadNextPage(Activity activity) {
        if (currentPage < pageCount) {
            currentPage += 1;
            params.put("pageNum", currentPage + "");
            return loadUserNotices(activity, params);
        }
        return false;
    }

    /**
     * Same return contract as loadNotices, but it reports through GET_SYSTEM_NOTICE_MESSAGE_LIST.
     * The fixed pageSize of 10 is added first. The caller's params supply the rest, including the
     * pageNum that loadNextPage rewrites.
     */
    public boolean loadUserNotices(final Activity activity, Map<String, String> params) {
        if (!AppConfig.isLoggedIn) {
            ToastUtil.getInstance().show("");
            EventBusUtil.sendEvent(new Event<>("GET_SYSTEM_NOTICE_MESSAGE_LIST", activity.getClass(), null));
            return false;
        }
        // Stored before the request goes out, so the next loadNextPage reuses these params even if
        // this request fails.
        this.params = params;
        HttpClient.getInstance()
                .url("https://api.service.example/base/notice/getUserNoticeList.do?")
                .addParam("pageSize", "10")
                .addParams(params)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        EventBusUtil.sendEvent(new Event<>("GET_SYSTEM_NOTICE_MESSAGE_LIST", activity.getClass(), null));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    public void handleResponse(String response, int id) {
                        try {
                            Gson gson = new Gson();
                            SystemNoticeMessageListResult result = gson.fromJson(response, SystemNoticeMessageListResult.class);
                            if (result != null) {
                                SystemNoticeMessageListDto data = result.getData();
                                if (data != null) {
                                    try {
                                        // Page numbers are converted with Integer.valueOf. If
                                        // either fails to parse, both fall back to 1, which makes
                                        // currentPage < pageCount false and stops further
                                        // loadNextPage calls.
                                        pageCount = Integer.valueOf(data.getPageCount());
                                        currentPage = Integer.valueOf(data.getCurrentPage());
                                    } catch (Exception e) {
                                        pageCount = 1;
                                        currentPage = 1;
                                    }
                                    // The paging fields are already updated at this point, so a
                                    // response without records still changes what loadNextPage
                                    // will request.
                                    List<SystemNoticeMessageListDto.RecordList> recordList = data.getRecordList();
                                    if (recordList != null) {
                                        List<SystemNoticeBean> list = new ArrayList<>();
                                        for (SystemNoticeMessageListDto.RecordList bean : recordList) {
                                            // User notices get an empty image URL. The tag becomes
                                            // the row title, and extras carry the click target
                                            // that SystemNoticeBean reads.
                                            list.add(new SystemNoticeBean(activity, bean.getCreatetime(), bean.getTag(), "",
                                                    bean.getExtras()));
                                        }
                                        EventBusUtil.sendEvent(new Event<>("GET_SYSTEM_NOTICE_MESSAGE_LIST", activity.getClass(), list));
                                        return;
                                    }
                                }
                            }
                            EventBusUtil.sendEvent(new Event<>("GET_SYSTEM_NOTICE_MESSAGE_LIST", activity.getClass(), null));
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBusUtil.sendEvent(new Event<>("GET_SYSTEM_NOTICE_MESSAGE_LIST", activity.getClass(), null));
                        }
                    }
                });
        return true;
    }
}
