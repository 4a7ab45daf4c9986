package com.cyvotix.validador.utils.boarding

import android.content.Context
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.cyvotix.validador.R
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.FacialImageUtils

/// <summary>
/// Carrega a foto FACIAL de um passageiro na UI de embarque: (1) cache local via
/// [FacialImageUtils]; (2) download REST sob demanda com Bearer token; (3) placeholder.
/// </summary>
object PassengerPhotoLoader {

    /**
     * Carrega a foto facial de um passageiro no [target] com Glide (circle crop).
     * Sem [photoUrl], garante o placeholder. Cache local → REST com Bearer → placeholder.
     */
    fun load(context: Context, target: ImageView, photoUrl: String?) {
        if (photoUrl.isNullOrEmpty()) {
            target.setImageResource(R.drawable.icon_scanface)
            return
        }

        try {
            // 1) Cache local.
            val cacheName = FacialImageUtils.extractFileNameWithoutExtension(photoUrl)
            val cached = FacialImageUtils.getFacialPassengerImageFile(context, cacheName)
            if (cached != null && cached.exists()) {
                Glide.with(context).load(cached)
                    .circleCrop()
                    .placeholder(R.drawable.icon_scanface)
                    .error(R.drawable.icon_scanface)
                    .into(target)
                return
            }

            // 2) Fallback REST: baixa o arquivo do Blob da API com Bearer token.
            val baseUrl = DevicePreferences.getInstance(context).apiBaseUrl?.trimEnd('/')
            // The token is read on every load, so a renewed token applies to the next photo.
            val token = TokenManager(context).getToken()
            // Without a base URL or a non-blank token, no request is made and the placeholder is
            // shown.
            if (baseUrl != null && !token.isNullOrBlank()) {
                // photoUrl goes into the query unencoded, so it is sent as the fileName value
                // exactly as given.
                val imageUrl = "$baseUrl/Blob/passengers/download?fileName=$photoUrl"
                val glideUrl = GlideUrl(
                    imageUrl,
                    LazyHeaders.Builder().addHeader("Authorization", "Bearer $token").build()
                )
                Glide.with(context).load(glideUrl)
                    .circleCrop()
                    .placeholder(R.drawable.icon_scanface)
                    .error(R.drawable.icon_scanface)
                    .into(target)
                return
            }

            target.setImageResource(R.drawable.icon_scanface)
        } catch (e: Exception) {
            // Any failure, including reading preferences or the token, is logged and falls back to
            // the placeholder.
            Log.e("PassengerPhotoLoader", "Erro ao carregar foto do passageiro", e)
            target.setImageResource(R.drawable.icon_scanface)
        }
    }
}
