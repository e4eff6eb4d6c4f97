/*
 * Builds form-style request bodies for each platform endpoint and sends them through the inherited
 * HttpHelper calls getText, postForm and uploadFile. It returns the raw response text, or for a
 * few account calls a parsed Result, UserInfo or status code. Every endpoint URL is a static field
 * built from the shared host. setWebIP rebuilds all of them together, so calling it changes the
 * target of every later request. Each body carries owner=tgandroid, a clientId and a plainTexts
 * value produced by the inherited sign from one or two of the request's own fields. Most methods
 * catch any exception, print it and fall back to an empty string, null or -1.
 */
package com.tg.chainstore.net;

import android.text.TextUtils;

import com.tg.chainstore.entity.Result;
import com.tg.chainstore.entity.UserInfo;
import com.tg.chainstore.request.AddVisitPlanRequest;
import com.tg.chainstore.request.AlarmStatByOrgnRequest;
import com.tg.chainstore.request.AppraisalReportRequest;
import com.tg.chainstore.request.CreateEventRequest;
import com.tg.chainstore.request.EventStatRequest;
import com.tg.chainstore.request.GetEventListRequest;
import com.tg.chainstore.request.OrganInfoRequest;
import com.tg.chainstore.request.PassengerFlowPeekRequest;
import com.tg.chainstore.request.PassengerFlowRequest;
import com.tg.chainstore.request.RegisterRequest;
import com.tg.chainstore.utils.MD5Util;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Http请求管理类
 */
public class HttpUtil extends HttpHelper {
    private static String host = "webapi.example";
    /**
     * Each URL field is static and shared by all callers. The value written here is the default
     * until setWebIP reassigns it.
     */
    private static String loginUrl = "http://" + host + "/TGWebAPI/service/account/login";
    private static String registerUrl = "http://" + host + "/TGWebAPI/service/account/registerAccount";
    private static String updateOrForgetPwdUrl = "http://" + host + "/TGWebAPI/service/account/updateOrForgetPwd";
    private static String passengerFlowUrl = "http://" + host + "/TGWebAPI/service/statistics/getPassengerFlow";
    private static String eventStatUrl = "http://" + host + "/TGWebAPI/service/event/getEventStat";
    private static String alarmStatByOrgnUrl = "http://" + host + "/TGWebAPI/service/alarm/getAlarmStatByOrgn";
    private static String passengerFlowPeekUrl = "http://" + host + "/TGWebAPI/service/statistics/getPassengerFlowPeek";
    private static String organInfoUrl = "http://" + host + "/TGWebAPI/service/organization/getOrganInfo";
    private static String camByOrgnIdUrl = "http://" + host + "/TGWebAPI/service/device/getCamByOrgnId";
    //商铺
    private static String storeStatUrl = "http://" + host + "/TGWebAPI/service/statistics/getStoreStat";
    /**
     * Both addFavoriteStore overloads target this URL: the long overload sends with getText and
     * the int pair sends with postForm. The delete and select URLs below are shared by two methods
     * in the same way.
     */
    private static String addFavoriteStoreUrl = "http://" + host + "/TGWebAPI/service/organization/addFavoriteStore";
    private static String deleteFavoriteStoreUrl = "http://" + host + "/TGWebAPI/service/organization/deleteFavoriteStore";
    private static String selectFavoriteStoreUrl = "http://" + host + "/TGWebAPI/service/organization/selectFavoriteStore";
    private static String findStoreUrl = "http://" + host + "/TGWebAPI/service/organization/findStore";
    private static String selectStoreInspectionPlanUrl = "http://" + host + "/TGWebAPI/service/organization/selectStoreInspectionPlan";
    private static String deleteStoreInspectionPlanUrl = "http://" + host + "/TGWebAPI/service/organization/deleteStoreInspectionPlan";
    private static String switchStoreInspectionPlanUrl = "http://" + host + "/TGWebAPI/service/organization/switchStoreInspectionPlan";
    private static String selectInspectionPlanPictureUrl = "http://" + host + "/TGWebAPI/service/organization/selectInpectionPlanPicture";
    //事件
    private static String selectEventListUrl = "http://" + host + "/TGWebAPI/service/event/selectEventList";
    private static String getEventByIdUrl = "http://" + host + "/TGWebAPI/service/event/getEventById";
    private static String commentListUrl = "http://" + host + "/TGWebAPI/service/statistics/xxxxx";
    private static String updateEventStatusUrl = "http://" + host + "/TGWebAPI/service/event/updateEventStatus";
    private static String addStoreInspectionPlanUrl = "http://" + host + "/TGWebAPI/service/organization/addStoreInspectionPlan";
    private static String addEventUrl = "http://" + host + "/TGWebAPI/service/event/addEvent";
    private static String getAccountByOrgnIdUrl = "http://" + host + "/TGWebAPI/service/account/getAccountByOrgnId";
    private static String selectEventTypeListUrl = "http://" + host + "/TGWebAPI/service/event/selectEventTypeList";
    //云存储
    private static String saveCloudFileUrl = "http://" + host + "/TGWebAPI/service/upload/saveCloudFile";
    //个人中心
    private static String getAccountInfoUrl = "http://" + host + "/TGWebAPI/service/account/getAccountInfo";
    /**
     * This URL is only used through uploadFile, together with the avatar file, by updateUserHead.
     */
    private static String updateAccHeadUrl = "http://" + host + "/TGWebAPI/service/upload/updateAccHead";
    private static String updateAccountUrl = "http://" + host + "/TGWebAPI/service/account/updateAccount";
    //商铺评分
    private static String getAppraisalTemplateListUrl = "http://" + host + "/TGWebAPI/service/store/getAppraisalTemplateList";
    private static String getAppraisalReportUrl = "http://" + host + "/TGWebAPI/service/store/getAppraisalReport";

