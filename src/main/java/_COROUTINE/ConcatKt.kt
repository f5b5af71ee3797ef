/*
 * Small top-level helpers that build strings and do fixed arithmetic. Some helpers create a fresh
 * StringBuilder and return its text or the builder itself. Others append to a builder the caller
 * passes in, so that builder keeps what was added. The rest restore a Canvas save count, scale and
 * offset numbers, or subtract a timestamp from a tracked event time.
 */
package _COROUTINE

import android.graphics.Canvas
import jp.tjkapp.adfurikunsdk.moviereward.AdInfoDetail
import jp.tjkapp.adfurikunsdk.moviereward.AdInfoEvent
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.CytazoEventTracker
import kotlin.jvm.internal.InlineMarker

fun restoreCanvasCount(canvas: Canvas, elapsedMillis: Int, totalElements: Int, currentIndex: Int) {
    InlineMarker.finallyStart(elapsedMillis)
    // Pops saved canvas states until the save count equals totalElements, so the canvas goes back
    // to the state it had when that count was current.
    canvas.restoreToCount(totalElements)
    InlineMarker.finallyEnd(currentIndex)
}

fun scaleOffset(elapsedMillis: Int, totalDuration: Int, scaleFactor: Int, executions: Int): Int {
    // Integer math multiplies before it divides, and the division truncates: (7, 3, 2, 1) gives 21
    // / 2 = 10, plus 1 = 11. A scaleFactor of 0 throws ArithmeticException.
    return elapsedMillis * totalDuration / scaleFactor + executions
}

fun concat(party: String, playerState: String): String {
    return party + playerState
}

fun concat(part1: String, part2: String, part3: String): String {
    return part1 + part2 + part3
}

fun lerpScale(value: Float, animTime: Float, patience: Float, targetPatience: Float): Float {
    // Shifts value by animTime, scales it, then adds the offset: (5, 2, 0.5, 1) gives (5 - 2) *
    // 0.5 + 1 = 2.5.
    return (value - animTime) * patience + targetPatience
}

fun sumInts(x: Int, y: Int, px: Int, py: Int): Int {
    return x + y + px + py
}

fun sizeScaledOffset(multiplier: Int, offsetMillis: Int, movementData: List<*>): Int {
    // An empty list yields offsetMillis alone; a list of 3 with multiplier 4 and offset 10 gives
    // 22.
    return movementData.size * multiplier + offsetMillis
}

fun multiplyULong(value: ULong, factor: ULong): ULong {
    // Unsigned multiplication wraps modulo 2^64 instead of failing on overflow.
    return value * factor
}

fun timeSinceEvent(
    eventTracker: CytazoEventTracker,
    eventType: AdInfoEvent.EventType,
    adInfoDetail: AdInfoDetail,
    lastEventTimeMillis: Long
): Long {
    // Calls the tracker's static lookup for this event type and detail, so a stored time of 1500
    // and a last time of 1000 give 500; an earlier event gives a negative result.
    return CytazoEventTracker.getEventTime(eventType, adInfoDetail) - lastEventTimeMillis
}

/**
 * This appends to the caller's builder, so the result also holds whatever the builder already
 * contained, and the builder keeps the new char and string afterwards.
 */
fun appendCharToString(char: Char, string: String, stringBuilder: StringBuilder): String {
    stringBuilder.append(char)
    stringBuilder.append(string)
    return stringBuilder.toString()
}

fun concatIntsAndStrings(x: Int, y: Int, a: String, b: String): String {
    // The output puts the strings before their ints, a x b y: (1, 2, "w", "h") gives "w1h2".
    val result = StringBuilder(a)
    result.append(x)
    result.append(b)
    result.append(y)
    return result.toString()
}

fun concatIntString(x: Int, str: String): String {
    // The string comes first, then the int: (5, "id") gives "id5".
    val result = StringBuilder(str)
    result.append(x)
    return result.toString()
}

fun concatIntStrings(x: Int, a: String, b: String): String {
    val result = StringBuilder(a)
    result.append(x)
    result.append(b)
    return result.toString()
}

fun concatMixed5(x: Int, a: String, b: String, y: Int, c: String): String {
    // Output order is a, x, b, y, c, not the parameter order.
    val result = StringBuilder(a)
    result.append(x)
    result.append(b)
    result.append(y)
    result.append(c)
    return result.toString()
}

fun appendIntThenString(x: Int, str: String, stringBuilder: StringBuilder): String {
    // Writes into the caller's builder, so the result includes whatever it already held, and the
    // builder keeps x and str afterwards.
    stringBuilder.append(x)
    stringBuilder.append(str)
    return stringBuilder.toString()
}

fun concatLongString(x: Long, str: String): String {
    // The string comes first, then the long: (7L, "n") gives "n7".
    val result = StringBuilder(str)
    result.append(x)
    return result.toString()
}

fun concatPair(a: String, b: String): String {
    val result = StringBuilder(a)
    result.append(b)
    return result.toString()
}

fun concatThree(a: String, b: String, c: String): String {
    val result = StringBuilder(a)
    result.append(b)
    result.append(c)
    return result.toString()
}

fun concatFour(a: String, b: String, c: String, d: String): String {
    val result = StringBuilder(a)
    result.append(b)
    result.append(c)
    result.append(d)
    return result.toString()
}

fun concatFive(a: String, b: String, c: String, d: String, e: String): String {
    val result = StringBuilder(a)
    result.append(b)
    result.append(c)
    result.append(d)
    result.append(e)
    return result.toString()
}

fun appendIntAndChar(stringBuilder: StringBuilder, x: Int, suffix: Char): String {
    // The caller's builder is changed in place and also read back in full.
    stringBuilder.append(x)
    stringBuilder.append(suffix)
    return stringBuilder.toString()
}

fun appendLongAndString(stringBuilder: StringBuilder, x: Long, suffix: String): String {
    stringBuilder.append(x)
    stringBuilder.append(suffix)
    return stringBuilder.toString()
}

fun appendTwoStrings(stringBuilder: StringBuilder, value: String?, suffix: String?): String {
    // StringBuilder.append on a null String writes the text "null", so null arguments show up in
    // the result.
    stringBuilder.append(value)
    stringBuilder.append(suffix)
    return stringBuilder.toString()
}

fun appendThreeStrings(
    stringBuilder: StringBuilder,
    prefix: String?,
    value: String?,
    suffix: String?
): String {
    // Appends prefix, value and suffix in that order to the caller's builder; any null among them
    // becomes "null".
    stringBuilder.append(prefix)
    stringBuilder.append(value)
    stringBuilder.append(suffix)
    return stringBuilder.toString()
}

fun builderIntStrings(x: Int, y: String, z: String): StringBuilder {
    // Returns the builder rather than a string, so callers can keep appending; the order is y, x,
    // z.
    return StringBuilder(y).append(x).append(z)
}

fun builderLongStrings(x: Long, y: String, z: String): StringBuilder {
    return StringBuilder(y).append(x).append(z)
}

fun appendLastSequence(
    a: CharSequence,
    b: String,
    c: CharSequence,
    d: String,
    e: CharSequence
): java.lang.StringBuilder {
    // The result holds only e, in a new builder.
    return StringBuilder().append(e)
}

fun newBuilderWith(str: String?): StringBuilder {
    // A null str produces a builder containing "null".
    return StringBuilder().append(str)
}

fun builderOfTwo(a: String?, b: String?): StringBuilder {
    return StringBuilder().append(a).append(b)
}

fun builderOfThree(a: String, b: String, c: String): StringBuilder {
    return StringBuilder(a).append(b).append(c)
}
