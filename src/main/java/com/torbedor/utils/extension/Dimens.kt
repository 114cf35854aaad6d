package com.torbedor.utils.extension

import android.content.res.Resources

/** This many dp in pixels, for the screen's density. */
val Int.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density

val Float.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density
