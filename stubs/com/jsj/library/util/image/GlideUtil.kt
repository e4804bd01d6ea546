// Stand-in for the maker's base library (com.jsj.library): image loading through Glide.
package com.jsj.library.util.image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object GlideUtil {
    /** Loads a drawable resource id or a URL with corners rounded by [radius] pixels. */
    fun loadOval(context: Context, img: ImageView, model: Any?, radius: Int) {
        Glide.with(context).load(model).transform(CenterCrop(), RoundedCorners(radius)).into(img)
    }
}
