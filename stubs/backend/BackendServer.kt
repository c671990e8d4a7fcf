// Stand-in for the subscription service's client API (the real server cannot be had): serves /api/client/v1 on loopback from seed.json, state in memory for the run.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class BackendServer(private val port: Int = 0) {

    private class User(
        val account: String, val password: String, val nickname: String,
        var u: Long, var d: Long, var transferEnable: Long, val speedLimit: Long,
        var credit: Int, var expiredAt: LocalDateTime, val resetTime: Int, val status: Int,
        val subCode: String, var topLabel: String, val labelList: List<String>, val isSubAccount: Boolean
    )

    private class Order(
        val account: String, val orderSn: String, val paymentSn: String, val goodsId: Int,
        val goodsName: String, val goodsType: Int, val amount: Int, var status: Int,
        val isExpire: Int, val payWay: Int, val createdAt: LocalDateTime,
        var startAt: LocalDateTime?, var expireAt: LocalDateTime, val qrCodeUrl: String, val seq: Long
    )

    private class Reply(val code: Int, val body: ByteArray, val contentType: String, val headers: Map<String, String> = emptyMap())

    private class ApiError(val code: Int, message: String) : Exception(message)

    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val random = SecureRandom()
    private val lock = Any()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var actualPort = 0

    val baseUrl: String
        get() = "http://127.0.0.1:$actualPort"

    // In-memory state, loaded from the seed at start().
    private lateinit var seed: JsonObject
    private val users = LinkedHashMap<String, User>()          // account -> user
    private val tokens = HashMap<String, String>()             // token -> account
    private val goods = LinkedHashMap<Int, JsonObject>()       // id -> Goods
    private val coupons = HashMap<String, JsonObject>()        // code -> coupon
    private val orders = ArrayList<Order>()
    private var seq = 0L
    private var snCounter = 0L

    fun start(): BackendServer {
        System.setProperty("java.awt.headless", "true")
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        actualPort = srv.address.port
        loadSeed()
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        srv.executor = pool
        srv.createContext("/") { ex -> handle(ex) }
        srv.start()
        server = srv
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** Billing stand-in: marks an online order paid (status 1) and applies its goods to the buyer. */
    fun markPaid(paymentSn: String) {
        synchronized(lock) {
            val order = orders.find { it.paymentSn == paymentSn }
                ?: throw IllegalArgumentException("unknown payment_sn: $paymentSn")
            if (order.status == 1 || order.status == 2) return
            check(order.status == 0) { "order $paymentSn is closed (status ${order.status})" }
            val user = users.getValue(order.account)
            applyGoods(user, goods.getValue(order.goodsId))
            order.status = 1
            order.startAt = now()
            order.expireAt = user.expiredAt
        }
    }

    // ---------------------------------------------------------------- seed

    private fun loadSeed() {
        val text = BackendServer::class.java.getResourceAsStream("/backend/seed.json")
            ?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: error("classpath resource /backend/seed.json not found")
        seed = JsonParser.parseString(text.replace("{base_url}", baseUrl)).asJsonObject
        users.clear(); tokens.clear(); goods.clear(); coupons.clear(); orders.clear()
        val now = now()
        for (e in seed.getAsJsonArray("users")) {
            val o = e.asJsonObject
            users[o.str("account")] = User(
                o.str("account"), o.str("password"), o.str("nickname"),
                o.long("u"), o.long("d"), o.long("transfer_enable"), o.long("speed_limit"),
                o.int("credit"), now.plusDays(o.long("expire_days")), o.int("reset_time"), o.int("status"),
                o.str("sub_code"), o.str("top_label"), o.getAsJsonArray("label_list").map { it.asString },
                o.get("is_sub_account")?.asBoolean ?: false
            )
        }
        for (e in seed.getAsJsonArray("goods")) goods[e.asJsonObject.int("id")] = e.asJsonObject
        for (e in seed.getAsJsonArray("coupons")) coupons[e.asJsonObject.str("code")] = e.asJsonObject
        for (e in seed.getAsJsonArray("orders")) {
            val o = e.asJsonObject
            val g = goods.getValue(o.int("goods_id"))
            val created = now.minusHours(o.long("created_hours_ago"))
            val paid = o.int("status") > 0
            orders += Order(
                o.str("account"), o.str("order_sn"), o.str("payment_sn"), g.int("id"),
                g.str("name"), g.int("type"), o.int("amount"), o.int("status"), o.int("is_expire"),
                o.int("pay_way"), created, if (paid) created else null,
                if (paid) created.plusDays(g.long("days")) else created.plusHours(2),
                o.str("qr_code_url"), seq++
            )
        }
    }

    // ---------------------------------------------------------------- http

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(lock) { route(ex) }
        } catch (e: ApiError) {
            errorReply(e.code, e.message ?: "error")
        } catch (e: Exception) {
            errorReply(500, "服务器内部错误: ${e.message}")
        }
        try {
            ex.responseHeaders.set("Content-Type", reply.contentType)
            reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
            ex.sendResponseHeaders(reply.code, reply.body.size.toLong().takeIf { it > 0 } ?: -1)
            if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) }
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod.uppercase()
        val prefix = "/api/client/v1/"
        val rawPath = ex.requestURI.rawPath.trimEnd('/')
        if (!rawPath.startsWith(prefix)) return errorReply(404, "接口不存在")
        val path = rawPath.removePrefix(prefix)
        val body = if (method == "POST") readBody(ex) else JsonObject()

        // Routes that need no token.
        when {
            method == "GET" && path == "entrypoints" -> return ok(obj(
                "success" to true, "code" to 0, "message" to "ok", "data" to JsonArray().apply { add(baseUrl) }))
            method == "GET" && path == "site-configs" -> return ok(obj(
                "code" to 0, "success" to true, "data" to obj(
                    "docs_url" to "$baseUrl/docs", "desktop_site_url" to baseUrl, "android_site_url" to baseUrl)))
            method == "POST" && path == "login" -> return login(body)
            method == "POST" && path == "logout" -> {
                bearer(ex)?.let { tokens.remove(it) }
                return ok(obj("success" to true))
            }
            method == "GET" && path == "android/version" -> {
                val v = seed.getAsJsonObject("app_version")
                return ok(obj("latest" to v.get("latest"), "notes" to v.get("notes"), "downloadUrl" to v.get("download_url"),
                    "currentLatest" to v.get("current"), "history" to v.get("history")))
            }
            method == "GET" && path.startsWith("s/") -> return subscription(decode(path.removePrefix("s/")))
        }

        val known = (method == "POST" && (path in setOf("profile", "validate-coupon", "balance-pay", "online-pay") ||
                path.startsWith("payment-status/"))) ||
            (method == "GET" && (path in setOf("goods", "notices", "invoices", "payment-method-config") ||
                path.matches(Regex("goods/[^/]+"))))
        if (!known) return errorReply(404, "接口不存在")
        val user = bearer(ex)?.let { tokens[it] }?.let { users[it] } ?: return errorReply(401, "未登录")

        return when {
            path == "profile" -> ok(profile(user))
            path == "goods" -> ok(obj("code" to 0, "success" to true,
                "addons" to seed.get("addons"), "plans" to seed.get("plans")))
            path.startsWith("goods/") -> {
                val g = decode(path.removePrefix("goods/")).toIntOrNull()?.let { goods[it] } ?: return errorReply(404, "商品不存在")
                ok(obj("code" to 0, "success" to true, "data" to g))
            }
            path == "notices" -> ok(seed.getAsJsonObject("notices"))
            path == "invoices" -> ok(obj("code" to 0, "success" to true, "message" to "ok", "data" to JsonArray().apply {
                orders.filter { it.account == user.account }
                    .sortedWith(compareByDescending<Order> { it.createdAt }.thenByDescending { it.seq })
                    .forEach { add(invoice(it)) }
            }))
            path == "payment-method-config" -> ok(seed.getAsJsonObject("payment_method_config"))
            path == "validate-coupon" -> {
                val g = goodsOf(body)
                val code = body.optStr("coupon_code").trim()
                val c = coupon(code, g) ?: throw ApiError(400, "优惠券无效")
                ok(obj("amount" to priceAfter(g, c), "available" to true, "code" to 0,
                    "discount" to c.get("discount").asDouble, "success" to true, "type" to c.int("type")))
            }
            path == "balance-pay" -> balancePay(user, body)
            path == "online-pay" -> onlinePay(user, body)
            path.startsWith("payment-status/") -> {
                val sn = decode(path.removePrefix("payment-status/"))
                val o = orders.find { it.paymentSn == sn && it.account == user.account } ?: return errorReply(404, "订单不存在")
                ok(obj("code" to 0, "success" to true, "message" to "ok", "status" to o.status))
            }
            else -> errorReply(404, "接口不存在")
        }
    }

    // ---------------------------------------------------------------- handlers

    private fun login(body: JsonObject): Reply {
        val user = users[body.optStr("username").trim()]
        if (user == null || user.password != body.optStr("password")) return errorReply(401, "账号或密码错误")
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = user.account
        return ok(obj("access_token" to token, "success" to true, "message" to "ok",
            "username" to user.account, "user" to profile(user)))
    }

    private fun balancePay(user: User, body: JsonObject): Reply {
        val g = goodsOf(body)
        requireOnSale(g)
        val amount = chargeFor(g, body)
        if (user.credit < amount) throw ApiError(400, "余额不足")
        user.credit -= amount
        applyGoods(user, g)
        orders += Order(user.account, newSn("ORD"), newSn("PAY"), g.int("id"), g.str("name"), g.int("type"),
            amount, 2, 0, 0, now(), now(), user.expiredAt, "", seq++)
        return ok(obj("code" to 0, "success" to true, "message" to "支付成功", "balance" to user.credit))
    }

    private fun onlinePay(user: User, body: JsonObject): Reply {
        val g = goodsOf(body)
        requireOnSale(g)
        val payWay = when (body.optStr("payment_method").trim().lowercase()) {
            "alipay" -> 1
            "wxpay" -> 2
            else -> throw ApiError(400, "不支持的支付方式")
        }
        val amount = chargeFor(g, body)
        val sn = newSn("PAY")
        val payUrl = "$baseUrl/pay/$sn"
        val qr = if (payWay == 1) payUrl else "data:image/png;base64," + Base64.getEncoder().encodeToString(qrPng(payUrl))
        orders += Order(user.account, newSn("ORD"), sn, g.int("id"), g.str("name"), g.int("type"),
            amount, 0, 0, payWay, now(), null, now().plusHours(2), qr, seq++)
        return ok(obj("code" to 0, "success" to true, "qr_code_url" to qr, "payment_sn" to sn))
    }

    private fun subscription(subCode: String): Reply {
        val user = users.values.find { it.subCode == subCode } ?: return errorReply(404, "订阅不存在")
        val yaml = seed.getAsJsonArray("subscription_template").joinToString("\n", postfix = "\n") { it.asString }
            .replace("{port}", actualPort.toString())
            .replace("{account}", user.account)
            .replace("{sub_code}", user.subCode)
        val expire = user.expiredAt.atZone(ZoneId.systemDefault()).toEpochSecond()
        return Reply(200, yaml.toByteArray(Charsets.UTF_8), "text/yaml; charset=utf-8", mapOf(
            "subscription-userinfo" to "upload=${user.u}; download=${user.d}; total=${user.transferEnable}; expire=$expire"))
    }

    // ---------------------------------------------------------------- domain helpers

    private fun applyGoods(user: User, g: JsonObject) {
        if (g.int("type") == 2) {
            user.transferEnable += g.long("traffic")
        } else {
            user.topLabel = g.str("name")
            user.transferEnable = g.long("traffic")
            user.u = 0
            user.d = 0
            val from = if (user.expiredAt.isAfter(now())) user.expiredAt else now()
            user.expiredAt = from.plusDays(g.long("days"))
        }
    }

    private fun goodsOf(body: JsonObject): JsonObject {
        val id = try { body.get("goods_id")?.asInt } catch (e: Exception) { null }
        return id?.let { goods[it] } ?: throw ApiError(404, "商品不存在")
    }

    private fun requireOnSale(g: JsonObject) {
        if (g.int("status") != 1) throw ApiError(400, "该商品暂不可购买")
    }

    /** null when the code is unknown; ApiError when it exists but is not for this goods. */
    private fun coupon(code: String, g: JsonObject): JsonObject? {
        val c = coupons[code] ?: return null
        if (c.getAsJsonArray("goods_ids").none { it.asInt == g.int("id") }) throw ApiError(400, "该优惠券不适用于此商品")
        return c
    }

    private fun priceCents(g: JsonObject): Int = Math.round(g.get("price").asDouble * 100).toInt()

    private fun priceAfter(g: JsonObject, c: JsonObject?): Int {
        val base = priceCents(g)
        if (c == null) return base
        val d = c.get("discount").asDouble
        return when (c.int("type")) {
            1 -> Math.round(base * d).toInt()                        // rate, e.g. 0.9 = 10% off
            else -> maxOf(0, base - Math.round(d * 100).toInt())     // fixed amount off, in yuan
        }
    }

    private fun chargeFor(g: JsonObject, body: JsonObject): Int {
        val code = body.optStr("coupon_code").trim()
        if (code.isEmpty()) return priceCents(g)
        return priceAfter(g, coupon(code, g) ?: throw ApiError(400, "优惠券无效"))
    }

    private fun profile(u: User) = obj(
        "nickname" to u.nickname, "account" to u.account, "u" to u.u, "d" to u.d,
        "transfer_enable" to u.transferEnable, "speed_limit" to u.speedLimit, "credit" to u.credit,
        "expired_at" to fmt.format(u.expiredAt), "reset_time" to u.resetTime, "status" to u.status,
        "sublink" to "$baseUrl/api/client/v1/s/${u.subCode}", "sub_code" to u.subCode,
        "clashsub" to "$baseUrl/api/client/v1/s/${u.subCode}", "clash_sublink_path" to "/api/client/v1/s/${u.subCode}",
        "top_label" to u.topLabel, "label_list" to JsonArray().apply { u.labelList.forEach { add(it) } },
        "is_sub_account" to u.isSubAccount
    )

    private fun invoice(o: Order) = obj(
        "goods_name" to o.goodsName, "status" to o.status, "is_expire" to o.isExpire, "goods_type" to o.goodsType,
        "amount" to o.amount, "created_at" to fmt.format(o.createdAt), "expire_at" to fmt.format(o.expireAt),
        "start_at" to o.startAt?.let { fmt.format(it) }, "qr_code_url" to o.qrCodeUrl,
        "payment_sn" to o.paymentSn, "pay_way" to o.payWay, "order_sn" to o.orderSn
    )

    private fun qrPng(text: String): ByteArray {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m.get(x, y)) 0x000000 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    // ---------------------------------------------------------------- small utilities

    private fun now(): LocalDateTime = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)

    private fun newSn(prefix: String): String =
        prefix + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) +
            "%04d".format(snCounter++ % 10000) + "%04d".format(random.nextInt(10000))

    private fun bearer(ex: HttpExchange): String? {
        val h = ex.requestHeaders.getFirst("Authorization")?.trim() ?: return null
        return if (h.startsWith("Bearer ", ignoreCase = true)) h.substring(7).trim().ifEmpty { null } else null
    }

    private fun readBody(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        if (text.isBlank()) return JsonObject()
        return try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { throw ApiError(400, "请求格式错误") }
    }

    private fun decode(s: String): String = URLDecoder.decode(s, Charsets.UTF_8)

    private fun ok(json: JsonElement) = Reply(200, gson.toJson(json).toByteArray(Charsets.UTF_8), JSON)

    private fun errorReply(code: Int, message: String) = Reply(code, gson.toJson(obj(
        "success" to false, "error_code" to code, "error_message" to message)).toByteArray(Charsets.UTF_8), JSON)

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((k, v) in pairs) when (v) {
            null -> add(k, null)
            is JsonElement -> add(k, v)
            is String -> addProperty(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            else -> addProperty(k, v.toString())
        }
    }

    private fun JsonObject.str(k: String): String = get(k).asString
    private fun JsonObject.int(k: String): Int = get(k).asInt
    private fun JsonObject.long(k: String): Long = get(k).asLong
    private fun JsonObject.optStr(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    companion object {
        private const val JSON = "application/json; charset=utf-8"

        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.getOrNull(0)?.toIntOrNull() ?: 8080).start()
            println(server.baseUrl)
            Thread.currentThread().join()
        }
    }
}
