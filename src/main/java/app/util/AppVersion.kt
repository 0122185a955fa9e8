/*
 * Holds a version name and code, printed as Version(name=..., code=...).
 */
package app.util

data class AppVersion(val versionName: String, val versionCode: Int) {
    override fun toString(): String {
        return "Version(name=$versionName, code=$versionCode)"
    }
}
