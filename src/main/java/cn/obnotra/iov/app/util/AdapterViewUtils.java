package cn.obnotra.iov.app.util;

import android.view.View;

/**
 * 列表项的公共显示逻辑。
 */
public final class AdapterViewUtils {

    private AdapterViewUtils() {
    }

    /**
     * 列表项底部分隔线：最后一项显示通栏长线，其余项显示缩进的短线。
     *
     * @param shortLine    短分隔线，可为 null
     * @param longLine     长分隔线，可为 null
     * @param position     当前项位置
     * @param lastPosition 最后一项的位置（getCount() - 1）
     */
    public static void showShortOrLongLine(View shortLine, View longLine, int position, int lastPosition) {
        if (position >= lastPosition) {
            ViewUtils.gone(shortLine);
            ViewUtils.visible(longLine);
        } else {
            ViewUtils.visible(shortLine);
            ViewUtils.gone(longLine);
        }
    }
}
