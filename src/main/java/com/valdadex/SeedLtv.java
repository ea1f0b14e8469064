/*
 * Builds the stored row and the form body for a purchase or cancellation (LTV) event. getDbData
 * fills the shared fields through SeedData.setDbData and adds the four event columns to the same
 * values. getSendData appends those four columns after the fields that the parent class sends.
 */
package com.valdadex;

import android.content.ContentValues;
import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * @note LTV送信データクラス。
 * 
 */
final class SeedLtv extends SeedData {

    /**
     * @note 新規行の値を受け取ります。
     * @param referrer デコード済みのREFERRER
     */
    static ContentValues getDbData(final Context context, final String referrer, final String pkgName, final String date, final String ltvType, final String cancelFlg, final String amount, final String currency) {
        final SeedLtv ret = new SeedLtv();
        // The referrer passed here is stored as given, while SeedReferrer.getDbData decodes its
        // referrer before this same call.
        ret.setDbData(context, referrer, pkgName, date);
        ret.setLtvType(ltvType);
        ret.setCancelFlg(cancelFlg);
        ret.setAmount(amount);
        ret.setCurrency(currency);
        return ret.values;
    }

    void setLtvType(final String ltvType) {
        values.put("ltv_type", ltvType);
    }

    void setCancelFlg(final String cancelFlg) {
        values.put("cancel_flg", cancelFlg);
    }

    void setAmount(final String amount) {
        values.put("amount", amount);
    }

    void setCurrency(final String currency) {
        values.put("currency", currency);
    }

    @Override
    String getSendData() throws UnsupportedEncodingException {
        return appendSendData(super.getSendData(), "ltv_type", "cancel_flg", "amount", "currency");
    }
}
