/*
 * Exposes one fixed version through instance. It formats as major.minor.patch, adding a hyphenated
 * preRelease suffix only when preRelease is non-empty.
 */
package jp.obvanex.sdk.android.v2

internal data class Version private constructor(val major: Int = 2, val minor: Int = 0, val patch: Int = 8, val preRelease: String = "") {
  override fun toString(): String = String.format(
    "%s.%s.%s%s", major, minor, patch, if (preRelease == "") preRelease else "-$preRelease"
  )

  companion object {
    val instance: Version = Version()
  }
}
