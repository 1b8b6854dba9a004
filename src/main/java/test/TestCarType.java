/*
 * Builds random mock JSON responses for a car catalogue: brands grouped under letters, series that
 * each carry a nested list of types, and models. Each public getter wraps a Gson tree in an object
 * with "ret" set to 0 and the payload under "msg". The nested data classes fill their fields in
 * initializers, so every new instance draws a fresh random name and picture path. No state is kept
 * between calls, and main simply prints all three responses.
 */
package test;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Random;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class TestCarType {
    private static final int BRAND_PIC_URL_NUM_START = 343;
    private static final int BRAND_PIC_URL_NUM_END = 356;
    private static final String BRAND_PIC_URL = "http://pic.sc.chinaz.com/Files/pic/icons128/4583/@num.png";
    private static final String TYPE_PIC_URL = "http://pic2.sc.chinaz.com/Files/pic/icons128/5463/@num.png";
    private static final int TYPE_PIC_URL_NUM_START = 0;
    private static final int TYPE_PIC_URL_NUM_END = 9;

    /**
     * nextInt(13) yields 0..12, so adding 343 gives 343..355; the END value itself is never
     * chosen.
     */
    private static String getBrandPicUrl() {
        return BRAND_PIC_URL.replace("@num",
                new StringBuilder(String.valueOf(new Random().nextInt(BRAND_PIC_URL_NUM_END - BRAND_PIC_URL_NUM_START)
                        + BRAND_PIC_URL_NUM_START)).toString());
    }

    /**
     * nextInt(9) yields 0..8, so the end value 9 is never used.
     */
    private static String getTypePicUrl() {
        return TYPE_PIC_URL.replace("@num",
                new StringBuilder(String.valueOf(new Random().nextInt(TYPE_PIC_URL_NUM_END - TYPE_PIC_URL_NUM_START)
                        + TYPE_PIC_URL_NUM_START)).toString());
    }

    private static String getSeriesPicUrl() {
        return "http://img0.bdstatic.com/img/image/7700eb30f2442a7d933c636082daf4bd11372f001d5.jpg";
    }

    private static String getModelPicUrl() {
        return "http://img0.bdstatic.com/img/image/7700eb30f2442a7d933c636082daf4bd11372f001d5.jpg";
    }

    private static BrandData[] createBrandData() {
        // The size is 0..29, so an empty brand list is possible; the other create methods follow
        // the same pattern with bounds 40, 20 and 80.
        BrandData[] data = new BrandData[new Random().nextInt(30)];
        for (int i = 0; i < data.length; ++i) {
            data[i] = new BrandData();
        }
        return data;
    }

    private static TypeData[] createTypeData() {
        TypeData[] data = new TypeData[new Random().nextInt(40)];
        for (int i = 0; i < data.length; ++i) {
            data[i] = new TypeData();
        }
        return data;
    }

    private static SeriesData[] createSeriesData() {
        SeriesData[] data = new SeriesData[new Random().nextInt(20)];
        for (int i = 0; i < data.length; ++i) {
            data[i] = new SeriesData();
        }
        return data;
    }

    private static ModelData[] createModelData() {
        ModelData[] data = new ModelData[new Random().nextInt(80)];
        for (int i = 0; i < data.length; ++i) {
            data[i] = new ModelData();
        }
        return data;
    }

    /**
     * Only the first character of the name is used, uppercased with Locale.ENGLISH so the result
     * does not depend on the default locale.
     */
    private static String getPinYinIdx(String string) {
        return converterToFirstSpell(string).toUpperCase(Locale.ENGLISH);
    }

    public static String getBrandData() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ret", 0);
        JsonArray msgArray = new JsonArray();
        int count = 0;
        // Walks 'A' through 'Z' inclusive, so each letter appears at most once and in order.
        for (int i = 'A'; i < 'Z' + 1; ++i) {
            // A random value in 0..9999 is taken modulo 1..3 and compared with 0 or 1. For
            // example, with divisor 1 the remainder is always 0, so the letter is kept only if the
            // last draw is 0. A response may contain no letters at all.
            if (new Random().nextInt(10000) % (new Random().nextInt(3) + 1) == new Random().nextInt(2)) {
                String idx = Character.toString((char) i);
                JsonObject msgObject = new JsonObject();
                // Each msg entry is a one-key object mapping the letter to its own brand array.
                msgObject.add(idx, gson.toJsonTree(createBrandData()));
                msgArray.add(msgObject);
                ++count;
            }
        }
        // Prints the count to stdout as a side effect of building the response.
        System.out.println("count:" + count);
        jsonObject.add("msg", msgArray);
        return jsonObject.toString();
    }

    public static String getSeriesData() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ret", 0);
        jsonObject.add("msg", gson.toJsonTree(createSeriesData()));
        return jsonObject.toString();
    }

    public static String getModelData() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ret", 0);
        jsonObject.add("msg", gson.toJsonTree(createModelData()));
        return jsonObject.toString();
    }

    public static String converterToFirstSpell(String chines) {
        // Only the first character is converted; null or empty input becomes a single space, which
        // is below 128 and is returned as is.
        String s = (chines != null && chines.length() > 0) ? chines.substring(0, 1) : " ";
        String pinyinName = "";
        char[] nameChar = s.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Characters above 128 go through pinyin4j; when it gives no usable reading, a space
            // is appended instead.
            if (nameChar[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    if (pinyins != null && pinyins.length > 0 && pinyins[0] != null && pinyins[0].length() > 0) {
                        // For a character with several readings, only the first one counts; it is
                        // already uppercase and toneless because of the format set above.
                        pinyinName += pinyins[0].charAt(0);
                    }
                    else {
                        pinyinName += " ";
                    }
                }
                catch (BadHanyuPinyinOutputFormatCombination e) {
                    // After a format exception nothing is appended, so the result can be an empty
                    // string.
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

    public static void main(String[] args) {
        System.out.println(getBrandData());
        System.out.println(getSeriesData());
        System.out.println(getModelData());
    }

    // Field names are the JSON keys written by Gson.
    private static final class BrandData {
        String bna = ChineseUtils.getRandomLengthChiness(0, 12);
        String path = getBrandPicUrl();
        String bid = "ECCBC87E4B5CE2FE28308FD9F2A7BAF3";
    }

    private static final class TypeData {
        public String tna = ChineseUtils.getRandomLengthChiness(0, 24);
        /**
         * This depends on tna being declared above it, because field initializers run in
         * declaration order.
         */
        public String idx = getPinYinIdx(tna);
        public String path = getTypePicUrl();
        public String tid = "5100D8BEA064471A402852A14A26A4A8";
    }

    private static final class SeriesData {
        public String xna = ChineseUtils.getRandomLengthChiness(0, 24);
        public String path = getSeriesPicUrl();
        public String xid = "0F661AB7A2CE377952A6B7314E983427";
        /**
         * Every series builds its own random array of 0..39 types, so the JSON for series nests
         * type arrays.
         */
        public TypeData[] ct = createTypeData();
    }

    private static final class ModelData {
        public String dpm = "1.4";
        public String path = getModelPicUrl();
        public String cna = ChineseUtils.getRandomLengthChiness(0, 30);
        public String cid = "3E08C53FDD17A0B362DEE02122648737";
    }
}
