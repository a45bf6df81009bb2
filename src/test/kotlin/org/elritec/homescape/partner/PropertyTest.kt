/*
 * Robolectric tests of the property screen, run against the test API server that TestApi starts.
 * Each test logs in, creates a lead and may create properties for it through the API. It then
 * opens PropertyDetailsActivity for that lead and reads the pages of its ViewPager. The create,
 * edit and map-link flows hand the property on through AppConstants.propertyJSON and
 * propertyStatus, so the tests read those right after the click that should open MapActivity.
 */
package org.elritec.homescape.partner

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import org.elritec.homescape.partner.coreModules.mapModule.MapActivity
import org.elritec.homescape.partner.coreModules.propertyModule.PropertyDetailsActivity
import org.elritec.homescape.partner.network.ApiService
import org.elritec.homescape.partner.utils.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PropertyTest {
    private lateinit var token: String
    private lateinit var lead: String

    @Before
    fun setUp() {
        // start is idempotent: the server starts only on the first call, so later tests reuse it
        // and the data it already holds.
        TestApi.start()
        // Besides returning the token, loginAs stores the token, agent name and agent number in
        // PrefManager.
        token = TestApi.loginAs("9876543210")
        lead = TestApi.createLead(token, "Property Owner")
    }

    /**
     * Posts a property for this test's lead with a fixed address, floor 3 and panel type
     * Polycrystalline, and no area. It returns payload.lead of the reply, whose identifier and
     * uuid the tests check. A reply with no body fails the test at once through !!.
     */
    private fun createProperty(name: String) = ApiService().service.createProperty(JsonObject().apply {
        addProperty("name", name)
        addProperty("address", "4 Hill Road")
        addProperty("floor", 3)
        addProperty("panel_type", "Polycrystalline")
        addProperty("lead_uuid", lead)
    }, token).execute().body()!!.payload.lead

    private fun open(): PropertyDetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PropertyDetailsActivity::class.java).putExtra("leadId", lead)
        val activity = start(PropertyDetailsActivity::class.java, intent)
        // waitFor idles the main looper 50 ms at a time, up to 300 times, until the adapter has a
        // page. Otherwise it fails with "timed out waiting for properties".
        waitFor("properties") { pager(activity).adapter!!.count > 0 }
        // A further 200 ms of looper time lets work posted after the pages appear run before the
        // test reads any views.
        settle(200)
        return activity
    }

    private fun pager(activity: PropertyDetailsActivity) = activity.findViewById<ViewPager>(R.id.vp_properties)

    private fun page(activity: PropertyDetailsActivity, position: Int): View {
        val pager = pager(activity)
        // instantiateItem returns the fragment at that position, creating it if needed.
        // requireView throws if that fragment has no view yet.
        return (pager.adapter!!.instantiateItem(pager, position) as Fragment).requireView()
    }

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id).text.toString()

    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * consumes one started activity. With none queued it gives null, so the result is false.
     */
    private fun mapOpened(activity: PropertyDetailsActivity): Boolean =
        shadowOf(activity).nextStartedActivity?.component?.className == MapActivity::class.java.name

    @Test
    fun propertiesShowAsAReadOnlyCarousel() {
        val first = createProperty("Sunrise Villa")
        createProperty("Lake House")
        val activity = open()
        val page = page(activity, 0)
        // Two properties give the label "1 of 2", and moving to item 1 changes it to "2 of 2".
        assertEquals("1 of 2", activity.findViewById<TextView>(R.id.tv_prop_page_no).text)
        assertEquals("Property Detail - ${first.identifier}", text(page, R.id.detail_header))
        assertEquals("Sunrise Villa", text(page, R.id.et_prop_name))
        assertEquals("3", text(page, R.id.et_floor))
        // createProperty sends no area, so the field is empty and shows its hint.
        assertEquals("No Area Mentioned", page.findViewById<EditText>(R.id.et_prop_area).hint)
        // An existing property opens read-only: the action reads Edit and the fields are disabled.
        assertEquals("Edit", text(page, R.id.tv_identifier))
        assertFalse(page.findViewById<View>(R.id.et_prop_name).isEnabled)
        val panel = page.findViewById<RadioGroup>(R.id.panel_type)
        assertEquals("Polycrystalline", panel.findViewById<RadioButton>(panel.checkedRadioButtonId).text)
        pager(activity).currentItem = 1
        assertEquals("2 of 2", activity.findViewById<TextView>(R.id.tv_prop_page_no).text)
    }

    @Test
    fun addPropertyNeedsNameAndFloorThenOpensTheMapWithoutUuid() {
        val activity = open()
        val page = page(activity, 0)
        // A lead with no properties still gets one page, the create form, labelled with
        // create_label.
        assertEquals(1, pager(activity).adapter!!.count)
        assertEquals(activity.getString(R.string.create_label), text(page, R.id.tv_identifier))
        val name = page.findViewById<EditText>(R.id.et_prop_name)
        val floor = page.findViewById<EditText>(R.id.et_floor)
        // The first click, with an empty name, sets an error on the name field. The second click,
        // with a name but no floor, sets an error on the floor field, and no map opens.
        page.findViewById<View>(R.id.tv_identifier).performClick()
        assertNotNull(name.error)
        name.setText("Green Acres")
        page.findViewById<View>(R.id.tv_identifier).performClick()
        assertNotNull(floor.error)
        assertFalse(mapOpened(activity))

        floor.setText("2")
        page.findViewById<RadioButton>(R.id.rb_panel_mono).performClick()
        page.findViewById<View>(R.id.tv_identifier).performClick()
        assertTrue(mapOpened(activity))
        // AppConstants holds the values of the latest click that opened the map.
        val json = AppConstants.propertyJSON
        assertEquals("Green Acres", json["name"].asString)
        assertEquals(2, json["floor"].asInt)
        assertEquals("Monocrystalline", json["panel_type"].asString)
        assertEquals(lead, json["lead_uuid"].asString)
        // A new property carries no uuid. propertyStatus is false here but true in the edit flow.
        assertNull(json["uuid"])
        assertFalse(AppConstants.propertyStatus)
    }

    @Test
    fun editingAPropertyOpensTheMapWithItsUuid() {
        val property = createProperty("Old Mill")
        val activity = open()
        val page = page(activity, 0)
        // The first click turns Edit into Save and enables the fields. The second click opens the
        // map with the edited values.
        page.findViewById<View>(R.id.tv_identifier).performClick()
        assertEquals("Save", text(page, R.id.tv_identifier))
        assertTrue(page.findViewById<View>(R.id.et_prop_name).isEnabled)
        page.findViewById<EditText>(R.id.et_prop_name).setText("New Mill")
        page.findViewById<View>(R.id.tv_identifier).performClick()
        assertTrue(mapOpened(activity))
        assertEquals("New Mill", AppConstants.propertyJSON["name"].asString)
        assertEquals(property.uuid, AppConstants.propertyJSON["uuid"].asString)
        // The panel type was not touched, so it keeps the value createProperty sent.
        assertEquals("Polycrystalline", AppConstants.propertyJSON["panel_type"].asString)
        assertTrue(AppConstants.propertyStatus)
    }

    @Test
    fun theReadOnlyMapLinkOpensTheMapUnchanged() {
        val property = createProperty("Quiet Barn")
        val activity = open()
        activity.findViewById<View>(R.id.fab).performClick()
        settle(200)
        pager(activity).currentItem = 0
        // The read-only map link hands the property on as stored: the same name and uuid, and an
        // empty string for the area that was never sent.
        page(activity, 0).findViewById<View>(R.id.map).performClick()
        assertTrue(mapOpened(activity))
        assertEquals("Quiet Barn", AppConstants.propertyJSON["name"].asString)
        assertEquals("", AppConstants.propertyJSON["area"].asString)
        assertEquals(property.uuid, AppConstants.propertyJSON["uuid"].asString)
    }
}
