/*
 * Binds each VideoItemBean into an adapter_play_resource_list row, showing the name and a type
 * line that joins vodTypeName and typeName with three spaces; a null field would appear as the
 * text "null" through the string template.
 */
package com.privetia.app.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privetia.app.R
import com.privetia.app.model.VideoItemBean

class VideoPlayResourceListAdapter(mData: MutableList<VideoItemBean>) :
    BaseQuickAdapter<VideoItemBean, BaseViewHolder>(
        R.layout.adapter_play_resource_list,
        mData
    ) {
    override fun convert(holder: BaseViewHolder, item: VideoItemBean) {
        val nameTv = holder.getView<TextView>(R.id.nameTv)
        val typeTv = holder.getView<TextView>(R.id.typeTv)
        nameTv.text = item.vod_name
        typeTv.text = "${item.vodTypeName}   ${item.typeName}"
    }
}
