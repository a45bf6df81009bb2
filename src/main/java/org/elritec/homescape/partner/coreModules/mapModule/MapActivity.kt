/*
 * Lets a user outline a building roof on a Google map in three steps, mark holes in it and nearby
 * structures, and save the result with the property. Each item is placed at the camera's centre
 * target, which a camera-idle listener keeps in centreLatLng. Each item is recorded in a
 * MapJsonModel that drawMap redraws from scratch after every change, working out the roof area net
 * of holes and passing it to updateSolarInfo for the output, capacity and payback figures. Startup
 * runs the permission check, the GPS check, initialiseMap, getMapAsync, onMapReady and
 * configureMap in that order; the denial and settings paths re-enter initialiseMap from the result
 * callbacks. CURRENT_STEP drives the step label and which buttons show, and in step three the save
 * button sends the model through PropertyApiHelper, finishing when the helper reports success.
 */
package org.elritec.homescape.partner.coreModules.mapModule

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.maps.android.SphericalUtil

import org.elritec.homescape.partner.R
import org.elritec.homescape.partner.coreModules.appModule.BaseActivity
import org.elritec.homescape.partner.coreModules.propertyModule.PropertyApiHelper
import org.elritec.homescape.partner.dataModels.HolesJsonModel
import org.elritec.homescape.partner.dataModels.MapJsonModel
import org.elritec.homescape.partner.dataModels.MarkerJsonModel
import org.elritec.homescape.partner.utils.AppConstants
import org.elritec.homescape.partner.utils.Commons

/**
 * Implements the map click, marker click and info-window listeners, and
 * PropertyApiHelper.ManageProperty, whose propertyStatus receives the outcome of a save request.
 */
class MapActivity : BaseActivity(), OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,GoogleMap.OnInfoWindowClickListener, PropertyApiHelper.ManageProperty {

    /**
     * Holds the vertices that drawPolygon reads; createSquareHole also starts each list it returns
     * with a copy of this list.
     */
    private var points: ArrayList<LatLng> = ArrayList()
    private lateinit var googleMap: GoogleMap
    /**
     * Camera target, first set in configureMap and refreshed whenever the camera stops. Every
     * perimeter point, hole and nearby structure is placed here, so the user pans the map to
     * position them.
     */
    private lateinit var centreLatLng: LatLng
    /**
     * One-shot flag set by zoomToCurrentLocation. Whichever comes first, a location fix or the
     * 5-second timer, moves the camera; once this is true both of them skip that work.
     */
    private var isMapSetUp = false

    /**
     * Model that drawMap renders from and that the save path serializes. It is replaced whole on
     * clear and when configureMap loads saved JSON.
     */
    private var mapJson = MapJsonModel()
    private var perimeterJsonList: ArrayList<MarkerJsonModel> = ArrayList<MarkerJsonModel>()
    /**
     * Filled only by drawPolygon; drawMap and the save path use mapJson.holes instead.
     */
    private var holesJsonList: ArrayList<HolesJsonModel> = ArrayList<HolesJsonModel>()

    /**
     * Set true when resetHoleView highlights a shape option, and false when it clears one that had
     * a shape tag.
     */
    private var isHole : Boolean = false

    private lateinit var ll_smallCircle   : LinearLayout
    private lateinit var ll_bigCircle     : LinearLayout
    private lateinit var ll_smallSquare   : LinearLayout
    private lateinit var ll_bigSquare     : LinearLayout

    /**
     * Written by drawPolygon: totalArea from the drawn outline, holeArea from the latest hole
     * outline. addHole also writes holeArea.
     */
    private var totalArea = 0
    private var holeArea = 0
    private var holeType : String? = null
    /**
     * Running total written by getCustomerCapacity when its recursion ends; updateSolarInfo passes
     * the current value in as the starting total.
     */
    private var finalCapacity = 0

    /**
     * Replaced by each manageApiProgress(true) call; manageApiProgress(false) dismisses only the
     * dialog this field refers to at that moment.
     */
    private lateinit var progress : AlertDialog


    // STEP ACTIONS :
    private val ACTION_MARKER     = "action_marker"
    private val ACTION_HOLE       = "action_hole"
    private val ACTION_SURROUNDING= "action_surrounding"

    // FAB ACTIONS :
    private val TYPE_BUILDING     = "type_building"
    private val TYPE_HOLE         = "type_hole"
    /**
     * addHole writes these four shape strings to hole.shape, and drawMap matches them again.
     * Changing one stops saved holes of that shape from being redrawn.
     */
    private val TYPE_SMALL_CIRCLE = "small_circle"
    private val TYPE_BIG_CIRCLE   = "big_circle"
    private val TYPE_SMALL_SQUARE = "small_square"
    private val TYPE_BIG_SQUARE   = "big_square"
    private val TYPE_NONE         = "none"

    /**
     * Circle radii in kilometres, since createCircleHole divides by the Earth's radius in km:
     * 0.001 gives a hole of about 1 m radius and 0.002 one of about 2 m.
     */
    private val SMALL_CIRCLE = 0.001f
    private val BIG_CIRCLE   = 0.002f

    /**
     * Centre-to-corner distances in metres for SphericalUtil.computeOffset: 1.0 gives a square
     * with sides of about 1.41 m and an area of 2 m², and 3.0 one with sides of about 4.24 m and
     * an area of 18 m².
     */
    private val SMALL_SQUARE = 1.0
    private val BIG_SQUARE   = 3.0

    /**
     * Chooses which list the undo button trims. addMarker, addHole and addSurrounding set it; the
     * clear button does not reset it.
     */
    private var LAST_ACTION : String = ACTION_MARKER
    /**
     * Holds one of the STEP_* strings, which serve both as state and as the yellow prefix of the
     * step label. Any change must be followed by setUpSteps so the label and the buttons match.
     */
    private var CURRENT_STEP : String = STEP_ONE

