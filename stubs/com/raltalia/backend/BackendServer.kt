// Stands in for the app's backend at Userinfo.api_url: a small in-memory HTTP server on 127.0.0.1
// answering the form posts to /api/v2.0/<action> with JSON {"status", "message", ...}.
// UUID accounts (addusers) get the uuid as their password; the reply carries both and the app saves them.
// Verification codes are printed as "[backend] verification code for <email>: <code>".
package com.raltalia.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Random

class BackendServer(
        // The newest version code offered to the app (it compares this with its versionName).
        var maxVersionCode: Int = Integer.getInteger("xiaoyi.maxVersionCode", 348),
        var enableBuy: Boolean = false) {

    class Account(val id: String, var name: String, var password: String) {
        var enabled = true
        var score = 0
        var vipUntil = 0L
        var lastReset = 0L
    }

    private val accounts = HashMap<String, Account>()
    private val codes = HashMap<String, String>()
    private val perDay = HashMap<String, Int>()
    private val paid = HashSet<String>()
    private val used = HashSet<String>()
    val tickets = ArrayList<Map<String, String>>()
    private var server: HttpServer? = null
    val url: String get() = "http://127.0.0.1:" + server!!.address.port

    fun start(port: Int = 0): BackendServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/api/v2.0/") { ex -> handle(ex) }
            start()
        }
        return this
    }

    fun stop() { server?.stop(0) }

    // Test hooks: the code last sent to an email, an account by name, and the purchase check's answer.
    @Synchronized fun verificationCode(email: String): String? = codes[email]
    @Synchronized fun account(name: String): Account? = accounts[name]
    @Synchronized fun markPaid(purchaseToken: String) { paid.add(purchaseToken) }

    private fun handle(ex: HttpExchange) {
        val form = String(ex.requestBody.readBytes(), Charsets.UTF_8).split("&").filter { it.contains("=") }
                .associate { val (k, v) = it.split("=", limit = 2); URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8") }
        val reply = answer(ex.requestURI.path.substringAfterLast("/"), form).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, reply.size.toLong())
        ex.responseBody.use { it.write(reply) }
    }

    private fun fail(message: String) = json(mapOf("status" to "fail", "message" to message))
    private fun ok(message: String, vararg more: Pair<String, Any?>) = json(mapOf("status" to "success", "message" to message) + more)

    // Counts a request of this kind for this account today; true while the count stays within the limit.
    private fun daily(kind: String, a: Account, limit: Int): Boolean {
        val key = "$kind/${a.id}/${LocalDate.now()}"
        val n = (perDay[key] ?: 0) + 1
        if (n > limit) return false
        perDay[key] = n
        return true
    }

    private fun user(a: Account, message: String, vararg more: Pair<String, Any?>): String {
        val nodes = (1..3).map { listOf("127.0.0.$it", 10800 + it, "free", "Free $it", "us") } +
                (4..5).map { listOf("127.0.0.$it", 10800 + it, "vip", "VIP ${it - 3}", "jp") }
        return ok(message, "username" to a.name, "label" to if (a.vipUntil > System.currentTimeMillis()) "1" else "0",
                "expire_time" to a.vipUntil, "nodes" to nodes, "free_lenght" to 3, "vip_lenght" to 2, "score" to a.score,
                "maxVersionCode" to maxVersionCode, "updatetext" to "发现新版本，请更新", "enableBuy" to enableBuy, *more)
    }

    @Synchronized
    fun answer(action: String, f: Map<String, String>): String {
        val name = f["username"] ?: ""
        val a = accounts[name]
        val known = a != null && a.enabled && a.password == (f["password"] ?: "")
        return when (action) {
            "addusers" -> when {
                name.isEmpty() -> fail("请输入用户名")
                a != null -> fail("用户名已存在，请更换用户名")
                else -> Account(name, name, name).let { accounts[name] = it; user(it, "注册成功", "password" to name) }
            }
            "login", "checkIn", "addUserScore", "addUserShareScore" -> when {
                a == null || !a.enabled -> fail("账号不存在或已被禁用")
                !known -> fail("用户名或密码错误")
                action == "login" -> user(a, "登录成功")
                action == "checkIn" -> if (daily(action, a, 1)) points(a, 20, "签到成功，系统送您 20积分") else fail("已经签到过了，明天再来吧")
                action == "addUserScore" -> if (daily(action, a, 5)) points(a, 10, "恭喜您成功获取 10积分") else fail("积分获取失败，每天最多请求5次")
                else -> if (daily(action, a, 1)) points(a, 30, "恭喜您成功获取 30积分") else fail("积分获取失败，每天最多请求1次")
            }
            "sendVerifyCode" -> if (!name.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) fail("邮箱地址不合法，请重新输入") else {
                val code = String.format("%06d", Random().nextInt(1000000))
                codes[name] = code
                println("[backend] verification code for $name: $code")
                ok("验证码已发送")
            }
            "bindingEmail" -> {
                val current = accounts[f["account"] ?: ""]
                when {
                    codes[name] == null || codes[name] != f["code"] -> fail("验证码不合法，可能已过期，请重试")
                    a != null -> fail("用户名已存在，请更换用户名")
                    current == null || !current.enabled -> fail("账号不存在，请重试")
                    (f["password"] ?: "").isEmpty() -> fail("密码不能为空")
                    else -> {
                        codes.remove(name)
                        accounts.remove(current.name)
                        current.name = name
                        current.password = f["password"]!!
                        accounts[name] = current
                        ok("绑定成功")
                    }
                }
            }
            "resetPassword" -> when {
                a == null || !a.enabled -> fail("账号不存在，请重试")
                codes[name] == null || codes[name] != f["code"] -> fail("验证码不合法，可能已过期，请重试")
                (f["password"] ?: "").isEmpty() -> fail("密码不能为空")
                f["password"] != f["repassword"] -> fail("两次输入密码不一致，请重新输入")
                f["password"] == a.password -> fail("新旧密码一样，请重新输入")
                System.currentTimeMillis() - a.lastReset < 24 * 3600 * 1000L -> fail("同一个账号24小时内只能重设密码")
                else -> {
                    codes.remove(name)
                    a.password = f["password"]!!
                    a.lastReset = System.currentTimeMillis()
                    ok("重设密码成功")
                }
            }
            // Stands for the purchase check with Google: unpaid unless marked paid; a token counts once.
            "pay" -> when {
                a == null || !a.enabled -> fail("账号不存在或已被禁用")
                (f["purchaseToken"] ?: "") !in paid -> fail("支付未完成")
                else -> {
                    val days = mapOf("1_week" to 7, "a_month" to 30, "1_year" to 365)[f["sku"]] ?: 0
                    if (used.add(f["purchaseToken"]!!))
                        a.vipUntil = maxOf(a.vipUntil, System.currentTimeMillis()) + days * 24 * 3600 * 1000L
                    ok("支付成功")
                }
            }
            "addTicket" -> {
                tickets.add(f)
                ok("提交成功")
            }
            else -> fail("未知请求")
        }
    }

    private fun points(a: Account, n: Int, message: String): String {
        a.score += n
        return ok(message, "data" to n)
    }

    private fun json(v: Any?): String = when (v) {
        null -> "null"
        is Number, is Boolean -> v.toString()
        is Map<*, *> -> v.entries.joinToString(",", "{", "}") { json(it.key.toString()) + ":" + json(it.value) }
        is List<*> -> v.joinToString(",", "[", "]") { json(it) }
        else -> "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    }
}

// Port: the first argument, else -Dxiaoyi.port, else 8080.
fun main(args: Array<String>) {
    val server = BackendServer().start(args.firstOrNull()?.toInt() ?: Integer.getInteger("xiaoyi.port", 8080))
    println("[backend] listening on ${server.url}")
    Thread.currentThread().join()
}
