/*
 * Shows a selectable row of options built from a JSON "values" array, with a status block above it
 * holding a picture, a label and a progress bar driven by the chosen option's "extend" object.
 * setJSONObject feeds the JSON to a SelectTextViewLayout. Both its selection callback, onSelected,
 * and a click on an overlay view refresh the status block through bindExtend and record the chosen
 * name and value in dataMap. Whenever the option row reports a size, showFreeQuan lays the overlay
 * over the first option for the first item that carries a "tag". Callers read the choices through
 * getDataMap.
 */
package cn.norrador.app.publish.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.norrador.app.R;
import cn.norrador.app.usercenter.view.ZhuxingView;
import cn.norrador.app.util.GlideConfiguration;
import cn.norrador.app.util.ImageLoader;
import cn.norrador.app.util.LogUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnestMoneyLayout extends LinearLayout implements SelectTextViewLayout.TextSelectListener {
    private static final String TAG = "EarnestMoneyLayout";
    @BindView(R.id.pb_yue_ta_cyj_selector)
    ZhuxingView mCyjSelectorProgress;
    @BindView(R.id.tv_yue_ta_on_invitation)
    TextView mTvOnInvitation;
    @BindView(R.id.tv_yue_ta_attract_Skill_party)
    TextView mTvAttractSkillParty;
    @BindView(R.id.iv_yue_ta_cyj_biaoqing)
    ImageView mIvCyjBiaoqing;
    @BindView(R.id.ll_cyj_selector_view_group)
    LinearLayout mLlCyjSelectorGroup;
    /**
     * Holds the last JSON given to setJSONObject; showFreeQuan re-reads its values array on each
     * size report from the option row.
     */
    private JSONObject json;
    private SelectTextViewLayout selectLayout;
    private Context context;
    /**
     * Overlay inflated from item_yue_ta_free_quan, stacked in the same RelativeLayout as
     * selectLayout and hidden until showFreeQuan finds a tagged item.
     */
    private ViewGroup freeQuanGroup;
    /**
     * Chosen option values keyed by option name; a later choice with the same name replaces the
     * earlier one.
     */
    private HashMap<String, String> dataMap;

    public EarnestMoneyLayout(Context context) {
        this(context, null);
    }

    public EarnestMoneyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EarnestMoneyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        dataMap = new HashMap<>();
        setOrientation(VERTICAL);
        View cyjTopLayout = View.inflate(context, R.layout.include_cyj_selected_status, null);
        // The annotated fields are bound to views inside the inflated include, not to this
        // layout's own children.
        ButterKnife.bind(this, cyjTopLayout);
        addView(cyjTopLayout);
        RelativeLayout layout = new RelativeLayout(this.context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        selectLayout = new SelectTextViewLayout(context);
        selectLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // selectLayout is added before freeQuanGroup, so the overlay draws above the options in
        // the RelativeLayout.
        layout.addView(selectLayout);
        freeQuanGroup = (ViewGroup) View.inflate(this.context, R.layout.item_yue_ta_free_quan, null);
        freeQuanGroup.setVisibility(View.GONE);
        layout.addView(freeQuanGroup);
        selectLayout.setTextViewListener(this);
        selectLayout.setItemMargins(20, 20, 20, 20);
        selectLayout.setPadding(20, 20, 20, 20);
        addView(layout);
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public void setJSONObject(JSONObject json) throws JSONException {
        this.json = json;
        refreshSelection();
    }


    private void refreshSelection() throws JSONException {
        // Registered before selectLayout gets the JSON. Each size report reruns showFreeQuan
        // against child 0, which is cast to TextView.
        selectLayout.setSizeChangedListener((w, h) -> {
            try {
                showFreeQuan((TextView) selectLayout.getChildAt(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        selectLayout.setJSONObject(json);
        JSONArray jsonArray = json.getJSONArray("values");
        // Each checked value calls bindExtend in turn, so when several are checked the last one
        // decides what the status block shows.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject valueJson = jsonArray.getJSONObject(i);
            if (valueJson.getBoolean("checked")) {
                bindExtend(valueJson);
            }
        }
    }

    /**
     * Without an extend object the whole status group is hidden. Otherwise the keys
     * progresspicture, tag1 and progress are required, and a missing key throws after the group
     * has already been made visible.
     */
    private void bindExtend(JSONObject valueJson) throws JSONException {
        JSONObject extendJson = valueJson.optJSONObject("extend");
        if (extendJson == null) {
            mLlCyjSelectorGroup.setVisibility(GONE);
            return;
        }
        mLlCyjSelectorGroup.setVisibility(VISIBLE);
        String imgUrl = extendJson.getString("progresspicture");
        // A 120x120 size suffix from GlideConfiguration is appended to the image URL, and context
        // is cast to Activity for the loader.
        imgUrl = imgUrl + GlideConfiguration.getSizeSuffix(120, 120, true);
        ImageLoader.getInstance().loadImage((Activity) context, imgUrl, mIvCyjBiaoqing, GlideConfiguration.getOptions().centerCrop());
        String tag1 = extendJson.getString("tag1");
        // The label is tag1 with all digits and percent signs removed, and the coloured number is
        // every digit of tag1 joined together. For example, tag1 "Level 2 done 45%" gives "Level
        // done  : " followed by a coloured "245%".
        String progressLabel = tag1.replaceAll("\\d+", "").replaceAll("%", "");
        tag1 = progressLabel + " : <font color='#FFC117' size='18'>" + extractDigits(tag1) + "%</font>";
        mTvOnInvitation.setText(Html.fromHtml(tag1));
        mCyjSelectorProgress.setProgress(extendJson.getInt("progress"));
        // The progress view reports a margin, and the picture's left margin follows it so the
        // picture tracks the bar. If the picture has no layout params yet, a square of size x40 is
        // created.
        mCyjSelectorProgress.setChangeListener(margin -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvCyjBiaoqing.getLayoutParams();
            if (params == null) {
                int length = getResources().getDimensionPixelOffset(R.dimen.x40);
                params = new RelativeLayout.LayoutParams(length, length);
            }
            params.leftMargin = margin;
            mIvCyjBiaoqing.setLayoutParams(params);
        });
    }

    /**
     * Concatenates each digit of str in order; returns an empty string when there are no digits.
     */
    private String extractDigits(String str) {
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            sb.append(matcher.group());
        }
        return sb.toString();
    }


    @Override
    public void onSelected(TextView view, int width) throws JSONException {
        // The tapped view's tag holds its value JSON; its name and value go into dataMap after the
        // status block is rebound.
        JSONObject json = (JSONObject) view.getTag();
        Log.i(TAG, "onSelected: " + json.toString());
        try {
            bindExtend(json);
            dataMap.put(json.getString("name"), json.getString("value"));
            // Picking a regular option clears the overlay's selected state and colour. The
            // overlay's text view is reached as the first child of the group's first child.
            RelativeLayout freeQuanLayout = (RelativeLayout) freeQuanGroup.getChildAt(0);
            if (freeQuanLayout.getChildAt(0) instanceof TextView) {
                freeQuanLayout.getChildAt(0).setSelected(false);
                ((TextView) freeQuanLayout.getChildAt(0)).setTextColor(ContextCompat.getColor(context, R.color.text_weak_black));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Overlays the first option with the item that carries a "tag", mirroring its size and padding
    private void showFreeQuan(TextView child) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("values");
        JSONObject itemJson = null;
        // Stops at the first item with a tag object. If no item has one, itemJson is left as the
        // last item and the tag check below returns; an empty array leaves it null.
        for (int i = 0; i < jsonArray.length(); i++) {
            itemJson = jsonArray.getJSONObject(i);
            JSONObject tagJson = itemJson.optJSONObject("tag");
            if (tagJson != null)
                break;
        }
        if (itemJson == null)
            return;
        JSONObject tag = itemJson.optJSONObject("tag");
        if (tag == null)
            return;
        freeQuanGroup.setVisibility(VISIBLE);
        String text = tag.getString("text");
        TextView free = freeQuanGroup.findViewById(R.id.tv_yue_ta_cyj_quan);
        TextView repeatText = freeQuanGroup.findViewById(R.id.tv_yue_ta_cyj_free);
        repeatText.setTextSize(8);
        repeatText.setText(text);
        free.setSelected(itemJson.getBoolean("checked"));
        // The overlay copies child 0's pixel text size and its text, while the small line shows
        // the tag's own text at size 8. A checked tagged item puts its value in dataMap straight
        // away.
        free.setTextSize(TypedValue.COMPLEX_UNIT_PX, child.getTextSize());
        free.setText(child.getText().toString());
        if (free.isSelected()) {
            free.setTextColor(ContextCompat.getColor(context, R.color.white));
            dataMap.put(itemJson.getString("name"), itemJson.getString("value"));
        } else {
            free.setTextColor(ContextCompat.getColor(context, R.color.text_weak_black));
        }
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) free.getLayoutParams();
        // Width and height are copied inside a post so that they are read after child 0 has been
        // measured.
        child.post(() -> {
            params.width = child.getMeasuredWidth();
            params.height = child.getMeasuredHeight();
            free.setLayoutParams(params);
        });
        int left = child.getPaddingLeft();
        int top = child.getPaddingTop();
        int right = child.getPaddingRight();
        int bottom = child.getPaddingBottom();
        free.setPadding(left, top, right, bottom);
        free.setSelected(itemJson.getBoolean("checked"));
        LogUtil.d(TAG, "padding     " + left + "     " + top + "      " + right + "        " + bottom + "        " + params.width + "         " + params.height);
        ViewGroup.MarginLayoutParams groupParams = (ViewGroup.MarginLayoutParams) freeQuanGroup.getLayoutParams();
        if (groupParams == null)
            groupParams = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LogUtil.d(TAG, "margin--     " + textParams.leftMargin + "   " + textParams.topMargin + "    " + textParams.rightMargin + "  " + textParams.bottomMargin);
        // Group margins are fixed at -10 left and 10 top; the child margins logged above are not
        // applied.
        groupParams.setMargins(-10, 10, 0, 0);
        LogUtil.d(TAG, "margin     " + groupParams.leftMargin + "     " + groupParams.topMargin + "      " + groupParams.rightMargin + "        " + groupParams.bottomMargin);
        freeQuanGroup.setLayoutParams(groupParams);
        // Child 0 is made INVISIBLE rather than GONE, so it keeps its place and the overlay covers
        // that slot.
        child.setVisibility(INVISIBLE);
        JSONObject finalItemJson = itemJson;
        // Clicking the overlay deselects every TextView in selectLayout, then selects itself and
        // records the tagged item, the reverse of what onSelected does.
        free.setOnClickListener(v -> {
            for (int i = 0; i < selectLayout.getChildCount(); i++) {
                View childAt = selectLayout.getChildAt(i);
                if (childAt instanceof TextView) {
                    childAt.setSelected(false);
                    ((TextView) childAt).setTextColor(ContextCompat.getColor(context, R.color.text_weak_black));
                }
            }
            free.setSelected(true);
            free.setTextColor(ContextCompat.getColor(context, R.color.white));
            try {
                bindExtend(finalItemJson);
                dataMap.put(finalItemJson.getString("name"), finalItemJson.getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Returns the live map, not a copy, so the caller sees selections made later.
     */
    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
