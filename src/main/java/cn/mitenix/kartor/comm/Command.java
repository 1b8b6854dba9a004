/*
 * Integer message codes, one per kind of request exchanged with the server. The class holds only
 * constants, grouped by feature under the separator comments rather than in numeric order. MSG_CP_
 * codes lie between 5 and 188, and MSG_PA_ codes between 1095 and 1208. Every value declared here
 * is distinct, so each code maps back to a single name; keep new values distinct too.
 */
package cn.mitenix.kartor.comm;

public class Command {
   /**
    * This group is ordered by feature, not by number, so 176 comes before 64; scan the whole class
    * before picking a new code.
    */
   public static final int MSG_CP_QUERY_HOMEPAGE_DATA  =176;       //国标-请求首页数据
   //=====================================================================
   public static final int MSG_CP_MODIFYPASSWD     =64;        //修改密码
   /**
    * This device-management group takes 71 and 74 from the low range and 182 and 183 from the 2.0
    * range.
    */
   public static final int MSG_CP_DEDELETECAR      =71;        //从车辆信息列表将已升级的国标终端删车
   public static final int MSG_CP_DEFAULTCODE      =74;        //默认升级的国标终端默认码
   public static final int MSG_CP_DEADDCAR_JT_2_0_0    =182;       //国标2.0-车主添加非APP用户车辆
   public static final int MSG_CP_DEEDCAR_JT_2_0_0     =183;       //国标2.0-普通车持有者自己绑定车辆&持有者申请车辆绑定
   /**
    * 点评
    */
   public static final int MSG_CP_FEEDBACK_INFO   = 153;           //消息反馈
   /**
    * 车友消息
    */
   public static final int MSG_CP_USER_SEND_MESSAGE =88;        //发送消息
   /**
    * Friend and group codes fall between 81 and 112 but are not listed in numeric order.
    */
   public static final int MSG_CP_FINDFRIEND_LIST =81;         //查询好友列表
   public static final int MSG_CP_DELETE_FRIEND=86;            //删除好友列表
    public static final int MSG_CP_GROUP_ADD_USER = 91;//群管理中的添加好友
    public static final int MSG_CP_GROUP_DELETE_USER = 93;//群管理中的踢出好友
    public static final int MSG_CP_QUERY_GROUP_MEMBER = 96;//查询群成员
    public static final int MSG_CP_USER_CHANGE_GROUP_NAME = 92;//修改群名称
    public static final int MSG_CP_USER_FIND_GROUP_LIST = 101;   //查询群列表
    public static final int MSG_CP_SEARCH_FRIEND_BYNICKNAME = 111;//按昵称搜索好友
    public static final int MSG_CP_FIND_GROUP_BYNAME = 112;//按群名称搜索群
    public static final int MSG_CP_GROUP_ADD_USER_BATCH = 110;//群管理中的添加好友(批量)
   /**
    * Unlike its neighbours, this name has no MSG_CP_ prefix, so a search by that prefix will not
    * find code 108.
    */
   public static final int CREATE_CIRCLE_MSG = 108; //创建群
   public static final int MSG_CP_QUERY_MILEAGE_OIL=129;       //里程油耗分析查询
   public static final int MSG_CP_QUERY_SCORE_GRADE=131;       //查询成绩评分项等级和评分项信息
   
/**
 *所有vhm相关操作 
 */
   public static final int MSG_CP_VEHICLE_INFO = 127;          //车辆信息请求
   //=====================================================================
   public static final int MSG_CP_DEQNCINFO_1_3_4     =       123;        //国标车辆设备绑定&添加非APP用户车辆请求
   public static final int MSG_CP_UPDATE_TOKEN_1_3_4  =       126;        //国标车辆设备ID更新记录(token请求更新)&车辆设备解绑请求
   public static final int MSG_CP_UPDATE_TOTAL_MILES  =       124;        //修改车辆总里程
   public static final int MSG_CP_VEHICLE_STATUS =138;//车辆状态
   
   /**
    * At 5, this is the lowest code in the class, far below the 100-plus values used by most
    * MSG_CP_ codes.
    */
   public static final int MSG_CP_QUERY_CONTRAIL =5;//历史轨迹请求
   public static final int MSG_CP_QUERY_VEHICLE_BRAND = 132;       //品牌查询
   public static final int MSG_CP_QUERY_VEHICLE_TYPE = 133;        //品系查询
   public static final int MSG_CP_QUERY_VEHICLE_MODEL = 134;       //车型查询
   
   public static final int MSG_CP_HIDE_CONTRAIL=137;//历史轨迹快速隐藏，显示请求
   
   /**
    * Corresponds by name to MSG_PA_USER_DEMAND_SERVICE (1174).
    */
   public static final int MSG_CP_USER_DEMAND_SERVICE_BD = 150;
   
