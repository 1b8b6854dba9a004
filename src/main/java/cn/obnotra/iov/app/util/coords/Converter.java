/*
 * Converts a WGS-84 longitude and latitude to GCJ-02. Points inside a rectangular box around China
 * get an offset computed from two polynomial-plus-sine series. Those distances are then turned
 * into degrees using the local radii of the ellipsoid. Points outside the box come back unchanged.
 */
package cn.obnotra.iov.app.util.coords;

/**
 * WGS-84（GPS）坐标转 GCJ-02（国测局加密坐标），使用公开的标准转换公式
 * （克拉索夫斯基椭球，a = 6378245.0，ee = 0.00669342162296594323）。
 * 中国境外的点不加偏，原样返回。
 */
public final class Converter {

    private static final double PI = Math.PI;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * @param x WGS-84 经度
     * @param y WGS-84 纬度
     * @return GCJ-02 坐标点
     */
    public Point getEncryPoint(double x, double y) {
        if (outOfChina(x, y)) {
            return new Point(x, y);
        }
        // Both series take the point relative to a fixed origin at 105°E, 35°N.
        double dLat = transformLat(x - 105.0, y - 35.0);
        double dLng = transformLng(x - 105.0, y - 35.0);
        double radLat = y / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic is 1 − e²·sin²φ. The next lines use the meridian radius a(1−e²)/magic^1.5 and the
        // parallel radius a/√magic·cosφ to turn each offset into degrees.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        // The offsets are added to the input, so the result is the shifted position. The method
        // keeps no state even though it is an instance method.
        return new Point(x + dLng, y + dLat);
    }

    private static boolean outOfChina(double lng, double lat) {
        // The test is a plain longitude/latitude box: any point inside it is shifted, whatever
        // country it lies in.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
