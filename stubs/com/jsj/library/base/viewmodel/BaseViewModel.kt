// Stand-in for the maker's base library (com.jsj.library): the ViewModel base with the request
// helpers and the loading state that the app's request extensions drive.
package com.jsj.library.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jsj.library.ext.toJson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

open class BaseViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()

    // The maker's library adds its signed common parameters here; the API stand-in needs none, and
    // the token and device id travel as headers (MyHeadInterceptor).
    fun getRequestMap(map: MutableMap<String, String>): MutableMap<String, String> = map

    fun getIMRequestMap(map: MutableMap<String, Any>): MutableMap<String, Any> = map

    fun getRequestBody(map: Map<String, Any>): RequestBody = map.toJson().toRequestBody("application/json".toMediaType())

    fun showToast(msg: String?) = com.jsj.library.util.showToast(msg)
}
