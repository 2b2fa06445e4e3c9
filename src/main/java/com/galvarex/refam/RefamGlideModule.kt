package com.galvarex.refam

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Lets Glide's annotation processor generate GlideApp, which MiniAdapter uses.
 */
@GlideModule
class RefamGlideModule : AppGlideModule()
