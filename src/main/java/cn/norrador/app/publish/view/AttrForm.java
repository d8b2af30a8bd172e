/*
 * Builds a publish form into a container from the server's attribute JSON and gathers its answers.
 * The constructor clears the container, then adds for each attribute a title and either an
 * EditText or a choice view. Options marked checked in the JSON seed the values map, and later
 * taps on a SelectTextViewLayout update it through onSelected. getValues merges those choices, the
 * session id, the earnest-money data and the filled inputs into a new map.
 */
package cn.norrador.app.publish.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrador.app.MainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inputs of a publish form, built from the attribute data the server returns:
 * {"attrs": [{"title": .., "values": [{"name", "value", "text"?, "checked", "extend"?, "tag"?}]},
 * {"title": .., "type": "earnest", "values": [..]}, {"title": .., "name": .., "value"?}]}.
 * An attribute with values is a choice (SelectTextViewLayout, or EarnestMoneyLayout for the
 * "earnest" type); one without is a text input. getValues() gives name -> chosen value.
 */
public class AttrForm implements SelectTextViewLayout.TextSelectListener {

    /**
     * Maps attribute name to chosen value. There is one entry per name, so a later choice for the
     * same attribute overwrites the earlier one.
     */
    private final HashMap<String, String> values = new HashMap<>();
    /**
     * Each input's tag holds its attribute name, which getValues reads back.
     */
    private final List<EditText> inputs = new ArrayList<>();
    /**
     * If the data holds several earnest attributes, only the last one built is kept here.
     */
    private EarnestMoneyLayout earnestMoney;

    public AttrForm(LinearLayout container, JSONObject data) throws JSONException {
        Context context = container.getContext();
        // Clearing first means building the form again into the same container does not stack two
        // forms.
        container.removeAllViews();
        JSONArray attrs = data.getJSONArray("attrs");
        for (int i = 0; i < attrs.length(); i++) {
            JSONObject attr = attrs.getJSONObject(i);
            TextView title = new TextView(context);
            title.setText(attr.getString("title"));
            title.setTextSize(15);
            title.setTextColor(Color.BLACK);
            title.setPadding(30, 30, 30, 10);
            container.addView(title);
            JSONArray options = attr.optJSONArray("values");
            // An attribute with no values array is free text: its hint is the title, and any value
            // from the server pre-fills it.
            if (options == null) {
                EditText input = new EditText(context);
                input.setHint(attr.getString("title"));
                input.setText(attr.optString("value"));
                input.setTag(attr.getString("name"));
                inputs.add(input);
                container.addView(input);
                continue;
            }
            if ("earnest".equals(attr.optString("type"))) {
                earnestMoney = new EarnestMoneyLayout(context);
                container.addView(earnestMoney);
                // This layout gets no select listener. Its data reaches getValues through
                // getDataMap.
                earnestMoney.setJSONObject(attr);
            } else {
                SelectTextViewLayout select = new SelectTextViewLayout(context);
                select.setItemMargins(20, 10, 20, 10);
                select.setPadding(20, 0, 20, 0);
                select.setTextViewListener(this);
                select.setJSONObject(attr);
                container.addView(select);
            }
            // Runs for both kinds of choice and stores every option whose checked is true. If
            // several are checked, the last one wins for that name. Example: options A and B, both
            // checked and both named "level", leave level holding B's value.
            for (int j = 0; j < options.length(); j++) {
                if (options.getJSONObject(j).getBoolean("checked")) {
                    onValue(options.getJSONObject(j));
                }
            }
        }
    }

    private void onValue(JSONObject value) throws JSONException {
        values.put(value.getString("name"), value.getString("value"));
    }

    @Override
    public void onSelected(TextView view, int width) throws JSONException {
        // The tapped chip's tag is the option JSON that SelectTextViewLayout.setJSONObject stored
        // on it.
        onValue((JSONObject) view.getTag());
    }

    /** The chosen values and the non-empty inputs by name, with the session the saves need. */
    public HashMap<String, String> getValues() {
        HashMap<String, String> result = new HashMap<>(values);
        String session = MainApp.getInstance().getSessionId();
        // The session id is added only when it is non-empty.
        if (!TextUtils.isEmpty(session)) {
            result.put("sessionid", session);
        }
        if (earnestMoney != null) {
            // Earnest data overwrites a choice with the same name, and filled inputs, put last,
            // overwrite both.
            result.putAll(earnestMoney.getDataMap());
        }
        for (EditText input : inputs) {
            // Empty inputs are left out rather than sent as empty strings.
            if (input.length() > 0) {
                result.put((String) input.getTag(), input.getText().toString());
            }
        }
        return result;
    }
}
