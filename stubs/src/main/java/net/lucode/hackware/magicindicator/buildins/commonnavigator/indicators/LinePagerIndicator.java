// Stand-in for MagicIndicator (net.lucode.hackware): a line at the bottom under the current page's
// slot, moving with the scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Integer[] colors = {0xFFFFFFFF};
    private int position;
    private float offset;
    private int count;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setColors(Integer... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int count) {
        this.position = position;
        this.offset = positionOffset;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count == 0) {
            return;
        }
        // Slots are equal shares of the width; the real indicator follows each title's measured
        // position.
        float slot = getWidth() / (float) count;
        float left = (position + offset) * slot;
        float height = 3 * getResources().getDisplayMetrics().density;
        // The colour changes per page, whereas the real indicator blends neighbouring pages'
        // colours while scrolling.
        paint.setColor(colors[position % colors.length]);
        canvas.drawRect(left, getHeight() - height, left + slot, getHeight(), paint);
    }
}
