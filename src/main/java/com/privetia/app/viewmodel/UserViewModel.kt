/*
 * Fetches user, invite, share, flow, task, rule and analytics-config data through the `api`
 * service and publishes each result on its own MutableLiveData for screens to observe. The shared
 * `request`/`requestAndCode` helpers run each call and route the response into the success or
 * error lambda given here. Some responses are also written to CacheUtil: the user bean, the flow
 * total as the user's integral, and the parsed UrlBean that `getUrl` falls back to when a later
 * fetch fails. `getStatsInitConfig` strips the fetched stats config down to its app part and hands
 * it to `initDfAnalytics`, which a companion flag limits to one successful run per process.
 */
package com.privetia.app.viewmodel

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.df.analytics.DFAnalytics
import com.google.gson.reflect.TypeToken
import com.jsj.library.base.BaseApp
import com.jsj.library.base.viewmodel.BaseViewModel
import com.jsj.library.ext.Gson
import com.jsj.library.ext.isBitmapType
import com.jsj.library.ext.isValid
import com.jsj.library.ext.toJson
import com.jsj.library.network.AppException
import com.jsj.library.util.GsonUtil
import com.jsj.library.util.LogUtil
import com.jsj.library.util.MMKVUtil
import com.privetia.app.ext.request
import com.privetia.app.ext.requestAndCode
import com.privetia.app.model.DailyTaskBean
import com.privetia.app.model.RefreshTokenBean
import com.privetia.app.model.RichTextBean
import com.privetia.app.model.ShareInfoBean
import com.privetia.app.model.StatsInitConfig
import com.privetia.app.model.StatsSdkByPlatform
import com.privetia.app.model.UrlBean
import com.privetia.app.model.UserFlowBean
import com.privetia.app.model.UserInfoBean
import com.privetia.app.model.UserInviteBean
import com.privetia.app.network.RetrofitClient
import com.privetia.app.network.api
import com.privetia.app.utils.CacheUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Callers get results by observing these fields rather than from return values; each request
 * method writes only the field or fields named in its success or error lambda.
 */
class UserViewModel : BaseViewModel() {
    val tokenResult = MutableLiveData<RefreshTokenBean?>()
    val richTextResult = MutableLiveData<RichTextBean?>()
    val shareInfoResult = MutableLiveData<ShareInfoBean?>()
    /**
     * Receives the share response only when a reload returns a null or empty tempList; every other
     * response, including a first load with an empty list, goes to shareInfoResult.
     */
    val shareInfoResult2 = MutableLiveData<ShareInfoBean?>()
    val userInviteResult = MutableLiveData<UserInviteBean?>()
    /**
     * The invite-details and flow endpoints are each called with act "count" or act "list", and
     * the two variants publish to separate fields so counts and pages don't overwrite each other.
     */
    val userInviteCount = MutableLiveData<UserInviteBean?>()
    val userFlowCount = MutableLiveData<UserFlowBean?>()
    val userFlowList = MutableLiveData<UserFlowBean?>()
    var noticeListResult = MutableLiveData<List<String>?>()
    var userInfoData = MutableLiveData<UserInfoBean?>()
    var dailyTaskData = MutableLiveData<List<DailyTaskBean?>?>()

    /**
     * Unlike `request`, requestAndCode takes two failure handlers: one reading responseMsg from a
     * server-reported failure and one reading errorMsg from an AppException, and both are shown as
     * toasts. On success the user is cached as JSON before userInfoData is set.
     */
    fun requestUserInfoData(isShowDialog: Boolean = true) {
        requestAndCode(
            { api.getUserInfo(getRequestMap(mutableMapOf())) }, {
                CacheUtil.setUserBean(it.toJson())
                userInfoData.value = it
            }, {
                showToast(it.responseMsg)
            }, {
                showToast(it.errorMsg)
            }, isShowDialog
        )
    }

    /**
     * This call builds its parameters with getIMRequestMap, while the other methods here use
     * getRequestMap; failures are ignored and no dialog is shown.
     */
    fun requestShareInfoData(qr_create: Int, isReload: Boolean = false) {
        request({ api.getShareInfo(getIMRequestMap(mutableMapOf<String, Any>("qr_create" to qr_create))) }, {
            if (isReload && it.tempList.isNullOrEmpty()) {
                shareInfoResult2.value = it
            } else {
                shareInfoResult.value = it
            }
        }, {}, false)
    }

