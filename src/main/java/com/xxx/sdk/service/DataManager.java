/*
 * Holds the current logged-in user and coin count in memory, and the list of saved accounts in
 * StoreUtils as one JSON array under Constants.SKEY_USER. Every list operation reloads and
 * reparses that JSON, builds a new list and writes the whole array back. The in-memory current
 * user and the saved list are updated separately; TokenRefresher calls both after a token refresh.
 * getInstance is not synchronized.
 */
package com.xxx.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.SimpleUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户和本地保存的已登录用户列表。列表以JSON保存在StoreUtils的Constants.SKEY_USER下，
 * 最后登录的用户标记为当前选中。
 */
public class DataManager {

    private static DataManager instance;

    /**
     * Lives in memory only. It is not restored from the saved list on startup; getLastLoginedUser
     * has to be read for that.
     */
    private SimpleUser currLoginedUser;
    /**
     * Also kept only in memory, so it is 0 until set.
     */
    private long coinNum;

    public static DataManager getInstance() {
        if (null == instance) {
            instance = new DataManager();
        }
        return instance;
    }

    public SimpleUser getCurrLoginedUser() {
        return currLoginedUser;
    }

    public void setCurrLoginedUser(SimpleUser user) {
        this.currLoginedUser = user;
    }

    /**
     * A user set this way is always marked selected. It changes only the in-memory user, not the
     * saved list.
     */
    public void setCurrLoginedUser(String id, String typeName, String username, String password, String token) {
        this.currLoginedUser = new SimpleUser(id, typeName, username, password, token, true);
    }

    public void setCoinNum(long coinNum) {
        this.coinNum = coinNum;
    }

    public long getCoinNum() {
        return coinNum;
    }

    /**
     * 最后登录的用户，没有时返回null
     */
    public SimpleUser getLastLoginedUser(Context context) {
        // The JSON is parsed again on each call. If no saved user has the flag, or nothing is
        // saved, the result is null.
        for (SimpleUser user : loadUsers(context)) {
            if (user.isCurrSelected()) {
                return user;
            }
        }
        return null;
    }

    /**
     * Returns a freshly parsed list, so changing it has no effect until it is passed to
     * saveLoginedUsers.
     */
    public List<SimpleUser> getAllLoginedUsersWithoutSdk(Context context) {
        return loadUsers(context);
    }

    /**
     * 同一id的用户只保存一次，新登录的排在最前
     */
    public void addLoginedUser(Context context, String id, String typeName, String username, String password,
                               String token, boolean currSelected) {
        // The new user goes first and existing users keep their order. Example: saved
        // [A(selected), B], add C with currSelected true, result [C(selected), A, B]; then add A
        // with false, result [A, C(selected), B].
        List<SimpleUser> users = new ArrayList<>();
        users.add(new SimpleUser(id, typeName, username, password, token, currSelected));
        for (SimpleUser user : loadUsers(context)) {
            // An existing user with the same id is dropped, so re-adding replaces its old token
            // and password.
            if (!user.getId().equals(id)) {
                users.add(new SimpleUser(user.getId(), user.getTypeName(), user.getUsername(), user.getPassword(),
                        user.getToken(), !currSelected && user.isCurrSelected()));
            }
        }
        saveLoginedUsers(context, users);
    }

    public void removeLoginedUser(Context context, SimpleUser removed) {
        List<SimpleUser> users = loadUsers(context);
        // The loop runs backwards so that removing an entry does not skip the one after it. Every
        // entry with the matching id is removed.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getId().equals(removed.getId())) {
                users.remove(i);
            }
        }
        saveLoginedUsers(context, users);
    }

    /**
     * Replaces the whole saved list. On a JSON error the failure is only logged and the stored
     * value is left as it was.
     */
    public void saveLoginedUsers(Context context, List<SimpleUser> users) {
        try {
            JSONArray array = new JSONArray();
            for (SimpleUser user : users) {
                JSONObject obj = new JSONObject();
                // Android's JSONObject.put drops a key whose value is null. On reload, typeName,
                // username and token then come back as "" and password as null.
                obj.put("id", user.getId());
                obj.put("typeName", user.getTypeName());
                obj.put("username", user.getUsername());
                obj.put("password", user.getPassword());
                obj.put("token", user.getToken());
                obj.put("currSelected", user.isCurrSelected());
                array.put(obj);
            }
            StoreUtils.putString(context, Constants.SKEY_USER, array.toString());
        } catch (Exception e) {
            Log.e("XSDK", "save users failed", e);
        }
    }

    private List<SimpleUser> loadUsers(Context context) {
        List<SimpleUser> users = new ArrayList<>();
        String json = StoreUtils.getString(context, Constants.SKEY_USER);
        // Nothing saved yet, or an empty string, gives an empty list rather than null.
        if (TextUtils.isEmpty(json)) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // id is read with getString, so a record without it throws. The catch below then
                // returns only the users parsed before that record. A missing currSelected reads
                // as false.
                users.add(new SimpleUser(obj.getString("id"), obj.optString("typeName"), obj.optString("username"),
                        obj.optString("password", null), obj.optString("token"), obj.optBoolean("currSelected")));
            }
        } catch (Exception e) {
            Log.e("XSDK", "load users failed", e);
        }
        return users;
    }
}
