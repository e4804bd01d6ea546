// Stand-in for the app's API server, which cannot be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers every endpoint of com.privetia.app.network.Api from its own
// state (users, tokens, integral flow, invites) and the data files beside it, and collects the
// analytics events that DFAnalytics posts. Run on its own: `ApiServerKt [port]`; tests start it
// in-process on a free port.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer(port: Int = 0, private val dataDir: File = File("stubs/apiserver/data")) {
    class User(val id: Int, val deviceId: String, val nickname: String, var integral: Int, val inviteCode: String, val token: String) {
        val flow = mutableListOf<Map<String, Any>>()
        val invites = mutableListOf<Map<String, Any>>()
    }

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(port), 0)
    private val settings = json("settings.json")
    private val users = mutableListOf<User>()
    private val invitedDevices = mutableSetOf<String>()
    val port get() = http.address.port
    val baseUrl get() = "http://localhost:$port/"
    val statsConfig: JsonObject = JsonParser.parseString(file("stats_config.json").replace("{base}", baseUrl)).asJsonObject
    val events = CopyOnWriteArrayList<JsonObject>()

    init {
        http.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun file(name: String) = File(dataDir, name).readText()

    private fun json(name: String) = JsonParser.parseString(file(name)).asJsonObject

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().decodeToString()
        val user = users.find { it.token == exchange.requestHeaders.getFirst("token") }
        fun page(list: List<Any>): List<Any> {
            val size = query["pageSize"]?.toInt() ?: 20
            return list.reversed().drop(((query["page"]?.toInt() ?: 1) - 1) * size).take(size)
        }
        val data: Any? = when (exchange.requestURI.path) {
            "/user/touristLogin" -> {
                val device = exchange.requestHeaders.getFirst("device_id") ?: return fail(exchange, 400, "缺少设备号")
                val found = users.find { it.deviceId == device } ?: newUser(device)
                mapOf("token" to found.token, "user_id" to "${found.id}")
            }
            "/config/url.json" -> return send(exchange, file("url.json"))
            "/config/url.enc" -> return send(exchange, URLEncoder.encode(file("url.json"), "UTF-8"))
            "/route" -> return send(exchange, file("route.txt"))
            "/df/collect" -> return send(exchange, "ok").also { events += JsonParser.parseString(body).asJsonObject }
            "/stats/config" -> statsConfig
            "/invite/notices" -> gson.fromJson(file("notices.json"), List::class.java)
            "/task/daily" -> gson.fromJson(file("tasks.json"), List::class.java)
            "/rules/invite" -> mapOf("content" to file("rules_invite.html"))
            "/rules/integral" -> mapOf("content" to file("rules_integral.html"))
            "/share/info" -> json("share.json").apply { if (query["qr_create"] != "1") remove("tempList") }
            "/invite/report" -> return report(exchange, JsonParser.parseString(body).asJsonObject)
            else -> {
                if (user == null) return fail(exchange, 401, "请先登录")
                when (exchange.requestURI.path) {
                    "/user/info" -> mapOf("id" to user.id, "nickname" to user.nickname, "integral" to user.integral, "invite_code" to user.inviteCode)
                    "/user/flow" -> if (query["act"] == "count") mapOf("total" to user.integral) else mapOf("total" to user.integral, "list" to page(user.flow))
                    "/invite/details" -> if (query["act"] == "count") mapOf("count" to user.invites.size) else mapOf("count" to user.invites.size, "list" to page(user.invites))
                    else -> return fail(exchange, 404, "未知接口")
                }
            }
        }
        send(exchange, gson.toJson(mapOf("code" to 200, "msg" to "ok", "data" to data)))
    }

    private fun newUser(device: String): User {
        val id = users.size + 1
        val user = User(id, device, settings["nickname"].asString + id, 0, "INV%04d".format(id), UUID.randomUUID().toString())
        credit(user, settings["welcome_title"].asString, settings["welcome_integral"].asInt)
        users += user
        return user
    }

    private fun credit(user: User, title: String, integral: Int) {
        user.integral += integral
        user.flow += mapOf("title" to title, "integral" to integral, "time" to System.currentTimeMillis() / 1000)
    }

    private fun report(exchange: HttpExchange, body: JsonObject) {
        val device = body["device_id"]?.asString.orEmpty()
        val owner = users.find { it.inviteCode == body["invite_code"]?.asString } ?: return fail(exchange, 400, "邀请码无效")
        when {
            device.isBlank() || body["invite_sign"]?.asString.isNullOrBlank() -> return fail(exchange, 400, "参数错误")
            device == owner.deviceId -> return fail(exchange, 400, "不能邀请自己")
            !invitedDevices.add(device) -> return fail(exchange, 400, "该设备已被邀请")
        }
        val invited = users.find { it.deviceId == device }
        owner.invites += mapOf("nickname" to (invited?.nickname ?: device), "time" to System.currentTimeMillis() / 1000)
        credit(owner, settings["invite_title"].asString, settings["invite_integral"].asInt)
        send(exchange, gson.toJson(mapOf("code" to 200, "msg" to "ok")))
    }

    private fun fail(exchange: HttpExchange, code: Int, msg: String) = send(exchange, gson.toJson(mapOf("code" to code, "msg" to msg)))

    private fun send(exchange: HttpExchange, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val server = ApiServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("API stand-in listening on ${server.baseUrl}")
}
