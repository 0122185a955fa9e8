// Stand-in for Firebase Dynamic Links (a link service, not served): links are built locally from the builder's values.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {
    fun createDynamicLink() = DynamicLink.Builder()

    companion object {
        internal val instance = FirebaseDynamicLinks()
    }
}

class DynamicLink private constructor() {
    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var social: SocialMetaTagParameters? = null
        private var android: AndroidParameters? = null

        fun setLink(link: Uri) = apply { this.link = link }

        fun setDomainUriPrefix(prefix: String) = apply { domainUriPrefix = prefix }

        fun setSocialMetaTagParameters(parameters: SocialMetaTagParameters) = apply { social = parameters }

        fun setAndroidParameters(parameters: AndroidParameters) = apply { android = parameters }

        /** No shortening server: the link carries the builder's values as query parameters. */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val target = link
            val prefix = domainUriPrefix
            if (target == null || prefix == null) {
                return Tasks.forException(IllegalArgumentException("link and domain URI prefix are required"))
            }
            val uri = Uri.parse(prefix).buildUpon().appendQueryParameter("link", target.toString())
            android?.let { uri.appendQueryParameter("apn", it.packageName) }
            social?.title?.let { uri.appendQueryParameter("st", it) }
            social?.description?.let { uri.appendQueryParameter("sd", it) }
            social?.imageUrl?.let { uri.appendQueryParameter("si", it.toString()) }
            val built = uri.build()
            // Unlike the SDK, the short link is this whole long link, and the preview link is the
            // same with d=1 added.
            return Tasks.forResult(ShortDynamicLink(built, built.buildUpon().appendQueryParameter("d", "1").build()))
        }
    }

    class SocialMetaTagParameters private constructor(val title: String?, val description: String?, val imageUrl: Uri?) {
        class Builder {
            private var title: String? = null
            private var description: String? = null
            private var imageUrl: Uri? = null

            fun setTitle(title: String) = apply { this.title = title }

            fun setDescription(description: String) = apply { this.description = description }

            fun setImageUrl(imageUrl: Uri) = apply { this.imageUrl = imageUrl }

            fun build() = SocialMetaTagParameters(title, description, imageUrl)
        }
    }

    class AndroidParameters private constructor(val packageName: String) {
        class Builder(private val packageName: String) {
            fun build() = AndroidParameters(packageName)
        }
    }
}

class ShortDynamicLink internal constructor(val shortLink: Uri, val previewLink: Uri)
