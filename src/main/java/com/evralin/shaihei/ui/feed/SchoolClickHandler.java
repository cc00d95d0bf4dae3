/*
 * Opens the school feed screen for a school icon tapped in the timeline web view, and logs the tap
 * first.
 */
package com.evralin.shaihei.ui.feed;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.ui.school.SchoolFeedsActivity;

/**
 * webview内, 学校信息图标的点击事件响应动作. 参数 0 取 presenter 的学校, 1 取 presentee 的学校
 *
 */
class SchoolClickHandler implements BridgeHandler {

    final FeedsTimeLineActivity activity;

    SchoolClickHandler(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        MobclickAgent.onEvent(activity.getApplicationContext(), "a2b_school_click");
        // The data must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException before any school is chosen. For example, "1" selects the
        // presentee's school.
        int intData = Integer.valueOf(data);
        School school = null;
        if (intData == 0) {
            school = activity.presenter.getSchool();
        } else if (intData == 1) {
            school = activity.presentee.getSchool();
        }
        // Any value other than 0 or 1, or a person without a school, leaves school null, and then
        // nothing opens.
        if (school != null) {
            Intent goSchool = new Intent(activity.getApplicationContext(),
                    SchoolFeedsActivity.class);
            // The School is passed under "currentSchool", so the receiving screen must read that
            // same key.
            goSchool.putExtra("currentSchool", school);
            activity.startActivity(goSchool);
        }
    }
}
