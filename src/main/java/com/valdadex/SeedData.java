/*
 * Holds one referrer or LTV row as ContentValues keyed by column name, with every column seeded to
 * a string default. setDbData fills a new row with the given fields plus device and locale data
 * and drops _id. getSendData turns the referrer's own key=value pairs and the fixed columns into a
 * URL-encoded query string, and appendSendData adds further columns. The sent_flg helpers and
 * isDefault read the same map.
 */
package com.valdadex;

import android.content.ContentValues;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * @note 送信データ抽象クラス。
 * 
 */
abstract class SeedData implements SeedPrivateConstants {
    /** ---------------------------------------------
     * フィールド共通項目
     ----------------------------------------------- */

    // データを保存するValues
    protected ContentValues values;

    // id
    private static final String DEFAULT_ID = "0";

    // REFERRER
    private static final String DEFAULT_REFERRER = "";

    // DATE
    private static final String DEFAULT_DATE = "";

    // PACKAGE
    private static final String DEFAULT_PKG_NAME = "";

    // INCH
    private static final String DEFAULT_INCH = "0";

    // UA
    private static final String DEFAULT_UA = "";

    // COUNTRY
    private static final String DEFAULT_COUNTRY = "";

    // LANGUAGE
    private static final String DEFAULT_LANGUAGE = "";

    // SENT_FLG
    private static final String DEFAULT_SENT_FLG = "0";// 0:未送信,1:送信済,2:現在送信中

    // REG_DATE
    private static final String DEFAULT_REG_DATE = "";

    // コンストラクタ
    SeedData() {
        super();
        values = new ContentValues();

        // Every column gets a string default, so the getters return "" or "0" rather than null
        // until a setter overwrites them; _id starts as "0".
        setId(DEFAULT_ID);
        setReferrer(DEFAULT_REFERRER);
        setDate(DEFAULT_DATE);
        setPkgName(DEFAULT_PKG_NAME);
        setInch(DEFAULT_INCH);
        setUa(DEFAULT_UA);
        setCountry(DEFAULT_COUNTRY);
        setLanguage(DEFAULT_LANGUAGE);
        setSentFlg(DEFAULT_SENT_FLG);
        setRegDate(DEFAULT_REG_DATE);
    }

    /**
     * IDを受け取ります。
     *
     * @return ID。
     */
    String getId() {
        return values.getAsString("_id");
    }

    /**
     * IDを設定します。
     *
     * @param id ID
     */
    void setId(final String id) {
        values.put("_id", id);
    }

    /**
     * パッケージ名を受け取ります。
     *
     * @return パッケージ名
     */
    String getPkgName() {
        return values.getAsString("pkg_name");
    }

    /**
     * パッケージ名を設定します。
     *
     * @param pkgName パッケージ名
     */
    void setPkgName(final String pkgName) {
        values.put("pkg_name", pkgName);
    }

    /**
     * REFERRERを受け取ります。
     *
     * @return REFERRER
     */
    String getReferrer() {
        return values.getAsString("referrer");
    }

    /**
     * REFERRERを設定します。
     *
     * @param referrer REFERRER
     */
    void setReferrer(final String referrer) {
        values.put("referrer", referrer);
    }

    /**
     * インチを受け取ります。
     *
     * @return インチ
     */
    String getInch() {
        return values.getAsString("inch");
    }

    /**
     * インチを設定します。
     *
     * @param inch インチ
     */
    void setInch(final String inch) {
        values.put("inch", inch);
    }

    /**
     * UAを受け取ります。
     *
     * @return UA
     */
    String getUa() {
        return values.getAsString("ua");
    }

    /**
     * UAを設定します。
     *
     * @param ua UA
     */
    void setUa(final String ua) {
        values.put("ua", ua);
    }

    /**
     * カントリーを受け取ります。
     *
     * @return カントリー
     */
    String getCountry() {
        return values.getAsString("country");
    }

    /**
     * カントリーを設定します。
     *
     * @param country カントリー
     */
    void setCountry(final String country) {
        values.put("country", country);
    }

    /**
     * ランゲージを受け取ります。
     *
     * @return ランゲージ
     */
    String getLanguage() {
        return values.getAsString("language");
    }

    /**
     * ランゲージを設定します。
     *
     * @param language ランゲージ
     */
    void setLanguage(final String language) {
        values.put("language", language);
    }

    /**
     * 日付を受け取ります。
     *
     * @return 日付
     */
    String getDate() {
        return values.getAsString("date");
    }

    /**
     * 日付を設定します。
     *
     * @param date 日付
     */
    void setDate(final String date) {
        values.put("date", date);
    }

    /**
     * 送信済みフラグを受け取ります。
     *
     * @return 送信済みフラグ
     */
    String getSentFlg() {
        return values.getAsString("sent_flg");
    }

    /**
     * 送信済みフラグを設定します。
     *
     * @param sendFlg 送信済みフラグ(0:未送信,1:送信済,2:現在送信中)
     */
    void setSentFlg(final String sendFlg) {
        values.put("sent_flg", sendFlg);
    }

    /**
     * 未送信フラグの状態を受け取ります。
     *
     * @return true,false
     */
    boolean isUnsend() {
        // sent_flg is compared as a string: "0" unsent, "1" sent, "2" sending. Any other value
        // makes isUnsend, isSent and isSending all false.
        return "0".equals(getSentFlg());
    }

    /**
     * 送信済みフラグの状態を受け取ります。
     *
     * @return true,false
     */
    boolean isSent() {
        return "1".equals(getSentFlg());
    }

