package com.quarelor.sdk.utils;

import java.util.Timer;

/**
 * ログ送信用のタイマー。
 */
public class BtbTimer extends Timer {
}
