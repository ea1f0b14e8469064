/*
 * Builds the stored row and the form body for the install referrer. getDbData decodes the raw
 * referrer before storing it and adds the carrier name from TelephonyUtils. getSendData appends
 * the operator field after the parent's fields.
 */
package com.valdadex;

import android.content.ContentValues;
import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * @note REFERRER送信データクラス。
 * 
 */
final class SeedReferrer extends SeedData {

    /**
     * @note 新規行の値を受け取ります。
     * @param referrer デコード前のREFERRER
     */
    static ContentValues getDbData(final Context context, final String referrer, final String pkgName, final String date) {
        final SeedReferrer ret = new SeedReferrer();
        // Because of this decoding, a stored row holds "utm_source=ad1&utm_medium=banner" rather
        // than its percent-encoded form.
        ret.setDbData(context, getDecodedReferrer(referrer), pkgName, date);
        ret.setOperator(TelephonyUtils.getOperator(context));
        return ret.values;
    }

    /**
     * オペレーターを設定します。
     *
     * @param operator オペレーター
     */
    void setOperator(final String operator) {
        values.put("operator", operator);
    }

    @Override
    String getSendData() throws UnsupportedEncodingException {
        return appendSendData(super.getSendData(), "operator");
    }
}
