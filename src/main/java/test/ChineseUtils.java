package test;

import java.util.Random;

/**
 * 生成测试用的随机汉字串。
 */
public final class ChineseUtils {

    /** CJK 统一汉字基本区 U+4E00 至 U+9FA5 */
    private static final int HAN_START = 0x4E00;
    private static final int HAN_END = 0x9FA5;

    private static final Random sRandom = new Random();

    private ChineseUtils() {
    }

    /**
     * 长度在 [min, max] 之间（含两端）的随机汉字串。例如 (0, 12) 可能得到 "" 或 12 个汉字。
     * max 小于 min 时按 min。
     */
    public static String getRandomLengthChiness(int min, int max) {
        if (min < 0) {
            min = 0;
        }
        if (max < min) {
            max = min;
        }
        int length = min + sRandom.nextInt(max - min + 1);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) (HAN_START + sRandom.nextInt(HAN_END - HAN_START + 1)));
        }
        return sb.toString();
    }
}
