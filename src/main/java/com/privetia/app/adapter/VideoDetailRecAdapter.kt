/*
 * Binds each RecommendListBean into an item_detail_rec cell. It loads the cover, or a default
 * drawable when the cover is blank, and sizes the image from a screen width read from MMKV
 * storage. It shows the label and type views only when they have text. When a type name is
 * present, the dynamic text is shortened in place on the item, so the bound list data itself
 * changes.
 */
package com.privetia.app.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jsj.library.util.Constants
import com.jsj.library.util.MMKVUtil
import com.jsj.library.util.image.GlideUtil
import com.privetia.app.R
import com.privetia.app.model.RecommendListBean
import com.privetia.app.utils.UIUtil

class VideoDetailRecAdapter(mData: MutableList<RecommendListBean>) :
    BaseQuickAdapter<RecommendListBean, BaseViewHolder>(
        R.layout.item_detail_rec,
        mData
    ) {
    override fun convert(holder: BaseViewHolder, item: RecommendListBean) {
        val imgpart =holder.getView<FrameLayout>(R.id.imgpart)
        val img = holder.getView<ImageView>(R.id.img)
        val labeTv = holder.getView<TextView>(R.id.labeTv)
        if (item.cover.isNullOrBlank()) {
            GlideUtil.loadOval(context, img, R.drawable.ic_default_big, 4)
        } else {
            GlideUtil.loadOval(context, img, item.cover, 4)
        }
        val screenWidth = MMKVUtil.getInt(Constants.KEY_SCREENWIDTH)
        if (screenWidth != null) {
            val spacingPx = UIUtil.dip2px(context, 48)
            // Three columns share the width left after 48dp of spacing, at a 114:153
            // width-to-height ratio, using integer division in this order; e.g. a 1080px width and
            // 144px spacing give 936/3=312, then 312*153/114=418.
            val imgHeight = (screenWidth - spacingPx) / 3 * 153 / 114
            img.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight)

            // The container gets the same height so it matches the image.
            imgpart.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight)
        }
        holder.setText(R.id.moviename, item.name)
        if (item.label.isNullOrBlank()) {
            labeTv.visibility = View.GONE
        } else {
            labeTv.text = item.label
            labeTv.visibility = View.VISIBLE
        }
        val typeTv = holder.getView<TextView>(R.id.typeTv)
        if (TextUtils.isEmpty(item.type_name)) {
            typeTv.visibility = View.GONE
        } else {
            typeTv.visibility = View.VISIBLE
            typeTv.text = item.type_name
            // Text longer than five characters becomes its first five plus "..."; rebinding the
            // already shortened value yields the same string.
            if (item.dynamic.length > 5) {
                val dy = item.dynamic.substring(0, 5)
                item.dynamic = "$dy..."
            }
        }
        holder.setText(R.id.desc1, item.dynamic)
    }
}
