/*
 * Provides helpers shared across the app: accessors that read the logged-in user from
 * CommonVariable.currentUser, paging parameter maps, reverse geocoding, renaming attachment files
 * by URL encoding, HTML conversion and stripping, organization checks, APK installation and saving
 * a location to shared preferences. The user-related getters return an empty string instead of
 * null when no user, or no organization, is set. A null held on the user itself still comes
 * through. encodeFileName and decodeFileName apply inverse renames to files on disk in place.
 */
package com.aldelin.sgcp.util;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;

import com.aldelin.lib.util.Tip;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.widget.attachments.AttachmentView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 常用的工具类
 */
public final class CommonUtils {

    /**
     * Kept as a string because it is passed straight through as the "rows" request parameter.
     */
    public static final String PAGE_SIZE = "20";

    /**
     * get userID
     *
     * @return String
     */
    public static String getCurrentUserId() {
        // Returns "" when no one is logged in; a logged-in user whose id is null still yields
        // null.
        if (CommonVariable.currentUser != null)
            return CommonVariable.currentUser.getId();
        else
            return "";
    }


    /**
     * get current orgaization id
     *
     * @return String
     */
    public static String getCurrentOrgId() {
        // Both the user and its organization must be present, otherwise the result is "".
        if (CommonVariable.currentUser != null && CommonVariable.currentUser.getOrganization() != null)
            return CommonVariable.currentUser.getOrganization().getId();
        else
            return "";
    }

    /**
     * 获取当前用户的电话号码
     *
     * @return String
     */
    public static String getCurrentUserMobile() {
        if (CommonVariable.currentUser != null)
            return CommonVariable.currentUser.getMobile();
        else
            return "";
    }

    /**
     * 得到当前用户的机构名称
     *
     * @return String
     */
    public static String getOrgName() {
        if (CommonVariable.currentUser != null && CommonVariable.currentUser.getOrganization() != null)
            return CommonVariable.currentUser.getOrganization().getOrgName();
        else
            return "";
    }

    /**
     * 获取当前用户的姓名
     *
     * @return String
     */
    public static String getCurrentUserNickName() {
        if (CommonVariable.currentUser != null)
            return CommonVariable.currentUser.getName();
        else
            return "";
    }

    /**
     * 得到当前用户的用户名 getUserName
     *
     * @return String
     */
    public static String getCurrentUserName() {
        if (CommonVariable.currentUser != null)
            return CommonVariable.currentUser.getUserName();
        else
            return "";
    }

    /**
     * 获取所属部门的编号 getCurDepartmentNo
     *
     * @return String
     */
    public static String getCurDepartmentNo() {
        if (CommonVariable.currentUser != null
                && CommonVariable.currentUser.getOrganization() != null)
            return CommonVariable.currentUser.getOrganization().getDepartmentNo();
        else
            return "";
    }


    /**
     * 主要针对于人员所属部门或者主管部门的拼串，去除最后的逗号
     *
     * @param stringBuilder
     * @return String
     */
    public static String removeLastComma(StringBuilder stringBuilder) {
        // Only a trailing separator is trimmed, so "a,b," gives "a,b". A null or empty builder, or
        // one that does not end with the separator, gives "" rather than its content.
        if (stringBuilder != null && stringBuilder.length() > 0
                && stringBuilder.toString().endsWith(CommonConstant.SEPARATOR)) {
            String str = stringBuilder.toString();
            return str.substring(0, str.lastIndexOf(CommonConstant.SEPARATOR));
        } else {
            return "";
        }
    }

    /**
     * 地图转的具体位置
     *
     * @param context
     * @param latitude
     * @param longitude
     * @return 具体位置
     */
    public static String transLocalAddress(Context context, double latitude, double longitude) {
        // Geocoder runs synchronously here, and at most one match is requested. An IOException
        // leaves the list null. That case, no match, or a null first address line all end in "".
        Geocoder gc = new Geocoder(context, Locale.getDefault());
        List<Address> locationList = null;
        try {
            locationList = gc.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != locationList && locationList.size() > 0) {
            String addressLine = locationList.get(0).getAddressLine(0);
            if (addressLine != null) {
                return addressLine;
            }
        }
        return "";
    }

    /**
     * 分页参数，每页条数为PAGE_SIZE
     */
    public static Map<String, String> getPageParams(int page, String sidx) {
        // Delegates with the default page size of "20".
        return getPageParams(page, CommonUtils.PAGE_SIZE, sidx);
    }

    /**
     * 分页参数，按sidx降序
     */
    public static Map<String, String> getPageParams(int page, String pageSize, String sidx) {
        // For page 2, size "20" and sidx "id" the map is page=2, rows=20, sidx=id, sord=desc. The
        // sort order is always descending.
        Map<String, String> pageParams = new HashMap<>();
        pageParams.put("page", String.valueOf(page));
        pageParams.put("rows", String.valueOf(pageSize));
        pageParams.put("sidx", sidx);
        pageParams.put("sord", "desc");
        return pageParams;
    }

