/*
 * Declares no members; one provider init overload accepts it unread.
 */
package com.garnevo.skewer;

public class XflagEnvironment {
}
