/*
 * Callback that takes one value and returns nothing; TbBTFutureTask uses it for its success and
 * failure handlers.
 */
package com.quarelor.sdk.utils;

/**
 * 引数を一つ受け取る処理。
 */
public interface SingleArgFunction<T> {
    void apply(T t);
}
