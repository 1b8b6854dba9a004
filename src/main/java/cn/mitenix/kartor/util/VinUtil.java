/*
 * Turns a VIN into a readable string of the form country-maker-model year, with each part looked
 * up from a fixed position in the code. getVinResult uses the first character for the country, the
 * first three for the maker and the tenth for the year, and joins the three lookups with hyphens.
 * Any part whose key is not known becomes N/A.
 */
package cn.mitenix.kartor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * VIN码（车辆识别号码）解析工具类
 */
public class VinUtil {

    /**
     * 获取Vin码解析字符串
     *
     * @param vin
     * @return
     * 国家-厂商-年款
     */
    public static String getVinResult(String vin) {

        // vin must be non-null and have at least ten characters, or substring throws; characters
        // after the tenth are ignored. Example: a VIN starting with L whose tenth character is K
        // gives 中国, then the mapped maker, then 2019.
        StringBuffer result = new StringBuffer();
        result.append(getCountry(vin.substring(0, 1)) + "-");
        result.append(getType(vin.substring(0, 3)) + "-");
        result.append(getYear(vin.substring(9, 10)));

        return result.toString();
    }

    private static String getCountry(final String key) {

        String countryKey = "1JS2KT3LVRW6Y9Z";
        String[] countryName = {
                "美国",
                "日本",
                "英国",
                "加拿大",
                "韩国",
                "瑞士",
                "墨西哥",
                "中国",
                "法国",
                "台湾",
                "德国",
                "澳大利亚",
                "瑞典",
                "巴西",
                "意大利"
        };
        String name;
        // countryKey and countryName are parallel, so the character's index in the key is the
        // array index: L sits at position 7, which maps to 中国.
        if (countryKey.contains(key)) {
            name = countryName[countryKey.indexOf(key)];
        } else {
            name = "N/A";
        }

        return name;
    }

    private static String getYear(final String key) {

        String year;
        String yearKey = "ABCDEFGHJKLMNPRSTVWXY123456789";

        if (yearKey.contains(key)) {
            // Codes count up from A as 2010 in key order, skipping I, O, Q, U and Z, so K at index
            // 9 gives 2019 and 9 at index 29 gives 2039.
            year = String.valueOf((yearKey.indexOf(key)) +2010);
        } else {
            year = "N/A";
        }

        return year;
    }

    private static String getType(final String key) {

        String name;
        // The map is rebuilt on every call and keyed by the first three VIN characters; a prefix
        // that is not listed yields N/A.
        Map<String, String> map = new HashMap<>();

        map.put("LVS", "长安福特马自达");
        map.put("WAU", "奥迪");
        map.put("TRU", "奥迪");
        map.put("JM1", "马自达");
        map.put("1YV", "马自达");
        map.put("WBA", "宝马");
        map.put("WBS", "宝马");
        map.put("WDB", "奔驰");
        map.put("WP0", "保时捷");
        map.put("SAL", "路虎");
        map.put("VF3", "标致");
        map.put("YV1", "沃尔沃");
        map.put("LSV", "上海大众");
        map.put("LFV", "一汽大众");
        map.put("LH1", "一汽海马");
        map.put("LTV", "一汽丰田");
        map.put("LFM", "一汽丰田");
        map.put("LGB", "东风汽车");
        map.put("LGD", "东风汽车");
        map.put("LVH", "东风本田");
        map.put("LDC", "神龙富康");
        map.put("LEN", "北京吉普");
        map.put("LVG", "广汽丰田");
        map.put("LHB", "北汽福田");
        map.put("LS5", "长安汽车");
        map.put("LSG", "上海通用");
        map.put("LJ1", "江淮汽车");
        map.put("LE4", "北京奔驰");
        map.put("LBE", "北京现代");
        map.put("LGX", "比亚迪");
        map.put("LBV", "华晨宝马");
        map.put("LVV", "奇瑞汽车");
        map.put("LLV", "重庆力帆");
        map.put("L6T", "吉利汽车");
        map.put("LFP", "中国一汽");

        if (map.containsKey(key)) {
            name = map.get(key);
        } else {
            name = "N/A";
        }
        return name;
    }
}
