/*
 * Drives UserViewModel's requests against StandIn's server and checks the LiveData each request
 * fills, the toasts shown on failure, and what CacheUtil keeps. The login helper fetches a tourist
 * token and stores it with MMKVUtil.setLogin. The first lines of userInfoNeedsTheTouristToken show
 * that user info fails until this is done. Each check starts a request inside awaitValue and
 * asserts on the LiveData that awaitValue is called on.
 */
package com.privetia.app.viewmodel

import com.jsj.library.util.MMKVUtil
import com.privetia.app.StandIn
import com.privetia.app.awaitValue
import com.privetia.app.utils.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** UserViewModel's requests through the app's own api against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserViewModelTest {
    private val vm by lazy { StandIn.viewModel() }

    /**
     * /user/touristLogin finds or makes the user for the request's device id. A new user is
     * credited the welcome integral, which the integral checks below rely on.
     */
    private fun login() = vm.tokenResult.awaitValue { vm.requestToken() }.also { MMKVUtil.setLogin(it.token, it.user_id) }

    @Test
    fun userInfoNeedsTheTouristToken() {
        vm.requestUserInfoData(false)
        // ApiServer sends this message with code 401 when no user holds the request's token.
        StandIn.await("code error toast") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertNull(vm.userInfoData.value)

        val token = login()
        val user = vm.userInfoData.awaitValue { vm.requestUserInfoData(false) }
        assertEquals(token.user_id, "${user.id}")
        // 100 has to match welcome_integral in ApiServer's settings.json, since it is the only
        // credit a new user has.
        assertEquals(100, user.integral)
        assertEquals(user, CacheUtil.getUserBean())
    }

    @Test
    fun failuresWhenTheServerIsDown() {
        // The port is read before stop() because the exception toast is expected to name the
        // refused address, for example ":54321".
        val port = StandIn.server.port
        StandIn.server.stop()
        try {
            vm.requestUserInfoData(false)
            StandIn.await("exception toast") { ShadowToast.getTextOfLatestToast()?.contains(":$port") == true }
            // With the server down, the daily task list is expected to be empty rather than left
            // unset.
            assertEquals(emptyList<Any>(), vm.dailyTaskData.awaitValue { vm.requestUserDailyTasks() })
        } finally {
            // In finally, so StandIn.restart runs even when an assertion above fails.
            StandIn.restart()
        }
    }

    @Test
    fun tasksShareInfoAndRules() {
        assertEquals("每日签到", vm.dailyTaskData.awaitValue { vm.requestUserDailyTasks() }.first()?.title)

        assertEquals(2, vm.shareInfoResult.awaitValue { vm.requestShareInfoData(1, true) }.tempList?.size)
        // an empty reload goes to shareInfoResult2 and leaves shareInfoResult alone
        vm.shareInfoResult2.awaitValue { vm.requestShareInfoData(0, true) }
        assertEquals(2, vm.shareInfoResult.value?.tempList?.size)
        // ApiServer keeps tempList only when qr_create is "1", so this request gets a bean without
        // it.
        assertNull(vm.shareInfoResult.awaitValue { vm.requestShareInfoData(0) }.tempList)

        assertTrue(vm.richTextResult.awaitValue { vm.requestRulesData("invite") }.content!!.contains("邀请规则"))
        assertTrue(vm.richTextResult.awaitValue { vm.requestRulesData("integral") }.content!!.contains("积分规则"))
        // The result is cleared first so that the null check afterwards shows nothing was posted
        // for a rules type the request does not know.
        vm.richTextResult.value = null
        vm.requestRulesData("other")
        // Gives any late result time to arrive before the null check.
        StandIn.idleUntil(300) { false }
        assertNull(vm.richTextResult.value)
    }

    @Test
    fun anInviteReportCreditsTheInviter() {
        login()
        val inviter = vm.userInfoData.awaitValue { vm.requestUserInfoData(false) }
        assertEquals(2, vm.noticeListResult.awaitValue { vm.requestInviteNotice() }.size)

        // another device reports the inviter's code
        MMKVUtil.put("device_id", "invited-device")
        // The report fails if the device is blank or equals the inviter's own device, or if the
        // device has already been invited, so this device id must differ from the login's.
        vm.requestInviteReport(inviter.invite_code!!, "sign")
        // The report's own result is not checked; polling the invite count until it reaches 1
        // confirms that the server recorded the invite.
        StandIn.await("invite counted") { vm.userInviteCount.awaitValue { vm.requestInviteDetailsFlowCount() }.count == 1 }
        // No user has this device id, so ApiServer stores the device id itself as the nickname.
        assertEquals("invited-device", vm.userInviteResult.awaitValue { vm.requestInviteList(1, 10) }.list?.single()?.nickname)

        // 150 is 100 from the welcome credit plus 50 from the invite credit.
        assertEquals(150, vm.userFlowCount.awaitValue { vm.requestFlowCount() }.total)
        assertEquals(150, CacheUtil.getUserBean()?.integral)
        // Flow pages come newest first: with a page size of 1, page 1 holds the invite credit
        // (50), and page 2 skips one entry and holds the welcome credit (100).
        assertEquals(50, vm.userFlowList.awaitValue { vm.requestFlowList(1, 1) }.list?.single()?.integral)
        assertEquals(100, vm.userFlowList.awaitValue { vm.requestFlowList(2, 1) }.list?.single()?.integral)
    }
}