    companion object {
        private const val CODE_GPS:Int = 1000
        /**
         * Used both for the permission request and for the place picker; the two results come back
         * through different callbacks, onRequestPermissionsResult and onActivityResult.
         */
        private const val LOCATION_REQUEST_CODE = 100
        private const val STEP_ONE              = "Step 1:"
        private const val STEP_ONE_TEXT         = "Locate your building on the map and click the next button below"
        private const val STEP_TWO              = "Step 2:"
        private const val STEP_TWO_TEXT         = "Edit your building's roof and mark the perimeter and holes"
        private const val STEP_THREE            = "Step 3:"
        private const val STEP_THREE_TEXT       = "Mark your surroundings that can affect Sun rays on your rooftop"


        /**
         * Rectangle that biases place search results: latitude 25 to 30 and longitude 75 to 80,
         * with the south-west corner first as LatLngBounds requires.
         */
        private val LOCAL_BOUND = LatLngBounds(
            LatLng(25.000, 75.000),
            LatLng(30.000, 80.000))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_map)

       // Either check may show UI and return false; the map is then started later, from
       // onRequestPermissionsResult or from onActivityResult after the location settings screen.
       // Without the permission, the short-circuit skips the GPS check.
       if(checkLocationPermission() && isGPSAvailable()) {
            initialiseMap()
        }

