/*
 * Loads one user's services with a POST carrying fuserid, turns each returned entry into a typed
 * bean through toBean, and appends it to the list the adapter draws. HttpClient delivers the
 * callback on the main thread, so the list changes on the same thread the RecyclerView reads it
 * on. The date button passes the same userId on to YueTaActivity, and onPause stops the audio
 * intros of the beans that carry one.
 */
package cn.norrador.app.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.norrador.app.R;
import cn.norrador.app.main.model.bean.UserServiceBaseBean;
import cn.norrador.app.main.model.bean.UserServiceBean22;
import cn.norrador.app.main.model.bean.UserServiceBean31;
import cn.norrador.app.main.model.bean.UserServiceBean32;
import cn.norrador.app.main.model.bean.UserServiceBean41;
import cn.norrador.app.main.model.bean.UserServiceBean42;
import cn.norrador.app.main.model.bean.UserServiceBean51;
import cn.norrador.app.main.model.bean.UserServiceBean52;
import cn.norrador.app.publish.yueta.YueTaActivity;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;

import com.mcxtzhang.commonadapter.rv.mul.BaseMulTypeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * A user's page (extra "userId"): the services the user offers, each shown by the item type its
 * media call for, and the "date her" action that opens the date form for this user.
 */
public class UserCenterActivity extends AppCompatActivity {
    /**
     * The adapter renders this very list, so add to it and then notify; replacing the list would
     * leave the adapter drawing the old one.
     */
    private final List<UserServiceBaseBean> services = new ArrayList<>();
    private BaseMulTypeAdapter<UserServiceBaseBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // Null when the starting intent has no "userId" extra; the date button and the request
        // both use this value.
        String userId = getIntent().getStringExtra("userId");
        RecyclerView recyclerView = findViewById(R.id.user_center_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseMulTypeAdapter<>(this, services);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.user_center_yue_ta_button).setOnClickListener(v ->
                startActivity(new Intent(this, YueTaActivity.class).putExtra("userId", userId)));
        HttpClient.post().url("https://d.app.example/friends/skill/getUserServiceList.do?")
                .addParams("fuserid", userId)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        try {
                            // The default parseNetworkResponse returns the body as a String, hence
                            // the cast.
                            JSONObject json = new JSONObject((String) response);
                            // Only ret "000" counts as success; any other code leaves the list as
                            // it was, with nothing logged.
                            if ("000".equals(json.getString("ret"))) {
                                JSONArray data = json.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // Entries are appended in server order, and the list is not
                                    // cleared first.
                                    services.add(toBean(data.getJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // A malformed entry stops the loop; beans added before it stay in the
                            // list, but notifyDataSetChanged is not reached.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures and non-2xx replies arrive here, and the page stays
                        // empty.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * A video gives 41/42 (with up to two pictures), three or more pictures 31/32, two pictures
     * with audio 22, anything else 51/52; the second digit 2 means an audio intro.
     */
    private UserServiceBaseBean toBean(JSONObject service) throws Exception {
        // Example: no video and three pictures without audio give 31; two pictures with audio give
        // 22, but two pictures without audio fall through to 51 and the pictures are not set.
        List<String> pictures = new ArrayList<>();
        JSONArray array = service.optJSONArray("pictures");
        // A missing or non-array "pictures" value gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            pictures.add(array.getString(i));
        }
        // isNull is true both for an absent key and for JSON null, so either becomes the empty
        // string, which the checks below treat as no media.
        String video = service.isNull("video") ? "" : service.getString("video");
        String audio = service.isNull("audio") ? "" : service.getString("audio");
        boolean hasAudio = !audio.isEmpty();
        UserServiceBaseBean bean;
        if (!video.isEmpty()) {
            if (hasAudio) {
                UserServiceBean42 b = new UserServiceBean42();
                b.setPicList(pictures);
                // optString gives "" when "videoimg" is absent.
                b.setThumbnailUrl(service.optString("videoimg"));
                b.setVideoUrl(video);
                b.setAudioUrl(audio);
                bean = b;
            } else {
                UserServiceBean41 b = new UserServiceBean41();
                b.setPicList(pictures);
                b.setThumbnailUrl(service.optString("videoimg"));
                b.setVideoUrl(video);
                bean = b;
            }
        } else if (pictures.size() >= 3) {
            if (hasAudio) {
                UserServiceBean32 b = new UserServiceBean32();
                b.setPicList(pictures);
                b.setAudioUrl(audio);
                bean = b;
            } else {
                UserServiceBean31 b = new UserServiceBean31();
                b.setPicList(pictures);
                bean = b;
            }
        } else if (pictures.size() == 2 && hasAudio) {
            UserServiceBean22 b = new UserServiceBean22();
            b.setPicList(pictures);
            b.setAudioUrl(audio);
            bean = b;
        } else if (hasAudio) {
            UserServiceBean52 b = new UserServiceBean52();
            b.setAudioUrl(audio);
            bean = b;
        } else {
            bean = new UserServiceBean51();
        }
        // skillid, title and price become "" when absent; the bean that setService returns is what
        // goes into the list.
        return bean.setService(this, service.optString("skillid"), service.optString("title"),
                service.optString("price"));
    }

    /** Leaving the page stops any intro that is playing. */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the audio variants (22, 32, 42, 52) have stopAudio, so each is cast to its own
        // type.
        for (UserServiceBaseBean bean : services) {
            if (bean instanceof UserServiceBean22) {
                ((UserServiceBean22) bean).stopAudio();
            } else if (bean instanceof UserServiceBean32) {
                ((UserServiceBean32) bean).stopAudio();
            } else if (bean instanceof UserServiceBean42) {
                ((UserServiceBean42) bean).stopAudio();
            } else if (bean instanceof UserServiceBean52) {
                ((UserServiceBean52) bean).stopAudio();
            }
        }
    }
}
