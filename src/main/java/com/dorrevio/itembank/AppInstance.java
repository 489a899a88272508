package com.dorrevio.itembank;

import android.util.Log;

import com.dorrevio.itembank.dao.SubjectDao;
import com.dorrevio.itembank.dao.WrongIdDao;
import com.dorrevio.itembank.http.ItemBankApi;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.PreferenceHelper;

/**
 * Holds the shared API object and hands out the preferences, the login data and the per-user DAOs.
 */
public class AppInstance {

    private static final String TAG = "AppInstance";

    private static AppInstance instance;

    private final ItemBankApi api = new ItemBankApi();

    private AppInstance() {
    }

    public static synchronized AppInstance getInstance() {
        if (instance == null) {
            instance = new AppInstance();
        }
        return instance;
    }

    public ItemBankApi getApi() {
        return api;
    }

    public PreferenceHelper getPreferences() {
        return PreferenceHelper.getInstance();
    }

    /**
     * The login: {} when logged out, else {username, token}.
     */
    public String[] getLoginInfo() {
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        if (!preferences.getBoolean("login_status")) {
            return new String[0];
        }
        Object object = preferences.readObject(ItemBank.getContext(), "userinfos");
        if (!(object instanceof UserInfo)) {
            return new String[0];
        }
        UserInfo userInfo = (UserInfo) object;
        return new String[]{userInfo.getUsername(), userInfo.getToken()};
    }

    /**
     * The DAOs live in per-user databases, so they are handed out only when logged in (else null).
     */
    public SubjectDao getSubjectDao() {
        if (getLoginInfo().length == 0) {
            return null;
        }
        return SubjectDao.getInstance(ItemBank.getContext());
    }

    public WrongIdDao getWrongCache() {
        if (getLoginInfo().length == 0) {
            return null;
        }
        return WrongIdDao.getInstance(ItemBank.getContext());
    }

    /**
     * True when a login is stored; the caller then clears it and opens the login screen.
     */
    public static boolean shouldRedirectToLogin() {
        return PreferenceHelper.getInstance().getBoolean("login_status");
    }

    /**
     * Called for an expired login when none is stored any more (already redirected).
     */
    public static void handleLoginExpired() {
        Log.d(TAG, "login expired, no stored login to clear");
    }
}
