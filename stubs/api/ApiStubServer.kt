// Stand-in for the firm's agent API (not reachable from here): each call of the app's
// ApiInterface, served by the JDK's HTTP server. Agents come from agents.json beside this file;
// OTPs, tokens, leads and properties live in memory. An OTP is printed on the console, as the
// SMS would carry it.
package apistub

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.PrintStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID

class ApiStubServer(agentsFile: File, port: Int = 0, private val console: PrintStream = System.out) {

    private val agents = JsonParser.parseString(agentsFile.readText()).asJsonArray.map { it.asJsonObject }
    private val otps = HashMap<String, String>()
    private val tokens = HashMap<String, JsonObject>()
    private val leads = HashMap<String, MutableList<JsonObject>>()
    private val properties = HashMap<String, MutableList<JsonObject>>()
    private var propertyCount = 0
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        server.createContext("/api/") { exchange -> handle(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.removePrefix("/api/")
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (code, reply) = try {
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            route(method, path, query, exchange.requestHeaders.getFirst("Authorization"), body)
        } catch (e: RuntimeException) {
            400 to reply(false, "Bad request")
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, query: Map<String, String>, auth: String?, body: JsonObject): Pair<Int, JsonObject> {
        when ("$method $path") {
            "POST bdagent/login/otp" -> return 200 to requestOtp(body)
            "POST bdagent/login/verify" -> return 200 to verifyOtp(body)
        }
        val token = auth?.removePrefix("Bearer ")
        val agent = tokens[token] ?: return 401 to reply(false, "Unauthorized")
        val agentLeads = leads.getOrPut(agent["uuid"].asString) { ArrayList() }
        return when ("$method $path") {
            "GET bdagent/logout" -> {
                tokens.remove(token)
                200 to reply(true, "logged out")
            }
            "GET bdagent/lead" -> 200 to reply(true, "leads", "data" to toArray(agentLeads))
            "POST bdagent/lead" -> 200 to createLead(agentLeads, body)
            "PUT bdagent/lead" -> 200 to update(agentLeads.find { it["uuid"] == body["uuid"] }, body, "lead")
            "GET bdagent/lead/property" -> {
                val lead = agentLeads.find { it["uuid"].asString == query["uuid"] }
                if (lead == null) 200 to reply(false, "lead not found")
                else 200 to reply(true, "properties", "data" to toArray(properties[query["uuid"]].orEmpty()))
            }
            "POST bdagent/lead/property" -> 200 to createProperty(agentLeads, body)
            "PUT bdagent/lead/property" -> {
                val all = agentLeads.flatMap { properties[it["uuid"].asString].orEmpty() }
                200 to update(all.find { it["uuid"] == body["uuid"] }, body, "property")
            }
            else -> 404 to reply(false, "Not found")
        }
    }

    private fun requestOtp(body: JsonObject): JsonObject {
        val phone = body["phone_number"]?.asString
        agents.find { it["phone_number"].asString == phone } ?: return reply(false, "agent not registered")
        val otp = String.format("%04d", random.nextInt(10000))
        otps[phone!!] = otp
        console.println("SMS to $phone: $otp is your OTP")
        console.flush()
        return reply(true, "OTP sent")
    }

    private fun verifyOtp(body: JsonObject): JsonObject {
        val phone = body["phone_number"]?.asString
        val otp = otps[phone]
        if (otp == null || otp != body["otp"]?.asString) return reply(false, "invalid otp")
        otps.remove(phone)
        val agent = agents.first { it["phone_number"].asString == phone }
        val token = UUID.randomUUID().toString()
        tokens[token] = agent
        return reply(true, "logged in", "token" to JsonPrimitive(token), "bd_agent" to agent)
    }

    private fun createLead(agentLeads: MutableList<JsonObject>, body: JsonObject): JsonObject {
        if (body["name"]?.asString.isNullOrBlank()) return reply(false, "name is required")
        val lead = body.deepCopy()
        lead.addProperty("uuid", UUID.randomUUID().toString())
        agentLeads.add(lead)
        return reply(true, "lead created", "lead" to lead)
    }

    private fun createProperty(agentLeads: List<JsonObject>, body: JsonObject): JsonObject {
        val leadUuid = body["lead_uuid"]?.takeIf { it.isJsonPrimitive }?.asString
        agentLeads.find { it["uuid"].asString == leadUuid } ?: return reply(false, "lead not found")
        if (body["name"]?.asString.isNullOrBlank()) return reply(false, "name is required")
        val property = body.deepCopy()
        property.addProperty("uuid", UUID.randomUUID().toString())
        property.addProperty("identifier", String.format("PROP-%04d", ++propertyCount))
        property.addProperty("status", "new")
        properties.getOrPut(leadUuid!!) { ArrayList() }.add(property)
        return reply(true, "property created", "lead" to property)
    }

    /** Changes the given fields of a stored lead or property; its uuid, identifier and status stay. */
    private fun update(target: JsonObject?, body: JsonObject, what: String): JsonObject {
        target ?: return reply(false, "$what not found")
        for ((key, value) in body.entrySet()) {
            if (key !in setOf("uuid", "identifier", "status")) target.add(key, value)
        }
        return reply(true, "$what updated", "lead" to target)
    }

    private fun toArray(items: List<JsonObject>) = com.google.gson.JsonArray().apply { items.forEach { add(it) } }

    /** The reply's shape as ApiCoreModel reads it: status and message, and a payload with its own. */
    private fun reply(status: Boolean, message: String, vararg fields: Pair<String, JsonElement>): JsonObject {
        val payload = JsonObject()
        payload.addProperty("status", status)
        payload.addProperty("message", message)
        fields.forEach { (key, value) -> payload.add(key, value) }
        val reply = JsonObject()
        reply.addProperty("status", status)
        reply.addProperty("message", message)
        reply.add("payload", payload)
        return reply
    }
}

/** Starts the stand-in on 127.0.0.1: arguments [port, 0 for a free one] [agents file]. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 0
    val server = ApiStubServer(File(args.getOrNull(1) ?: "stubs/api/agents.json"), port)
    println("API stand-in listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
