/*
 * An immutable record of one saved account. DataManager writes each field to JSON and builds a new
 * instance whenever the selected flag must change.
 */
package com.xxx.sdk.data;

/**
 * 本地保存的已登录用户
 */
public class SimpleUser {
    private String id;
    private String typeName;
    private String username;
    private String password;
    private String token;
    /**
     * getLastLoginedUser returns the first saved user with this flag set. addLoginedUser with
     * currSelected true clears the flag on every other user.
     */
    private boolean currSelected;

    public SimpleUser(String id, String typeName, String username, String password, String token,
                      boolean currSelected) {
        this.id = id;
        this.typeName = typeName;
        this.username = username;
        this.password = password;
        this.token = token;
        this.currSelected = currSelected;
    }

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public boolean isCurrSelected() {
        return currSelected;
    }
}
