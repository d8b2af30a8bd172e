/*
 * Fetches the category list over HTTP and reports to the given CategoryView. The callback first
 * signals that loading finished, then parses the JSON body. When ret is 0, each entry of data
 * becomes a CategoryItem through Gson, and the whole list goes to showCategories. Network errors
 * and malformed JSON both end in onLoadFailed with the exception text.
 */
package cn.norrador.app.skillsList;

import android.content.Context;

import cn.norrador.app.mvp.model.base.impl.BaseModel;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryModel extends BaseModel {

    public CategoryModel(Context context) {
        super(context);
    }

    public void loadCategories(final CategoryPresenter.CategoryView view) {

        // Created per call and filled only inside the callback, so each request delivers its own
        // list.
        final List<CategoryItem> categories = new ArrayList<>();

        HttpClient
                .get()
                .url("https://api.example/friends/category/getCategoryList.do?")
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        view.onLoadFailed(e.toString());
                    }

                    public void handleResponse(String response, int id) {
                        // Called before parsing, so the view learns loading ended even when
                        // parsing then fails.
                        view.onLoadFinished();

                        try {
                            JSONObject json = new JSONObject(response);

                            // ret arrives as a string and is parsed. Any value other than 0 skips
                            // the loop, and showCategories still runs with an empty list.
                            if (Integer.parseInt(json.getString("ret")) == 0) {
                                JSONArray data = json.getJSONArray("data");

                                for (int i = 0; i < data.length(); i++) {
                                    Gson gson = new Gson();
                                    CategoryItem item = gson.fromJson(data.getJSONObject(i).toString(),
                                            CategoryItem.class);
                                    categories.add(item);
                                }

                            }

                            view.showCategories(categories);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.onLoadFailed(e.toString());
                        }
                    }
                });
    }
}