    /**
     * 現在送信中フラグの状態を受け取ります。
     *
     * @return true,false
     */
    boolean isSending() {
        return "2".equals(getSentFlg());
    }

    /**
     * 登録日時を受け取ります。
     *
     * @return 登録日時
     */
    String getRegDate() {
        return values.getAsString("reg_date");
    }

    /**
     * 登録日時を設定します。
     *
     * @param regDate 登録日時
     */
    void setRegDate(final String regDate) {
        values.put("reg_date", regDate);
    }

    /**
     * @note 新規行の値(端末情報、登録日時)を設定します。_idは持たず、SQLiteが採番します。
     * @param context コンテキスト
     * @param referrer REFERRER
     * @param pkgName パッケージ名
     * @param date 日付
     */
    void setDbData(final Context context, final String referrer, final String pkgName, final String date) {
        setReferrer(referrer);
        setDate(date);
        setPkgName(pkgName);
        // The device fields (inch, user agent, country, language) and the GMT registration date
        // are read at call time, not passed in by the caller.
        setInch(SeedUtils.getInch(context));
        setUa(SeedUtils.getUserAgent());
        setCountry(LocaleUtils.getCountry(context));
        setLanguage(LocaleUtils.getLanguage(context));
        setRegDate(SeedUtils.getCurrentDateGmt());
        values.remove("_id");
    }

    /**
     * @note 送信する文字列に項目を加えます。
     * @param data 送信する文字列
     * @param keys 加える項目
     * @exception UnsupportedEncodingException エンコードエラー
     */
    String appendSendData(final String data, final String... keys) throws UnsupportedEncodingException {
        // Each key adds "&key=value" with the value URL-encoded in UTF-8 and null sent as "".
        // Example: data "a=1", key sent_flg holding "0" gives "a=1&sent_flg=0". The leading "&"
        // assumes data already holds at least one pair.
        final StringBuilder sb = new StringBuilder(data);
        for(final String key : keys) {
            final String val = values.getAsString(key);
            sb.append("&");
            sb.append(key);
            sb.append("=");
            sb.append(URLEncoder.encode(val == null ? "" : val, "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * @note REFERRER文字列をデコードして、取得します。
     * @param referrer REFERRER
     * @return UTF-8変換後のREFERRER
     */
    static String getDecodedReferrer(final String referrer) {
        String ret = "";
        try {
            // Any throwable, such as a malformed % sequence, is swallowed and "" is returned.
            ret = URLDecoder.decode(referrer, "UTF-8");
        } catch(UnsupportedEncodingException e) {
        } catch(Throwable e) {
        }
        return ret;
    }

    /**
     * @note 送信する文字列を受け取ります。
     * @exception UnsupportedEncodingException エンコードエラー
     */
    String getSendData() throws UnsupportedEncodingException {
        // Keys are written in the fixed keyList order. The referrer is not sent under its own key
        // but as its own pairs, with each value re-encoded; the other keys are sent as key=encoded
        // value.
        final StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        final String[] keyList = {
                "referrer", "date", "pkg_name", "inch", "ua", "country", "language"
        };
        for(final String key : keyList) {
            final String val = values.getAsString(key);
            if(key.equals("referrer")) {
                // An empty referrer adds nothing, so date becomes the first pair with no leading
                // "&".
                if( !"".equals(val)) { // Referrerが存在しなければ何もしない
                    final String[] kvs = val.split("&");
                    for(int i = 0; i < kvs.length; i++ ) {
                        if(isFirst) {
                            isFirst = false;
                        } else {
                            sb.append("&");
                        }
                        // The limit of 2 keeps any later "=" in the value. Example: "utm_source=a
                        // b&x" gives "utm_source=a+b&x=", because a pair with no "=" still gets
                        // "=" and an empty value.
                        final String[] entry = kvs[i].split("=", 2);
                        if(entry.length > 0) {
                            sb.append(entry[0]);
                            sb.append("=");
                            if(entry.length > 1) {
                                sb.append(URLEncoder.encode(entry[1], "UTF-8"));
                            }
                        }

                    }
                }

            } else {
                if(isFirst) {
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(URLEncoder.encode(val, "UTF-8"));

            }
        }
        return sb.toString();
    }

    /**
     * @note 全ての項目がデフォルト値以外か調べます。
     * @return いずれかの項目がデフォルト値ならfalse
     */
    boolean isDefault() {
        // Returns true only if every column differs from its default; one default column gives
        // false. A freshly built object returns false, and so does any row whose sent_flg is still
        // "0".
        boolean ret = true;
        if(DEFAULT_ID.equals(getId())) {
            ret = false;
        }
        if(DEFAULT_REFERRER.equals(getReferrer())) {
            ret = false;
        }
        if(DEFAULT_DATE.equals(getDate())) {
            ret = false;
        }
        if(DEFAULT_PKG_NAME.equals(getPkgName())) {
            ret = false;
        }
        if(DEFAULT_INCH.equals(getInch())) {
            ret = false;
        }
        if(DEFAULT_UA.equals(getUa())) {
            ret = false;
        }
        if(DEFAULT_COUNTRY.equals(getCountry())) {
            ret = false;
        }
        if(DEFAULT_LANGUAGE.equals(getLanguage())) {
            ret = false;
        }
        if(DEFAULT_SENT_FLG.equals(getSentFlg())) {
            ret = false;
        }
        if(DEFAULT_REG_DATE.equals(getRegDate())) {
            ret = false;
        }
        return ret;
    }
}
