package cn.norrador.app.usercenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.norrador.app.R;

/**
 * A horizontal bar (柱形) filled to progress percent. The change listener is told the x offset of
 * the fill's end whenever the progress or the width changes, so a marker can follow it.
 */
public class ZhuxingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private ChangeListener changeListener;

    public interface ChangeListener {
        void onChange(int margin);
    }

    public ZhuxingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** progress is a percentage, kept within 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        notifyChange();
        invalidate();
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
        notifyChange();
    }

    private void notifyChange() {
        if (changeListener != null && getWidth() > 0) {
            changeListener.onChange(getWidth() * progress / 100);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyChange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.right = getWidth() * progress / 100f;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.theme_green));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
