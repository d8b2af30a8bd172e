/*
 * Feeds the category grid. Each cell shows a Glide-loaded picture and a title. A tap either opens
 * the shared AvatarModifierDialog for skill publishing or starts NeedInfoActivity for needs,
 * chosen by comparing the construction-time type with the publish_skill string resource. The list
 * starts empty and is replaced whole by setCategories.
 */
package cn.norrador.app.skillsList;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.publish.require.NeedInfoActivity;
import cn.norrador.app.util.GlideConfiguration;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context mContext;
    private List<CategoryItem> mCategories;
    private String mType;

    /**
     * One dialog per adapter, reused for every tap; setCategoryId overwrites the id before each
     * show.
     */
    private AvatarModifierDialog mModifierDialog;

    public CategoryAdapter(String type, Context context) {
        mContext = context;
        mType = type;
        mCategories = new ArrayList<>();
        if (mModifierDialog == null) {
            mModifierDialog = new AvatarModifierDialog(mContext);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout attributes from the XML are not resolved
        // against the RecyclerView.
        View view = View.inflate(mContext, R.layout.item_rc_category_list_horizotal_2, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final CategoryItem item = mCategories.get(position);
        Glide.with(mContext)
                .load(item.getPicture())
                .apply(GlideConfiguration.defaultOptions().centerCrop().dontAnimate())
                .into(holder.icon);
        holder.title.setText(item.getTitle());

        // The listener captures this bind's item, so a recycled holder acts on the item it now
        // shows.
        holder.itemView.setOnClickListener(v -> {
            if (mType.equals(mContext.getResources().getString(R.string.publish_skill))) {
                mModifierDialog.setCategoryId(String.valueOf(item.getId())).show();
            } else {
                Intent intent = new Intent(mContext, NeedInfoActivity.class);
                intent.putExtra("categoryid", String.valueOf(item.getId()));
                // With item id 7 the extra is "7" and the payload is {categoryid:7}; the event is
                // recorded before the activity starts.
                MainApp.getInstance().commitBuryingPoint("5", "needcategory", "{categoryid:" + String.valueOf(item.getId()) + "}");
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes the caller makes to it appear on
     * the next rebind.
     */
    public void setCategories(List<CategoryItem> categories) {
        mCategories = categories;
        notifyDataSetChanged();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_category_icon);
            title = itemView.findViewById(R.id.tv_category_title);
        }
    }
}
