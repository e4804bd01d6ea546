/*
 * Retrofit contract for the backend. Every endpoint except the two raw-URL getters returns the
 * ApiResponse envelope, and its code decides success. The shared api instance is built lazily from
 * API_BASE_URL, so that variable must be set before the first use; later changes don't reach the
 * built instance. Callers pass query maps, so each call chooses its own parameters.
 */
package com.privetia.app.network

import com.google.gson.annotations.SerializedName
import com.privetia.app.model.DailyTaskBean
import com.privetia.app.model.RefreshTokenBean
import com.privetia.app.model.RichTextBean
import com.privetia.app.model.ShareInfoBean
import com.privetia.app.model.StatsInitConfig
import com.privetia.app.model.UserFlowBean
import com.privetia.app.model.UserInfoBean
import com.privetia.app.model.UserInviteBean
import com.privetia.app.utils.config.API_BASE_URL
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** 接口返回的信封，code 为 200 时成功 */
data class ApiResponse<T>(
    val code: Int = 0,
    @SerializedName("msg") val responseMsg: String? = null,
    val data: T? = null
) {
    /**
     * Only 200 counts as success; the message is read from the JSON field msg.
     */
    fun isSuccess() = code == 200
}

/** 应用的接口，基地址见 [API_BASE_URL] */
val api: Api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkApi.INSTANCE.getApi(Api::class.java, API_BASE_URL) }

interface Api {
    /**
     * Takes a full URL that overrides the base and returns the body as text. This needs a
     * converter that yields String, such as StringConverterFactory.
     */
    @GET
    suspend fun doGet(@Url url: String): String

    /**
     * The same request as doGet, but the result is typed nullable.
     */
    @GET
    suspend fun doGetAddRoute(@Url url: String): String?

    @GET("user/touristLogin")
    suspend fun requestTouristLogin(@QueryMap map: MutableMap<String, String>): ApiResponse<RefreshTokenBean>

    @GET("user/info")
    suspend fun getUserInfo(@QueryMap map: MutableMap<String, String>): ApiResponse<UserInfoBean>

    /**
     * Its values are typed Any, while the other query maps take only strings.
     */
    @GET("share/info")
    suspend fun getShareInfo(@QueryMap map: MutableMap<String, Any>): ApiResponse<ShareInfoBean>

    /**
     * Elements of the list may be null.
     */
    @GET("task/daily")
    suspend fun getUserDailyTasks(@QueryMap map: MutableMap<String, String>): ApiResponse<List<DailyTaskBean?>>

    @GET("rules/invite")
    suspend fun getInviteRules(@QueryMap map: MutableMap<String, String>): ApiResponse<RichTextBean>

    @GET("rules/integral")
    suspend fun getIntegralRules(@QueryMap map: MutableMap<String, String>): ApiResponse<RichTextBean>

    @GET("user/flow")
    suspend fun getFlow(@QueryMap map: MutableMap<String, String>): ApiResponse<UserFlowBean>

    @GET("invite/notices")
    suspend fun getInviteNotices(@QueryMap map: MutableMap<String, String>): ApiResponse<List<String>>

    @GET("invite/details")
    suspend fun getInviteDetails(@QueryMap map: MutableMap<String, String>): ApiResponse<UserInviteBean>

    /**
     * The only POST. The caller supplies the encoded RequestBody.
     */
    @POST("invite/report")
    suspend fun requestInviteReport(@Body body: RequestBody): ApiResponse<Any?>

    /**
     * AnalyticsTest shows that the SDK is initialised from this response, and only when its fields
     * pass checks.
     */
    @GET("stats/config")
    suspend fun getStatsInitConfig(@QueryMap map: MutableMap<String, String>): ApiResponse<StatsInitConfig>
}
