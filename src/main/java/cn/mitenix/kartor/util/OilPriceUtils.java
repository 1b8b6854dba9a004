package cn.mitenix.kartor.util;

import android.content.Context;

import cn.obnotra.iov.app.sys.AppData;

import com.cylemex.android.carter.app.GetOilPriceOp;
import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyTextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Get oil price at a specified province, asynchronicity and callback
 */
public final class OilPriceUtils {

    // ----------------------------------------------------------
    // 获取指定省份油价回调接口
    // ----------------------------------------------------------
    private static OilPriceCallback sCallback;
    /**
     * Only one network request's callback is held at a time. clearCallbackByCity drops it, so a
     * pending response then delivers nothing.
     */
    private static OilPriceByCityCallback sCallbackByCity;
    
    public interface OilPriceCallback {
        void onResult(double price);
    }
    public static void clearCallback() {
        OilPriceUtils.sCallback = null;
    }
    
    public static void clearCallbackByCity() {
        sCallbackByCity = null;
    }
    
    /**
     * Gives {@code callback} the 93 price of the located province ({@link AppData#getLocationProvince()}),
     * from the cache or the request of {@link #getOilPriceByProvince}; -1 when no province is known
     * or the request fails. The callback is held in sCallback, so clearCallback drops it.
     */
    public static void getOilPrice(final Context context, final OilPriceCallback callback) {
        sCallback = callback;
        final String province = AppData.getInstance(context).getLocationProvince();
        if (MyTextUtils.isBlank(province)) {
            callback.onResult(-1);
            return;
        }
        getOilPriceByProvince(context, province, new OilPriceByCityCallback() {
            @Override
            public void onResult(double price93, double price97) {
                if (sCallback != null) {
                    sCallback.onResult(price93);
                }
            }
        });
    }
    
    //regex for price
    private static final Pattern PATTERN_PRICE = Pattern.compile("(0|[1-9]\\d*)\\.\\d{1,2}");
    
    
    /**
     * 获取指定省份的油价<br>
     * <b>注：此方法为异步方法，需要花较长的时间来获取油价，输入参数 {@code callback} 为回调接口</b>
     * 
     * <p>
     * 实现逻辑：<br>
     * 1、加载 SharePreferences 中存储的的数据，如果不为 {@code null} 且有效 <b>（参考
     * {@link GetOilPriceOp.OilPriceData #isValid()} 方法）</b> 则开始查询 {@code province} 的油价;<br>
     * 2、如果 1 不符合，则向服务器请求数据，存储在 SharePreferences 之后，开始查询 {@code province} 的油价;<br>
     * </p>
     * 
     * @param context
     * @param province 省份
     * @param callback 接口返回 93 号与 97 号油价, 请求失败时均为 -1
     */
    public static void getOilPriceByProvince(final Context context, final String province,
            final OilPriceByCityCallback callback) {
        
        GetOilPriceOp.OilPriceData resultData = SharedPreferencesUtils
                .getOilPriceData(context);
        
        // Cached data is used only when isValid accepts it for this province. In that case the
        // callback runs synchronously on the caller's thread.
        if (resultData != null && resultData.isValid(province)) {
            if (callback != null) {
                double[] price = findOilPriceByProvince(resultData);
                callback.onResult(price[0], price[1]);
            }
        } else {
            // A second call made before the response arrives replaces this callback, so only the
            // latest caller is answered.
            sCallbackByCity = callback;
            if (sCallbackByCity != null) {
                
                new GetOilPriceOp(province, new HttpOperation.IHttpOperationListener() {

                    @Override
                    public void onHttpOperationComplete(HttpOperation httpOperation) {
                        if (sCallbackByCity != null && sCallbackByCity == callback) {
                            if (httpOperation.getOperationResult().isSuccess) {
                                //保存查询结果
                                GetOilPriceOp.OilPriceData resultData = ((GetOilPriceOp)httpOperation).getData();
                                // The province is set on the data before it is saved, so the
                                // cached copy carries the province it was fetched for.
                                resultData.province = province;
                                SharedPreferencesUtils.saveOilPriceData(context, resultData);
                                //尝试查询指定省份的油价
                                double[] price = findOilPriceByProvince(resultData);
                                sCallbackByCity.onResult(price[0],price[1]);
                            } else {
                                // -1 for both prices marks a failed request. The cached path never
                                // reports it.
                                sCallbackByCity.onResult(-1,-1);
                            }
                            // The callback is cleared after one delivery, so each request answers
                            // at most once.
                            sCallbackByCity = null;
                        }
                    }
                }).startThreaded();
            }
        }
    }
    
    /**
     * 当前设置回调接口, 此方法仅针对 getOilPriceByProvince 方法
     *
     */
    public static interface OilPriceByCityCallback {
        void onResult(double price93, double price97); 
    }
    
    /**
     * Returns {93 price, 97 price}. A null field or text with no match leaves 0 in that slot. The
     * first match wins, e.g. "7.85元/升" gives 7.85.
     */
    private static double[] findOilPriceByProvince(GetOilPriceOp.OilPriceData priceData) {
        double[] price = new double[2];
        if (priceData != null) {
            try {
                String priceString93 = priceData.b93;
                String priceString97 = priceData.b97;
                //使用正则从字符串中提取油价
                if (priceString93!=null){
                    Matcher matcher = PATTERN_PRICE.matcher(priceString93);
                    if (matcher.find()) {
                        price[0] = Double.parseDouble(matcher.group());
                    }
                }
                
                if (priceString97!=null){
                    Matcher matcher = PATTERN_PRICE.matcher(priceString97);
                    if (matcher.find()) {
                        price[1] = Double.parseDouble(matcher.group());
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return price;
    }
}
