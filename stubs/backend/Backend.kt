// Replacement for the app's backend server, which can't be had here. It serves the calls of the app's
// ApiService over HTTP on 127.0.0.1 (okhttp's MockWebServer does the HTTP work), keeps members,
// packages, products, purchases, payments, commissions and fund requests in memory, starting from
// backend-seed.json, and computes every answer from the request and that data.
package com.solbetor.backend

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.net.URLDecoder

typealias Row = MutableMap<String, String>

class Backend : Dispatcher() {
    private val gson = Gson()
    private val server = MockWebServer()
    private val data: Map<String, MutableList<Row>> = gson.fromJson(
        Backend::class.java.getResource("/backend-seed.json")!!.readText(),
        object : TypeToken<Map<String, MutableList<Row>>>() {}.type
    )
    val members = table("members")
    val purchases = table("purchases")
    val payments = table("payments")
    private val photos = mutableMapOf<String, ByteArray>()
    private val uploads = mutableMapOf<String, ByteArray>()

    fun table(name: String) = data.getValue(name)

    /** Starts listening on this machine and gives the base URL to point the app at. */
    fun start(): String {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val base = url.newBuilder().encodedPath("/").query(null).build().toString()
        val path = url.encodedPath.trimStart('/')
        if (path.startsWith("uploads/") || path.startsWith("images/")) return serveImage(path)
        val form = if (request.method == "POST") fields(request) else mapOf()
        val answer = when (path) {
            "login" -> login(form, base)
            "forget_password" -> forgetPassword(form)
            "check_package" -> checkPackage(form)
            "member_register" -> register(form, base)
            "member_payment" -> payment(form)
            "product_list" -> ok("Products", "pinData" to table("products").map { withImage(it, base) })
            "purchase_product" -> purchase(form)
            "comission_list" -> commissions(form)
            "fund_request_list" -> fundRequests(form)
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(answer))
    }

    private fun ok(msg: String, vararg extra: Pair<String, Any>) = mapOf("status" to "1", "msg" to msg) + extra

    private fun refused(msg: String) = mapOf("status" to "0", "msg" to msg)

    private fun member(key: String, value: String?) = members.firstOrNull { it[key] == value }

    private fun login(form: Map<String, String>, base: String): Map<String, Any> {
        val member = member("mobile_no", form["mobile_no"])
        if (member == null || member["password"] != form["password"]) return refused("Invalid mobile number or password")
        return ok("Welcome ${member["member_name"]}", "memberData" to record(member, base))
    }

    /** The member as the app reads it: no password, with the package price and the upline's details. */
    private fun record(member: Row, base: String): Map<String, String> {
        val upline = member("member_id", member["upline_member_id"])
        val price = table("packages").first { it["package_id"] == member["package_id"] }.getValue("package_price")
        return member - "password" + mapOf(
            "package_price" to price,
            "member_img" to image(member["member_img"], base),
            "upline_name" to upline?.get("member_name").orEmpty(),
            "upline_email" to upline?.get("email").orEmpty(),
            "upline_mobile" to upline?.get("mobile_no").orEmpty(),
            "upline_img" to image(upline?.get("member_img"), base)
        )
    }

    private fun image(path: String?, base: String) = if (path.isNullOrEmpty()) "" else base + path

    private fun withImage(row: Row, base: String) = row + ("product_img" to image(row["product_img"], base))

    private fun forgetPassword(form: Map<String, String>): Map<String, Any> {
        val member = member("mobile_no", form["mobile_no"]) ?: return refused("This mobile number is not registered")
        return ok("Your password has been sent to ${member["email"]}")
    }

    private fun checkPackage(form: Map<String, String>): Map<String, Any> {
        val sponsor = member("reference_id", form["reference_id"]) ?: return refused("Unknown reference id")
        return ok("Reference id accepted", "packageData" to mapOf("reference_id" to sponsor["reference_id"], "package_id" to sponsor["package_id"]))
    }

    private fun register(form: Map<String, String>, base: String): Map<String, Any> {
        val sponsor = member("reference_id", form["reference_id"]) ?: return refused("Unknown reference id")
        if (member("mobile_no", form["mobile_no"]) != null) return refused("This mobile number is already registered")
        val id = (members.maxOf { it.getValue("member_id").toInt() } + 1).toString()
        val photo = "uploads/${id}_${form["member_img"]}"
        photos[photo] = uploads.remove(form["member_img"]) ?: return refused("The photo is missing")
        members += (form - "reference_id" - "member_img" + mapOf(
            "member_id" to id, "reference_id" to "SOL$id", "upline_member_id" to sponsor.getValue("member_id"),
            "wallet_balance" to "0", "member_img" to photo, "payment_type" to "", "payment_no" to "",
            "payment_status" to "0", "payment_amount" to ""
        )).toMutableMap()
        return ok("Registered as member $id, please log in", "packageData" to mapOf("reference_id" to "SOL$id", "package_id" to form["package_id"]))
    }

    private fun payment(form: Map<String, String>): Map<String, Any> {
        val member = member("member_id", form["member_id"]) ?: return refused("Unknown member")
        member += mapOf(
            "payment_type" to "Razorpay", "payment_no" to form["payment_no"].orEmpty(),
            "payment_amount" to form["payment_amount"].orEmpty(), "payment_status" to "1"
        )
        payments += form.toMutableMap()
        return ok("Payment received, please log in again")
    }

    private fun purchase(form: Map<String, String>): Map<String, Any> {
        member("member_id", form["member_id"]) ?: return refused("Unknown member")
        val product = table("products").firstOrNull { it["product_id"] == form["product_id"] } ?: return refused("Unknown product")
        val quantity = form["quantity"]?.toIntOrNull()?.takeIf { it > 0 } ?: return refused("Invalid quantity")
        val amount = product.getValue("product_price").toFloat() * quantity
        purchases += (form + ("amount" to amount.toString())).toMutableMap()
        return ok("Purchased $quantity x ${product["product_name"]} for Rs. $amount")
    }

    private fun commissions(form: Map<String, String>): Map<String, Any> {
        val rows = table("commissions").filter { it["member_id"] == form["member_id"] }.map {
            it + ("from_member_name" to member("member_id", it["from_member_id"])?.get("member_name").orEmpty())
        }
        return if (rows.isEmpty()) refused("No referral earnings yet") else ok("Referral earnings", "comissionData" to rows)
    }

    private fun fundRequests(form: Map<String, String>): Map<String, Any> {
        val rows = table("fund_requests").filter { it["member_id"] == form["member_id"] }
        return if (rows.isEmpty()) refused("No withdrawal requests yet") else ok("Withdrawal requests", "fundData" to rows)
    }

    private fun serveImage(path: String): MockResponse {
        val bytes = (if (path.startsWith("images/")) Backend::class.java.getResource("/" + path.removePrefix("images/"))?.readBytes()
            else photos[path]) ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
    }

    /** A form's fields, url-encoded or multipart; an uploaded file's field holds its file name. */
    private fun fields(request: RecordedRequest): Map<String, String> {
        val type = request.getHeader("Content-Type").orEmpty()
        if (!type.startsWith("multipart/")) return request.body.readUtf8().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val fields = mutableMapOf<String, String>()
        MultipartReader(request.body, type.toMediaType().parameter("boundary")!!).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(disposition)!!.groupValues[1]
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                if (fileName == null) fields[name] = part.body.readUtf8()
                else {
                    fields[name] = fileName
                    uploads[fileName] = part.body.readByteArray()
                }
            }
        }
        return fields
    }
}
