/*
 * Declares an empty class with no fields or methods.
 */
package com.garnevo.skewer.net;

public class RequestHashGenerator {
}
