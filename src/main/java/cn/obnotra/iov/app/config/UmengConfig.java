package cn.obnotra.iov.app.config;

/**
 * 广场模块
 */
public final class UmengConfig {


    /** 广场模块 进入 车况看板 */
    public final static String EVENT_ID_SQUARE_VEHICLE_CONDITION =
            "3_vehicle_condition_view_check_030100";

    /** 广场模块 进入 行车轨迹 */
    public final static String EVENT_ID_SQUARE_TRACK_LIST = "3_vehicle_track_list_view_check_030200";

    /** 广场模块 进入 车辆用油数据分析 */
    public final static String EVENT_ID_SQUARE_OIL_DATA_ANALYSIS =
            "3_vehicle_oil_data_analysis_view_check_030300";

    /** 广场模块 进入 车辆违法功能 */
    public final static String EVENT_ID_SQUARE_VIOLATION_FUNCTION =
            "3_vehicle_violation_function_view_check_030400";

    /** 广场模块 进入 车辆安防功能 */
    public final static String EVENT_ID_SQUARE_SECURITY_PROTECTION =
            "3_vehicle_security_protection_view_check_030500";


    /** 广场模块 进入 汽车服务 */
    public final static String EVENT_ID_SQUARE_SERVICE = "4_service_home_page_view_check_040100";


}
