/*
 * Carries one purchase request: price, product details, the buyer's role and server, VIP level,
 * pass-through extra data and a notify URL. Fields are filled through setters, and toJSON copies
 * all of them into a JSONObject keyed by the field names. Being Serializable, the order can also
 * be stored or passed as a whole.
 */
package com.xxx.sdk.data;

import java.io.Serializable;

import org.json.JSONObject;

public class PayOrder implements Serializable{
	/**
	 * Fixed serialization id. Changing it makes previously serialized orders fail to deserialize.
	 */
	private static final long serialVersionUID = -4874446542923682179L;
	
	/**
	 * Primitive, so an unset price is 0 rather than null, and it is always written to JSON.
	 */
	private int price;
	private String productID;
	private String productName;
	private String productDesc;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String serverID;
	private String serverName;
	private String vip;

	/** 游戏方的透传信息 */
	private String extra;

	/** 游戏方自定义支付通知URL */
	private String payNotifyUrl;

	public String getExtra() {
		return extra;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public int getPrice() {
		return price;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getProductID() {
		return productID;
	}

	public String getProductName() {
		return productName;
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

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setProductName(String productName) {
		this.productName = productName;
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
	
	/**
	 * Builds a new object on each call. JSONObject.put with a null value removes that key, so
	 * unset string fields such as extra are absent from the output rather than written as null.
	 * Any exception is printed, and the object filled so far is returned.
	 */
	public JSONObject toJSON(){
		JSONObject json = new JSONObject();
		try {
			json.put("price", price);
			json.put("productID", productID);
			json.put("productName", productName);
			json.put("productDesc", productDesc);
			json.put("roleID", roleID);
			json.put("roleName", roleName);
			json.put("roleLevel", roleLevel);
			json.put("serverID", serverID);
			json.put("serverName", serverName);
			json.put("vip", vip);
			json.put("extra", extra);
			json.put("payNotifyUrl", payNotifyUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
