/*
 * A ScrollView subclass that adds no behaviour; its three constructors forward to ScrollView so it
 * can be built in code or inflated from XML.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public final class RegistrationScrollView extends ScrollView {

    public RegistrationScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public RegistrationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RegistrationScrollView(Context context) {
        super(context);

    }

}