    /**
     * On failure the list is set to an empty list rather than left untouched, so observers still
     * receive a value and can leave their loading state.
     */
    fun requestUserDailyTasks(isShowDialog: Boolean = false) {
        request(
            { api.getUserDailyTasks(getRequestMap(mutableMapOf())) }, {
                dailyTaskData.value = it
            }, {
                dailyTaskData.value = ArrayList()
            }, isShowDialog
        )
    }

    /**
     * Only the scheme and host form the base URL; port, path and query are dropped from it, and
     * the full url is still passed to doGetAddRoute.
     */
    suspend fun doGetAddRoute(url: String): String? {
        val uri = Uri.parse(url)
        val baseUrl = uri.scheme + "://" + uri.host
        return RetrofitClient.create(baseUrl, 1).doGetAddRoute(url)
    }

    /**
     * Guest login: the token goes to tokenResult, and failures go to the caller's handler, which
     * does nothing by default.
     */
    fun requestToken(error: (AppException) -> Unit = {}) {
        request({ api.requestTouristLogin(getRequestMap(mutableMapOf())) }, {
            tokenResult.value = it
        }, error, false, false)
    }

    /**
     * Only "invite" and "integral" start a request; any other type does nothing. Both cases write
     * richTextResult, so if both are requested the later response replaces the earlier one.
     */
    fun requestRulesData(type: String) {
        when (type) {
            "invite" -> {
                request(
                    { api.getInviteRules(getRequestMap(mutableMapOf())) },
                    { richTextResult.value = it },
                    {},
                    false
                )
            }
            "integral" -> {
                request(
                    { api.getIntegralRules(getRequestMap(mutableMapOf())) },
                    { richTextResult.value = it },
                    {},
                    false
                )
            }
        }
    }

    /**
     * The total from the count response is copied into the cached user's integral and saved again
     * before userFlowCount is set; with no cached user the `?.` skips the assignment.
     */
    fun requestFlowCount() {
        request({ api.getFlow(getRequestMap(mutableMapOf("act" to "count"))) }, {
            val user = CacheUtil.getUserBean()
            user?.integral = it.total
            CacheUtil.setUserBean(GsonUtil.gsonToString(user))
            userFlowCount.value = it
        }, {}, false)
    }

    /**
     * Page numbers are sent as strings; on failure the field is set to null so observers can tell
     * a failed page from a loaded one.
     */
    fun requestFlowList(page: Int, pageSize: Int) {
        request(
            { api.getFlow(getRequestMap(mutableMapOf("act" to "list", "page" to "$page", "pageSize" to "$pageSize"))) },
            { userFlowList.value = it }, { userFlowList.value = null }, false
        )
    }

    /**
     * Public entry point that forwards to the private list request unchanged.
     */
    fun requestInviteList(page: Int, pageSize: Int) {
        requestInviteDetails(page, pageSize)
    }

    fun requestInviteNotice() {
        request(
            { api.getInviteNotices(getRequestMap(mutableMapOf())) },
            { noticeListResult.value = it }, {},
            false
        )
    }

    fun requestInviteDetailsFlowCount() {
        request(
            { api.getInviteDetails(getRequestMap(mutableMapOf("act" to "count"))) },
            { userInviteCount.value = it }, {}, false
        )
    }

    private fun requestInviteDetails(page: Int, pageSize: Int) {
        request(
            { api.getInviteDetails(getRequestMap(mutableMapOf("page" to "$page", "pageSize" to "$pageSize", "act" to "list"))) },
            { userInviteResult.value = it },
            {}, false
        )
    }

    /**
     * A missing device id is sent as an empty string. The response is ignored, with no dialog and
     * no error toast.
     */
    fun requestInviteReport(invite_code: String, invite_sign: String) {
        request({
            api.requestInviteReport(
                getRequestBody(
                    mutableMapOf(
                        "invite_code" to invite_code,
                        "invite_sign" to invite_sign,
                        "device_id" to MMKVUtil.getDeviceId().orEmpty()
                    )
                )
            )
        }, {}, isShowDialog = false, showErrorToast = false)
    }

