/*
 * Wraps DFAnalytics calls for ad clicks, ad impressions, campaign events and movie plays, turning
 * nullable inputs into defaults and a JSONObject payload. Each body runs inside runCatching, so a
 * tracking failure never reaches the caller. Instead it is reported through
 * DFAnalytics.reportError under a key for that event, and that report is guarded too, so a second
 * failure is dropped.
 */
package com.privetia.app.analytics

import com.df.analytics.DFAnalytics
import org.json.JSONObject

fun trackAdClick(
    name: String?,
    content: String?,
    requestContent: String?,
    adPosition: String,
    adSource: String,
    adId: String? = null,
    adType: String? = null,
    campaignId: String? = null,
    creativeId: String? = null
) {
    runCatching {
        // A missing name becomes "unknown" and a missing requestContent becomes an empty string.
        val safeName = name ?: "unknown"
        val safeRequestContent = requestContent.orEmpty()
        val extra = JSONObject().apply {
            if (!content.isNullOrBlank()) put("content", content)
            if (!campaignId.isNullOrBlank()) put("campaign_id", campaignId)
        }
        // extra is passed as null when empty. For example, content "" and campaignId null give
        // length 0, so no extra object is sent. A non-blank campaignId is sent both as its own
        // argument and inside extra.
        DFAnalytics.adClick(
            adId,
            adType,
            adPosition,
            adSource,
            safeName,
            safeRequestContent,
            campaignId,
            creativeId,
            extra.takeIf { it.length() > 0 }
        )
    }.onFailure {
        runCatching { DFAnalytics.reportError("ad_click_failed", it, null, false) }
    }
}

fun trackAdImpression(
    name: String?,
    content: String?,
    requestContent: String?,
    adPosition: String,
    adSource: String,
    adId: String? = null,
    adType: String? = null,
    campaignId: String? = null,
    creativeId: String? = null
) {
    runCatching {
        val safeName = name ?: "unknown"
        val safeRequestContent = requestContent.orEmpty()
        // Same rules as trackAdClick; only the DFAnalytics call and the error key differ.
        val extra = JSONObject().apply {
            if (!content.isNullOrBlank()) put("content", content)
            if (!campaignId.isNullOrBlank()) put("campaign_id", campaignId)
        }
        DFAnalytics.adImpression(
            adId,
            adType,
            adPosition,
            adSource,
            safeName,
            safeRequestContent,
            campaignId,
            creativeId,
            extra.takeIf { it.length() > 0 }
        )
    }.onFailure {
        runCatching { DFAnalytics.reportError("ad_impression_failed", it, null, false) }
    }
}

fun trackCampaignEvent(eventName: String, properties: Map<String, String>) {
    runCatching {
        val data = JSONObject().apply {
            // Each map entry becomes a string field, and an empty map sends an empty object.
            properties.forEach { (key, value) -> put(key, value) }
        }
        DFAnalytics.track(eventName, data)
    }.onFailure {
        runCatching { DFAnalytics.reportError("campaign_event_failed", it, null, false) }
    }
}

fun trackMoviePlay(
    movieId: String?,
    episodeId: String?,
    movieName: String?,
    episodeName: String?
) {
    runCatching {
        val data = JSONObject().apply {
            // Every field is always present, with "unknown" replacing any null.
            put("movie_id", movieId ?: "unknown")
            put("episode_id", episodeId ?: "unknown")
            put("movie_name", movieName ?: "unknown")
            put("episode_name", episodeName ?: "unknown")
        }
        DFAnalytics.track("movie_play", data)
    }.onFailure {
        runCatching { DFAnalytics.reportError("movie_play_failed", it, null, false) }
    }
}
