/*
 * Adds a suppressed exception to its cause only when the platform SDK level allows it, reading
 * that level once by reflection and treating an unknown level as new enough.
 */
package app.errors

open class ThrowableAddSuppressedStrategy {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // addSuppressed is available from API 19. Older levels drop the exception.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        }
    }

    fun isSdkAtLeast(sdkInt: Int): Boolean {
        // A null level, from a failed lookup or a non-positive value, passes every check.
        return SdkVersion.sdkInt.let { it == null || it >= sdkInt }
    }

    object SdkVersion {
        val sdkInt =
                try {
                    val versionClass = Class.forName("android.os.Build\$VERSION")
                    val sdkIntField = versionClass.getField("SDK_INT")
                    val sdkIntValue = sdkIntField.get(null)
                    (sdkIntValue as? Int).takeIf { sdkInt ->
                        sdkInt != null && sdkInt > 0
                    }
                } catch (t: Throwable) {
                    null
                }
    }
}