   //=====================================================================
   public static final int MSG_CP_QUERY_TOTAL_CONFIG	=180;          //国标-请求参数总设置
   /**
    * The 2.0 codes occupy 177 to 188, but 177, 178 and 179 are declared after 188.
    */
   public static final int MSG_CP_QUERY_USER_MESSAGE_2_0_0     =181;  //国标2.0-查询消息免打扰设置
   public static final int MSG_CP_QUMYCARLIST_JT_2_0_0         =184;  //国标2.0-请求我的车辆列表
   public static final int MSG_CP_UPDATE_FRIENDCHECK_CONFIG    =185;  //国标2.0-请求更新是否需要好友确认
   public static final int MSG_CP_USER_REGISTER_BD_2_0_0       =186;  //国标2.0-请求注册百度账号
   public static final int MSG_CP_QUERY_MESSAGE_2_0_0          =187;  //国标2.0-查询消息设置请求
   public static final int MSG_CP_USER_UPDATE_MACHINE_UPLOAD   =188;  //国标2.0-用户免广告显示 以及屏蔽标记
   public static final int MSG_CP_UPDATE_USER_MESSAGE_2_0_0    =177;  //国标2.0-设置消息免打扰标志
   public static final int MSG_CP_UPDATE_SYSMSG_CONFIG         =179;  //国标2.0-设置系统消息标志
   public static final int MSG_CP_UPDATE_EMERGENCY_CONFIG      =178;  //国标2.0-设置紧急的标志   
   //=====================================================================
   public static final int MSG_CP_USER_ICON_MODIFY =119; /* 上传头像 */
   //=====================================================================
   public static final int MSG_CP_QUERY_CONTRAIL_INDEX_1_3_7 = 165;/*查询历史轨迹总索引(国标)*/
    //=====================================================================
   public static final int MSG_CP_UPDATE_CONFIG =158;/*更新参数配置(国标)*/
   public static final int MSG_CP_RECORD_FIRST_USE =164;/*记录首次使用(国标)*/
   public static final int MSG_CP_QUERY_USER_ORG =166;/*查询机构信息(国标)*/
   //=====================================================================
   public static final int MSG_CP_FINDMESSAGE_1_3_7 = 161;//查询消息setting标记(国标)
   public static final int MSG_CP_UPDATE_MESSAGE_STATUES_1_3_7 = 171;//更新消息的setting标记(国标)
   //=====================================================================
   public static final int MSG_CP_QUERY_MESSAGE_DETAIL = 159;//查询消息详情(国标) 	
   //=====================================================================
   public static final int MSG_CP_QUERY_DYNAMIC_CONTRAIL_1_3_7 = 162;/*实时轨迹(国标)*/
   public static final int MSG_CP_QUITUPDATETOKEN_1_3_7 = 160;/*退出更新Token(国标)*/
 //=====================================================================
   public static final int MSG_CP_USER_GET_NEW_MESSAGE_1_3_5 =141;//获取未读消息
   
 //=====================================================================
      /**
         *点点曾有
         */
      public static final int MSG_PA_USER_GET_NEW_MESSAGE = 1165;//查询新消息
      /**
       * Several MSG_PA_ codes correspond by name and comment to MSG_CP_ codes. Examples are 1165
       * to 141 for new messages, 1191 to 188 for the upload flag, 1201 to 177 for do-not-disturb
       * and 1205 to 181 for querying it.
       */
      public static final int MSG_PA_USER_DEMAND_SERVICE = 1174;//下发POI呼叫信息
      public static final int MSG_PA_USER_UPDATE_MACHINE_UPLOAD   =1191;  //点点曾有-用户免广告显示 以及屏蔽标记
      public static final int MSG_PA_DEDELETECAR    =       1095;       //车辆设备解绑请求
      public static final int MSG_PA_QUERY_SERVICE_POSITION = 1195;
      public static final int MSG_PA_QUERY_ASSIST_ACK = 1197;//救援请求反馈查询
      public static final int MSG_PA_QUERY_ASSIST_DETAIL = 1196;//查询定型救援详情
      public static final int MSG_PA_UPDATE_USER_MESSAGE    =1201;  //点点曾有-设置消息免打扰标志
   
   public static final int MSG_PA_DEADDCAR    = 1206;     //普通车持有者自己绑定车辆&持有者申请车辆绑定
   public static final int MSG_PA_DEEDCAR      =1207;     //车主添加非APP用户车辆
   
   public static final int MSG_PA_QUERY_USER_MESSAGE     =1205;  //点点曾有-查询消息免打扰设置
   /**
    * Corresponds to MSG_CP_QUMYCARLIST_JT_2_0_0 (184).
    */
   public static final int MSG_PA_QUMYCARLIST         =       1208;  //点点曾有-请求车辆信息请求
   
   /**
    * Corresponds to MSG_CP_QUERY_USER_ORG (166).
    */
   public static final int MSG_PA_QUERY_USER_ORG               =1190;//查询机构请求
}
