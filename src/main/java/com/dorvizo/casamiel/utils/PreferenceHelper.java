/*
 * Saves login details, tokens and several cached JSON-like strings, plus a first-launch flag, in
 * the private SharedPreferences file named by PREF_NAME. getInstance creates one shared instance
 * and sets the static preferences and editor that all the static helpers use. Each setter passes
 * through putString or putBoolean, which commit at once, and string getters fall back to an empty
 * string. A Serializable path turns objects into base64 text kept in the same store.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Preference工具类
 */
public class PreferenceHelper {
    /**
     * Every key below shares this one file, so key strings must stay distinct.
     */
    public static final String PREF_NAME = "saveInfo";
    /**
     * Set only by the constructor, so it is null until getInstance has run once.
     */
    private static SharedPreferences preferences;
    /**
     * Replaced on every getInstance call; all setters write through whichever editor was fetched
     * last.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Built on the first getInstance call and reused after that, so a Context passed later is
     * ignored.
     */
    private static PreferenceHelper instance;
    /**
     * These strings are the stored names; renaming one means getters no longer find values saved
     * under the old name.
     */
    private String usernameKey = "username";
    private String passwordKey = "password";
    private String encodePasswordKey = "encodepassword";
    private String openTokenKey = "opentoken";
    private String loginTokenKey = "logintoken";
    private String memberInfoKey = "memberinfo";
    private String cardInfoKey = "cardinfonew";
    private String shoppingCartInfoKey = "shoppingcartinfo";
    private String freightRuleInfoKey = "freightruleinfo";
    private String waimaiShoppingCartInfoKey = "waimaishoppingcartinfo";
    private String freightRuleInfoQgsKey = "freightruleinfoqgs";
    private String happinessTreeUserInfoKey = "happinesstreeuserinfo";
    private String projectOrderInfoKey = "projectorderinfo";
    private String firstLaunchKey = "isfirstlaunch";

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (null == instance) {
            instance = new PreferenceHelper(context);
        }
        // Fetching the editor here means it is non-null before any setter runs, since setters are
        // reached only through an instance.
        editor = preferences.edit();
        return instance;
    }

    public void setUsername(String username) {
        this.putString(this.usernameKey, username);
    }

    public String getUsername() {
        return this.getString(usernameKey);
    }

    public void setPassword(String password) {
        this.putString(this.passwordKey, password);
    }

    public String getPassword() {
        return this.getString(passwordKey);
    }

    public void setEncodePassword(String ePwd) {
        this.putString(this.encodePasswordKey, ePwd);
    }

    public String getEncodePassword() {
        return this.getString(encodePasswordKey);
    }

    public void setLoginToken(String loginToken) {
        this.putString(this.loginTokenKey, loginToken);
    }

    public String getLoginToken() {
        return this.getString(loginTokenKey);
    }

    public void setOpenToken(String openToken) {
        this.putString(this.openTokenKey, openToken);
    }

    public String getOpenToken() {
        return this.getString(openTokenKey);
    }

    public void setMemberInfo(String memberInfo) {
        putString(this.memberInfoKey, memberInfo);
    }

    public String getMemberInfo() {
        return this.getString(memberInfoKey);
    }

    public void setCardInfo(String cardInfo) {
        putString(this.cardInfoKey, cardInfo);
    }

    public String getCardInfo() {
        return this.getString(cardInfoKey);
    }

    public void setShoppingCartInfo(String shoppingCartInfo) {
        this.putString(this.shoppingCartInfoKey, shoppingCartInfo);
    }

    public String getShoppingCartInfo() {
        return this.getString(shoppingCartInfoKey);
    }

    public void setFreightRuleInfo(String freightRuleInfo) {
        this.putString(this.freightRuleInfoKey, freightRuleInfo);
    }

    public String getFreightRuleInfo() {
        return this.getString(freightRuleInfoKey);
    }

    public void setWaimaiShoppingCartInfo(String shoppingCartInfo) {
        this.putString(this.waimaiShoppingCartInfoKey, shoppingCartInfo);
    }

    public String getWaimaiShoppingCartInfo() {
        return this.getString(waimaiShoppingCartInfoKey);
    }

    public void setFreightRuleInfoQgs(String freightRuleInfo) {
        this.putString(this.freightRuleInfoQgsKey, freightRuleInfo);
    }

    public String getFreightRuleInfoQgs() {
        return this.getString(freightRuleInfoQgsKey);
    }

    public void setHappinessTreeUserInfo(String userInfo) {
        this.putString(this.happinessTreeUserInfoKey, userInfo);
    }

    public String getHappinessTreeUserInfo() {
        return this.getString(happinessTreeUserInfoKey);
    }

    public void setProjectOrderInfo(String projectorderinfo) {
        this.putString(this.projectOrderInfoKey, projectorderinfo);
    }

    public String getProjectOrderInfo() {
        return this.getString(projectOrderInfoKey);
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        this.putBoolean(this.firstLaunchKey, isFirstLaunch);
    }

    public boolean isFirstLaunch() {
        // The default of true makes a fresh install report a first launch until
        // setFirstLaunch(false) has been stored.
        return this.getBoolean(this.firstLaunchKey, true);
    }

    private static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes to disk on the calling thread and returns a success flag that is discarded
        // here.
        editor.commit();
    }

    private static boolean getBooleanValue(String key) {
        // A missing key reads as false here, unlike isFirstLaunch, which defaults to true.
        return getBoolean(key, false);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private static void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    private static String getString(String key) {
        // A missing key and a stored empty string both return "", so callers cannot tell them
        // apart; getObject treats both as no object.
        return preferences.getString(key, "");
    }

    /**
     * Serialization errors are printed and swallowed, so a failed write leaves the earlier value
     * in place.
     */
    private static <T extends Serializable> void putSerializable(String key, T t) {
        try {
            putObject(key, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static <T extends Serializable> T getSerializable(String key) {
        try {
            // The cast is unchecked against T, so a stored object of another Serializable type
            // gets past this catch and fails only at the caller's assignment.
            return (T) getObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a decode, stream or class-loading error; a missing key yields null earlier
        // through getObject.
        return null;
    }

    private static void putObject(String key, Object obj) throws IOException {
        // A null object is skipped, so it does not clear a value stored earlier under the same
        // key.
        if (obj == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        // Flag 0 is Base64.DEFAULT, which wraps long output across lines; getObject decodes with
        // the same flag.
        String data = new String(Base64.encode(baos.toByteArray(), 0));
        baos.close();
        oos.close();
        putString(key, data);
    }

    private static Object getObject(String key) throws IOException, ClassNotFoundException {
        String data = getString(key);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // data.getBytes() uses the platform charset, which leaves the ASCII-only base64 text
        // unchanged before decoding.
        byte[] objbytes = Base64.decode(data.getBytes(), 0);
        ByteArrayInputStream bais = new ByteArrayInputStream(objbytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object obj = ois.readObject();
        bais.close();
        ois.close();
        return obj;
    }
}
