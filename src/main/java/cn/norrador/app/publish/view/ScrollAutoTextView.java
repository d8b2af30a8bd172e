/*
 * A TextView that always reports itself as focused.
 */
package cn.norrador.app.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ScrollAutoTextView extends TextView {

    public ScrollAutoTextView(Context context) {
        this(context, null);
    }

    public ScrollAutoTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollAutoTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true whatever the real focus is lets focus-dependent TextView behaviour, such as
     * marquee ellipsizing, keep running while another view holds focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
