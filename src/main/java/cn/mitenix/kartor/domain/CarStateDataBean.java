/*
 * Turns a vehicle status JSON text into display rows for the doors, boot and lights, each row a
 * title and a state label. parseJson delegates to CarStateData.parseJson and then walks ten fixed
 * entries in a fixed order. Each entry's raw code is mapped to a label, and rows marked
 * unsupported are dropped from the result. Text rejected by MyJsonUtils.isJsonString gives an
 * empty list, while JSON that lacks a key throws.
 */
package cn.mitenix.kartor.domain;

import cn.mitenix.kartor.util.MyJsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CarStateDataBean implements Serializable {

    private static final long serialVersionUID = -122619404655426565L;

    /**
     * Both default to the empty string. A row whose raw code is none of "-1", "0" or "1" therefore
     * keeps an empty value and is still listed.
     */
    private String  title = "";
    private String  value = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static ArrayList<CarStateDataBean> parseJson(String jsonStr)
            throws Exception {
        ArrayList<CarStateDataBean> mDrivingDataBeanList = new ArrayList<CarStateDataBean>();
        if (!MyJsonUtils.isJsonString(jsonStr)) {
            return mDrivingDataBeanList;
        }

        CarStateData data = CarStateData.parseJson(jsonStr);
        if (data == null) {
            return mDrivingDataBeanList;
        }

        // Index i selects one fixed entry, and the list follows the case order, from the left
        // front door to the rear fog light, so it holds 0 to 10 rows. For example, lbd "-1" with
        // every other entry "0" or "1" gives nine rows, with the left rear door missing.
        for (int i=0; i<10; ++i) {
            CarStateDataBean bean = new CarStateDataBean();

            switch (i) {
            case 0:    //车门
                bean.setTitle("左前门");

                String lfd = data.getLfd();
                // Case 0 repeats the setOnOff logic inline. setSupportOrNot must run first: "-1"
                // is neither "1" nor "0", so its "不支持" label survives and the row is filtered out
                // below.
                setSupportOrNot(bean, lfd);
                if (isOn(lfd)) {
                    bean.setValue("开");
                } else if (isOff(lfd)) {
                    bean.setValue("关");
                }
                break;

            case 1:    //车门
                bean.setTitle("右前门");

                String rfd = data.getRfd();
                setSupportOrNot(bean, rfd);
                setOnOff(bean, rfd);
                break;

            case 2:    //车门
                bean.setTitle("左后门");

                String lbd = data.getLbd();
                setSupportOrNot(bean, lbd);
                setOnOff(bean, lbd);
                break;

            case 3:    //车门
                bean.setTitle("右后门");

                String rbd = data.getRbd();
                setSupportOrNot(bean, rbd);
                setOnOff(bean, rbd);
                break;

            case 4:    //车门
                bean.setTitle("后备箱");

                String bd = data.getBd();
                setSupportOrNot(bean, bd);
                setOnOff(bean, bd);
                break;

            case 5:    //灯
                bean.setTitle("近光灯");

                String lbh = data.getLbh();
                setSupportOrNot(bean, lbh);
                setOnOff(bean, lbh);
                break;

            case 6:    //灯
                bean.setTitle("远光灯");

                String ubh = data.getUbh();
                setSupportOrNot(bean, ubh);
                setOnOff(bean, ubh);
                break;

            case 7:    //灯
                bean.setTitle("示宽灯");

                String oml = data.getOml();
                setSupportOrNot(bean, oml);
                setOnOff(bean, oml);
                break;

            case 8:    //灯
                bean.setTitle("前雾灯");

                String ffl = data.getFfl();
                setSupportOrNot(bean, ffl);
                setOnOff(bean, ffl);
                break;

            case 9:    //灯
                bean.setTitle("后雾灯");

                String bfl = data.getBfl();
                setSupportOrNot(bean, bfl);
                setOnOff(bean, bfl);
                break;
            }

            // Drops unsupported rows by comparing label text, so a change to the label in
            // setSupportOrNot must be matched here.
            if (!bean.getValue().equals("不支持")) {
                mDrivingDataBeanList.add(bean);
            }
        }

        return mDrivingDataBeanList;
    }

    /**
     * This helper and the next two call equals on value, so value must be non-null or a
     * NullPointerException is thrown.
     */
    private static boolean isSupport(String value) {
        if (value.equals("-1")) {
            return false;
        }

        return true;
    }

    private static boolean isOn(String value) {
        if (value.equals("1")) {
            return true;
        }

        return false;
    }

    private static boolean isOff(String value) {
        if (value.equals("0")) {
            return true;
        }

        return false;
    }

    /**
     * Only "1" and "0" change the value; any other code leaves whatever value the bean already
     * had.
     */
    private static void setOnOff(CarStateDataBean bean, String value) {
        if (isOn(value)) {
            bean.setValue("开");
        } else if(isOff(value)) {
            bean.setValue("关");
        }
    }

    private static void setSupportOrNot(CarStateDataBean bean, String value) {
        if (!isSupport(value)) {
            bean.setValue("不支持");
        }
    }
}