    //门店随机巡检
    private static String randomInspectionPictureUrl= "http://" + host + "/TGWebAPI/service/organization/randomInspectionPicture";
    //事件统计
    private static String getEventFullStatUrl = "http://" + host + "/TGWebAPI/service/event/getEventFullStat";

    /**
     * 设置连接平台IP
     */
    public static void setWebIP(String ip) {
        // Every URL below has to be rebuilt here because the fields were concatenated from the
        // previous host. An endpoint added to the field list but left out of this method keeps the
        // old address after a switch. Nothing is per instance, so one call redirects all later
        // requests made through this class.
        host = ip;

        loginUrl = "http://" + host + "/TGWebAPI/service/account/login";
        registerUrl = "http://" + host + "/TGWebAPI/service/account/registerAccount";
        updateOrForgetPwdUrl = "http://" + host + "/TGWebAPI/service/account/updateOrForgetPwd";
        passengerFlowUrl = "http://" + host + "/TGWebAPI/service/statistics/getPassengerFlow";
        eventStatUrl = "http://" + host + "/TGWebAPI/service/event/getEventStat";
        alarmStatByOrgnUrl = "http://" + host + "/TGWebAPI/service/alarm/getAlarmStatByOrgn";
        passengerFlowPeekUrl = "http://" + host + "/TGWebAPI/service/statistics/getPassengerFlowPeek";
        organInfoUrl = "http://" + host + "/TGWebAPI/service/organization/getOrganInfo";
        camByOrgnIdUrl = "http://" + host + "/TGWebAPI/service/device/getCamByOrgnId";
        //商铺
        storeStatUrl = "http://" + host + "/TGWebAPI/service/statistics/getStoreStat";
        addFavoriteStoreUrl = "http://" + host + "/TGWebAPI/service/organization/addFavoriteStore";
        deleteFavoriteStoreUrl = "http://" + host + "/TGWebAPI/service/organization/deleteFavoriteStore";
        selectFavoriteStoreUrl = "http://" + host + "/TGWebAPI/service/organization/selectFavoriteStore";
        findStoreUrl = "http://" + host + "/TGWebAPI/service/organization/findStore";
        selectStoreInspectionPlanUrl = "http://" + host + "/TGWebAPI/service/organization/selectStoreInspectionPlan";
        deleteStoreInspectionPlanUrl = "http://" + host + "/TGWebAPI/service/organization/deleteStoreInspectionPlan";
        switchStoreInspectionPlanUrl = "http://" + host + "/TGWebAPI/service/organization/switchStoreInspectionPlan";
        selectInspectionPlanPictureUrl = "http://" + host + "/TGWebAPI/service/organization/selectInpectionPlanPicture";
        //事件
        selectEventListUrl = "http://" + host + "/TGWebAPI/service/event/selectEventList";
        getEventByIdUrl = "http://" + host + "/TGWebAPI/service/event/getEventById";
        commentListUrl = "http://" + host + "/TGWebAPI/service/statistics/xxxxx";
        updateEventStatusUrl = "http://" + host + "/TGWebAPI/service/event/updateEventStatus";
        addStoreInspectionPlanUrl = "http://" + host + "/TGWebAPI/service/organization/addStoreInspectionPlan";
        addEventUrl = "http://" + host + "/TGWebAPI/service/event/addEvent";
        getAccountByOrgnIdUrl = "http://" + host + "/TGWebAPI/service/account/getAccountByOrgnId";
        selectEventTypeListUrl = "http://" + host + "/TGWebAPI/service/event/selectEventTypeList";
        //云存储
        saveCloudFileUrl = "http://" + host + "/TGWebAPI/service/upload/saveCloudFile";
        //个人中心
        getAccountInfoUrl = "http://" + host + "/TGWebAPI/service/account/getAccountInfo";
        updateAccHeadUrl = "http://" + host + "/TGWebAPI/service/upload/updateAccHead";
        updateAccountUrl = "http://" + host + "/TGWebAPI/service/account/updateAccount";
        //商铺评分
        getAppraisalTemplateListUrl = "http://" + host + "/TGWebAPI/service/store/getAppraisalTemplateList";
        getAppraisalReportUrl = "http://" + host + "/TGWebAPI/service/store/getAppraisalReport";
        //门店随机巡检
        randomInspectionPictureUrl= "http://" + host + "/TGWebAPI/service/organization/randomInspectionPicture";
        //事件统计
        getEventFullStatUrl = "http://" + host + "/TGWebAPI/service/event/getEventFullStat";
    }

