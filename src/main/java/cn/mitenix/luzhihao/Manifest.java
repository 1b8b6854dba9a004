/*
 * Holds one custom permission name as a string constant under Manifest.permission.
 */
package cn.mitenix.luzhihao;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.mitenix.luzhihao.permission.JPUSH_MESSAGE";
    }
}