    /**
     * 用UTF-8对文件名进行编码
     *
     * @param attach
     */
    public static List<File> encodeFileName(AttachmentView attach, Action action) {
        List<File> attachFileList = new ArrayList<>();
        List<File> fileList = new ArrayList<>();
        // Edit takes the update list and Add the full list. Any other action leaves the list
        // empty, so an empty result is returned.
        if (action == Action.Edit) {
            fileList.addAll(attach.getAttachmentsListForUpdate());
        } else if (action == Action.Add) {
            fileList.addAll(attach.getAttachmentsList());
        }
        if (fileList != null && fileList.size() > 0) {
            for (File file : fileList) {
                //对文件名进行转码
                // 校验文件是否存在和文件大小是否为0
                if (file != null && file.length() != 0) {
                    //提取文件名称
                    String encodeFileName = file.getName();
                    try {
                        // For example "a b.jpg" becomes "a+b.jpg" and the file is renamed on disk
                        // to that name. If the rename fails, renameFile hands back the original
                        // File, which is added unrenamed.
                        encodeFileName = URLEncoder.encode(encodeFileName, "UTF-8");
                        File renameFile = renameFile(file, encodeFileName);
                        attachFileList.add(renameFile);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return attachFileList;
    }

    /**
     * 用UTF-8对文件名进行解码
     *
     * @param fileList
     */
    public static void decodeFileName(List<File> fileList) {
        if (fileList != null && fileList.size() > 0) {
            for (File file : fileList) {
                //对文件名进行解码
                // 校验文件是否存在和文件大小是否为0
                if (file != null && file.length() != 0) {
                    //提取文件名称
                    String decodeFileName = file.getName();
                    try {
                        decodeFileName = URLDecoder.decode(decodeFileName, "UTF-8");
                        // The returned File is discarded, so the entries in fileList keep their
                        // encoded paths even after a successful rename.
                        renameFile(file, decodeFileName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 更改文件名称，重命名失败时返回原文件，文件不存在时返回null
     *
     * @param oldfile
     * @param newFileName
     */
    public static File renameFile(File oldfile, String newFileName) {
        File renameFile = null;
        // A missing source returns null.
        if (!oldfile.exists()) {
            return renameFile;

        }//重命名文件不存在
        renameFile = oldfile;
        String oldFilePath = oldfile.getPath();
        String oldFileName = oldfile.getName();

        // The new file stays in the same parent directory; only the name changes.
        String newFilePath = new File(oldfile.getParentFile(), newFileName).getPath();//替换以前的文件名

        // renameTo reports failure by returning false rather than throwing; in that case the
        // original File is returned unchanged.
        if (oldfile.renameTo(new File(newFilePath))) {
            renameFile = new File(newFilePath);
        }
        return renameFile;
    }

    public static Spanned fromHtml(String info) {
        // API 24 and above take a mode flag; older versions only offer the single-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(info);
    }

    //去除标签
    public static String stripHtml(String content) {
        // <p>段落替换为换行
        content = content.replaceAll("<p(\\s.*?)?>", "\r\n");
        // <br><br/>替换为换行
        content = content.replaceAll("<br\\s*/?>", "\r\n");
        // 去掉其它的<>之间的东西
        content = content.replaceAll("\\<.*?>", "");
        // 还原HTML
        content = content.replaceAll("&.dquo;", "\"");
        // Runs after tags are stripped. With the previous line it turns any "&?dquo;" form into a
        // straight quote and "&nbsp;" into a space; other entities stay as they are.
        content = content.replaceAll("&nbsp;", " ");
        // For example "<p>a&nbsp;b</p>" becomes "\r\na b": the opening <p> turns into a line break
        // before the general strip removes "</p>". A null content throws at the first replaceAll.
        return content;
    }

    public static boolean isFunctionalDepartment() {
        // True only when the user, its organization and the organization type are all present and
        // the type's display name equals the fixed text "职能部门".
        return CommonVariable.currentUser != null
                && CommonVariable.currentUser.getOrganization() != null
                && CommonVariable.currentUser.getOrganization().getOrgType() != null
                && "职能部门".equals(CommonVariable.currentUser.getOrganization().getOrgType().getDisplayName());
    }

    public static boolean isGridAccount() {
        // True only when the organization level exists and its internal id is 0; any missing link
        // gives false.
        return CommonVariable.currentUser != null
                && CommonVariable.currentUser.getOrganization() != null
                && CommonVariable.currentUser.getOrganization().getOrgLevel() != null
                && CommonVariable.currentUser.getOrganization().getOrgLevel().getInternalId() == 0;
    }

    /**
     * 安装APK的方法
     *
     * @param context     上下文
     * @param apkFilePath apk文件所存在的地址
     * @return 是否已启动安装
     */
    public static boolean installAPK(Context context, String apkFilePath) {
        boolean result = false;
        File file = new File(apkFilePath);
        // A missing file shows a tip and returns false without launching anything.
        if (!file.exists()) {
            Tip.show("没有找到安装包", false);
        } else {
            Intent intent;
            // From API 24 a file URI cannot be handed to another app, so a content URI is issued
            // through the FileProvider authority and read permission is granted with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces all flags, so this branch does not carry
                // FLAG_ACTIVITY_NEW_TASK the way the older branch does.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0以上添加为临时权限
                Uri apkUri = FileProvider.getUriForFile(context, "com.aldelin.sgcp.fileProvider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            // True means the installer was launched, not that installation finished.
            result = true;
        }
        return result;
    }

    /**
     * 写一条位置信息到sp
     *
     * @param applicationContext
     * @param longitude
     * @param latitude
     * @param address
     */
    public static void writeLocation2Sp(Context applicationContext, String longitude, String latitude, String address) {
        // This preference file name differs from CommonConstant.SP_NAME_LOCATION. apply writes in
        // the background, and a null longitude or latitude is stored as the text "null".
        String PREFERENCES_NAME = "location_info";
        applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(CommonConstant.KEY_LONGITUDE, String.valueOf(longitude))
                .putString(CommonConstant.KEY_LATITUDE, String.valueOf(latitude))
                .putString(CommonConstant.KEY_ADDRESS, address)
                .apply();
    }
}
