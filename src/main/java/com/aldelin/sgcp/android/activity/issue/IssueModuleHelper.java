/*
 * Fetches option lists from the server, shows them as pick-lists and hands the user's choice back
 * through the callback interfaces declared below. Each public show method posts its params through
 * an HttpSender, shows the failure code as a tip on error and, on success, parses the JSON into
 * beans. A private dialog method then lists the beans' labels in the same order, so a selected
 * position indexes straight back into the bean list. initIssueCosingAuditPermissions separately
 * maps button flags to permission names.
 */
package com.aldelin.sgcp.android.activity.issue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.lib.dialog.MultiOptionDialog;
import com.aldelin.lib.dialog.SingleOptionDialog;
import com.aldelin.lib.util.JsonUtils;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.bean.PendingIssueBtn;
import com.aldelin.sgcp.android.activity.issue.bean.UnitBean;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueModuleHelper {

    /**
     * 加载字典dialog
     * @param activity
     * @param domainName
     * @param propertyDictCallable  展示dialog 回调
     */
    public static void showPropertyDictDialog(final Activity activity,final String domainName, final OnPropertyDictCallable propertyDictCallable){
        HashMap<String, String> param = new HashMap<>();
        // The domain name both selects which dictionary the server returns and becomes the dialog
        // title in realShowPropertyDictDialog.
        param.put("domainName",domainName);
        HttpSender httpSender = new HttpSender(activity, HttpFactory
                .getInstance().getHttpClient(), activity.getString(R.string.action_dicts),
                HttpUtils.constructParameter(param), null, false, true, new HttpCallback() {

            @Override
            public void onFail(String resultCode, int... requestCodes) {
                Utils.showTip(resultCode, false);
            }

            @Override
            public void onReceive(String json, int... requestCodes) {
                // This path has no empty-list check, unlike the unit loaders, so the parsed list
                // goes straight to the dialog.
                List<PropertyDict> dicts = JsonUtils.jsonToObjList(json, PropertyDict.class);
                realShowPropertyDictDialog(domainName, dicts,activity, propertyDictCallable);
            }
        }, new int[] { 0 });
        // The pick-list is shown only from onReceive, so nothing appears until the request
        // returns, and a failure ends with the tip alone.
        HttpFactory.getDialogInstance(activity).execRequestShowProgress(httpSender);
    }

    /**
     * 展示字典
     * @param title dialog title
     * @param dicts 字典内容
     * @param activity
     * @param propertyDictCallable   返回结果回调
     */
    private static void realShowPropertyDictDialog(final String title, final List<PropertyDict> dicts, Activity activity, final OnPropertyDictCallable propertyDictCallable) {

        // Labels are added in list order, so the position the dialog reports indexes the same
        // dict; the callback receives both the displayed text and the dict.
        final List<String> dictStrings = new ArrayList<>();
        for (PropertyDict dict : dicts) {
            dictStrings.add(dict.getDisplayName());
        }
        DialogUtils.showSingleOptionDialog(activity, dictStrings, title, new SingleOptionDialog.SingleOptionDialogListener() {
            @Override
            public void onSingleOptionItemSelected(String content, int position) {
                propertyDictCallable.onSelectedPropertyDict(content,dicts.get(position));
            }
        });
    }

    private static void realShowUnitDialog(Activity activity,final String title,final List<UnitBean> list, final OnUnitSelectorCallable unitSelectorCallable) {
        // Uses the same position mapping as the dictionary dialog, but only the chosen UnitBean is
        // passed back.
        List<String> data = new ArrayList<String>();
        for (UnitBean info : list) {
            data.add(info.getLabel());
        }
        DialogUtils.showSingleOptionDialog(activity, data, title, new SingleOptionDialog.SingleOptionDialogListener() {
            @Override
            public void onSingleOptionItemSelected(String content, int position) {
                unitSelectorCallable.onSelectedUnit(list.get(position));
            }
        });
    }

    /**
     * 加载转办单位列表
     * @param activity
     * @param parms  默认参数
     * @param unitSelectorCallable  返回结果回调
     */
    public static void showTransferUnitDialog(final Activity activity, HashMap<String, String> parms, final OnUnitSelectorCallable unitSelectorCallable){
        // Expects a bare JSON array of units, and the dialog title is fixed rather than passed in.
        HttpSender httpSender = new HttpSender(activity, HttpFactory
                .getInstance().getHttpClient(), activity.getString(R.string.action_issue_get_transfer_unit)
                , HttpUtils.constructParameter(parms), null, false, true, new HttpCallback() {

            @Override
            public void onFail(String resultCode, int... requestCodes) {
                Utils.showTip(resultCode, false);
            }

            @Override
            public void onReceive(String json, int... requestCodes) {
                try {
                    // A blank response or an empty list shows nothing at all, with no tip, and any
                    // parsing exception is only printed.
                    if (!TextUtils.isEmpty(json)) {
                        List<UnitBean> list = JsonUtils.jsonToObjList(json, UnitBean.class);
                        if (list != null && list.size() > 0) {
                            realShowUnitDialog(activity,"转办单位",list,unitSelectorCallable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new int[] { 0 });
        HttpFactory.getDialogInstance(activity).execRequestShowProgress(httpSender);
    }


    /**
     * 加载主办单位列表
     * @param activity
     * @param parms  默认参数
     * @param unitSelectorCallable  返回结果回调
     */
    public static void showHostUnitDialog(final FragmentActivity activity,final String title, HashMap<String, String> parms, final OnUnitSelectorCallable unitSelectorCallable){
        // The caller supplies the dialog title here, and an empty result shows a tip instead of a
        // dialog.
        HttpSender httpSender = new HttpSender(activity, HttpFactory
                .getInstance().getHttpClient(), activity.getString(R.string.action_issue_get_host_unit)
                , HttpUtils.constructParameter(parms), null, false, true, new HttpCallback() {

            @Override
            public void onFail(String resultCode, int... requestCodes) {
                Utils.showTip(resultCode, false);
            }

            @Override
            public void onReceive(String json, int... requestCodes) {
                try {
                    // The host-unit response is an object whose array sits under
                    // "autoCompletePersonnelDatas". A missing key throws JSONException, which is
                    // logged and shown with the same tip as an empty list.
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("autoCompletePersonnelDatas");
                    String res = jsonArray.toString();
                    // For a valid array, toString yields at least "[]", so this check passes and
                    // an empty result is caught by the size check below.
                    if (!TextUtils.isEmpty(res)) {
                        List<UnitBean> hostUnitList = JsonUtils.jsonToObjList(res, UnitBean.class);
                        if (hostUnitList != null && hostUnitList.size() > 0) {
                            realShowUnitDialog(activity,title,hostUnitList,unitSelectorCallable);
                        }else {
                            Utils.showTip("无主办单位",false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showTip("无主办单位",false);
                }
            }
        }, new int[] { 0 });
        HttpFactory.getDialogInstance(activity).execRequestShowProgress(httpSender);
    }

    /**
     * 加载指定主办单位的联系人列表
     * @param activity
     * @param parms  默认参数
     * @param callable  返回结果回调
     */
    public static void showHostContacts(final Activity activity, final String title, HashMap<String, String> parms, final OnContactsSelectorCallable callable){
        // Loads contacts for the host unit given in parms; the reply is parsed as User objects
        // with JsonUtils.jsonToObjListDateFormat rather than jsonToObjList.
        HttpSender httpSender = new HttpSender(activity, HttpFactory.getInstance().getHttpClient(),
                activity.getString(R.string.action_issue_get_host_unit_contacts),
                HttpUtils.constructParameter(parms), null, false, true, new HttpCallback() {
            @Override
            public void onFail(String resultCode, int... requestCodes) {
                Utils.showTip(resultCode, false);
            }

            @Override
            public void onReceive(String data, int... requestCodes) {
                List<User> list = JsonUtils.jsonToObjListDateFormat(data, User.class);
                // A null or empty list shows a tip instead of an empty dialog.
                if (list != null && list.size() > 0) {
                    showContactsDialog(list,activity,title, callable);
                }else {
                    Utils.showTip("无联系人", false);
                }
            }
        }, new int[] { 0 });
        HttpFactory.getDialogInstance(activity).execRequestShowProgress(httpSender);
    }

    private static void showContactsDialog( final List<User> list,Activity activity,String title,final OnContactsSelectorCallable callable) {
        // Names are listed in list order, so each selected position maps back to its User, and the
        // result follows the order of selectedPositions.
        List<String> contacts = new ArrayList<String>();
        for (User user : list) {
            contacts.add(user.getName());
        }
        DialogUtils.showMultiOptionDialog(activity, contacts,null, title, new MultiOptionDialog.MultiOptionDialogListener() {
            @Override
            public void onMultiOptionItemSelected(List<Integer> selectedPositions, List<String> selectedItems) {
                List<User> res = new ArrayList<User>();
                for(Integer position : selectedPositions){
                    res.add(list.get(position));
                }
                callable.onSelectedContacts(res);
            }
        });
    }

    /**
     * 加载协办单位列表（用的是交办，转办单位接口）
     * @param activity
     * @param type  “交办”“转办”
     * @param parms  默认参数
     * @param unitSelectorCallable  返回结果回调
     */
    public static void showJointlyUnitDialog(final Activity activity, final String type, HashMap<String, String> parms, final OnJointlyUnitSelectorCallable unitSelectorCallable){
        // The type picks both the endpoint and the response shape. 交办 uses the host-unit endpoint,
        // whose array is wrapped as in showHostUnitDialog, and 转办 uses the transfer-unit endpoint,
        // which returns a bare array. Any other type leaves action empty.
        String action = "";
        if ("交办".equals(type)) {
            action = activity.getString(R.string.action_issue_get_host_unit);
        } else if ("转办".equals(type)) {
            action = activity.getString(R.string.action_issue_get_transfer_unit);
        }
        HttpSender httpSender = new HttpSender(activity, HttpFactory
                .getInstance().getHttpClient(), action
                , HttpUtils.constructParameter(parms), null, false, true, new HttpCallback() {

            @Override
            public void onFail(String resultCode, int... requestCodes) {
                Utils.showTip(resultCode, false);
            }

            @Override
            public void onReceive(String json, int... requestCodes) {
                try {
                    if (!TextUtils.isEmpty(json)) {
                        String res = "";
                        if ("交办".equals(type)) {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("autoCompletePersonnelDatas");
                            res = jsonArray.toString();
                        } else if ("转办".equals(type)) {
                            res = json;
                        }
                        // Both branches feed the same parser, so the two response shapes end up as
                        // one UnitBean list.
                        List<UnitBean> list = JsonUtils.jsonToObjList(res, UnitBean.class);
                        if (list != null && list.size() > 0) {
                            realShowJointlyUnitDialog(activity, list, unitSelectorCallable);
                        }else {
                            Utils.showTip("无协办单位",false);
                        }
                    }
                } catch (Exception e) {
                    // Every exception, including a missing array key, lands here and shows the
                    // same tip as an empty list.
                    e.printStackTrace();
                    Utils.showTip("无协办单位",false);
                }
            }
        }, new int[] { 0 });
        HttpFactory.getDialogInstance(activity).execRequestShowProgress(httpSender);
    }

    private static void realShowJointlyUnitDialog(Activity activity,final List<UnitBean> list, final OnJointlyUnitSelectorCallable jointlyUnitSelectorCallable) {
        // Multi-select counterpart of realShowUnitDialog with a fixed title; the selected
        // positions map back to UnitBeans in the order the dialog reports them.
        List<String> data = new ArrayList<String>();
        for (UnitBean info : list) {
            data.add(info.getLabel());
        }
        DialogUtils.showMultiOptionDialog(activity, data,null, "协助单位", new MultiOptionDialog.MultiOptionDialogListener() {
            @Override
            public void onMultiOptionItemSelected(List<Integer> selectedPositions, List<String> selectedItems) {
                List<UnitBean> unitBeen = new ArrayList<UnitBean>();
                for(Integer position : selectedPositions){
                    unitBeen.add(list.get(position));
                }
                jointlyUnitSelectorCallable.onSelectedJointlyUnit(unitBeen);
            }
        });
    }

    /**
     * Receives the selected dictionary entry's display text together with the dict itself.
     */
    public interface OnPropertyDictCallable{
        void onSelectedPropertyDict(String dictType,PropertyDict dict);
    }

    public interface OnUnitSelectorCallable {
        void onSelectedUnit(UnitBean unit);
    }

    /**
     * Receives every unit the user ticked, in the order of the dialog's selected positions.
     */
    public interface OnJointlyUnitSelectorCallable {
        void onSelectedJointlyUnit(List<UnitBean> list);
    }

    /**
     * Receives the chosen contacts, one User per selected position.
     */
    public interface OnContactsSelectorCallable {
        void onSelectedContacts(List<User> list);
    }

    /**
     * Adds one permission name per enabled button flag, in a fixed order, so the result holds zero
     * to three names and is empty when no flag is set.
     */
    public static ArrayList<String> initIssueCosingAuditPermissions(PendingIssueBtn pendingIssueBtn) {
        ArrayList<String> cuzmingPermission = new ArrayList<>();
        //根据按钮状态设置权限
        if (pendingIssueBtn.isJashRadio()) {
            cuzmingPermission.add("结案审核");
        }
        if (pendingIssueBtn.isDoBackRadio()) {
            cuzmingPermission.add("县级退办");
        }
        if (pendingIssueBtn.isUnitBackRadio()) {
            cuzmingPermission.add("单位申请退办");
        }
        return cuzmingPermission;
    }
}
