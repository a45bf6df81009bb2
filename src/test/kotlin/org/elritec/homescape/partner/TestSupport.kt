package org.elritec.homescape.partner

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import apistub.ApiStubServer
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.time.Duration
import org.elritec.homescape.partner.db.PrefManager
import org.elritec.homescape.partner.network.ApiService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The API stand-in of stubs/, started once on a free port, with the app's base-URL setting at it. */
object TestApi {
    private val console = ByteArrayOutputStream()
    private val agents = File("stubs/api/agents.json")
    private var server: ApiStubServer? = null

    fun start(): String {
        if (server == null) {
            // Retrofit then answers on the main looper, as on a device.
            System.setProperty("java.vm.name", "Dalvik")
            server = ApiStubServer(agents, 0, PrintStream(console, true))
            System.setProperty("api.base.url", server!!.baseUrl)
        }
        return server!!.baseUrl
    }

    /** Runs the block with the API down, then starts a new one on the same port. */
    fun offline(block: () -> Unit) {
        val port = java.net.URI(start()).port
        server!!.stop()
        try {
            block()
        } finally {
            server = ApiStubServer(agents, port, PrintStream(console, true))
        }
    }

    /** Runs the block while the API waits on a request whose body never comes, so no reply arrives. */
    fun held(block: () -> Unit) {
        java.net.Socket("127.0.0.1", java.net.URI(start()).port).use { socket ->
            socket.getOutputStream().write("POST /api/ HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".toByteArray())
            Thread.sleep(200)
            block()
        }
    }

    fun lastOtp(): String = Regex("(\\d{4}) is your OTP").findAll(console.toString()).last().groupValues[1]

    /** Logs the agent in through the API and stores the session as LoginActivity does. */
    fun loginAs(phone: String): String {
        val api = ApiService().service
        api.loginAgent(JsonObject().apply { addProperty("phone_number", phone) }).execute()
        val reply = api.verifyOTp(JsonObject().apply {
            addProperty("phone_number", phone)
            addProperty("otp", lastOtp())
        }).execute().body()!!.payload
        val session = PrefManager(RuntimeEnvironment.getApplication())
        session.setApiToken(reply.token)
        session.setAgentName(reply.bd_agent.name)
        session.setAgentNumber(reply.bd_agent.phone_number)
        return session.apiToken!!
    }

    fun createLead(token: String, name: String): String {
        val lead = JsonObject().apply {
            addProperty("name", name)
            addProperty("phone_number_1", "9123456780")
            addProperty("address", "$name Street")
        }
        return ApiService().service.createLead(lead, token).execute().body()!!.payload.lead.uuid
    }
}

/** Runs the main looper, with its clock, until the condition holds. */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Runs the main looper for that long on its clock. */
fun settle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun <T : Activity> start(type: Class<T>, intent: android.content.Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get()

/** The text of the latest common dialog (Commons.showCommonDialog) shown. */
fun commonDialogText(): String? = ShadowDialog.getShownDialogs()
    .mapNotNull { it.findViewById<TextView>(R.id.tv_check_text) }.lastOrNull()?.text?.toString()
