/*
 * Player screen that shows the movie_name extra and reports a movie_play event built from four
 * intent extras. AnalyticsTest shows that missing ids are reported as unknown.
 */
package com.privetia.app.ui.player

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.privetia.app.analytics.trackMoviePlay

/** 播放页：显示片名并上报播放 */
class VideoPlayerActivity4 : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val movieName = intent.getStringExtra("movie_name")
        setContentView(TextView(this).apply { text = movieName })
        trackMoviePlay(intent.getStringExtra("movie_id"), intent.getStringExtra("episode_id"), movieName, intent.getStringExtra("episode_name"))
    }
}
