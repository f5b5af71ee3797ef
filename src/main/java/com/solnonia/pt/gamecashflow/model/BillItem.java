/*
 * Mutable record of one purchase: the user ID, content ID and extra info are fixed at
 * construction, and the price, paid amount, transaction number, pay type and status are filled in
 * later through setters. A new bill starts NOT_PAID with a paid price of 0 and no content price,
 * and toString formats every field for logging.
 */
package com.solnonia.pt.gamecashflow.model;

/**
 * Bill item
 */
public class BillItem {
	private String userId = "";
	private String contentId = "";
	/**
	 * Null until set, unlike paidPrice, which defaults to 0.
	 */
	private Integer contentPrice;
	private Integer paidPrice = 0;
	private String trans_no = "";
	private String payType = "";	
	private STATUS status = STATUS.NOT_PAID;
	private String extraInfo;
	
	public BillItem(String userId, String contentId, String extraInfo) {
		this.userId = userId;
		this.contentId = contentId;
		this.extraInfo = extraInfo;
	}
	
	public STATUS getStatus() {
		return status;
	}
	public void setStatus(STATUS status) {
		this.status = status;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}
	public String getContentId() {
		return contentId;
	}	
	public Integer getContentPrice() {
		return contentPrice;
	}
	public void setContentPrice(Integer contentPrice) {
		this.contentPrice = contentPrice;
	}
	public Integer getPaidPrice() {
		return paidPrice;
	}
	public void setPaidPrice(Integer paidPrice) {
		this.paidPrice = paidPrice;
	}
	public String getTrans_no() {
		return trans_no;
	}
	public void setTrans_no(String transNo) {
		this.trans_no = transNo;
	}	
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}	
	
	/**
	 * Calls status.name(), so status must stay non-null.
	 */
	public String toString(){
		return this.getClass().getSimpleName()
					+ " [ userId=" + this.userId 
					+ ", contentId=" + this.contentId 
					+ ", contentPrice=" + this.contentPrice
					+ ", paidPrice=" + this.paidPrice 
					+ ", trans_no=" + this.trans_no
					+ ", payType=" + this.payType
					+ ", status=" + this.status.name() 
					+ ", extraInfo=" + this.extraInfo  
					+ "]";
	}
	
	/**
	 * Payment state of the bill; new bills start as NOT_PAID.
	 */
	public static enum STATUS {
		PAID, NOT_PAID, CANCELED, UNKNOWN
	};
}
