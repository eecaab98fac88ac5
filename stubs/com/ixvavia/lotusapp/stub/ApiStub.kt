/*
 * Stand-in for the app's API server, which can't be had here. It answers
 * POST <base URL>/appapi/api/<method> for every ApiPlaceHolder method, and GET /appapi/chart/<market>,
 * on 127.0.0.1, computing each answer from what it was sent and what it holds in memory. Its seed
 * data (merchant, settings, users, markets) is seed.json beside it. declare() is the operator's
 * side: it declares a result and settles the open bids on it. No SMS goes out: the OTP codes it
 * issues are printed on its console.
 */
package com.ixvavia.lotusapp.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.random.Random

class ApiStub(port: Int = 0) {
    class User(
        val id: String, val phone: String, val username: String, val password: String,
        val apikey: String, var balance: Int, val demo: String
    ) {
        val payment = linkedMapOf(
            "phone_apptype" to "", "phone" to "", "upi_id" to "", "account_number" to "",
            "account_name" to "", "bank_ifsccode" to "", "bank_name" to ""
        )
    }

    class Bid(
        val id: Int, val user: User, val family: String, val gamename: String, val bidtype: String,
        val number: String, val points: Int, val date: String, val time: String
    ) {
        var settled = false
    }

    private class Pending(val username: String, val password: String, val code: String)

    private val seed = JsonParser().parse(
        ApiStub::class.java.getResource("seed.json")!!.readText()
    ).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val settings: JsonObject = seed["appsetting"].asJsonObject
    private val rates = seed["rates"].asJsonObject
    private val games = mapOf(
        "main" to seed["markets"].asJsonArray,
        "starline" to seed["starline"].asJsonArray,
        "gali" to seed["gali"].asJsonArray
    )
    private val users = ArrayList<User>()
    private val pending = HashMap<String, Pending>()
    private val bids = ArrayList<Bid>()
    private val wins = ArrayList<JsonObject>()
    private val transactions = ArrayList<JsonObject>()
    private val withdrawals = ArrayList<JsonObject>()
    private var nextId = 1

    /** "0": the app verifies the code that Register answers; anything else: the user types it. */
    var verifyOtp: String = seed["verify_otp"].asString

    /** true: the SMS gateway is down, and Register answers that no OTP was sent. */
    var smsDown = false

    val baseUrl get() = "http://127.0.0.1:" + server.address.port

