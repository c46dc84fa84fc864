/*
 * Holds process-wide mutable state in public static fields, such as the logged-in user that
 * CommonUtils reads, version strings, flags, a delay, message counts, the organization list,
 * contacts and screen density. Code reads and writes them directly with no synchronization, and
 * currentUser, msgNum, CURRENTORGLIST and CONTACTLIST start as null.
 */
package com.aldelin.sgcp.util;

import com.aldelin.sgcp.bean.GetMsgNum;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import java.util.List;

/**
 * 变量
 */
public class CommonVariable {
    //当前登录的用户
    public static User currentUser;
    // 得到版本号，具体类型：移动 联通
    public static String versionType = "cmcc";//默认为移动版
    public static String versionTypeNet = "netCmcc";//默认为移动版
    // 用来判断平台消息轮循状态的
    public static boolean isstate = false;
    //判断是否有权限查看当前菜单界面
    public static boolean ISLOADFUNCTION = false;
    public static boolean ISLMITORG = false;
    public static int delayTime = 60000;//默认是60秒

    //各种消息汇总数目
    public static GetMsgNum msgNum = null;
    // 当前用户权限所在机构列表
    public static OrganizationList CURRENTORGLIST = null;

    public static List<ContactMobileManage> CONTACTLIST = null;
    /**
     * 屏幕密度
     */
    public static float DENSITY;
}
