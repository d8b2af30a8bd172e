/*
 * Downloads the current first-screen ad list and caches it for SplashActivity's next launch. The
 * response is parsed with Gson, each ad's toString() is joined with "&" into one string stored
 * under "FirstScreenADList", image ads are preloaded through Glide, and other ads have both URLs
 * passed to VideoProxyUtil. Errors are only printed, so the previous cache stays.
 */
package cn.norrador.app.splash.ad;

import android.content.Context;

import cn.norrador.app.dto.FirstScreenADListDto;
import cn.norrador.app.dto.FirstScreenADListResult;
import cn.norrador.app.mvp.model.base.impl.BaseModel;
import cn.norrador.app.splash.SplashActivity;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;
import cn.norrador.app.util.PrefsUtil;
import cn.norrador.app.util.VideoProxyUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.Call;

/**
 * 第一屏幕展示的广告
 */
public class FirstScreenAdLoader extends BaseModel {

    public FirstScreenAdLoader(Context context) {
        super(context);
    }

    public void fetchFirstScreenAd() {
        HttpClient.get().url("https://app.example/base/firstScreenAD/getFirstScreenAD.do?")
                .build().execute(new HttpCallback() {

            public void onResponse(Object response, int id) {
                parseAdList((String) response, id);
            }

            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            // A null parse result leaves the stored list untouched; a result with null or empty
            // data stores an empty string, which SplashActivity treats as no ad.
            public void parseAdList(String json, int id) {
                Gson gson = new Gson();
                FirstScreenADListResult result = gson.fromJson(json,
                        FirstScreenADListResult.class);
                if (result != null) {
                    List<FirstScreenADListDto> adList = result.getData();
                    String adListJson = "";
                    if (adList != null && adList.size() > 0) {
                        for (FirstScreenADListDto dto : adList) {
                            // Cards A, B and C become "A&B&C"; SplashActivity splits on the same
                            // separator, so a card's own text must not contain "&".
                            if (adListJson.equals("")) {
                                adListJson = dto.toString();
                            } else {
                                adListJson = adListJson + "&"
                                        + dto.toString();
                            }
                            if (dto.getAdsort().equals("1")) {// 图片
                                // Preloads the normal and full-screen images only while
                                // ActivityUtil reports SplashActivity alive; the check is repeated
                                // before each preload.
                                if (ActivityUtil.isActivityAlive(
                                        SplashActivity.class)) {
                                    Glide.with(FirstScreenAdLoader.this.getContext()).load(dto.getAdurl()).preload();
                                }
                                if (ActivityUtil.isActivityAlive(
                                        SplashActivity.class)) {
                                    Glide.with(FirstScreenAdLoader.this.getContext()).load(
                                            dto.getAdurlfull()).preload();
                                }
                            } else {
                                // For non-image ads both URLs go to VideoProxyUtil; the returned
                                // addresses are not kept here.
                                VideoProxyUtil.getInstance(FirstScreenAdLoader.this.getContext())
                                        .getProxyUrl(dto.getAdurl());
                                VideoProxyUtil
                                        .getInstance(FirstScreenAdLoader.this.getContext()).getProxyUrl(
                                        dto.getAdurlfull());
                            }
                        }
                    }
                    // 将adListJson数据保存在本地
                    PrefsUtil.putString(FirstScreenAdLoader.this.getContext(), "FirstScreenADList",
                            adListJson);
                }

            }
        });
    }


}
