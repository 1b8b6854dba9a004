package cn.obnotra.iov.app.config;

/**
 * 环境类型
 */
public enum EnvType {
    // 测试环境
    TEST,
    // 开发环境
    DEV,
    // 正式发布环境
    RELEASE,
    // 正式发布环境，带日志
    RELEASE_LOG,
    // 公测环境
    TRIAL;

    /**
     * Always returns RELEASE; no other constant is ever returned from here.
     */
    public static EnvType getEnvType() {
        return EnvType.RELEASE;
    }

}
