package cn.mitenix.kartor.util;

/**
 * 数组工具。
 */
public final class MyArrayUtils {

    private MyArrayUtils() {
    }

    /**
     * 数组中的最小值。values 不能为 null 或空。
     */
    public static double getMinValue(double[] values) {
        checkValues(values);
        double min = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] < min) {
                min = values[i];
            }
        }
        return min;
    }

    /**
     * 数组中的最大值。values 不能为 null 或空。
     */
    public static double getMaxValue(double[] values) {
        checkValues(values);
        double max = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }

    private static void checkValues(double[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("values 不能为 null 或空数组");
        }
    }
}
