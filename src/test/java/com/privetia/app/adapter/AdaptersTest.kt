/*
 * Binds VideoDetailRecAdapter and VideoPlayResourceListAdapter into a RecyclerView inside a
 * started CollectActivity. It checks image heights, the texts that are visible, and the shortening
 * of long dynamic text. The xxhdpi qualifier gives density 3, which the height arithmetic depends
 * on.
 */
package com.privetia.app.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jsj.library.util.Constants
import com.jsj.library.util.MMKVUtil
import com.privetia.app.R
import com.privetia.app.StandIn
import com.privetia.app.model.RecommendListBean
import com.privetia.app.model.VideoItemBean
import com.privetia.app.ui.mine.CollectActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Both list adapters bound with several rows in a RecyclerView of a running activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class AdaptersTest {
    /**
     * The first row has a blank cover and a dynamic text long enough to be shortened. The second
     * has a null label and a null type.
     */
    private val items = mutableListOf(
        RecommendListBean("", "长安", "独播", "剧情", "更新至第10集"),
        RecommendListBean("https://img.example.com/a.jpg", "山海", null, null, "全36集已完结")
    )

    private fun bind(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val activity = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // A fixed 300 ms of looper idling lets layout and binding finish; the condition never ends
        // it early.
        StandIn.idleUntil(300) { false }
        return list
    }

    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Returns null for a view that is not VISIBLE, so hidden labels compare as null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun recommendRowsWithAStoredScreenWidth() {
        MMKVUtil.put(Constants.KEY_SCREENWIDTH, 1080)
        val adapter = VideoDetailRecAdapter(items)
        val list = bind(adapter)
        // 1080px less 48dp (144px at xxhdpi), a third of it, at 153:114
        assertEquals(418, list.row(0).findViewById<View>(R.id.imgpart).layoutParams.height)
        assertEquals(418, list.row(1).findViewById<View>(R.id.img).layoutParams.height)
        // The placeholder is not there at bind time, hence the wait.
        StandIn.await("placeholder for the blank cover") { list.row(0).findViewById<android.widget.ImageView>(R.id.img).drawable != null }
        // desc1 keeps the first five characters of 更新至第10集 and adds an ellipsis.
        assertEquals(listOf("长安", "独播", "剧情", "更新至第1..."), listOf(R.id.moviename, R.id.labeTv, R.id.typeTv, R.id.desc1).map { list.row(0).text(it) })
        assertEquals(listOf("山海", null, null, "全36集已完结"), listOf(R.id.moviename, R.id.labeTv, R.id.typeTv, R.id.desc1).map { list.row(1).text(it) })

        // Rebinding must show the same text, now starting from the already shortened dynamic.
        adapter.notifyItemChanged(0)
        StandIn.idleUntil(300) { false }
        assertEquals("更新至第1...", list.row(0).text(R.id.desc1))
        // The adapter wrote the shortened text back into the item.
        assertEquals("更新至第1...", items[0].dynamic)
    }

    @Test
    fun recommendRowsKeepTheLayoutSizeWithoutAWidth() {
        // With no stored width, the adapter keeps the layout's own height.
        MMKVUtil.put(Constants.KEY_SCREENWIDTH, null)
        val list = bind(VideoDetailRecAdapter(items))
        assertEquals(450, list.row(1).findViewById<View>(R.id.imgpart).layoutParams.height)
    }

    @Test
    fun playResourceRowsShowNameAndBothTypes() {
        val list = bind(VideoPlayResourceListAdapter(mutableListOf(VideoItemBean("长安 第1集", "电视剧", "古装"), VideoItemBean("山海", "电影", "奇幻"))))
        // typeTv joins vodTypeName and typeName with three spaces.
        assertEquals(listOf("长安 第1集", "电视剧   古装"), listOf(R.id.nameTv, R.id.typeTv).map { list.row(0).text(it) })
        assertEquals("电影   奇幻", list.row(1).text(R.id.typeTv))
    }
}
