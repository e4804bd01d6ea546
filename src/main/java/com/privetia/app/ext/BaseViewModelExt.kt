/*
 * Runs a suspend API call in viewModelScope and sorts its ApiResponse envelope into success, a
 * failed code, or a thrown exception. request builds on requestAndCode and turns a failed code
 * into an AppException, so both kinds of failure reach one error callback, after a toast when
 * showErrorToast is set. With isShowDialog, loading is set before the call and cleared in every
 * outcome.
 */
package com.privetia.app.ext

import androidx.lifecycle.viewModelScope
import com.jsj.library.base.viewmodel.BaseViewModel
import com.jsj.library.network.AppException
import com.privetia.app.network.ApiResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 发起请求：code 成功时把 data 交给 success，失败的 code 与异常都作为 AppException 交给 error，
 * showErrorToast 时先提示错误信息。
 */
fun <T> BaseViewModel.request(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    showErrorToast: Boolean = true
) = requestAndCode(block, success, { onError(AppException(it.code, it.responseMsg.orEmpty()), error, showErrorToast) }, {
    onError(it, error, showErrorToast)
}, isShowDialog)

private fun BaseViewModel.onError(e: AppException, error: (AppException) -> Unit, showErrorToast: Boolean) {
    if (showErrorToast) showToast(e.errorMsg)
    error(e)
}

/**
 * 发起请求：失败的 code 连同信封交给 codeError，异常作为 AppException 交给 error。
 */
@Suppress("UNCHECKED_CAST")
fun <T> BaseViewModel.requestAndCode(
    block: suspend () -> ApiResponse<T>,
    success: (T) -> Unit,
    codeError: (ApiResponse<T>) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false
) = viewModelScope.launch {
    if (isShowDialog) loading.value = true
    try {
        val response = block()
        // Only code 200 counts as success. Any other code goes to codeError with the whole
        // envelope, message included.
        if (response.isSuccess()) success(response.data as T) else codeError(response)
    } catch (e: CancellationException) {
        // This is rethrown so that cancelling viewModelScope stops the coroutine instead of being
        // reported to error.
        throw e
    } catch (e: Exception) {
        // A failure that is not an AppException gets code -1 and its message, or its toString when
        // the message is null.
        error(e as? AppException ?: AppException(-1, e.message ?: e.toString(), e))
    } finally {
        if (isShowDialog) loading.value = false
    }
}
