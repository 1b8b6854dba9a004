/*
 * Immutable pair of a longitude and a latitude in degrees, returned by Converter. toString prints
 * the longitude first, for example Point(116.4, 39.9).
 */
package cn.obnotra.iov.app.util.coords;

/**
 * 一个经纬度点（度）。
 */
public final class Point {

    private final double longitude;
    private final double latitude;

    public Point(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return "Point(" + longitude + ", " + latitude + ")";
    }
}
