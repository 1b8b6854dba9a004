/*
 * Names the geocoding address table and its columns, and holds a row object that is filled from a
 * reverse-geocoding result. The factory copies the coordinates, the coordinate type and each
 * address part into a new object. createCarTrackAddress then picks one short label from those
 * parts. It falls back from street plus number to the first business entry, then district, city,
 * province and finally the full formatted address.
 */
package cn.mitenix.kartor.db.table;

import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.carter.weather.GetWeatherDataJuheOperation;

public final class GeocodingAddressTable {

    public static final String TABLE_NAME = "geocoding_address";

    public interface GeocodingAddressColumns {
        public static final String ID = "_id";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String UPDATE_TIME = "update_time";
        public static final String COORDINATE_TYPE = "coordinate_type";
        public static final String ADDRESS_PROVINCE = "address_province";
        public static final String ADDRESS_CITY = "address_city";
        public static final String ADDRESS_DISTRICT = "address_district";
        public static final String ADDRESS_BUSINESS = "address_business";
        public static final String ADDRESS_STREET = "address_street";
        public static final String ADDRESS_STREET_NUMBER = "address_street_number";
        public static final String ADDRESS_FORMATTED = "address_formatted";
        public static final String LOCATION_KEY = "location_key";
    }

    public static final class GeocodingAddressDO{
        public int id;
        public double lat;
        public double lng;
        public String coordinateType;
        public String addressProvince;
        public String addressCity;
        public String addressDistrict;
        public String addressStreet;
        public String addressStreetNumber;
        public String addressBusiness;
        public String addressFormatted;
        public long updateTime;
        public String locationKey;

        /**
         * Copies the given coordinates and the result's parts into a new object; id, updateTime
         * and locationKey stay at their defaults (0, 0 and null). addressData must not be null, or
         * reading its addressComponent throws NullPointerException.
         */
        public static GeocodingAddressDO createGeocodingAddressDO(double lat, double lng, String coordinateType, GetWeatherDataJuheOperation.GeocoderResult addressData){
            GeocodingAddressDO dataObject = new GeocodingAddressDO();
            dataObject.lat = lat;
            dataObject.lng = lng;
            dataObject.coordinateType = coordinateType;

            GetWeatherDataJuheOperation.AddressComponent addressComponent = addressData.addressComponent;
            // Without an address component, province, city, district, street and street number all
            // stay null.
            if(addressComponent != null){
                dataObject.addressProvince = addressComponent.province;
                dataObject.addressCity = addressComponent.city;
                dataObject.addressDistrict = addressComponent.district;
                dataObject.addressStreet = addressComponent.street;
                dataObject.addressStreetNumber = addressComponent.street_number;
            }
            dataObject.addressBusiness = addressData.business;
            dataObject.addressFormatted = addressData.formatted_address;
            return dataObject;
        }

        /**
         * Returns the first non-blank label, in the order street plus number, first
         * comma-separated business entry, district, city, province, formatted address. If every
         * earlier step is blank, the formatted address is returned whatever it holds. A null
         * addressData throws at the first read; the outer catch prints it and null is returned.
         */
        public static String createCarTrackAddress(GeocodingAddressDO addressData){
            String address = null;
            try {
                // missing parts count as empty so the fallbacks below can apply
                String street = addressData.addressStreet == null ? "" : addressData.addressStreet;
                String streetNumber = addressData.addressStreetNumber == null ? "" : addressData.addressStreetNumber;
                // Street and number are joined with no separator, e.g. "Main Rd" and "12" give
                // "Main Rd12".
                address = street + streetNumber;
                if(MyTextUtils.isBlank(address)){
                    try {
                        // For a business of "Park A,Park B" this yields "Park A". A null business
                        // throws here; the inner catch leaves address as the blank street text, so
                        // the district fallback still runs.
                        address = addressData.addressBusiness.split(",")[0];
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    if(MyTextUtils.isBlank(address)){
                        address = addressData.addressDistrict;
                        if(MyTextUtils.isBlank(address)){
                            address = addressData.addressCity;
                            if(MyTextUtils.isBlank(address)){
                                address = addressData.addressProvince;
                                if(MyTextUtils.isBlank(address)){
                                    address = addressData.addressFormatted;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return address;
        }
    }
}