    init {
        for (u in seed["users"].asJsonArray.map { it.asJsonObject }) {
            addUser(u["phone"].asString, u["username"].asString, u["password"].asString, u["balance"].asInt, u["demo"].asString)
        }
        server.createContext("/appapi/api/") { ex ->
            val method = ex.requestURI.path.removePrefix("/appapi/api/")
            val body = JsonParser().parse(ex.requestBody.reader().readText().ifBlank { "{}" }).asJsonObject
            val answer = synchronized(this) { answer(method, body) }
            if (answer == null) send(ex, 404, "text/plain", "No method $method")
            else send(ex, 200, "application/json", answer.toString())
        }
        server.createContext("/appapi/chart/") { ex ->
            val name = URLDecoder.decode(ex.requestURI.rawPath.removePrefix("/appapi/chart/"), "UTF-8")
            val market = synchronized(this) { games.getValue("main").map { it.asJsonObject }.find { s(it, "gamename") == name } }
            if (market == null) send(ex, 404, "text/plain", "No market $name")
            else send(ex, 200, "text/html", "<html><body><h1>$name</h1><ol>" +
                (market["chart"].asJsonArray.map { it.asString } + s(market, "result")).joinToString("") { "<li>$it</li>" } +
                "</ol></body></html>")
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    fun user(phone: String) = users.first { it.phone == phone }

    /** The OTP code sent by SMS to [phone], as its console shows it. */
    @Synchronized
    fun otp(phone: String) = pending.getValue(phone).code

    /**
     * Declares a Starline ("137-1") or Gali Desawar ("45") result and settles the market's open
     * bids: a bid whose number matches its part of the result wins points times its type's rate.
     */
    @Synchronized
    fun declare(family: String, gamename: String, result: String) {
        val market = games.getValue(family).map { it.asJsonObject }.first { s(it, "gamename") == gamename }
        market.addProperty("result", result)
        market.addProperty("open_result_status", "true")
        for (bid in bids.filter { it.family == family && it.gamename == gamename && !it.settled }) {
            bid.settled = true
            val part = when (bid.bidtype) {
                "singledigit" -> result.substringAfter("-")
                "singlepana", "doublepana", "triplepana" -> result.substringBefore("-")
                "leftdigit" -> result.take(1)
                "rightdigit" -> result.drop(1)
                else -> result
            }
            if (bid.number != part) continue
            val amount = bid.points * rates[bid.bidtype].asInt
            bid.user.balance += amount
            val ref = "WIN" + nextId++
            wins.add(row(bid.user, "family" to family, "win_referenceno" to ref, "win_amount" to "$amount",
                "win_message" to "$gamename ${bid.bidtype} ${bid.number} won", "win_date" to today(), "win_time" to now()))
            transaction(bid.user, amount, "win", "Win $gamename ${bid.bidtype} ${bid.number}", ref)
        }
    }

    private fun answer(method: String, body: JsonObject): JsonObject? {
        when (method) {
            "getAppKey" -> return if (s(body, "mid") == s(seed, "mid")) ok("appkey" to s(seed, "appkey")) else fail("Unknown merchant")
            "Login" -> {
                if (!appOk(body)) return fail("Invalid app key")
                val user = users.find { it.phone == s(body, "login") && it.password == s(body, "pass") }
                    ?: return fail("Invalid phone number or password")
                return ok("data" to keyed(idAndKey(user)))
            }
            "Register", "Register1", "Register2", "Register3" -> {
                if (!appOk(body)) return fail("Invalid app key")
                val phone = s(body, "phone")
                if (users.any { it.phone == phone }) return fail("Phone number already registered")
                if (smsDown) return ok("verify_otp" to verifyOtp, "otpsent" to obj("status" to "error", "message" to "OTP could not be sent"))
                val code = "%04d".format(Random.nextInt(10000))
                pending[phone] = Pending(s(body, "username"), s(body, "pass"), code)
                if (verifyOtp != "0") println("ApiStub: SMS to $phone: your OTP is $code")
                return ok("verify_otp" to verifyOtp, "otpsent" to obj("status" to "success", "otpcode" to code))
            }
            "VerifyOTP" -> {
                if (!appOk(body)) return fail("Invalid app key")
                val phone = s(body, "phone")
                val p = pending[phone]
                if (p == null || p.code != s(body, "otpcode")) return fail("Wrong OTP")
                pending.remove(phone)
                return ok("data" to keyed(idAndKey(addUser(phone, p.username, p.password, 0, "0"))))
            }
        }
        val user = users.find {
            it.id == s(body, "userid") && it.apikey == s(body, "apikey") && s(body, "appkey") == s(seed, "appkey")
        }
        if (method !in userMethods) return null
        if (user == null) return fail("Invalid user")
        val family = s(body, "gametype")
        return when (method) {
            "checkUserAccount" -> ok("data" to obj(
                "0" to obj("walletbalance" to "${user.balance}", "user_demo" to user.demo, "username" to user.username),
                "appsetting" to keyed(settings)))
            "getGameList" -> ok("data" to games.getValue("main"))
            "getStarlineList" -> ok("data" to games.getValue("starline"))
            "getGaliDesawarList" -> ok("data" to games.getValue("gali"))
            "placeBid" -> placeBid(user, body)
            "bidHistory" -> ok("data" to array(bids.filter { it.user == user && it.family == family }.reversed().map {
                obj("bid_refid" to "${it.id}", "bid_text" to "${it.gamename} ${it.bidtype} ${it.number}",
                    "bid_amount" to "${it.points}", "bid_date" to it.date, "bid_time" to it.time)
            }))
            "winHistory" -> ok("data" to array(wins.filter { s(it, "userid") == user.id && s(it, "family") == family }.reversed()))
            "addMoney" -> {
                val amount = s(body, "amount").toIntOrNull() ?: 0
                if (amount < settings["min_deposit"].asInt || amount > settings["max_deposit"].asInt)
                    return fail("Deposit must be between ${s(settings, "min_deposit")} and ${s(settings, "max_deposit")}")
                user.balance += amount
                transaction(user, amount, "deposit", "Deposit via ${s(body, "upi_app")}", s(body, "txn_ref"))
                ok("message" to "$amount added to your wallet")
            }
            "walletHistory" -> ok("data" to array(transactions.filter { s(it, "userid") == user.id }.reversed()))
            "paymentdetails" -> ok("data" to obj(*user.payment.toList().toTypedArray()))
            "userpaymentupdate" -> {
                when (val type = s(body, "type")) {
                    "upi" -> user.payment["upi_id"] = s(body, "number")
                    "googlepay", "phonepe", "paytm" -> {
                        user.payment["phone"] = s(body, "number")
                        user.payment["phone_apptype"] = type
                    }
                    else -> return fail("Unknown payment type $type")
                }
                ok("message" to "Payment details updated")
            }
            "getBankDetailsUpdate" -> {
                user.payment["account_number"] = s(body, "account_number")
                user.payment["account_name"] = s(body, "account_name")
                user.payment["bank_ifsccode"] = s(body, "ifsc_code")
                user.payment["bank_name"] = s(body, "bank_name")
                ok("message" to "Bank details updated")
            }
            "walletwithdraw" -> withdraw(user, body)
            else -> ok("data" to array(withdrawals.filter { s(it, "userid") == user.id }.reversed()))
        }
    }

    private fun placeBid(user: User, body: JsonObject): JsonObject {
        val number = s(body, "number")
        val points = s(body, "points").toIntOrNull() ?: 0
        if (user.demo == "1") return fail("Demo users can't place bids")
        if (number.isEmpty() || !number.all { it.isDigit() }) return fail("Enter a valid number")
        if (points <= 0) return fail("Enter valid points")
        if (points > user.balance) return fail("Insufficient wallet balance")
        val bid = Bid(nextId++, user, s(body, "gametype"), s(body, "gamename"), s(body, "bidtype"), number, points, today(), now())
        bids.add(bid)
        user.balance -= points
        transaction(user, points, "bid", "Bid ${bid.gamename} ${bid.bidtype} $number", "BID${bid.id}")
        return ok("message" to "Bid placed on $number for $points points")
    }

    private fun withdraw(user: User, body: JsonObject): JsonObject {
        val target = s(body, "target")
        val amount = s(body, "amount").toIntOrNull() ?: 0
        val detail = when (target) {
            "upi" -> "upi_id"
            "bank" -> "account_number"
            "googlepay", "phonepe", "paytm" -> "phone"
            else -> return fail("Unknown withdrawal method $target")
        }
        if (user.payment.getValue(detail).isEmpty()) return fail("Add your $target details first")
        if (amount < settings["min_withdrawal"].asInt) return fail("Minimum withdrawal is ${s(settings, "min_withdrawal")}")
        if (amount > user.balance) return fail("Insufficient wallet balance")
        user.balance -= amount
        val id = nextId++
        withdrawals.add(row(user, "id" to "$id", "withdrawal_id" to "WD$id", "withdraw_amount" to "$amount",
            "withdraw_status" to "pending", "payment_note" to "to $target", "withdraw_date" to today(), "withdraw_time" to now()))
        transaction(user, amount, "withdraw", "Withdrawal to $target", "WD$id")
        return ok("message" to "Withdrawal request placed", "data" to "WD$id")
    }

    private fun addUser(phone: String, username: String, password: String, balance: Int, demo: String): User {
        val id = "${nextId++}"
        return User(id, phone, username, password, "KEY" + Random.nextLong(1L shl 40), balance, demo).also { users.add(it) }
    }

    private fun transaction(user: User, amount: Int, type: String, note: String, ref: String) {
        transactions.add(row(user, "id" to "${nextId++}", "amount" to "$amount", "trxn_type" to type,
            "trxn_status" to "success", "trxn_note" to note, "txn_ref" to ref, "bid_date" to today(), "bid_time" to now()))
    }

    private fun appOk(body: JsonObject) = s(body, "mid") == s(seed, "mid") && s(body, "appkey") == s(seed, "appkey")

    private fun idAndKey(user: User) = obj("id" to user.id, "apikey" to user.apikey)

    private fun row(user: User, vararg fields: Pair<String, Any>) = obj("userid" to user.id, *fields)

    private fun keyed(value: JsonElement) = obj("0" to value)

    private fun ok(vararg fields: Pair<String, Any>) = obj("status" to "success", *fields)

    private fun fail(message: String) = obj("status" to "error", "message" to message)

    private fun obj(vararg fields: Pair<String, Any>) = JsonObject().apply {
        for ((k, v) in fields) if (v is JsonElement) add(k, v) else addProperty(k, v.toString())
    }

    private fun array(rows: List<JsonObject>) = JsonArray().apply { rows.forEach { add(it) } }

    private fun s(o: JsonObject, key: String) = o[key]?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun today() = LocalDate.now().toString()

    private fun now() = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))

    private fun send(ex: HttpExchange, code: Int, type: String, text: String) {
        val bytes = text.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private companion object {
        val userMethods = setOf(
            "checkUserAccount", "getGameList", "getStarlineList", "getGaliDesawarList", "placeBid", "bidHistory",
            "winHistory", "addMoney", "walletHistory", "paymentdetails", "userpaymentupdate", "getBankDetailsUpdate",
            "walletwithdraw", "getWalletList"
        )
    }
}
