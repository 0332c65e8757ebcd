/*
 * Plain holder, filled through setters, for a role's server, identity, level and VIP fields plus
 * an operation type. The four OP_ constants name the values opType is meant to carry.
 */
package com.xxx.sdk.data;

/**
 * 上传用户相关信息
 *
 */
public class GameUserData {
	/** 角色创建 */
	public static final int OP_CREATE_ROLE = 1;
	/** 进入游戏 */
	public static final int OP_ENTER_GAME = 2;
	/** 提升等级 */
	public static final int OP_LEVEL_UP = 3;
	/** 退出游戏 */
	public static final int OP_EXIT = 4;

	/**
	 * Boxed, so it stays null until setOpType is called. Nothing here checks that it matches one
	 * of the OP_ constants.
	 */
	private Integer opType;

	private String serverName;
	private String serverID;
	private String roleName;
	private String roleID;
	/**
	 * Level and VIP are kept as strings, so no numeric range is enforced.
	 */
	private String roleLevel;
	private String vip;

	public Integer getOpType() {
		return opType;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public void setOpType(Integer opType) {
		this.opType = opType;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

}