    public static String register(RegisterRequest registerRequest) {
        // Returns the raw server text, or an empty string if hashing, signing or posting throws.
        String result = "";
        try {
            // The MD5Util digest replaces the typed password, both in accPwd and in the signed
            // text. For example, name "bob" gives sign("bob" + digest).
            String key = MD5Util.getMD5String(registerRequest.accPwd);
            // Fields are joined as they are held in RegisterRequest, without URL encoding, and
            // owner is fixed.
            String body = "accName=" + registerRequest.accName +
                    "&accPwd=" + key +
                    "&accPhone=" + registerRequest.accPhone +
                    "&accAddr=" + registerRequest.accAddr +
                    "&accDesc=" + registerRequest.accDesc +
                    "&accEmail=" + registerRequest.accEmail +
                    "&clientId=" + registerRequest.clientId +
                    "&type=" + registerRequest.type +
                    "&validateCode=" + registerRequest.validateCode +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(registerRequest.accName + key);
            // Sent with postForm, unlike most query methods in this class, which use getText.
            result = postForm(registerUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Result login(String accName, String pwd) {
        // The password is hashed the same way as in register, so the digest sent here is the one
        // sent at registration for the same password.
        String key = MD5Util.getMD5String(pwd);
        String body = null;
        try {
            // appType is fixed at 21 here, while createVisitEvent sends 22. clientId is read from
            // the device through ToolUtils.getImei on every call. The signed text is the name
            // followed by the digest.
            body = "accName=" + accName +
                    "&accPwd=" + key +
                    "&appType=" + 21 +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(accName + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the body threw, body is still null when it is handed to postForm. Otherwise
        // the response, which may be empty, goes to parseResult.
        String response =  postForm(loginUrl, body);
        // Can be null when the reply is empty or not valid JSON, so callers must check before
        // reading the result code.
        Result result = parseResult(response);
        return result;
    }


    /**
     * Turns a login-style JSON reply into a Result. "result" and "message" are read as strings
     * that default to empty. Account details are taken only when both msg and msg.accountinfo are
     * JSON objects. Returns null for an empty response, or when the text cannot be parsed as a
     * JSON object.
     */
    private static Result parseResult(String response){
        Result result = null;
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                String error = jsonObject.optString("result", "");
                String msg = jsonObject.optString("message", "");
                result = new Result();
                result.setResult(error);
                result.setMessage(msg);
                // A reply without msg or accountinfo still yields a Result, with no UserInfo set.
                JSONObject msgObject = jsonObject.optJSONObject("msg");
                if (msgObject != null) {
                    JSONObject accountinfoObject = msgObject.optJSONObject("accountinfo");
                    if(accountinfoObject != null){
                        UserInfo accountinfo = new UserInfo();
                        // optInt yields 0 when "id" is missing or not numeric, and that 0 is what
                        // gets stored in the next lines.
                        accountinfo.setId(accountinfoObject.optInt("id"));
                        // As a side effect, the parsed id is saved in preferences under
                        // LATELY_ACCOUNT_ID. This happens whatever the "result" value is, and
                        // before the remaining fields are read.
                        PreferencesHelper lastlyLogin = new PreferencesHelper(TgApplication.getContext());
                        lastlyLogin.put(PreferencesHelper.LATELY_ACCOUNT_ID, accountinfo.getId());
                        accountinfo.setAccName(accountinfoObject.optString("accName"));
                        accountinfo.setAccPwd(accountinfoObject.optString("accPwd"));
                        accountinfo.setAccStatus(accountinfoObject.optInt("accStatus"));
                        accountinfo.setAccAllowloginnum(accountinfoObject.optInt("accAllowloginnum"));
                        result.setUserInfo(accountinfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String findOrUpdatePSW(String accName, int type, String oldPwd, String newPwd, String phoneValCode) {
        // Returns the raw reply, or an empty string if anything in the try throws.
        String result = "";
        try {
            // Both old and new passwords go through MD5Util, so callers pass plain text for each.
            // type is sent as given and is also part of the signed text.
            String accPwdOld = MD5Util.getMD5String(oldPwd);
            String accPwdNew = MD5Util.getMD5String(newPwd);
            // The phone validation code travels in the key field. clientId comes from the
            // inherited imei field, not from a fresh ToolUtils.getImei call. sign gets the name
            // and type joined, for example "bob" and 2 give "bob2".
            String body = "accName=" + accName +
                    "&type=" + type +
                    "&accPwd=" + accPwdOld +
                    "&accPwdNew=" + accPwdNew +
                    "&key=" + phoneValCode +
                    "&clientId=" + imei +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(accName + type);
            result = postForm(updateOrForgetPwdUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 指定组织客流统计
     *
     * @return String
     */
    public static String getPassengerFlow(PassengerFlowRequest request) {
        // Starts empty. If building the body throws, body stays empty and getText is still called
        // with it.
        String body = "";
        try {
            // Values come straight from the request getters without encoding. The signed text is
            // orgnIds followed by density, so its exact form depends on what those getters return.
            body = "orgnIds=" + request.getOrgnIds() +
                    "&density=" + request.getDensity() +
                    "&begintime=" + request.getBegintime() +
                    "&endtime=" + request.getEndtime() +
                    "&clientId=" + request.getClientId() +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(request.getOrgnIds() + request.getDensity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(passengerFlowUrl, body);
    }


    /**
     * 指定组织，某时间段，某些类型的告警信息
     *
     * @return String
     */
    public static String getAlarmStatByOrgn(AlarmStatByOrgnRequest request) {
        String body = "";
        try {
            // The form field is named orgnId, but it carries getOrgnIds(), the same value
            // getPassengerFlow sends as orgnIds. The signed text is that value followed by the
            // alarm types.
            body = "orgnId=" + request.getOrgnIds() +
                    "&alarmTypes=" + request.getAlarmTypes() +
                    "&begintime=" + request.getBegintime() +
                    "&endtime=" + request.getEndtime() +
                    "&clientId=" + request.getClientId() +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(request.getOrgnIds() + request.getAlarmTypes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(alarmStatByOrgnUrl, body);
    }


    /**
     * 获取事件统计信息
     *
     * @return String
     */
    public static String getEventStat(EventStatRequest request) {
        String body = "";
        try {
            // The signed text is the organization ids followed by the begin time. endTime is sent
            // but not signed. The parameter names here use capital T (beginTime), unlike
            // getPassengerFlow.
            body = "orgnId=" + request.getOrgnIds() +
                    "&beginTime=" + request.getBegintime() +
                    "&endTime=" + request.getEndtime() +
                    "&clientId=" + request.getClientId() +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(request.getOrgnIds() + request.getBegintime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(eventStatUrl, body);
    }

    /**
     * 获取事件统计信息(完全查询)
     *
     * @return String
     */
    public static String getEventFullStat(EventStatRequest request) {
        String body = "";
        try {
            // Unlike getEventStat, this adds accountId and typeIds. The "" between the two signed
            // values forces string joining, so account 5 and organization ids 12 sign as "512"
            // rather than a sum.
            body = "accountId=" + request.getAccountId() +
                    "&orgnId=" + request.getOrgnIds() +
                    "&typeIds=" + request.getTypeIds() +
                    "&beginTime=" + request.getBegintime() +
                    "&endTime=" + request.getEndtime() +
                    "&clientId=" + request.getClientId() +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(request.getAccountId() +"" + request.getOrgnIds());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(getEventFullStatUrl, body);
    }


    /**
     * 添加门店收藏信息
     *
     * @return String
     */
    public static String addFavoriteStore(long id) {
        // This long overload sends only accountId, with no store id, and uses getText. A call with
        // a single int argument also resolves here by widening to long, while
        // addFavoriteStore(int, int) posts both ids.
        String body = "";
        try {
            // sign gets the id followed by the owner string, for example 42 gives "42tgandroid".
            // Most single-id calls below sign the same way.
            body = "accountId=" + id +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(id + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(addFavoriteStoreUrl, body);
    }


    /**
     * 删除门店收藏信息
     *
     * @return String
     */
    public static String removeFavoriteStore(long id) {
        // Same body and signature as addFavoriteStore(long), sent with getText. delFavoriteStore
        // is the variant that also names the store.
        String body = "";
        try {
            body = "accountId=" + id +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(id + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(deleteFavoriteStoreUrl, body);
    }


    /**
     * 查询门店收藏信息
     *
     * @return String
     */
    public static String selectFavoriteStore(long id) {
        // Builds exactly the same body as selFavoriteStore, which takes an int id, and sends it to
        // the same URL.
        String body = "";
        try {
            body = "accountId=" + id +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(id + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(selectFavoriteStoreUrl, body);
    }

    /**
     * 根据关键字查询门店信息
     *
     * @return String
     */
    public static String findStore(int accountId,int orgnId,String keywords) {
        // If keywords is null, p.matcher below throws before the try is reached, so the exception
        // goes to the caller.
        String body = "";
        // 去掉关键字中的非法字符
        String regEx="[/\\\\:*?<>|\"\n\t%]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(keywords);
        keywords = m.replaceAll("");
        if(keywords.endsWith("\\")) {
            keywords = keywords.substring(0,keywords.length()-1);
        }
        try {
            // The cleaned name is the only field passed through URLEncoder, so spaces and
            // non-ASCII text arrive as UTF-8 escapes. favoriteFlag is fixed at 0. The signed text
            // is accountId and orgnId joined as strings, for example 3 and 17 give "317".
            body = "accountId=" + accountId +
                    "&orgnId=" + orgnId +
                    "&favoriteFlag=" + 0 +
                    "&orgnName=" + URLEncoder.encode(keywords,"UTF-8") +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(""+ accountId + orgnId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(findStoreUrl, body);
    }


    /**
     * 获取当前门店状态信息
     *
     * @return String
     */
    public static String getStoreStatus(long id) {
        // Same body and signature as the favorite-store calls above, sent to the store status
        // endpoint with getText.
        String body = "";
        try {
            body = "accountId=" + id +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(id + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(storeStatUrl, body);
    }

    /**
     * 获取组织机构信息
     *
     * @return String
     */
    public static String getOrganInfo(OrganInfoRequest request) {
        String body = "";
        try {
            // pageNum and pageSize pass through unchanged, unlike getEventList and
            // getVisitPicList, which add one to a zero-based index. Text fields such as orgnName
            // are not encoded. The signed text is orgnName followed by orgnParentId.
            body = "orgnName=" + request.getOrgnName() +
                    "&orgnParentId=" + request.getOrgnParentId() +
                    "&orgnParentName=" + request.getOrgnParentName() +
                    "&orgnType=" + request.getOrgnType() +
                    "&orderAccId=" + request.getOrderAccId() +
                    "&bindAccId=" + request.getBindAccId() +
                    "&isParentsLimit=" + request.getIsParentsLimit() +
                    "&orgnDesc=" + request.getOrgnDesc() +
                    "&orderBy=" + request.getOrderBy() +
                    "&pageNum=" + request.getPageNum() +
                    "&pageSize=" + request.getPageSize() +
                    "&clientId=" + request.getClientId() +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(request.getOrgnName() + request.getOrgnParentId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(organInfoUrl, body);
    }

    /**
     * Looks up cameras for one organization id. It builds the signed body, turns each space into
     * %20, prints the result to standard output and returns getText's reply. It returns an empty
     * string if anything throws.
     */
    public static String getCameraByOrganize(int organizeId) {
        String result = "";
        try {
            String body = "orgnId=" + organizeId +
                    "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&plainTexts=" + sign(organizeId + "tgandroid");
            // replaceAll takes a regular expression, but a single space matches itself literally.
            // No other character is escaped.
            String query = body.replaceAll(" ","%20");
            System.out.println("getOrganizeUrl : " + query);
            result = getText(camByOrgnIdUrl, query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取给定组织客流趋势
     *
     * @return String
     */
    public static String getPassengerFlowPeek(PassengerFlowPeekRequest request) {
        String body = "";
        try {
            // days is sent and also signed after the organization ids, so changing the period
            // changes the signed text.
            body = "orgnId=" + request.getOrgnIds() +
                    "&days=" + request.getDays() +
                    "&clientId=" + request.getClientId() +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(request.getOrgnIds() + request.getDays());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(passengerFlowPeekUrl, body);
    }

    /**
     * 收藏门店
     *
     * @return String
     */
    public static String addFavoriteStore(int accountId,int orgnId) {
        String body = "";
        try {
            // This overload sends both ids with postForm. The leading "" makes the signed text a
            // string join: account 3 and store 17 give "317", whereas without it the two ints
            // would be added to 20.
            body = "accountId=" + accountId +
                    "&orgnId=" + orgnId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign("" + accountId + orgnId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postForm(addFavoriteStoreUrl, body);
    }

    /**
     * 取消收藏门店
     *
     * @return String
     */
    public static String delFavoriteStore(int accountId,int orgnId) {
        String body = "";
        try {
            // Mirrors the int addFavoriteStore: same fields and same signed text, posted to the
            // delete URL.
            body = "accountId=" + accountId +
                    "&orgnId=" + orgnId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign("" + accountId + orgnId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postForm(deleteFavoriteStoreUrl, body);
    }

    /**
     * 获取收藏门店列表
     *
     * @return String
     */
    public static String selFavoriteStore(int accountId) {
        String body = "";
        try {
            // int + "tgandroid" joins as text, for example 9 gives "9tgandroid", the same text the
            // long overloads produce for that id.
            body = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(accountId + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getText(selectFavoriteStoreUrl, body);
    }


    /**
     * 获取门店巡检的路线列表
     *
     * @return String
     */
    public static String getVisitList(long accountId) {
        String result = "";
        try {
            // Fetches the inspection plans for one account with getText. Any exception leaves the
            // result empty.
            String body = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(accountId + "tgandroid");
            result = getText(selectStoreInspectionPlanUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除门店巡检
     *
     * @return String
     */
    public static String deletePlan(long accountId, int planId) {
        String result = "";
        try {
            // Sent with postForm. The signed text is accountId and planId joined, for example 42
            // and 7 give "427".
            String body = "accountId=" + accountId +
                    "&planId=" + planId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(""+accountId + planId);
            result = postForm(deleteStoreInspectionPlanUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 启用或停用门店巡检
     *
     * @return String
     */
    public static String switchPlan(long accountId, int planId, int status) {
        String result = "";
        try {
            // status is sent but not signed, so enabling and disabling the same plan produce the
            // same signed text as deletePlan does for it.
            String body = "accountId=" + accountId +
                    "&planId=" + planId +
                    "&status=" + status +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign("" + accountId + planId);
            result = postForm(switchStoreInspectionPlanUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取门店巡检的图片
     *
     * @param pageIndex 页码，从0开始
     * @return String
     */
    public static String getVisitPicList(int planId, int pageIndex, int pageSize) {
        String result = "";
        try {
            // Callers pass a zero-based pageIndex, and the server gets pageIndex + 1, so index 0
            // asks for page 1 and index 2 for page 3. beginTime and endTime are sent empty. sign
            // gets only the plan id as text, for example 8 gives "8".
            String body = "planId=" + planId +
                    "&beginTime=" +
                    "&endTime=" +
                    "&pageNum=" + (pageIndex + 1) +
                    "&pageSize=" + pageSize +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(planId+"");
            result = getText(selectInspectionPlanPictureUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取事件列表
     *
     * @param request 查询事件的请求值，pageNum从0开始
     * @return String
     */
    public static String getEventList(GetEventListRequest request) {
        String result = "";
        try {
            // pageNum is shifted the same way as in getVisitPicList: request.pageNum 0 is sent as
            // 1. The signed text is accountId plus handlerId with no "" in front, so two numeric
            // fields would be added while a string field joins them.
            String body = "accountId=" + request.accountId +
                    "&handlerId=" + request.handlerId +
                    "&pageNum=" + (request.pageNum + 1) +
                    "&pageSize=" + request.pageSize +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(request.accountId + request.handlerId);
            result = getText(selectEventListUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据事件id获取事件详情
     *
     * @param eventId 事件id
     * @return String
     */
    public static String getEventDetailByEId(int eventId) {
        String result = "";
        try {
            // The event id and the owner string form the signed text, for example 15 gives
            // "15tgandroid".
            String body = "eventId=" + eventId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(eventId + "tgandroid");
            result = getText(getEventByIdUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据事件id获取评论
     *
     * @param eventId 事件id
     * @return String
     */
    public static String getCommentList(long accountId, int eventId) {
        String result = "";
        try {
            // The signed text is accountId and eventId joined as strings, for example 42 and 15
            // give "4215".
            String body = "accountId=" + accountId +
                    "&eventId=" + eventId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(""+ accountId + eventId);
            result = getText(commentListUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据事件id处理评论
     *
     * @param status  处理状态
     * @param eventId 事件id
     * @return String
     */
    public static String dealComment(int status, int eventId) {
        String result = "";
        // This line is outside the try, so if getCurrentUser() or getId() throws, the exception
        // reaches the caller instead of producing an empty string.
        long accountId = TgApplication.getCurrentUser().getId();
        try {
            // accountId is sent but not signed. The signed text is eventId then status, for
            // example event 8 with status 2 gives "82".
            String body = "eventId=" + eventId +
                    "&status=" + status +
                    "&accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(""+ eventId + status);
            // The status change is posted, unlike the event reads above, which use getText.
            result = postForm(updateEventStatusUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 根据机构获取可用人员
     *
     * @param typeId    未使用
     * @param accountId 账号id
     * @return String
     */
    public static String getDealUserList(int typeId, long accountId) {
        String result = "";
        try {
            // Only accountId goes into the body, and typeId is not read anywhere in this method.
            String body = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(accountId + "tgandroid");
            result = getText(getAccountByOrgnIdUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询事件类型列表
     *
     * @param accountId 账号id
     * @return String
     */
    public static String getEventTypeLst(long accountId) {
        String result = "";
        try {
            // Same single-id body as getDealUserList, sent to the event type list endpoint.
            String body = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(accountId + "tgandroid");
            result = getText(selectEventTypeListUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 新建事件
     *
     * @param request 新建事件的请求值
     * @return String
     */
    public static String createVisitEvent(CreateEventRequest request) {
        String result = "";
        try {
            // remark is URL-encoded as UTF-8. URLEncoder.encode throws on a null remark, which
            // lands in the catch and leaves an empty result. appType and msgRecApps are both fixed
            // at 22. The ids are sent as held in the request.
            String body = "accountId=" + request.accountId +
                    "&orgnId=" + request.orgnId +
                    "&typeIds=" + request.typeIds +
                    "&handlerIds=" + request.handlerIds +
                    "&fileId=" + request.fileId +
                    "&remark=" + URLEncoder.encode(request.remark, "UTF-8") +
                    "&appType=" + 22 +
                    "&msgRecApps=" + 22 +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign("" + request.accountId + request.orgnId);
            // Posted with postForm, and the reply is returned as raw text.
            result = postForm(addEventUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传文件到云盘
     *
     * @param accountId 账号id
     * @param fileDesc  文件描述
     * @param type      类型
     * @param filePath  上传文件路径
     * @return String
     */
    public static String uploadCloudFile(long accountId, String fileDesc, int type, String filePath) {
        String result = "";
        // new File throws on a null path before the try. A path that does not exist returns an
        // empty string before any request is made.
        File file = new File(filePath);
        if (!file.exists()) {
            return result;
        }
        try {
            // The parameters are handed to uploadFile as a map next to the file, which is passed
            // under the name "file", so they are not joined into a body string here.
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", String.valueOf(type));
            params.put("accountId", String.valueOf(accountId));
            params.put("fileDesc", fileDesc);
            params.put("clientId", ToolUtils.getImei(TgApplication.getContext()));
            params.put("owner", "tgandroid");
            // The leading "" joins type and account as text, for example type 1 and account 42
            // give "142".
            params.put("plainTexts", sign("" + type + accountId));
            String timestamp = ToolUtils.getImageName();
            // Only the text after the first underscore of the generated image name is sent, so
            // "abc_123" sends "123". A name with no underscore is sent whole, because indexOf
            // returns -1 and the substring then starts at 0.
            params.put("timestamp", timestamp.substring(timestamp.indexOf("_") + 1, timestamp.length()));
            result = uploadFile("file", saveCloudFileUrl, file, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 添加门店巡检
     *
     * @return String
     */
    public static String addVisitPlan(AddVisitPlanRequest request) {
        String result = "";
        try {
            // name, orgnIds, deviceIds and times are sent as held in the request, with no
            // encoding. sign gets accountId + name, which joins as text when name is a String.
            String body = "accountId=" + request.accountId +
                    "&name=" + request.name +
                    "&orgnIds=" + request.orgnIds +
                    "&deviceIds=" + request.deviceIds +
                    "&times=" + request.times +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(request.accountId + request.name);
            result = postForm(addStoreInspectionPlanUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


/**********************************用户操作类接口**********************************************/
    /**
     * 获取用户信息
     * @param accountId 用户id
     * @return 用户信息，失败时为null
     */
    public static UserInfo getUserInfo(long accountId, String clientId){
        // Stays null unless the reply parses and its "result" is 0. A missing "result" counts as
        // -1, and an empty reply also gives null.
        UserInfo info = null;
        try {
            String body = "accountId=" + accountId +
                    "&owner=tgandroid" +
                    "&clientId=" + clientId +
                    "&plainTexts=" + sign(accountId + "tgandroid");
            // Uses the clientId passed in by the caller, not the device IMEI lookup most other
            // methods make.
            String response = getText(getAccountInfoUrl, body);
            if(!TextUtils.isEmpty(response)){
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.optInt("result", -1);
                // Inside this branch the strict getters are used, so a missing or mistyped field
                // throws JSONException into the catch. Because info is already assigned by then,
                // the final return hands back the partly filled object rather than null.
                if(result == 0){
                    info = new UserInfo();
                    JSONObject msgObject = jsonObject.getJSONObject("msg");
                    info.setId(msgObject.getLong("id"));
                    info.setAccName(msgObject.getString("accName"));
                    info.setAccStatus(msgObject.getInt("accStatus"));
                    info.setAccAllowloginnum(msgObject.getInt("accAllowloginnum"));
                    info.setAccLastlogin(msgObject.getString("accLastlogin"));
                    info.setAccPhone(msgObject.getString("accPhone"));
                    info.setAccEmail(msgObject.getString("accEmail"));
                    info.setAccNickName(msgObject.getString("accNickName"));
                    // accAge may be null, empty, a number or numeric text. Null or empty gives 0.
                    // Anything else goes through String.valueOf and is parsed, so both 30 and "30"
                    // give 30, while text like "abc" throws NumberFormatException into the catch.
                    if(msgObject.isNull("accAge") || TextUtils.isEmpty(String.valueOf(msgObject.get("accAge")))){
                        info.setAccAge(0);
                    }else{
                        info.setAccAge(Integer.parseInt(String.valueOf(msgObject.get("accAge"))));
                    }
                    // accSex follows the same rule as accAge: null or empty becomes 0, anything
                    // else is parsed as an int.
                    if(msgObject.isNull("accSex") || TextUtils.isEmpty(String.valueOf(msgObject.get("accSex")))){
                        info.setAccSex(0);
                    }else{
                        info.setAccSex(Integer.parseInt(String.valueOf(msgObject.get("accSex"))));
                    }

                    info.setAccIcon(msgObject.getString("accIcon"));
                    info.setAccLevel(msgObject.getInt("accLevel"));
                    info.setAccExpiredate(msgObject.getString("accExpiredate"));
                    info.setChildAccNum(msgObject.getInt("childAccNum"));
                    info.setMaxAccNum(msgObject.getInt("maxAccNum"));
                    info.setMaxDeviceNum(msgObject.getInt("maxDeviceNum"));
                    info.setCurrDeviceNum(msgObject.getInt("currDeviceNum"));
                    info.setMaxCamNum(msgObject.getInt("maxCamNum"));
                    return info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 更新用户头像
     * @param accountId 用户id
     * @param filePath 头像路径
     * @return 成功返回0，否则-1
     */
    public static int updateUserHead(int accountId, String filePath, String clientId){
        int code = -1;
        // new File throws on a null path before the try. A missing file returns -1 at once, with
        // no request made.
        File file = new File(filePath);
        if (!file.exists()) {
            return code;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            // The accountId form field is the current user's id from TgApplication. The accountId
            // parameter is used only in the signed text, for example 42 gives "42tgandroid".
            params.put("accountId", "" + TgApplication.getCurrentUser().getId());
            params.put("owner", "tgandroid");
            params.put("clientId", clientId);
            params.put("plainTexts", sign(accountId + "tgandroid"));
            // The avatar is uploaded with the parameters through uploadFile, and the reply's
            // "result" decides the return code.
            String response = uploadFile("file", updateAccHeadUrl, file, params);
            if(!TextUtils.isEmpty(response)){
                JSONObject jsonObject = new JSONObject(response);
                // A result other than 0, an empty reply or any exception all end at -1.
                code = jsonObject.optInt("result", -1);
                if(code == 0){
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 更新用户信息
     * @return 成功返回0，否则-1
     */
    public static int updateAccount(UserInfo userInfo, String clientId){
        int code = -1;
        try {
            // Only phone, email, nickname, sex and age come from userInfo, and the id comes from
            // the current user. Password, login count, address, status, level and description are
            // sent empty. nickName alone is URL-encoded, so a null nickname throws into the catch
            // and returns -1.
            String body = "accId=" + TgApplication.getCurrentUser().getId() +
                    "&accPwdNew=" +
                    "&accAllowloginnum=" +
                    "&accPhone=" + userInfo.getAccPhone() +
                    "&accEmail=" + userInfo.getAccEmail() +
                    "&accAddr=" +
                    "&accStatus=" +
                    "&accountLevel=" +
                    "&accDesc=" +
                    "&nickName=" + URLEncoder.encode(userInfo.getAccNickName(), "UTF-8") +
                    "&sex=" + userInfo.getAccSex() +
                    "&age=" + userInfo.getAccAge() +
                    "&clientId=" + clientId +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(TgApplication.getCurrentUser().getId() + "");
            // The reply's "result" field is checked next: 0 returns 0, and anything else falls
            // through to -1.
            String response = postForm(updateAccountUrl, body);
            if(!TextUtils.isEmpty(response)){
                JSONObject jsonObject = new JSONObject(response);
                code = jsonObject.optInt("result", -1);
                if(code == 0){
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**********************************商铺评分接口**********************************************/
    public static String getAppraisalTemplateList(long accountId) {
        String result = "";
        try {
            // Same single-id body and signature as the other account-scoped queries, sent with
            // getText to the appraisal template endpoint.
            String body = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(accountId + "tgandroid");
            result = getText(getAppraisalTemplateListUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches an appraisal report for one account, template, organization and time range. Account
     * and template id are signed as joined text, for example 5 and 3 give "53". orgnId and the
     * times are sent but not signed.
     */
    public static String getAppraisalReport(AppraisalReportRequest request) {
        String result = "";
        try {
            String body = "accountId=" + request.getAccountId() +
                    "&tempId=" + request.getTempId() +
                    "&orgnId=" + request.getOrgnId() +
                    "&beginTime=" + request.getBeginTime() +
                    "&endTime=" + request.getEndTime() +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + sign(""+request.getAccountId() + request.getTempId());
            result = getText(getAppraisalReportUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the account-scoped body to the random inspection picture endpoint with getText. It
     * returns the raw reply, or an empty string if anything throws.
     */
    public static String randomInspectionPicture(long accountId) {
        String result = "";
        try {
            String body = "accountId=" + accountId +
                    "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&plainTexts=" + sign(accountId + "tgandroid");
            result = getText(randomInspectionPictureUrl, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
