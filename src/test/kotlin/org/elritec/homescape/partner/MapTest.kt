/*
 * Robolectric tests of MapActivity's roof mapping: the place pick, a four-corner roof, holes and
 * nearby structures, undo and clear, saving to the server, redrawing a stored map, the solar
 * figures and the location checks done first. openMap puts the property JSON and the update flag
 * into AppConstants statics before start, grants fine location and feeds a GPS fix. drag moves the
 * map with synthetic touches so the centre becomes the next marker position. mapJson reads the
 * activity's private model by reflection, so counts and areas can be checked against
 * SphericalUtil's result.
 */
package org.elritec.homescape.partner

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.maps.android.SphericalUtil
import org.elritec.homescape.partner.coreModules.mapModule.MapActivity
import org.elritec.homescape.partner.dataModels.MapJsonModel
import org.elritec.homescape.partner.dataModels.MarkerJsonModel
import org.elritec.homescape.partner.network.ApiService
import org.elritec.homescape.partner.utils.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private lateinit var token: String
    private lateinit var lead: String
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApi.start()
        token = TestApi.loginAs("9876543210")
        lead = TestApi.createLead(token, "Roof Owner")
    }

    /**
     * Base body with name, floor and setUp's lead. The extra pairs are added afterwards, so a key
     * such as lead_uuid replaces the default.
     */
    private fun property(vararg fields: Pair<String, String>) = JsonObject().apply {
        addProperty("name", "Sun Court")
        addProperty("floor", 1)
        addProperty("lead_uuid", lead)
        fields.forEach { (key, value) -> addProperty(key, value) }
    }

    private fun openMap(json: JsonObject, update: Boolean): MapActivity {
        AppConstants.propertyJSON = json
        AppConstants.propertyStatus = update
        // The statics must be set before start, because the activity reads them while it starts.
        // Granting first lets it skip the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return start(MapActivity::class.java).also { gpsFix(28.4595, 77.0266) }
    }

    private fun gpsFix(lat: Double, lng: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            // Timestamps are set to now and accuracy to 5 metres, giving a complete, current fix.
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            accuracy = 5f
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        settle(100)
    }

    /** Drags the map view by dx, dy pixels, as a finger would, moving the map centre. */
    private fun drag(activity: MapActivity, dx: Float, dy: Float) {
        val view = activity.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
        val t = SystemClock.uptimeMillis()
        // DOWN at (200, 200), then MOVE and UP at (200+dx, 200+dy): f is 0 for the press and 1
        // afterwards, so dx -60 ends the gesture at x 140. All three events share the time t.
        for ((action, f) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 200 + dx * f, 200 + dy * f, 0))
        }
    }

    /**
     * Consumes started-for-result intents until one has the action, so earlier ones are lost; if
     * none matches, the sequence ends and first throws.
     */
    private fun startedForResult(activity: MapActivity, action: String) =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == action }

    private fun click(activity: MapActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle(50)
    }

    /**
     * Returns the object the activity holds at that moment, so later edits to it show up; after a
     * clear the test reads the field again.
     */
    private fun mapJson(activity: MapActivity) =
        MapActivity::class.java.getDeclaredField("mapJson").apply { isAccessible = true }.get(activity) as MapJsonModel

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Fills and adds through the hole / nearby structure dialog. */
    private fun describe(height: String): Boolean {
        // The result is whether the dialog still shows: true means the height was rejected, false
        // means the hole or structure was added.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_hole_height).setText(height)
        dialog.findViewById<Button>(R.id.bt_add_hole).performClick()
        return dialog.isShowing
    }

    /**
     * Area in square metres by SphericalUtil over the perimeter, truncated to Int like the screen
     * text.
     */
    private fun perimeterArea(model: MapJsonModel) =
        SphericalUtil.computeArea(model.perimeter.map { LatLng(it.lat, it.lng) }).toInt()

    /** Step 2 with a four-sided roof whose corners are set by dragging the map. */
    private fun roof(activity: MapActivity) {
        click(activity, R.id.fab_save)
        // The first corner is at the current centre. Each later drag moves on from the last
        // position, so corners follow 60 px left, then 60 px up, then 50 px right.
        for ((dx, dy) in listOf(0f to 0f, -60f to 0f, 0f to -60f, 50f to 0f)) {
            drag(activity, dx, dy)
            click(activity, R.id.fab_add_marker)
        }
        // A last short drag moves the centre off the final corner; tests add holes at this spot.
        drag(activity, 5f, 30f)
    }

    @Test
    fun mappingANewRoofPostsItsMapJson() {
        val activity = openMap(property(), false)
        val picker = startedForResult(activity, PlaceAutocomplete.ACTION_PICK_PLACE)
        // Simulates the place picker returning a name and coordinates; the first roof point is
        // later expected at that latitude.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putExtra(PlaceAutocomplete.EXTRA_NAME, "Sector 29").putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 28.4670)
            .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 77.0640))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.place_autocomplete_search_input).visibility)
        assertTrue(text(activity, R.id.tv_steps_label).startsWith("Step 1:"))

        roof(activity)
        assertTrue(text(activity, R.id.tv_steps_label).startsWith("Step 2:"))
        val model = mapJson(activity)
        assertEquals(28.4670, model.perimeter[0].lat, 1e-9)
        assertEquals(4, model.perimeter.size)
        // The shown area must equal the perimeter's spherical area truncated to whole square
        // metres.
        assertEquals("Area : ${perimeterArea(model)} SqM", text(activity, R.id.tv_area_info))

        click(activity, R.id.fab_add_small_square)
        // Empty and "." heights keep the dialog open. "2.5" is accepted and gives this small
        // square an area of 2, which is then subtracted from the shown area.
        assertTrue(describe(""))
        assertTrue(describe("."))
        assertFalse(describe("2.5"))
        assertEquals(2, model.holes[0].area)
        assertEquals("Area : ${perimeterArea(model) - 2} SqM", text(activity, R.id.tv_area_info))
        // The shown output is the model area integer-divided by 15.
        assertEquals(model.area / 15, text(activity, R.id.tv_solar_info).removePrefix("O/P : ").removeSuffix(" KW").toInt())

        click(activity, R.id.fab_save)
        assertTrue(text(activity, R.id.tv_steps_label).startsWith("Step 3:"))
        // Step 3 places nearby structures, which must lie off the roof, so the centre is first
        // dragged 300 px away.
        drag(activity, 0f, 300f)
        click(activity, R.id.fab_add_marker)
        assertEquals("Nearby Structure", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_hole_dialog_title).text)
        assertFalse(describe("3"))
        assertEquals(1, model.nearby.size)

        // Inside TestApi.held the save is still pending, and the latest dialog must keep showing
        // even after a new GPS fix.
        TestApi.held {
            click(activity, R.id.fab_save)
            settle(1000)
            gpsFix(28.4596, 77.0267)
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        }
        waitFor("saved") { activity.isFinishing }
        val saved = ApiService().service.getProperties(lead, token).execute().body()!!.payload.data.single()
        val map = Gson().fromJson(saved.map_json, MapJsonModel::class.java)
        // The stored map_json must round-trip with 4 corners, 1 hole, 1 structure, the same area,
        // and an output of area / 15 followed by " KW".
        assertEquals(listOf(4, 1, 1), listOf(map.perimeter.size, map.holes.size, map.nearby.size))
        assertEquals(model.area, map.area)
        assertEquals("${model.area / 15} KW", map.output)
    }

    @Test
    fun aRejectedSaveKeepsTheMapOpen() {
        // An unknown lead_uuid makes the server reject the save.
        val activity = openMap(property("lead_uuid" to "no-such-lead"), false)
        // Three save clicks pass steps 1 and 2 and then submit, here with no roof drawn.
        repeat(3) { click(activity, R.id.fab_save) }
        waitFor("server message") { commonDialogText() == "Lead not found" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun holesMustLieInsideAndStructuresOutside() {
        val activity = openMap(property(), false)
        roof(activity)
        drag(activity, 0f, 300f)
        // With the centre 300 px off the roof, adding a hole is refused with a toast.
        click(activity, R.id.fab_add_big_circle)
        assertEquals(activity.getString(R.string.toast_holes_outside_roof), ShadowToast.getTextOfLatestToast())
        drag(activity, 0f, -300f)
        click(activity, R.id.fab_save)
        // With the centre back on the roof, a structure in step 3 is refused.
        click(activity, R.id.fab_add_marker)
        assertEquals(activity.getString(R.string.map_input_building_error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, mapJson(activity).holes.size + mapJson(activity).nearby.size)
    }

    @Test
    fun undoTrimsTheLastKindOfAdditionAndClearStartsAgain() {
        val activity = openMap(property(), false)
        roof(activity)
        click(activity, R.id.fab_add_big_circle)
        describe("1")
        val model = mapJson(activity)
        // A big circle with height 1 is expected to have area 12.
        assertEquals(12, model.holes[0].area)
        // Undo acts on the kind added last: both undos act on holes, so the second finds none and
        // the four corners stay.
        click(activity, R.id.fab_undo)
        click(activity, R.id.fab_undo)
        assertEquals(listOf(4, 0), listOf(model.perimeter.size, model.holes.size))
        // A new corner makes corners the last kind, so 5 corners minus two undos leaves 3.
        click(activity, R.id.fab_add_marker)
        click(activity, R.id.fab_undo)
        click(activity, R.id.fab_undo)
        assertEquals(3, model.perimeter.size)
        click(activity, R.id.fab_clear_map)
        assertEquals(0, mapJson(activity).perimeter.size)
        assertTrue(text(activity, R.id.tv_steps_label).startsWith("Step 1:"))
    }

    @Test
    fun anExistingMapIsDrawnAgainAndPutBack() {
        val roof = MapJsonModel().apply {
            perimeter = arrayListOf(MarkerJsonModel(28.4600, 77.0300), MarkerJsonModel(28.4600, 77.0302), MarkerJsonModel(28.4602, 77.0301))
        }
        // A property with a three-point map is stored through the API first, so the activity opens
        // in update mode with that map.
        val created = ApiService().service.createProperty(property("map_json" to Gson().toJson(roof)), token)
            .execute().body()!!.payload.lead
        val activity = openMap(property("uuid" to created.uuid, "map_json" to created.map_json), true)
        // The stored perimeter is redrawn: the shown area matches SphericalUtil's area of the
        // three points.
        assertEquals("Area : ${perimeterArea(roof)} SqM", text(activity, R.id.tv_area_info))
        // Three saves reach the submit, and the saved area must equal the redrawn roof's area.
        repeat(3) { click(activity, R.id.fab_save) }
        waitFor("saved") { activity.isFinishing }
        val saved = ApiService().service.getProperties(lead, token).execute().body()!!.payload.data.single()
        assertEquals(perimeterArea(roof), Gson().fromJson(saved.map_json, MapJsonModel::class.java).area)
    }

    @Test
    fun solarFiguresFollowTheOutputBands() {
        val activity = openMap(property(), false)
        // updateSolarInfo is private, so reflection calls it with an area string to check all
        // three labels for each band.
        val update = MapActivity::class.java.getDeclaredMethod("updateSolarInfo", String::class.java).apply { isAccessible = true }
        // Output is area / 15 in whole KW, so 14 gives 0 and 30 gives 2. From 150 the capacity
        // text splits into one 8 KW unit plus a remainder unit, so 165 gives 11 KW as 8 + 3.
        val expected = mapOf(
            "14" to listOf("O/P : 0 KW", "Installed Capacity : ~0 KW", "Payback : ~0 Years"),
            "30" to listOf("O/P : 2 KW", "Installed Capacity : ~1.5 KW", "Payback : ~7 Years"),
            "45" to listOf("O/P : 3 KW", "Installed Capacity : ~3 KW", "Payback : ~9 Years"),
            "60" to listOf("O/P : 4 KW", "Installed Capacity : ~4 KW", "Payback : ~8 Years"),
            "150" to listOf("O/P : 10 KW", "Installed Capacity : ~1 x 8 KW + 1 x 1.5 KW", "Payback : ~5 Years"),
            "165" to listOf("O/P : 11 KW", "Installed Capacity : ~1 x 8 KW + 1 x 3 KW", "Payback : ~5 Years"),
            "180" to listOf("O/P : 12 KW", "Installed Capacity : ~1 x 8 KW + 1 x 4 KW", "Payback : ~4 Years"))
        for ((area, figures) in expected) {
            update.invoke(activity, area)
            assertEquals(area, figures, listOf(R.id.tv_solar_info, R.id.tv_customer_info, R.id.tv_payback_info).map { text(activity, it) })
        }
    }

    @Test
    fun locationPermissionAndSettingsAreCheckedFirst() {
        // No permission is granted here, so the activity must request it.
        AppConstants.propertyJSON = property()
        val activity = start(MapActivity::class.java)
        // The place result is delivered first, and the permission request is checked after it.
        val picker = startedForResult(activity, PlaceAutocomplete.ACTION_PICK_PLACE)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 28.4670).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 77.0640))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.place_autocomplete_search_input).visibility)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Calls the callback directly with request code 100; a denial must show the location
        // permission alert.
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.permission_location_alert_message),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With both providers off, granting the permission leads to a prompt to turn location on.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.gps_network_not_enabled), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Accepting the prompt opens location settings for a result, and the step label stays
        // empty until it returns.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(10)
        val settings = startedForResult(activity, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        assertEquals("", text(activity, R.id.tv_steps_label))

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Returning from settings with GPS on lets mapping start at step 1.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertTrue(text(activity, R.id.tv_steps_label).startsWith("Step 1:"))
    }
}