    /**
     * Picks one of three fetch paths by checking isValid first and isBitmapType second, so a url
     * passing both takes the first path. On success each path caches the parsed UrlBean and calls
     * onSuccess; on any other exception it delivers the last cached bean if one exists, otherwise
     * onError. Cancellation is only printed, so neither callback runs.
     */
    suspend fun getUrl(baseUrl: String, url: String, onSuccess: (UrlBean) -> Unit, onError: (Exception) -> Unit) {
        try {
            LogUtil.d("url8888888", url)
            if (url.isValid()) {
                try {
                    val result = RetrofitClient.create(baseUrl, 1).doGet(url)
                    // The raw response is decoded on the IO dispatcher before Gson parses the
                    // decoded string into a UrlBean.
                    val jsonStr = withContext(Dispatchers.IO) { result.decodeRawUrl<String>() }
                    LogUtil.d("urlBean1 => $jsonStr")
                    val urlBean = Gson.gson.fromJson<UrlBean>(jsonStr, object : TypeToken<UrlBean>() {}.type)
                    LogUtil.d("urlBean => ${urlBean.toJson()}")
                    CacheUtil.setUserSelectBean(urlBean.toJson())
                    onSuccess(urlBean)
                } catch (e: CancellationException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    LogUtil.d("urlBeanException => ${e.message}")
                    // 这里直接返回 CacheUtil.getUserSelectBean() 的值
                    CacheUtil.getUserSelectBean()?.let { onSuccess(it) } ?: onError(e)
                }
            } else if (url.isBitmapType()) {
                try {
                    // Resolution runs on the IO dispatcher; the parsing that follows happens back
                    // on the caller's context.
                    val result = withContext(Dispatchers.IO) { url.resolveBitmapUrl() }
                    // A null result falls back to the cache like the exception paths below.
                    if (result == null) {
                        CacheUtil.getUserSelectBean()?.let { onSuccess(it) } ?: onError(Exception("image failed"))
                        // Returning here ends the method after the fallback, so the
                        // cache-and-success steps below don't run with a null result.
                        return
                    }
                    val urlBean = Gson.gson.fromJson<UrlBean>(result, object : TypeToken<UrlBean>() {}.type)
                    LogUtil.d("urlBean => ${urlBean.toJson()}")
                    CacheUtil.setUserSelectBean(urlBean.toJson())
                    onSuccess(urlBean)
                } catch (e: CancellationException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    CacheUtil.getUserSelectBean()?.let { onSuccess(it) } ?: onError(e)
                }
            } else {
                try {
                    // Unlike the first path, this response is parsed directly with no decoding
                    // step.
                    val result = RetrofitClient.create(baseUrl, 1).doGet(url)
                    val urlBean = Gson.gson.fromJson<UrlBean>(result, object : TypeToken<UrlBean>() {}.type)
                    LogUtil.d("urlBean => ${urlBean.toJson()}")
                    CacheUtil.setUserSelectBean(urlBean.toJson())
                    onSuccess(urlBean)
                } catch (e: CancellationException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    CacheUtil.getUserSelectBean()?.let { onSuccess(it) } ?: onError(e)
                }
            }
        } catch (e: CancellationException) {
            e.printStackTrace()
        } catch (e: Exception) {
            CacheUtil.getUserSelectBean()?.let { onSuccess(it) } ?: onError(e)
        }
    }

