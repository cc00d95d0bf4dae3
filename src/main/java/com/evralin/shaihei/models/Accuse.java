/*
 * Files a report against a feed and reports the outcome through an OperationCallback. The
 * constructor loads the selectable report reasons from string resources. accuseFeed checks the
 * input, joins the chosen reasons into one '#'-separated string and sends them through
 * AutoParseWS. handleResult turns the web reply into the callback's error and data.
 */
package com.evralin.shaihei.models;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.xgvolleyex.WebCaller;

import java.util.List;

/**
 * 举报。
 */
public class Accuse {
    /**
     * The ordinal is sent to the server as the report type: AccuseFeed is 0, AccuseComment is 1
     * and AccusePerson is 2, so reordering the constants changes the codes sent.
     */
    public enum AccuseType {
        // feed id
        AccuseFeed,
        AccuseComment,
        AccusePerson;
    }

    private Context mContext;
    // 所有举报内容
    private String[] allAccuseReasons;

    public Accuse(Context context) {
        // The reasons are read through the caller's context, but only the application context is
        // kept for later web calls.
        allAccuseReasons = context.getResources().getStringArray(R.array.accuse_contents);
        mContext = context.getApplicationContext();
    }

    /**
     * 获取系统提供的所有举报内容。
     *
     * @return 获取系统提供的所有举报内容。
     */
    public String[] getAllAccuseReasons() {
        return allAccuseReasons;
    }

    /**
     * 举报feed事件。<br>
     * 至少需要提供一条反馈内容，否则会提示反馈内容为空。
     *
     * @param reasons 反馈内容。
     * @param feedId 被举报的feed id。
     * @param otherReason 其他举报理由。
     * @param callback 举报结果回调。
     */
    public void accuseFeed(List<String> reasons, long feedId, String otherReason,
            OperationCallback callback) {
        // A feed id of 0 counts as missing and throws an unchecked exception instead of reaching
        // the callback.
        if (feedId == 0) {
            throw new RuntimeException("You should pass the feed id when you want to accuse some feed");
        }

        // A null or empty reason list skips the web call and reports the local empty-reason error
        // to the callback at once.
        if (reasons != null && !reasons.isEmpty()) {
            final OperationCallback finalCallback = callback;
            AutoParseWS ws = new AutoParseWS(mContext);
            TypeToken<ShaiHeiWebResult> webResultType = new TypeToken<ShaiHeiWebResult>() {
            };
            ws.accuse(AccuseType.AccuseFeed.ordinal(), getFormatReason(reasons), feedId, otherReason,
                    null, webResultType, new WebCaller.WebCallback() {
                        @Override
                        public void onWebCallFinish(boolean isSuccess, Object obj) {
                            // The cast matches the ShaiHeiWebResult TypeToken passed to ws.accuse
                            // above.
                            handleResult(isSuccess, (ShaiHeiWebResult) obj, finalCallback);
                        }
                    });
        } else {
            callback.onResultReceived(JRError.getLocalFailError(R.string.accuse_reason_empty), null);
        }
    }

    /**
     * 处理举报结果。
     *
     * @param isSuccess 是否操作成功。
     * @param webResult webservice返回结果对象。
     * @param callback 操作返回回调。
     */
    final void handleResult(boolean isSuccess, ShaiHeiWebResult webResult,
            OperationCallback callback) {
        // On a failed request the callback gets a generic request-failed error and null data;
        // otherwise the server's error description and data are forwarded unchanged.
        if (isSuccess == false) {
            callback.onResultReceived(
                    JRError.getWebFailCommonError(R.string.web_req_fail), null);
        } else {
            callback.onResultReceived(webResult.getErrorDescript(), webResult.getData());
        }
    }

    /**
     * 将原始举报原因转化成相应的字符串。<br>
     * 举报理由之间使用 # 分隔。如：一、二，表达式为一#二。
     *
     * @param rawReasons 原始举报理由。
     *
     * @return 转换后的字符串。
     */
    private String getFormatReason(List<String> rawReasons) {
        // Joins the reasons with '#' only between items: ["a", "b", "c"] gives "a#b#c", and a
        // single reason gives itself with no separator.
        StringBuilder retString = new StringBuilder();

        for (int i = 0; i < rawReasons.size(); i++) {
            retString.append(rawReasons.get(i));

            if (i != rawReasons.size() - 1) {
                retString.append("#");
            }
        }

        return retString.toString();
    }
}