        // The place search opens whether or not the map is ready, and onActivityResult applies its
        // result through getMapAsync.
        openPlaceSearch()

    }

    private fun openPlaceSearch() {

        // Play services errors are only printed, and the activity carries on without the search
        // overlay.
        try {
            val intent = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                .setBoundsBias(LOCAL_BOUND).build(this)
            startActivityForResult(intent, LOCATION_REQUEST_CODE)

        }catch (e: GooglePlayServicesRepairableException){
            e.printStackTrace()
        }catch (e:GooglePlayServicesNotAvailableException){
            e.printStackTrace()
        }

    }

    private fun initialiseMap() {

         // Stays up until the first location fix or the 5-second fallback in configureMap
         // dismisses it.
         manageApiProgress(true)

        // The layout must hold a SupportMapFragment under R.id.map, or this cast throws.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called back later, and googleMap and the listeners that use it are set
        // there.
        mapFragment.getMapAsync(this)
        setUpSteps()
    }

    /**
     * setUpSteps runs this again on every step change. It reattaches each button's click handler,
     * replacing the previous one, then shows or hides the buttons for CURRENT_STEP.
     */
    private fun initialiseFabs(){
        val mainFab = findViewById(R.id.fab_add_marker) as FloatingActionButton
        mainFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // In step two the main button adds a perimeter point at the map centre; in step
                // three it opens the dialog for a nearby structure. In step one the button is
                // hidden.
                when(CURRENT_STEP){
                    STEP_TWO   -> addMarker()
                    STEP_THREE -> holeDescDialog(TYPE_NONE, TYPE_BUILDING)
                }
            }
        })

        val fabSmBubble = findViewById(R.id.fab_add_small_circle) as FloatingActionButton
        fabSmBubble.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Each shape button opens the hole dialog, which refuses unless the roof has at
                // least three points and the map centre lies inside it.
                holeDescDialog(TYPE_SMALL_CIRCLE,TYPE_HOLE)

            }
        })

        val fabSmSquare = findViewById(R.id.fab_add_small_square) as FloatingActionButton
        fabSmSquare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                holeDescDialog(TYPE_SMALL_SQUARE,TYPE_HOLE)

            }
        })

        val fabLgSquare = findViewById(R.id.fab_add_big_square) as FloatingActionButton
        fabLgSquare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                holeDescDialog(TYPE_BIG_SQUARE,TYPE_HOLE)

            }
        })


        val fabLgBubble = findViewById(R.id.fab_add_big_circle) as FloatingActionButton
        fabLgBubble.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                holeDescDialog(TYPE_BIG_CIRCLE,TYPE_HOLE)

            }
        })

        val undoFab = findViewById(R.id.fab_undo) as FloatingActionButton
        undoFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Undo removes only the newest entry of the list named by LAST_ACTION, so repeated
                // presses keep trimming that same list: after two holes are added, two undos
                // remove both. An empty list does nothing.
                when(LAST_ACTION){
                    ACTION_SURROUNDING -> {
                        if(mapJson.nearby.size > 0){
                            mapJson.nearby.removeAt(mapJson.nearby.size - 1)
                            drawMap()
                        }
                    }
                    ACTION_MARKER -> {
                        if(mapJson.perimeter.size > 0){
                            mapJson.perimeter.removeAt(mapJson.perimeter.size - 1)
                            drawMap()
                        }
                    }
                    ACTION_HOLE -> {
                        if(mapJson.holes.size > 0){
                            mapJson.holes.removeAt(mapJson.holes.size - 1)
                            drawMap()
                        }
                }
            }
        }
        })

        val clearFab = findViewById(R.id.fab_clear_map) as FloatingActionButton
        clearFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clear returns to step one with a fresh model, and setUpSteps then hides the
                // buttons and zeroes the solar figures. The JSON in AppConstants is left as it was
                // until the next save.
                CURRENT_STEP = STEP_ONE
                googleMap.clear()
                mapJson = MapJsonModel()
                setUpSteps()
            }
        })

        val saveFab = findViewById(R.id.fab_save) as FloatingActionButton
        saveFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The save button advances steps one and two; only in step three does it send the
                // model.
                stepWiseMainFabClick()
            }
        })

        var llSolarInfo = findViewById(R.id.ll_solar_info) as LinearLayout

        // Step one hides every button and the solar panel. Step three keeps the main, undo and
        // clear buttons but hides the four hole-shape buttons, so holes can be added only in step
        // two.
        when(CURRENT_STEP){

            STEP_ONE -> {
                    mainFab.hide()
                    fabSmBubble.hide()
                    fabLgSquare.hide()
                    fabSmSquare.hide()
                    fabLgBubble.hide()
                    undoFab.hide()
                    clearFab.hide()
                    llSolarInfo.visibility = View.GONE
                    // Resets the panel and the model's output, capacity and payback strings to
                    // their zero-area values.
                    updateSolarInfo("0")
            }

            STEP_TWO -> {
                mainFab.show()
                clearFab.show()
                fabSmBubble.show()
                fabLgSquare.show()
                fabSmSquare.show()
                fabLgBubble.show()
                undoFab.show()
                llSolarInfo.visibility = View.VISIBLE

            }

            STEP_THREE -> {
                mainFab.show()
                clearFab.show()
                fabSmBubble.hide()
                fabLgSquare.hide()
                fabSmSquare.hide()
                fabLgBubble.hide()
                undoFab.show()
                llSolarInfo.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpSteps(){

        // Builds the step label with the step prefix in yellow. The span runs from 0 to the prefix
        // length, for example 7 characters for "Step 1:".
        val tvStepsLabel = findViewById(R.id.tv_steps_label) as TextView
        val ssb: SpannableStringBuilder

        when(CURRENT_STEP){

            STEP_ONE -> {
                ssb = SpannableStringBuilder()
                val str1 = SpannableString(CURRENT_STEP + " " + STEP_ONE_TEXT)
                str1.setSpan(ForegroundColorSpan(Color.YELLOW), 0, CURRENT_STEP.length, 0)
                ssb.append(str1)
                tvStepsLabel.setText(ssb, TextView.BufferType.SPANNABLE)
            }

            STEP_TWO -> {
                ssb = SpannableStringBuilder()
                val str2 = SpannableString(CURRENT_STEP + " " + STEP_TWO_TEXT)
                str2.setSpan(ForegroundColorSpan(Color.YELLOW), 0, CURRENT_STEP.length, 0)
                ssb.append(str2)
                tvStepsLabel.setText(ssb, TextView.BufferType.SPANNABLE)
            }

            STEP_THREE -> {
                ssb = SpannableStringBuilder()
                val str3 = SpannableString(CURRENT_STEP + " " + STEP_THREE_TEXT)
                str3.setSpan(ForegroundColorSpan(Color.YELLOW), 0, CURRENT_STEP.length, 0)
                ssb.append(str3)
                tvStepsLabel.setText(ssb, TextView.BufferType.SPANNABLE)
            }

        }

        // Buttons are reconfigured after the label so that their visibility follows the new step.
        initialiseFabs()


    }

    private fun stepWiseMainFabClick(){

        // Steps only move forward, from one to two to three; the clear button is the only way back
        // to step one.
        when(CURRENT_STEP){

            STEP_ONE -> {CURRENT_STEP = STEP_TWO
                         setUpSteps()
            }

            STEP_TWO -> {CURRENT_STEP = STEP_THREE
                         setUpSteps()
            }

            STEP_THREE -> {
                val gson = Gson()
                val mapJsonString = gson.toJson(mapJson)
                // The model is stored as a JSON string under map_json inside the shared property
                // JSON, the same key configureMap reads when the map opens.
                AppConstants.propertyJSON.addProperty("map_json", mapJsonString)
                manageApiProgress(true)
                // propertyStatus chooses between update and create. Either helper call reports
                // back through propertyStatus on this activity, which removes the progress dialog.
                if(AppConstants.propertyStatus){
                    PropertyApiHelper(this).updateProperty(AppConstants.propertyJSON)
                }else{
                    PropertyApiHelper(this).createProperty(AppConstants.propertyJSON)
                }

            }

        }

    }

    override fun onMapReady(map: GoogleMap) {
        this.googleMap = map
        configureMap()

        // Keeps centreLatLng on the camera target after each pan or zoom; every add reads its
        // position from there.
        googleMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener{
            override fun onCameraIdle()  {
                centreLatLng = googleMap.cameraPosition.target
            }
        })

    }

    @SuppressLint("MissingPermission")
    private fun configureMap(){
        googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        // Each path to initialiseMap passes the location permission check first, which the lint
        // suppression above depends on.
        googleMap.isMyLocationEnabled = true
        val uiSettings: UiSettings = googleMap.uiSettings
        uiSettings.isZoomGesturesEnabled = true
        googleMap.isBuildingsEnabled = true

        // Gives centreLatLng a value before the first camera-idle event.
        centreLatLng = googleMap.cameraPosition.target
        googleMap.setOnMapClickListener(this)
        googleMap.setOnMarkerClickListener(this)
        try {
            var gson = Gson()
            // Loads the saved outline of an existing property. A missing key or an unparsable
            // value throws, is logged, and leaves the current model in place.
            mapJson = gson.fromJson(AppConstants.propertyJSON.get("map_json").asString,MapJsonModel::class.java)
            drawMap()
        }catch (e:Exception){
            Log.d("Map", e.message)
        }

        // Zoom to the GPS location if we get it
        googleMap.setOnMyLocationChangeListener(object : GoogleMap.OnMyLocationChangeListener{
            // Fires on every fix, but this and zoomToCurrentLocation act only once, so a later fix
            // leaves a save's progress up. For an existing property with a perimeter, the camera
            // goes to its first point instead of the device.
            override fun onMyLocationChange(location: Location?) {
                if (!isMapSetUp) manageApiProgress(false)
                if(AppConstants.propertyStatus && mapJson.perimeter.size > 0){
                    zoomToCurrentLocation(LatLng(mapJson.perimeter[0].lat,mapJson.perimeter[0].lng))
                }else
                    zoomToCurrentLocation(LatLng(location!!.latitude,location.longitude))
            }
        })

        // Zoom to default location if we don't get GPS fix
        val h = Handler()
        // Fallback after 5000 ms: if no fix has moved the camera yet, it dismisses progress and
        // zooms to the saved roof's first point or to the fixed coordinates below.
        val r = Runnable {
            if (!isMapSetUp) {
                manageApiProgress(false)
                if(AppConstants.propertyStatus && mapJson.perimeter.size > 0){
                    zoomToCurrentLocation(LatLng(mapJson.perimeter[0].lat,mapJson.perimeter[0].lng))
                }else
                    zoomToCurrentLocation(LatLng(28.4027232, 77.0511356))
            }
        }
        h.postDelayed(r, 5000)


    }
    /**
     * Only the first call moves the camera, to zoom level 18; later fixes and the timer return at
     * the guard.
     */
    private fun zoomToCurrentLocation(locationLatLng: LatLng?){
        if (isMapSetUp) {
            return
        }
        isMapSetUp = true
        val cameraPosition = CameraPosition.Builder().target(locationLatLng).zoom(18f).build()
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }


    override fun onMapClick(latLng: LatLng) {

    }
    override fun onMarkerClick(marker: Marker?): Boolean {
        // Returning true consumes the click, so the map's default marker handling does not also
        // run. The info window shows the title drawMap set, Point or Building.
        marker?.showInfoWindow()

        return true
    }

    override fun onInfoWindowClick(marker: Marker?) {
    }


    /**
     * Redraws from the points field: it clears the map, adds a marker per vertex and builds the
     * polygon. With isHole it also makes a circle of radius km around centre, records it in
     * holesJsonList with fixed height, type and comment, and cuts it from the polygon. totalArea
     * comes from the drawn outline, so the hole is not subtracted.
     */
    private fun drawPolygon(isHole:Boolean, radius:Float, centre: LatLng){

        // An empty points field draws nothing and leaves the current map as it is.
        if(points.size == 0) return

        googleMap.clear()
        for (point in points){
            // Key point used to draw polygon
            val marker =  MarkerOptions().position(point).title("Point")
            googleMap.addMarker(marker)
        }

        val polygon = PolygonOptions()
                        .addAll(points)
                        .fillColor(0x30ff0000)

        // Draw Hole
        if(isHole) {
            val markerJsonList: ArrayList<MarkerJsonModel> = ArrayList()
            val holeModel = HolesJsonModel()
            holeModel.center.lng = centre.longitude
            holeModel.center.lat = centre.latitude
            holeModel.comment = "This is a water-tank"
            holeModel.height  = 2.0
            holeModel.type    = "Water Tank"

            val newPoints = createCircleHole(centre, radius)
            for(point in newPoints)
                markerJsonList.add(MarkerJsonModel(point.latitude, point.longitude))
            holeModel.perimeter = markerJsonList
            holeArea = SphericalUtil.computeArea(newPoints.toList()).toInt()
            holeModel.area = holeArea
            holesJsonList.add(holeModel)

            polygon.addHole(newPoints)
        }
        val polygonDrawn = googleMap.addPolygon(polygon)

        // Calculated overall area
        totalArea = SphericalUtil.computeArea(polygonDrawn.points).toInt()

    }

    /**
     * Attaches the four shape layouts to refreshHoleControls; the lateinit layout fields must be
     * assigned before this runs.
     */
    private fun setUpHoleConfig(){

        ll_smallCircle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                refreshHoleControls(ll_smallCircle)

            }
        })

        ll_bigCircle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                refreshHoleControls(ll_bigCircle)
            }
        })

        ll_smallSquare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                refreshHoleControls(ll_smallSquare)
            }
        })

        ll_bigSquare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                refreshHoleControls(ll_bigSquare)
            }
        })
    }


    /**
     * CircleOptions takes the radius in metres.
     */
    private fun   addCircle(radius  : Double, centre: LatLng): CircleOptions{
       return CircleOptions()
               .center(centre)
               .radius(radius)
               .strokeColor(R.color.primary_material_dark)
               .fillColor(R.color.mtrl_btn_transparent_bg_color)
    }

    /**
     * Highlights the tapped shape and clears the other three, then sets the tapped view's tag to
     * its shape type and copies that tag into holeType. For example, tapping the small circle
     * while its tag is TYPE_NONE highlights it, sets isHole, and leaves holeType as small_circle.
     */
    private fun refreshHoleControls(view: View){
        when(view.id){

            R.id.ll_small_circle -> {
                resetHoleView(true,ll_smallCircle)
                resetHoleView(false,ll_smallSquare)
                resetHoleView(false,ll_bigCircle)
                resetHoleView(false,ll_bigSquare)
                ll_smallCircle.tag = TYPE_SMALL_CIRCLE
            }

            R.id.ll_big_circle -> {
                resetHoleView(false,ll_smallCircle)
                resetHoleView(false,ll_smallSquare)
                resetHoleView(true,ll_bigCircle)
                resetHoleView(false,ll_bigSquare)
                ll_bigCircle.tag = TYPE_BIG_CIRCLE
            }

            R.id.ll_big_square -> {
                resetHoleView(false,ll_smallCircle)
                resetHoleView(false,ll_smallSquare)
                resetHoleView(false,ll_bigCircle)
                resetHoleView(true,ll_bigSquare)
                ll_bigSquare.tag = TYPE_BIG_SQUARE
            }

            R.id.ll_small_square -> {
                resetHoleView(false,ll_smallCircle)
                resetHoleView(true,ll_smallSquare)
                resetHoleView(false,ll_bigCircle)
                resetHoleView(false,ll_bigSquare)
                ll_smallSquare.tag = TYPE_SMALL_SQUARE
            }
            else -> {
                resetHoleView(false,ll_smallCircle)
                resetHoleView(false,ll_smallSquare)
                resetHoleView(false,ll_bigCircle)
                resetHoleView(false,ll_bigSquare)
            }
        }

        holeType = view.tag.toString()
    }

    /**
     * Highlights v only when status is true and its tag is TYPE_NONE. Otherwise it clears v's
     * background and tag, and sets isHole to false if v had a shape tag.
     */
    private fun resetHoleView(status : Boolean, v : View){
        if(status && v.tag == TYPE_NONE){
            isHole = true
            v.setBackgroundResource(R.drawable.bg_square_selected)
        }else{
            if(v.tag != TYPE_NONE) isHole = false
            v.setBackgroundResource(R.color.mtrl_btn_transparent_bg_color)
            v.tag = TYPE_NONE
        }
    }


    /**
     * Returns true only when fine location is already granted. Otherwise it starts the system
     * request and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkLocationPermission(): Boolean {
        var permissionStatus = true
        val permission = Manifest.permission.ACCESS_FINE_LOCATION

        when(ContextCompat.checkSelfPermission(this,permission)){

            PackageManager.PERMISSION_GRANTED ->{
                permissionStatus = true
            }

            else -> {
                ActivityCompat.requestPermissions(this,arrayOf(permission),LOCATION_REQUEST_CODE)
                permissionStatus = false
            }

        }

        return permissionStatus
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if(requestCode == LOCATION_REQUEST_CODE){
            // Only the first requested permission is checked; the isNotEmpty test means
            // grantResults[0] is not read for an empty, cancelled request.
            if(permissions.isNotEmpty() && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isGPSAvailable())
                    initialiseMap()
            }
            else{
                // A denial shows a dialog whose only button asks again, so the map does not start
                // until the user grants the permission.
                showErrorDialog()
            }
        }
    }

    private fun showErrorDialog(){

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setIcon(R.drawable.alert)
        builder.setTitle(R.string.permission_location_alert_title)
        builder.setMessage(R.string.permission_location_alert_message)

        builder.setPositiveButton("Grant Permission",  object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                checkLocationPermission()
            }
        })
        // Not cancelable, so back presses and taps outside cannot close it; the button is the only
        // way out.
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()

    }

    /**
     * Approximates a circle with 50 points; radius is in km. For 0.001 at latitude 60, latRadius
     * is about 0.000009 degrees and lngRadius about 0.000018 degrees, because cos 60° is 0.5. The
     * ring around a 1 m radius has an area of about 3.13 m², which toInt truncates to 3.
     */
    private fun createCircleHole(center: LatLng, radius: Float): Iterable<LatLng>{
        val numPoints = 50

        // Angular radius in degrees (radius in km over Earth's radius in km)
        val latRadius = Math.toDegrees((radius / 6371f).toDouble())
        // Longitude degrees shrink with the latitude of the centre
        val lngRadius = latRadius / Math.cos(Math.toRadians(center.latitude))

        val res = ArrayList<LatLng>(numPoints)
        // The angle step is 2π/50, about 7.2 degrees. Sine drives latitude and cosine drives
        // longitude, so point 0 lies due east of the centre.
        val phase = 2 * Math.PI / numPoints
        for (i in 0 until numPoints) {
            val theta = i * phase
            res.add(
                LatLng(center.latitude + Math.sin(theta) * latRadius, center.longitude + Math.cos(theta) * lngRadius))
        }
        return res
    }

    /**
     * Returns a copy of the points field followed by four corners, each radius metres from center.
     * Corners on the diagonal headings give a square whose sides run north-south and east-west,
     * with radius as its half-diagonal.
     */
    private fun createSquareHole(center: LatLng,radius: Double): Iterable<LatLng>{

        // Corner points of the square, rotated by 45 degrees:
        val rBottomRight = SphericalUtil.computeOffset(center, radius, 45.0 + 90.0)
        val rTopLeft     = SphericalUtil.computeOffset(center, radius, 45.0 + 270.0)
        val rTopRight    = SphericalUtil.computeOffset(center, radius, 45.0 + 0.0)
        val rBottomLeft  = SphericalUtil.computeOffset(center, radius, 45.0 + 180.0)

        // The corners come after whatever the points field holds, in the order bottom-right,
        // top-right, top-left, bottom-left, which goes round the square anticlockwise.
        val polys = ArrayList<LatLng>(points)
        polys.add(rBottomRight)
        polys.add(rTopRight)
        polys.add(rTopLeft)
        polys.add(rBottomLeft)

        return polys
    }

    /**
     * Places a perimeter point at the map centre. The inside/outside test only writes to the log
     * and does not block the point.
     */
    fun addMarker(){

        // log whether the location is inside the perimeter
        var jsonModel = MarkerJsonModel(centreLatLng.latitude, centreLatLng.longitude)
        if(mapJson.perimeter.size > 2 && isPointInPolygon(jsonModel,mapJson.perimeter)){
            Log.d("POINT","INSIDE")
        }
        else{
            Log.d("POINT","OUTSIDE")
        }
        // Points are appended in tap order and drawMap joins them in that order, so tapping
        // corners out of sequence gives a crossed outline.
        if(CURRENT_STEP == STEP_TWO) mapJson.perimeter.add(jsonModel)
        // Set even outside step two, when nothing was added, so the next undo still trims the
        // perimeter.
        LAST_ACTION = ACTION_MARKER
        drawMap()
    }

    /**
     * Builds the hole outline for type around the map centre, stores the shape, outline and area
     * on the hole from the dialog, and appends it. An unknown type leaves the outline empty and
     * the area 0. For example, TYPE_BIG_CIRCLE gives a 50-point ring of about 2 m radius with an
     * area of about 12.5 m², stored as 12.
     */
    fun addHole(type : String, hole : HolesJsonModel){

        var markers = ArrayList<MarkerJsonModel>()
        var points: Iterable<LatLng> = emptyList()
        when(type){
            TYPE_SMALL_CIRCLE -> points = createCircleHole(LatLng(centreLatLng.latitude, centreLatLng.longitude),SMALL_CIRCLE)
            TYPE_BIG_CIRCLE   -> points = createCircleHole(LatLng(centreLatLng.latitude, centreLatLng.longitude),BIG_CIRCLE)
            TYPE_SMALL_SQUARE -> points = createSquareHole(LatLng(centreLatLng.latitude, centreLatLng.longitude),SMALL_SQUARE)
            TYPE_BIG_SQUARE   -> points = createSquareHole(LatLng(centreLatLng.latitude, centreLatLng.longitude),BIG_SQUARE)
        }
        for(point in points)
            markers.add(MarkerJsonModel(point.latitude, point.longitude))

        hole.shape = type
        hole.perimeter = markers
        // The area is stored here; drawMap later adds up these stored values rather than measuring
        // the redrawn shapes.
        holeArea = SphericalUtil.computeArea(points.toList()).toInt()
        hole.area  = holeArea
        mapJson.holes.add(hole)
        LAST_ACTION = ACTION_HOLE
        drawMap()
    }

    /**
     * Nearby structures are drawn only as markers at their centre and do not change the roof area.
     */
    fun addSurrounding(building : HolesJsonModel){
        mapJson.nearby.add(building)
        LAST_ACTION = ACTION_SURROUNDING
        drawMap()

    }

    /**
     * Rebuilds everything from mapJson: perimeter markers, nearby markers, the roof polygon, and
     * holes regenerated from each hole's shape and centre rather than its stored perimeter. The
     * net area goes into the model and the solar panel. For example, a 120 m² triangle with one
     * small circle hole stored as 3 gives an area of 117.
     */
    fun drawMap(){

        // With no perimeter points this clears the map and the figures, then returns.
        if(mapJson.perimeter.size == 0) { googleMap.clear(); mapJson.area = 0; updateSolarInfo("0"); return }
        // A local list, separate from the points field that drawPolygon uses.
        val points: ArrayList<LatLng> = ArrayList()

        googleMap.clear()
        for (point in mapJson.perimeter){
            val marker =  MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                .position(LatLng(point.lat, point.lng))
                .title("Point")
            googleMap.addMarker(marker)
            points.add(LatLng(point.lat, point.lng))
        }

        for (point in mapJson.nearby){
            val marker =  MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                .position(LatLng(point.center.lat, point.center.lng))
                .title("Building")
            googleMap.addMarker(marker)
        }

        val polygon = PolygonOptions()
        polygon.addAll(points)
        polygon.fillColor(0x30ff0000)
        polygon.strokeWidth(5f)

        var holesArea = 0
        // Draw Holes
        if(mapJson.holes.size > 0){
            for (hole in mapJson.holes){
                val shape = hole.shape
                var holes : Iterable<LatLng> = emptyList()
                when(shape){
                    TYPE_SMALL_CIRCLE -> holes = createCircleHole(LatLng(hole.center.lat, hole.center.lng),SMALL_CIRCLE)
                    TYPE_BIG_CIRCLE   -> holes = createCircleHole(LatLng(hole.center.lat, hole.center.lng),BIG_CIRCLE)
                    TYPE_SMALL_SQUARE -> holes = createSquareHole(LatLng(hole.center.lat,hole.center.lng),SMALL_SQUARE)
                    TYPE_BIG_SQUARE   -> holes = createSquareHole(LatLng(hole.center.lat, hole.center.lng),BIG_SQUARE)
                }
                // A hole's stored area is added even when its shape string matches none of the
                // four types and no ring is cut.
                holesArea += hole.area
                polygon.addHole(holes)
            }
        }

        val polygonDrawn = googleMap.addPolygon(polygon)
        // SphericalUtil.computeArea returns 0 for fewer than three points, so a perimeter of one
        // or two points gives 0 minus the stored hole areas.
        mapJson.area = SphericalUtil.computeArea(polygonDrawn.points).toInt() - holesArea

        updateSolarInfo("${mapJson.area}")
    }

    /**
     * Opens the details dialog for a hole (type TYPE_HOLE, with its shape in holeType) or for a
     * nearby structure (TYPE_BUILDING). It needs at least three perimeter points, a hole centre
     * inside the roof and a structure centre outside it; each failed check shows a toast and
     * returns.
     */
    private fun holeDescDialog(holeType : String, type : String) {

        val size = mapJson.perimeter.size

        if( size < 3 ){
            Toast.makeText(this,getString(R.string.toast_more_points), Toast.LENGTH_LONG).show()
            return
        }else{
            // Add Hole Check
            if(type == TYPE_HOLE && mapJson.perimeter.size > 2 && !isPointInPolygon(MarkerJsonModel(centreLatLng.latitude,
                    centreLatLng.longitude),mapJson.perimeter)){
                Toast.makeText(this,getString(R.string.toast_holes_outside_roof), Toast.LENGTH_LONG).show()
                return
            }
            // Add Building Check
            if(type == TYPE_BUILDING && mapJson.perimeter.size > 2 && isPointInPolygon(MarkerJsonModel(centreLatLng.latitude,
                    centreLatLng.longitude),mapJson.perimeter)){
                Toast.makeText(this,getString(R.string.map_input_building_error), Toast.LENGTH_LONG).show()
                return
            }
        }


        val dialog = Dialog(this, R.style.MoveFilter)
        dialog.setContentView(R.layout.dialog_hole_desc)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Full screen, with a transparent background and not cancelable, so only the Add and
        // Cancel buttons close it.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        dialog.show()

        val title   = dialog.findViewById(R.id.tv_hole_dialog_title) as TextView
        val height  = dialog.findViewById(R.id.et_hole_height) as EditText
        val etType  = dialog.findViewById(R.id.et_hole_type) as EditText
        val comment = dialog.findViewById(R.id.et_hole_comment) as EditText

        val btnAdd    = dialog.findViewById(R.id.bt_add_hole) as Button
        val btnCancel = dialog.findViewById(R.id.bt_hole_cancel) as Button
        val spinner = dialog.findViewById(R.id.sp_hole) as Spinner

        // The spinner lists AppConstants.building for structures, with the height field hinted as
        // floors, and AppConstants.hole for holes.
        var items  = AppConstants.hole

        when(type){
            TYPE_BUILDING -> {
                        height.hint = "Floors"
                        title.text = "Nearby Structure"
                        items =  AppConstants.building
            }
            TYPE_HOLE -> {
                        title.text = "Add Hole"
                items =  AppConstants.hole
            }
        }


        // Setting the ArrayAdapter data on the Spinner
        val adapter = ArrayAdapter(this,android.R.layout.simple_spinner_item,items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        btnAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Height is required. An empty or non-numeric entry sets an error and keeps the
                // dialog open.
                if (height.text.toString().trim().toDoubleOrNull() == null) {
                    height.error = "Required"
                    return
                }

                // The position is read from centreLatLng when Add is tapped, not when the dialog
                // opened.
                val hole    = HolesJsonModel()
                hole.height = height.text.toString().trim().toDouble()
                // The spinner choice becomes hole.type; the drawable shape is set separately, in
                // addHole from holeType.
                hole.type     = spinner.selectedItem.toString()
                hole.comment    = comment.text.toString().trim()
                hole.center.lng  = centreLatLng.longitude
                hole.center.lat  = centreLatLng.latitude

                when(type){
                    TYPE_BUILDING -> addSurrounding(hole)
                    TYPE_HOLE -> addHole(holeType,hole)
                }

                dialog.dismiss()

            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                dialog.dismiss()

            }
        })

    }

    /**
     * Ray casting: counts the edges that an eastward ray from tap crosses, including the closing
     * edge from the last vertex back to the first. For the square with corners (0,0), (0,10),
     * (10,10), (10,0) as (lat,lng) and tap (5,5), only the edge at longitude 10 counts, so the
     * count is 1 and the point is inside. An empty list gives 0, which means outside.
     */
    private fun isPointInPolygon(tap: MarkerJsonModel, vertices: ArrayList<MarkerJsonModel>): Boolean {

        var intersectCount = 0

        for ((index, vertex) in vertices.withIndex()) {

            if (index < vertices.size - 1) {
                if (rayCastIntersect(LatLng(tap.lat, tap.lng), LatLng(vertex.lat,vertex.lng), LatLng(vertices[index + 1].lat, vertices[index + 1].lng))) {
                    intersectCount++
                }
            } else {
                if (rayCastIntersect(LatLng(tap.lat, tap.lng), LatLng(vertex.lat,vertex.lng), LatLng(vertices[0].lat, vertices[0].lng))) {
                    intersectCount++
                }
            }

        }

        return ((intersectCount % 2) == 1) // odd = inside, even = outside;

    }

    private fun rayCastIntersect(tap: LatLng, vertA: LatLng, vertB: LatLng): Boolean {

        // Latitude is treated as y and longitude as x on a flat plane; the method returns whether
        // the segment from vertA to vertB crosses the ray running east from tap.
        val aY = vertA.latitude
        val bY = vertB.latitude
        val aX = vertA.longitude
        val bX = vertB.longitude
        val pY = tap.latitude
        val pX = tap.longitude

        if (aY > pY && bY > pY
            || aY < pY && bY < pY
            || aX < pX && bX < pX) {
            return false // a and b can't both be above or below pt.y, and a or b must be east of pt.x
        }

        // The crossing longitude is where the edge's line meets the point's latitude. The edge
        // counts only if that crossing lies east of the point. A north-south edge has no slope:
        // it crosses at its own longitude.
        if (aX == bX) return aX > pX
        // Example: vertA (0,0) and vertB (10,10) as (lat,lng) with tap (5,2) give m = 1, bee = 0
        // and x = 5, which lies east of 2, so the edge counts.
        val m = (aY - bY) / (aX - bX) // Rise over run
        val bee = -aX * m + aY // y = mx + b
        val x = (pY - bee) / m // algebra is neat!

        return x > pX
    }

    /**
     * Builds a two-button alert for a marker; either button closes it, since alert buttons dismiss
     * the dialog by default.
     */
    private fun confirmationDialog(markerForRemoval: Marker){
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setIcon(R.drawable.alert)
        builder.setMessage("Are you sure you want to remove")

        builder.setPositiveButton("Cancel",  object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
            }
        })

        builder.setNegativeButton("Remove",  object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {

                markerForRemoval.tag

            }
        })
        val dialog = builder.create()
        dialog.show()
    }

    var appendStr: StringBuilder = StringBuilder()
    /**
     * Turns an area in square metres into the panel's four lines, and writes the output, capacity
     * and payback strings into mapJson so that a later save stores them. area must parse as an
     * integer.
     */
    private fun updateSolarInfo(area : String){
        // Cleared first because getCustomerCapacity appends to it and the top band reads the
        // result back.
        appendStr.clear()
        val tvArea          = findViewById(R.id.tv_area_info) as TextView
        val tvOutput        = findViewById(R.id.tv_solar_info) as TextView
        val tvInstCapacity  = findViewById(R.id.tv_customer_info) as TextView
        val tvPayback       = findViewById(R.id.tv_payback_info) as TextView
        val areaString      = "Area : $area SqM"
        // Integer division by 15: 117 gives 7 and 14 gives 0; an area of -20 gives -1.
        val outputInt       = area.toInt() / 15
        val outputString    = "O/P : $outputInt KW"
        // Bands: because outputInt is an Int, the 1.5 band holds only 2. A value of 3 maps to 3
        // KW, 4 to 7 map to 4 KW, 8 and above get a breakdown from getCustomerCapacity, and
        // anything else, including 1, 0 and negative values, maps to 0 KW with a price of 0.
        var paybackYears   = 0
        var price          = 0
        var capString      = ""
        //Price List
        if(outputInt >= 1.5 && outputInt < 3){price = 130000 ; capString = "1.5 KW"}
        else if(outputInt >= 3 && outputInt < 4){price = 260000 ;  capString = "3 KW"}
        else if(outputInt >= 4 && outputInt < 8){price = 280000 ;  capString = "4 KW"}
        else if(outputInt >= 8){price = 520000 ;  getCustomerCapacity(outputInt, finalCapacity) ; capString = appendStr.toString()}
        else {capString = "0 KW"}
        // Skipped for 0 or less, which leaves the payback at 0 and avoids dividing by zero.
        // Example: 7 gives 280000 / (7 × 1450 × 6) = 280000 / 60900, which truncates to 4 years.
        if(outputInt > 0)
        paybackYears = price / (outputInt * 1450 * 6)

        val capacityString  = "Installed Capacity : ~" + capString
        val paybackString  = "Payback : ~" + paybackYears +" Years"

        tvArea.text = areaString
        tvOutput.text = outputString
        mapJson.output = "${outputInt} KW"
        tvInstCapacity.text = capacityString
        mapJson.installed_capacity = capString
        tvPayback.text = paybackString
        mapJson.payback = "${paybackYears} Years"
    }

    /**
     * Recursively splits capacity into 8, 4, 3 and 1.5 KW units and appends each term to
     * appendStr. For 13 it appends "1 x 8 KW", recurses with 5 to append " + 1 x 4 KW", then
     * recurses with 1, where it stops and sets the field finalCapacity to 1 plus the total passed
     * in. The caller ignores the return value and reads appendStr.
     */
    private fun getCustomerCapacity(capacity : Int, finalCapacity : Int) : Int {

         if(capacity >= 8){
             val eightUnits = capacity/8
             appendStr.append("$eightUnits x 8 KW")
             getCustomerCapacity(capacity%8,finalCapacity + 8)
         }else if(capacity >= 4){
             val fourCap = finalCapacity + 4
             val fourUnits = capacity/4
             // Each term after the first is joined with " + ".
             if(appendStr.toString().length > 0){
                 appendStr.append(" + $fourUnits x 4 KW")
             }else
                 appendStr.append("$fourUnits x 4 KW")

             getCustomerCapacity(capacity%4,fourCap)
         }else if(capacity >= 3){
             val threeCap = finalCapacity + 3
             val threeUnits = capacity/3
             if(appendStr.toString().length > 0){
                 appendStr.append(" + $threeUnits x 3 KW")
             }else
                 appendStr.append("$threeUnits x 3 KW")
             getCustomerCapacity(capacity%3,threeCap)
         }else if(capacity >= 1.5){
             val oneAndHalfCap = finalCapacity + 1.5
             val oneAndHalfUnits = (capacity/1.5).toInt()
             if(appendStr.toString().length > 0){
                 appendStr.append(" + $oneAndHalfUnits x 1.5 KW")
             }else
                 appendStr.append("$oneAndHalfUnits x 1.5")
             getCustomerCapacity((capacity%1.5).toInt(),oneAndHalfCap.toInt())
         }else{
             // Base case: the remainder below 2, plus the total accumulated so far, goes into the
             // field.
             this.finalCapacity = capacity + finalCapacity
         }

        return this.finalCapacity
    }

    /**
     * Called by PropertyApiHelper after a save. Created and updated both close the activity; any
     * other status only removes the progress dialog.
     */
    override fun propertyStatus(status: String) {
        manageApiProgress(false)
        when(status){
            PropertyApiHelper.PROPERTY_CREATED -> finish()
            PropertyApiHelper.PROPERTY_UPDATED -> finish()
        }
    }

    fun manageApiProgress(status : Boolean){

        if (status) {
           progress = Commons().showProgressDialog(this)
        } else {
           if(progress.isShowing){
               progress.dismiss()
           }
        }
    }

    /**
     * Returns true if either the GPS or the network provider is on, and a provider that throws
     * counts as off. When both are off it shows a dialog whose button opens location settings with
     * CODE_GPS, and it returns false straight away, before the user answers.
     */
    fun isGPSAvailable(): Boolean {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }

        if (!gps_enabled && !network_enabled) {
            // notify user
            val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
            dialog.setMessage(this.resources.getString(R.string.gps_network_not_enabled))
            dialog.setPositiveButton("Turn On", DialogInterface.OnClickListener { _, _ ->
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(myIntent,CODE_GPS)
            })
            dialog.show()
            return false
        }

        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Back from the location settings screen, the providers are checked again, which shows the
        // dialog once more if both are still off.
        if(requestCode == CODE_GPS && isGPSAvailable()){
            initialiseMap()
        }

        // Place picker result; a cancelled search leaves the camera where it is.
        if(requestCode == LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            val place : Place? = PlaceAutocomplete.getPlace(this, data)
            if(place != null){
                val latLng = place.latLng
                // This camera move does not set isMapSetUp, so if neither a location fix nor the
                // 5-second fallback has run yet, one of them can still move the camera afterwards.
                val cameraPosition = CameraPosition.Builder().target(latLng).zoom(18f).build()
                // Through the fragment, as the place can come back before location is set up.
                (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync {
                    it.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition)) }
                // Hides the autocomplete widget's button and input once a place is chosen; both
                // ids must exist in the activity's view tree.
                val autoCompleteBtn = findViewById<View>(R.id.place_autocomplete_search_button)
                autoCompleteBtn.visibility = View.GONE
                val autoCompleteEdt = findViewById<EditText>(R.id.place_autocomplete_search_input)
                autoCompleteEdt.visibility = View.GONE


            }
        }
    }




}
