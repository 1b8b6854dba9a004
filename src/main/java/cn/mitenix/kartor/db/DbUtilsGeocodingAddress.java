/*
 * Caches reverse-geocoded addresses in the geocoding_address table, keyed by location_key.
 * addAddress writes one row built from a GeocodingAddressDO and stamps update_time with the
 * current time; getAddress maps that row back into a new GeocodingAddressDO. Both run under the
 * DbHelper.instance() monitor, and any database error is printed and swallowed, so a failed write
 * is silent and a failed read returns null.
 */
package cn.mitenix.kartor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mitenix.kartor.db.table.GeocodingAddressTable;

import com.cylemex.android.carter.util.MyTextUtils;

import java.util.Date;

public final class DbUtilsGeocodingAddress {

    private DbUtilsGeocodingAddress() {
    }

    /**
     * Stores one lookup result; when the table's constraint on location_key triggers
     * CONFLICT_IGNORE, the existing row keeps its old address and update_time, so an existing
     * entry is not refreshed by this call.
     */
    public static void addAddress(GeocodingAddressTable.GeocodingAddressDO dataObject) {
        synchronized (DbHelper.instance()) {
            SQLiteDatabase db = null;
            try {
                db = DbHelper.instance().getWritableDatabase();

                ContentValues initialValues = new ContentValues();
                initialValues.put("location_key", dataObject.locationKey);
                initialValues.put("lat", dataObject.lat);
                initialValues.put("lng", dataObject.lng);
                initialValues.put("coordinate_type", dataObject.coordinateType);
                initialValues.put("address_province", dataObject.addressProvince);
                initialValues.put("address_city", dataObject.addressCity);
                initialValues.put("address_district", dataObject.addressDistrict);
                initialValues.put("address_street", dataObject.addressStreet);
                initialValues.put("address_street_number", dataObject.addressStreetNumber);
                initialValues.put("address_business", dataObject.addressBusiness);
                initialValues.put("address_formatted", dataObject.addressFormatted);
                // update_time is milliseconds since the epoch at the moment of writing and is not
                // taken from dataObject.
                initialValues.put("update_time", new Date().getTime());

                // 若已存在此 location_key 的记录，忽略之
                db.insertWithOnConflict("geocoding_address", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // Closed in finally so the writable handle is released even after a failed
                    // insert.
                    db.close();
                }
            }
        }
    }

    /**
     * Returns null for a blank key without querying, when no row matches, or when the query
     * throws; otherwise only the first matching row is mapped.
     */
    public static GeocodingAddressTable.GeocodingAddressDO getAddress(String locationKey) {
        GeocodingAddressTable.GeocodingAddressDO dataObject = null;
        if (!MyTextUtils.isBlank(locationKey)) {
            synchronized (DbHelper.instance()) {
                try {
                    Cursor cursor = DbHelper.instance().rawQuery(
                            "select * from geocoding_address where location_key=?;", new String[]{locationKey});
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            dataObject = new GeocodingAddressTable.GeocodingAddressDO();
                            // Columns are looked up by name, so their order in the table does not
                            // matter; a missing column makes getColumnIndex return -1 and the read
                            // throw into the catch.
                            dataObject.id = cursor.getInt(cursor.getColumnIndex("_id"));
                            dataObject.locationKey = cursor.getString(cursor.getColumnIndex("location_key"));
                            dataObject.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                            dataObject.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
                            dataObject.coordinateType = cursor.getString(cursor.getColumnIndex("coordinate_type"));
                            dataObject.addressProvince = cursor.getString(cursor.getColumnIndex("address_province"));
                            dataObject.addressCity = cursor.getString(cursor.getColumnIndex("address_city"));
                            dataObject.addressDistrict = cursor.getString(cursor.getColumnIndex("address_district"));
                            dataObject.addressStreet = cursor.getString(cursor.getColumnIndex("address_street"));
                            dataObject.addressStreetNumber = cursor.getString(cursor.getColumnIndex("address_street_number"));
                            dataObject.addressBusiness = cursor.getString(cursor.getColumnIndex("address_business"));
                            dataObject.addressFormatted = cursor.getString(cursor.getColumnIndex("address_formatted"));
                            dataObject.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally so the cursor and database cleanup happens on both the
                    // success and the exception path.
                    DbHelper.instance().closeCursorAndDb();
                }
            }
        }
        return dataObject;
    }

}
