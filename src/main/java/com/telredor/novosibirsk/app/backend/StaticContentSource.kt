/*
 * Turns backend image links into loadable URLs and passes them to a caller-supplied Coil
 * ImageLoader, either to show in an ImageView or only to fetch ahead of time. Every method taking
 * a string link first runs it through getUri, so null links and names without an extension are
 * handled the same way; the resource-id overload skips that step.
 */
package com.telredor.novosibirsk.app.backend

import android.content.Context
import android.util.Log
import android.widget.ImageView

import androidx.annotation.DrawableRes

import coil.ImageLoader
import coil.request.LoadRequest
import coil.size.ViewSizeResolver

import java.net.URI

class StaticContentSource(baseUrl: String) {

    /**
     * A malformed baseUrl does not throw out of the constructor: the exception from URI.create is
     * logged with Log.wtf and the property is left null.
     */
    var baseUri: URI? = try {
        URI.create(baseUrl)
    } catch (e: Exception) {
        Log.wtf("application", "Bad static content uri", e)
        null
    }

    companion object {
        val DEFAULT_LINK = ""
    }

    fun loadImage(imageView: ImageView, link: String?, imageLoader: ImageLoader, @DrawableRes error: Int? = null) {
        val url = getUri(link)
        // The error drawable is set only when one is given; otherwise Coil's default failure
        // handling applies.
        if (error == null)
            imageLoader.execute(
                LoadRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .build()
            )
        else
            imageLoader.execute(
                LoadRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .error(error)
                    .build()
            )
    }


    /**
     * With no target, the request only fetches the image and nothing is displayed.
     */
    fun preloadImage(ctx: Context, link: String?, imageLoader: ImageLoader) {
        val url = getUri(link)
        imageLoader.execute(
            LoadRequest.Builder(ctx)
                .data(url)
                .build()
        )
    }

    /**
     * ViewSizeResolver waits for the view's measured size, so the image is fetched for that view's
     * dimensions rather than its full size.
     */
    fun preloadImage(imageView: ImageView, link: String?, imageLoader: ImageLoader) {
        val url = getUri(link)
        imageLoader.execute(
            LoadRequest.Builder(imageView.context)
                .data(url)
                .size(ViewSizeResolver(imageView))
                .build()
        )
    }

    // Links whose last path segment has no file extension are treated as SVG images
    fun getUri(link: String?): String {
        // For example, "a.b/c" has last segment "c", which has no extension, so it becomes
        // "a.b/c.svg", while "icons/logo.png" comes back unchanged; a null link yields
        // DEFAULT_LINK.
        return if (link == null)
            DEFAULT_LINK
        else if (link.substringAfterLast('/').substringAfterLast('.', "").isEmpty())
            link + ".svg"
        else link
    }

    /**
     * Takes a drawable resource id, which goes straight to Coil without passing through getUri.
     */
    fun loadImage(imageView: ImageView, link: Int, imageLoader: ImageLoader){
        imageLoader.execute(
            LoadRequest.Builder(imageView.context)
                .data(link)
                .target(imageView)
                .build()
        )
    }

}
