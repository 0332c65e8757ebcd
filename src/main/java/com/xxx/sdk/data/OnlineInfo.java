/*
 * Plain holder for a user's online-time and spending totals, a timestamp, and holiday and night
 * flags. Two boolean helpers read the two flags.
 */
package com.xxx.sdk.data;

public class OnlineInfo {
	/**
	 * 当前时间戳
	 */
	private Long currTimeStamp;
	/**
	 * 当日累计在线时长
	 */
	private Integer dayTotalTime;
	/**
	 * 当日累计消费
	 */
	private Integer dayTotalPay;
	/**
	 * 当月累计消费
	 */
	private Integer monthTotalPay;

	/**
	 * 是否节假日
	 */
	private Integer isHoliday;
	/**
	 * 是否深夜
	 */
	private Integer isNight;

	/**
	 * xsdk内部平台用户id
	 */
	private String userID;

	public Long getCurrTimeStamp() {
		return currTimeStamp;
	}

	public Integer getDayTotalPay() {
		return dayTotalPay;
	}

	public Integer getDayTotalTime() {
		return dayTotalTime;
	}

	public Integer getIsHoliday() {
		return isHoliday;
	}

	public Integer getIsNight() {
		return isNight;
	}

	public Integer getMonthTotalPay() {
		return monthTotalPay;
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * Unboxes isNight, so setIsNight must have been given a non-null value first. Only 1 gives
	 * true, so 0 or 2 give false.
	 */
	public boolean isAtNight() {
		return isNight == 1;
	}

	/**
	 * Same rule as isAtNight, applied to isHoliday: a null value cannot be unboxed, and only 1
	 * counts as a holiday.
	 */
	public boolean isInHoliday() {
		return isHoliday == 1;
	}

	public void setCurrTimeStamp(Long currTimeStamp) {
		this.currTimeStamp = currTimeStamp;
	}

	public void setDayTotalPay(Integer dayTotalPay) {
		this.dayTotalPay = dayTotalPay;
	}

	public void setDayTotalTime(Integer dayTotalTime) {
		this.dayTotalTime = dayTotalTime;
	}

	public void setIsHoliday(Integer isHoliday) {
		this.isHoliday = isHoliday;
	}

	public void setIsNight(Integer isNight) {
		this.isNight = isNight;
	}

	public void setMonthTotalPay(Integer monthTotalPay) {
		this.monthTotalPay = monthTotalPay;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
