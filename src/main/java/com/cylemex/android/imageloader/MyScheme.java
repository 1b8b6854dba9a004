package com.cylemex.android.imageloader;

import java.util.Locale;

/**
 * 本应用自定义的图片 URI 协议（Universal Image Loader 不认识，交给 MyImageDownloader 处理）。
 * 用法与 UIL 的 ImageDownloader.Scheme 相同：wrap(path) 得到 "协议://path"，crop(uri) 取回 path。
 */
public enum MyScheme {
    /**
     * 一条轨迹的百度静态地图截图。path 为 {@link ExtraBaiduStatic} 的 JSON，例如
     * baidustatic://{"userId":"1001","mId":"M01","startTime":1400000000,"endTime":1400001800}
     */
    BAIDU_STATIC("baidustatic"),
    UNKNOWN("");

    private final String scheme;
    private final String uriPrefix;

    MyScheme(String scheme) {
        this.scheme = scheme;
        this.uriPrefix = scheme + "://";
    }

    /**
     * URI 所属的协议；不是本应用的协议时为 UNKNOWN。
     */
    public static MyScheme ofUri(String uri) {
        if (uri != null) {
            for (MyScheme s : values()) {
                if (s != UNKNOWN && s.belongsTo(uri)) {
                    return s;
                }
            }
        }
        return UNKNOWN;
    }

    private boolean belongsTo(String uri) {
        return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
    }

    public String getScheme() {
        return scheme;
    }

    /** 给 path 加上协议前缀 */
    public String wrap(String path) {
        return uriPrefix + path;
    }

    /** 去掉协议前缀，得到 path */
    public String crop(String uri) {
        if (!belongsTo(uri)) {
            throw new IllegalArgumentException(String.format(
                    "URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
        }
        return uri.substring(uriPrefix.length());
    }

    /**
     * BAIDU_STATIC 的参数：哪个用户、哪台车机、哪段时间（秒）的轨迹。
     */
    public static class ExtraBaiduStatic {
        public String userId;
        public String mId;
        public int startTime;
        public int endTime;
    }
}
