/*
 * Fixed user-facing error strings in Chinese covering timeout, connectivity, country selection,
 * phone number entry and bad server data.
 */
package com.solnonia.login.constant;

public class ErrMsg {
	public static final String SOCKET_TIME_OUT = "連線逾時";
	public static final String CHECK_CONNECTION_STATUS = "請確認網路連線狀態";
	public static final String CHECK_COUNTRY_CODE = "請選擇國家";
	public static final String ENTRY_CORRECT_NUMBER = "請輸入正確的電話號碼";
	public static final String RETURN_INFO_FAIL = "伺服器回傳資料錯誤";
}
