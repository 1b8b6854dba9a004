/*
 * A badge TextView for counts. Every setText call ends in this override, which hides the badge for
 * blank text or an integer of zero or less. Otherwise it uses the small background for one
 * character and the large one for longer text, and replaces text over two characters with "99+".
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obnotra.iov.app.R;

import com.cylemex.android.carter.util.MyTextUtils;

/**
 * 提醒数目显示的 textView
 */
public class CountIcon extends TextView {

    public CountIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountIcon(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        boolean isIntValue = false;
        int value = -1;
        try
        {
            // Text that is not an integer, such as "new", is still shown and is sized by its
            // length.
            value = Integer.parseInt(String.valueOf(text));
            isIntValue = true;
        }
        catch(NumberFormatException e)
        {}

        if((isIntValue && value <= 0) || MyTextUtils.isBlank(text)) {
            // INVISIBLE rather than GONE, so the badge keeps its layout space while hidden.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            if(text.length() < 2) {
                setBackgroundResource(R.drawable.count_icon_bg_small);
            } else {
                // For example "7" gets the small background, "42" the large one, and "150" is
                // shown as "99+" on the large one.
                if(text.length() > 2){
                    text = "99+";
                }
                setBackgroundResource(R.drawable.count_icon_bg_large);
            }
        }
        super.setText(text, type);
    }
}
