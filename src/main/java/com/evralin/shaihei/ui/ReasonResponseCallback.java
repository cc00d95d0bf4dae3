/*
 * Parses the accuse page's JSON reply into the Reasons holder and passes both of its fields
 * straight to AccuseActivity.submitAccuse.
 */
package com.evralin.shaihei.ui;

import com.xg.webview.bridge.BridgeCallback;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;

/**
 * The accuse page's answer to "getReason": {"reasons": [the chosen reasons], "otherReason": the typed text}.
 * It is submitted as it is.
 */
class ReasonResponseCallback implements BridgeCallback {
    final AccuseActivity activity;

    ReasonResponseCallback(AccuseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(String data) {
        Reasons reasons = JsonParser.parseJson(data, Reasons.class);
        activity.submitAccuse(reasons.reasons, reasons.otherReason);
    }

    /**
     * The fields have the same names as the page's JSON keys, so keep the two in step if either
     * one changes.
     */
    static class Reasons {
        ArrayList<String> reasons;
        String otherReason;
    }
}
