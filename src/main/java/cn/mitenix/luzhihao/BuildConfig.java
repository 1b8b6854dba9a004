package cn.mitenix.luzhihao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