    private fun initDfAnalytics(config: StatsInitConfig) {
        // init only once
        if (analyticsInitialized) return
        // Both the global switch and the app-level switch must be on. Together with the checks
        // below, any unmet condition returns before init and leaves the flag false.
        if (!config.enabled || !config.app.enabled) return
        // Matching ignores case, so a type listed as "DF" also enables this SDK.
        val hasDfType = config.sdkTypes.any { it.equals("df", ignoreCase = true) }
        if (!hasDfType) return
        val df = config.sdkConfig.app.df ?: return
        // The logged copy has its secret set to null, so the secret never reaches the log.
        LogUtil.d("DFAnalytics", df.copy(secret = null).toString())
        // Null values become empty strings after trimming, so a missing or whitespace-only
        // endpoint, appId or secret counts as blank and skips init.
        val endpoint = df.endpoint?.trim().orEmpty()
        val appId = df.appId?.trim().orEmpty()
        val secret = df.secret?.trim().orEmpty()
        if (appId.isBlank() || endpoint.isBlank() || secret.isBlank()) {
            LogUtil.d("DFAnalytics", "init skipped: missing required fields")
            return
        }
        // Every optional setting falls back to the default written here when the server sends
        // null; for example, a null sessionTimeoutMs becomes 1_800_000 ms, which is 30 minutes.
        DFAnalytics.init(
            context = BaseApp.context,
            appId = appId,
            endpoint = endpoint,
            secret = secret,
            debug = df.debug ?: false,
            flushIntervalMs = df.flushIntervalMs ?: 5_000L,
            maxBatchSize = df.maxBatchSize ?: 20,
            maxQueueSize = df.maxQueueSize ?: 1000,
            enableGzip = df.enableGzip ?: true,
            retryBaseMs = df.retryBaseMs ?: 1_000L,
            retryMaxMs = df.retryMaxMs ?: 30_000L,
            clickMaxPerSecond = df.clickMaxPerSecond ?: 2,
            adImpressionCooldownMs = df.adImpressionCooldownMs ?: 30_000L,
            adImpressionOncePerPage = df.adImpressionOncePerPage ?: true,
            adClickCooldownMs = df.adClickCooldownMs ?: 30_000L,
            errorSampleRate = df.errorSampleRate ?: 0.01,
            errorMinIntervalMs = df.errorMinIntervalMs ?: 60_000L,
            performanceSampleRate = df.performanceSampleRate ?: 0.2,
            enableAnr = df.enableAnr ?: false,
            anrTimeoutMs = df.anrTimeoutMs ?: 8_000L,
            anrIntervalMs = df.anrIntervalMs ?: 2_000L,
            anrConsecutiveMisses = df.anrConsecutiveMisses ?: 3,
            anrOnlyWhenForeground = df.anrOnlyWhenForeground ?: true,
            anrIgnoreDebugger = df.anrIgnoreDebugger ?: true,
            anrStartupGracePeriodMs = df.anrStartupGracePeriodMs ?: 15_000L,
            enableApiMonitor = df.enableApiMonitor ?: false,
            apiHostCooldownMs = df.apiHostCooldownMs ?: 60_000L,
            apiHostOncePerSession = df.apiHostOncePerSession ?: true,
            apiSampleRate = df.apiSampleRate ?: 0.1,
            sessionTimeoutMs = df.sessionTimeoutMs ?: 1_800_000L,
            apiHealthFlushIntervalMs = df.apiHealthFlushIntervalMs ?: 60_000L,
            apiHealthMaxKeys = df.apiHealthMaxKeys ?: 10,
            apiSlowThresholdMs = df.apiSlowThresholdMs ?: 2_000L,
            apiHealthSampleErrors = df.apiHealthSampleErrors ?: true
        )
        // The device and user ids are set only after init, and only when they are non-blank.
        MMKVUtil.getDeviceId().orEmpty().takeIf { it.isNotBlank() }?.let { DFAnalytics.setDeviceId(it) }
        MMKVUtil.getUserId().orEmpty().takeIf { it.isNotBlank() }?.let { DFAnalytics.setUserId(it) }
        DFAnalytics.trackAppStart(true)
        // The flag is set only after init and the start event, so a run that returned early or
        // threw leaves it false and a later config can try again.
        analyticsInitialized = true
        LogUtil.d("DFAnalytics", "init success")
    }

    fun getStatsInitConfig() {
        // Only "app" platform types are kept and the web SDK config is replaced with an empty
        // StatsSdkByPlatform, so initDfAnalytics sees app settings alone.
        request({ api.getStatsInitConfig(getRequestMap(mutableMapOf())) }, { result ->
            val filteredPlatformTypes = result.platformTypes.filter { it == "app" }
            val filteredConfig = result.copy(
                platformTypes = filteredPlatformTypes,
                sdkConfig = result.sdkConfig.copy(
                    app = result.sdkConfig.app,
                    web = StatsSdkByPlatform()
                )
            )
            // The config is logged with the analytics secret set to null.
            LogUtil.d("StatsInitConfig", "source=API data=${filteredConfig.copy(
                sdkConfig = filteredConfig.sdkConfig.copy(
                    app = filteredConfig.sdkConfig.app.copy(
                        df = filteredConfig.sdkConfig.app.df?.copy(secret = null)
                    )
                )
            ).toJson()}")
            initDfAnalytics(filteredConfig)

        }, {
            // On failure the error is logged and analytics stays uninitialized until a later
            // successful fetch.
            LogUtil.d("StatsInitConfig", "source=API data=${it.toJson()}")
        }, false)
    }

    /**
     * The flag lives in the companion object, so it is shared by every UserViewModel instance and
     * analytics init succeeds at most once per process, however many view models fetch the config.
     */
    companion object {
        @Volatile
        private var analyticsInitialized = false
    }
}
