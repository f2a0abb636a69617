package br.com.welronor.agendatellme.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * GlideModule implementation to customize the way Glide works to cover specific use cases.
 */
@GlideModule
public final class TellmeAppGlideModule extends AppGlideModule {
  // No need for special changes in the default behavior of Glide so far.
}
