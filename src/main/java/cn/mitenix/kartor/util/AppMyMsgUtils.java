package cn.mitenix.kartor.util;

import cn.mitenix.kartor.domain.MessageDetailBean;

import java.util.List;

/**
 * Process-wide total of unread pushes for the message page. Access is synchronized and the value
 * never goes below 0.
 */
public final class AppMyMsgUtils {

    /**
     * 消息页面所有项目推送总未读条数
     */
    private static int sUnreadCount;

    public static synchronized void setUnreadCount(int value) {
        sUnreadCount = value;
        // Clamped at zero. For example, decreasing 3 by 5 leaves 0.
        if (sUnreadCount < 0) {
            sUnreadCount = 0;
        }
    }

    public static synchronized int getUnreadCount() {
        return sUnreadCount;
    }

    public static synchronized void decreaseUnreadCount(int value) {
        setUnreadCount(sUnreadCount - value);
    }

    /**
     * Sums cnt over entries that are switched on, counting negative values as 0. A null or empty
     * list gives 0. This does not change the stored count.
     */
    public static int computeUnreadCount(List<MessageDetailBean> list) {
        int count = 0;
        if (list != null && list.size() > 0) {
            for (MessageDetailBean messageDetailBean : list) {
                if (messageDetailBean != null) {
                    // 开启状态才累加
                    if (messageDetailBean.isOn()) {
                        int tmp = messageDetailBean.getCnt();
                        if (tmp < 0) {
                            tmp = 0;
                        }
                        count += tmp;
                    }
                }
            }
        }
        return count;
    }
}
