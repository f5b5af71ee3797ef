/*
 * Stores a millisecond count and derives microseconds and whole seconds from it at construction.
 */
package com.google.firebase.sessions

import kotlinx.serialization.Serializable

@Serializable
internal data class Time(val ms: Long) {
  val us = ms * 1000

  /**
   * Integer division truncates, so 1999 ms gives 1.
   */
  val seconds = ms / 1000
}
