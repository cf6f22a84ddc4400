/*
 * Shows shops near a position on a map as numbered markers, with a matching scrollable list and a
 * detail panel for one chosen shop. Once location permission is granted, mapcreate asks for the
 * map, and onMapReady centres it on a position passed in the intent or on the device's last known
 * one. listCreater then fetches nearby shops. Every search response goes to mapList, which clears
 * the old rows and markers and rebuilds both from the same results, labelled ① to ⑳ by position.
 * Tapping a marker or a row calls detailCreater, which posts the shop id and fills the detail
 * panel. Camera idles, the reload button and keyword searches each re-run the listing around the
 * camera centre, and list_flg stops a search's own camera move from starting another listing.
 */
package com.velvitor.hamanavi.Activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.maps.android.SphericalUtil
import com.google.maps.android.ui.IconGenerator
import com.velvitor.hamanavi.Activity.Reserve.AtomReserveActivity
import com.velvitor.hamanavi.Activity.Reserve.TimeReserveActivity
import com.velvitor.hamanavi.Activity.Shop.ShopDetailActivity
import com.velvitor.hamanavi.Collector.ColmCollecter
import com.velvitor.hamanavi.Collector.MapCollecter
import com.velvitor.hamanavi.Commons.Utils
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository

import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLEncoder

class MapsActivity : ParentActivity(), OnMapReadyCallback {

    /**
     * Set only in onMapReady. Every handler that reads the camera or adds markers depends on that
     * callback having run first.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Plain marker at the centre the last listing was searched around. It has no tag, so the
     * marker click handler ignores it. It is removed and replaced on every listCreater call, and
     * on keyword searches.
     */
    private  var nowmaker:Marker? =null
    private   val PAGE_CATEGORY = 2
 /**
  * Shop markers added by createMaker, kept here so that deleteMaker can take them off the map
  * before the next result set is drawn.
  */
 private val viewmaker = ArrayList<Marker>()
    /**
     * When true, a camera idle triggers a new listing. mapList sets it to false before its own
     * moveCamera, so that the idle caused by that move is skipped once. The idle handler then sets
     * it back to true.
     */
    private var list_flg = true
   /**
    * Start position passed by the caller as strings. When mylat is non-empty, onMapReady parses
    * both and uses them instead of the device location.
    */
   private var mylat :String? =""
    private  var mylng : String?= ""
    /**
     * Start offset, in dp, of the slide-in animation played by ListUp.
     */
    private var lifter = getDp(220.0f)

    private val maker_color_1 = Color.rgb(255, 255, 255)
    private val maker_color_2 = Color.rgb(7,44,135)
    /**
     * Labels for list rows and markers, taken by result index. Both search URLs ask for at most 20
     * results, which matches the 20 entries here.
     */
    val  numstring = arrayOf("①","②","③","④","⑤","⑥","⑦","⑧","⑨","⑩","⑪","⑫","⑬",
            "⑭","⑮","⑯", "⑰", "⑱", "⑲", "⑳")

    /**
     * Handles the answer to the request made with code 1000 in onCreate and Mylocation.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1000){ // requestPermissionsで渡したrequestCodeと同じか確認する
            // An empty grantResults array counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 権限取得ダイアログの結果を取得
                // Permission granted: build the map now, since onCreate skipped this step while
                // waiting for the answer.
                mapcreate()

            } else {
                // Denied: leave for MainActivity instead of showing a map without location.
                intenter(MainActivity::class.java)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values are null when the extras are absent. onMapReady then falls back to
        // Mylocation.
        mylat= intent.getStringExtra("mylat")
        mylng = intent.getStringExtra("mylng")
        // The layout depends on the login preference. Both layouts must provide every view id this
        // class looks up, because the rest of the code does not check which one is shown.
        if(getPreBoolean(LOGIN)){
            setContentView(R.layout.activity_maps )
            // PAGE_CATEGORY tells the shared footer which tab this screen is.
            super.footerListener(PAGE_CATEGORY)
        }else{
            setContentView(R.layout.activity_nologin_maps )
            super.footerNoListener(PAGE_CATEGORY)
        }
        // Without location permission the map is built from onRequestPermissionsResult once it is
        // granted. The search setup and key listener below are attached on both paths.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=
                PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),1000)
        } else {
            mapcreate()
        }
        setSearchSubmit()

        // Enter in the search box hides the keyboard and runs a keyword search around the current
        // camera centre. Returning false lets the key event continue to other handlers.
        findViewById<EditText>(R.id.search_word_txt).setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                // Reads the camera from mMap, so this only works after onMapReady has run.
                val now = mMap.cameraPosition
               wordSearch(findViewById<EditText>(R.id.search_word_txt).text.toString(),
                       LatLng(now.target.latitude,now.target.longitude))
            }
             //以降のイベントハンドラが呼ばれないようにしたい場合はtrueを返す
                 false


        }
    }

    fun setSearchSubmit(){

        findViewById<EditText>(R.id.search_word_txt).setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {

                false
            }
            //以降のイベントハンドラが呼ばれないようにしたい場合はtrueを返す
            false
        }
    }


//mapを作成する
    fun mapcreate(){

        // The fragment with id map must exist in both layouts. getMapAsync later calls onMapReady
        // on this activity.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

  //マイロケーションを作る
    fun Mylocation(flg:Boolean): LatLng {

        if(
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=
                PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),1000)
                intenter(MapsActivity::class.java)
        }


            // getLastKnownLocation only returns a cached fix and does not wait for a new one, so
            // every provider may return null.
            val locationManager: LocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var location: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
    if(location ==null){
        location= locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if(location ==null){
            val provider = locationManager.getBestProvider(Criteria(), true)
            if (provider!= null) {
                location= locationManager.getLastKnownLocation(provider)
                if (location != null) {
                    // 最後に取得された位置情報（緯度・経度など）を取り出す
                   LatLng(location.latitude, location.longitude)


                }
            }
        }else{
            // 最後に取得された位置情報（緯度・経度など）を取り出す
            LatLng(location.latitude, location.longitude)

        }
    }else{
        // 最後に取得された位置情報（緯度・経度など）を取り出す
        LatLng(location.latitude, location.longitude)
    }



        // myposition is built from whichever provider gave a fix. The fixed coordinate below is
        // used only when every provider returned null.
        var myposition :LatLng
        if (location != null) {
            myposition= LatLng(location.latitude, location.longitude)
        }else{
            myposition= LatLng(35.6802117,139.7576692)
        }
            if (location != null) {
                if(flg){
                    // With a real fix, zoom 11 is applied only when the map allows zooms above 11.
                    // Otherwise the camera is only recentred at its current zoom.
                    if(mMap.maxZoomLevel > 11){
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myposition, (11).toFloat()))
                    }else{
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(myposition))
                    }
                }
            }else{
                if(flg){
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myposition, (11).toFloat()))
                }

            }
            // Drops the previous search-centre marker. listCreater places a new one when it is
            // called with this result.
            nowmaker?.remove()
           return myposition
    }

    /**
     * Handler for the my-location button: recentres on the device position without re-running the
     * listing.
     */
    fun MyLocation(v:View){

        Mylocation(true)

    }

    //マーカーを作成する
    fun createMaker(position:LatLng,name:String,mapid:String){
        val options = MarkerOptions()
        options.position(position)
        val icon = IconGenerator(this)
        val textView = TextView(this)
        textView.text = name
        textView.setTypeface(Typeface.DEFAULT_BOLD)
        textView.setBackgroundResource(R.drawable.radius_blue)
        textView.setTextColor(maker_color_1)

        icon.setContentView(textView)
        icon.setColor(maker_color_2)
        options.icon(BitmapDescriptorFactory.fromBitmap(icon.makeIcon()))
      // Every shop marker goes into viewmaker so that the next mapList call can remove it.
      val mark =mMap.addMarker(options)
        mark.tag = mapid
        mark.title=name
       viewmaker.add(mark)
    }

    /**
     * Fills one inflated map_list row. The number label is also stored as the tag of the name
     * TextView, where the row click handler reads it back. detailCreater then shows it in front of
     * the shop name.
     */
    fun createList(no:String,name:String,wait:String,time:String,distance:String,view:View):View{

        view.findViewById<TextView>(R.id.map_shop_name_text).text = no +name
        view.findViewById<TextView>(R.id.map_shop_name_text).tag = no
        view.findViewById<TextView>(R.id.map_wait_num_text).text = wait
        view.findViewById<TextView>(R.id.map_wait_time_text).text = time
        view.findViewById<TextView>(R.id.map_distance_text).text =  distance

        return view
    }



    override fun onMapReady(googleMap: GoogleMap) {
//マップを作る
            mMap = googleMap
        // Shows the device dot. The built-in button is turned off further down, and MyLocation is
        // used instead.
        mMap.isMyLocationEnabled = true
    //マーカークリック時
        mMap.setOnMarkerClickListener { marker ->


            if(marker.tag != null){
                val view = findViewById<ImageView>(R.id.list_up)
                // ListUp must run first. It hides list_up, and detailCreater only opens the panel
                // while list_up is hidden, so this order is what lets a marker tap open the
                // details.
                ListUp(view)
                val mapid =marker.tag as String
                val shop_name = marker.title as String
                detailCreater(mapid,shop_name)
            }

            true
        }
    mMap.getUiSettings().setMyLocationButtonEnabled(false)

        //マイロケーションの表示

      if(!mylat.isNullOrEmpty()){
          //初期マップの処理
          mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mylat!!.toDouble(),mylng!!.toDouble()), (11).toFloat()))
          // Intent coordinates: centre at zoom 11 and list around that point. The code assumes
          // mylng is present whenever mylat is.
          listCreater(LatLng(mylat!!.toDouble(),mylng!!.toDouble()))

      }else{
          // No intent coordinates: Mylocation(true) moves the camera, and its result becomes the
          // centre of the first listing.
          listCreater(Mylocation(true))
      }


        //表示中間院場所取得処理
        mMap.setOnCameraIdleListener {
            // Each time the user stops panning or zooming, the list is reloaded around the new
            // centre. The one idle that follows mapList's own camera move is skipped and resets
            // the flag.
            if(list_flg){
                val now = mMap.cameraPosition

                listCreater(LatLng(now.target.latitude,now.target.longitude))
            }else{
                list_flg =true
            }
        }

        // A tap on the map closes the keyboard and moves focus to the_boss, so the search box
        // loses focus.
        mMap.setOnMapClickListener {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(findViewById<ConstraintLayout>(R.id.the_boss).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            findViewById<ConstraintLayout>(R.id.the_boss).requestFocus()

        }

    }

    //マーカーDelete
    fun deleteMaker(){
        // Takes every shop marker off the map. mapList calls this before drawing the new result
        // set.
        viewmaker.forEach { it.remove() }
    }


    //マイロケーションのボタン設定
   fun reBack(v:View){
       // Reload button: lists shops again around the current camera centre at the current zoom's
       // radius.
       val now = mMap.cameraPosition

       listCreater(LatLng(now.target.latitude,now.target.longitude))

   }

    /**
     * Opens the detail panel for one shop and fills it from a POST to SHOP_URL carrying the shop
     * id. no is the circled label, shown before the shop name. The progress dialog shown here is
     * closed on the error callback, on a non-OK err_flg and after the views are filled.
     */
    fun detailCreater(mapid:String,no:String){

        // The detail panel opens only while the list is expanded, i.e. while
        // list_up is hidden.
        if(  findViewById<ImageView>(R.id.list_up).visibility ==View.VISIBLE){

        }else{
            // The detail panel replaces the header and list, and list_back becomes visible.
            // wordSearch, listCreater, ListMove and ListUp reverse this.
            findViewById<ConstraintLayout>(R.id.shop_detail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.list_back).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.header).visibility = View.GONE
            findViewById<ScrollView>(R.id.map_shop_list).visibility = View.GONE
            val tmp_dialog = ProgressDialogFragment()
            tmp_dialog.show(supportFragmentManager, TEMP_DAIALOG_TAG)


        val ht = HttpRespository()

            // On an HTTP error, the first block closes the progress dialog and errorDialog is
            // shown.
            ht.setErrorDialog(
                    {tmp_dialog.close()
                    },errorDialog)

            // The body is parsed as ColmCollecter. Only a response whose err_flg equals
            // OK_RESPONSE fills the panel, and any other value shows errorDialog. View changes are
            // posted with runOnUiThread.
            val callback = ht.createCallBack { response ->
                val gson = Gson()
                val body = gson.fromJson(response.body!!.string(), ColmCollecter::class.java)
                if (OK_RESPONSE == body.err_flg) {
                    val data = body.data

                    runOnUiThread {
                        findViewById<TextView>(R.id.shop_name).text = no +data?.get(SHOP_NAME)
                        findViewById<TextView>(R.id.shop_freeword).text = data?.get("shop_freeword")

                        // Wait line: waitNum, then the wait_ext string, then the formatted
                        // api_call_time, then the suffix "時点".
                        var num = data?.get("waitNum") +resources.getString(R.string.wait_ext)+ Utils.HHmm(data?.get("api_call_time")) +"時点"
                        findViewById<TextView>(R.id.shop_wait_num).text = num

                        // The reserve and detail buttons capture this response's SHOP_ID and
                        // SHOP_NAME, so each opening of the panel rebinds them to the current
                        // shop.
                        findViewById<ImageView>(R.id.atom_btn).setOnClickListener {
                            prefClick(data?.get(SHOP_ID),  data?.get(SHOP_NAME),  AtomReserveActivity::class.java)
                        }
                        // The two reserve buttons start out visible according to their
                        // preferences. The stop flags checked below can hide them again.
                        if (getPreBoolean(RESERVE_AT)) {
                            findViewById<ImageView>(R.id.atom_btn).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.atom_btn).visibility =View.INVISIBLE
                        }
                        // 時間帯
                        if (getPreBoolean(RESERVE_TI)) {
                            findViewById<ImageView>(R.id.time_btn).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.time_btn).visibility = View.INVISIBLE
                        }

                        findViewById<TextView>(R.id.reserve_stop).visibility =View.INVISIBLE
                        // A reservation stop hides both reserve buttons and the wait box. The stop
                        // text is shop_freeword_err when it is non-empty, and P9_label2 when the
                        // key is absent or empty.
                        if ("1"==data!!.get("resv_stop_flg")) {
                            findViewById<TextView>(R.id.reserve_stop).visibility =View.VISIBLE
                            if(data?.get("shop_freeword_err") !=null){
                                if((data?.get("shop_freeword_err") as String).length >0){
                                    findViewById<TextView>(R.id.reserve_stop).text = data?.get("shop_freeword_err")
                                }else{
                                    findViewById<TextView>(R.id.reserve_stop).text = resources.getString(R.string.P9_label2)
                                }
                            }else{
                                findViewById<TextView>(R.id.reserve_stop).text = resources.getString(R.string.P9_label2)
                            }
                            findViewById<ImageView>(R.id.time_btn).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.atom_btn).visibility = View.INVISIBLE
                            findViewById<ConstraintLayout>(R.id.wait_box).visibility =View.INVISIBLE
                        }else{
                            //システム停止
                            if ("1"==data?.get("shop_sys_run_flg")) {
                                findViewById<TextView>(R.id.reserve_stop).visibility =View.VISIBLE
                                findViewById<ImageView>(R.id.atom_btn).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.reserve_stop).text = resources.getString(R.string.P9_label3)
                                findViewById<ConstraintLayout>(R.id.wait_box).visibility =View.INVISIBLE
                            }else{
                                findViewById<ConstraintLayout>(R.id.wait_box).visibility =View.VISIBLE
                            }
                        }

                        findViewById<ImageView>(R.id.time_btn).setOnClickListener {
                            prefClick(data?.get(SHOP_ID),  data?.get(SHOP_NAME),  TimeReserveActivity::class.java)
                        }

                        findViewById<ConstraintLayout>(R.id.shop_detail).setOnClickListener {
                            prefClick(data?.get(SHOP_ID),  data?.get(SHOP_NAME),  ShopDetailActivity::class.java)
                        }

                        tmp_dialog.close()

                    }
                } else {
                    tmp_dialog.close()
                    errorDialog()

                }
            }

            // Request body: the shared fields from getMyJson plus map_id, sent as JSON.
            val myJson = getMyJson()
            myJson.put("map_id", mapid)
        val url = resources.getString(R.string.SHOP_URL)
            val myjson = Gson().toJson(myJson)
            ht.postJson(url, myjson,callback)

        }
    }

    /**
     * Keyword search near latlng. The list panel is shown first. A 200 status passes the results
     * to mapList with both flags true, which moves the camera to the first hit and puts nowmaker
     * there. A null or other status shows errorDialog.
     */
    fun wordSearch(word:String,latlng: LatLng){

        findViewById<ConstraintLayout>(R.id.shop_detail).visibility = View.GONE
        findViewById<TextView>(R.id.list_back).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.header).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.map_shop_list).visibility = View.VISIBLE


        val h = HttpRespository()

        // The error block is empty here, so an HTTP failure only shows errorDialog.
        h.setErrorDialog({
        }, errorDialog)

        val callback =h.createCallBack { response ->

            val gson = Gson()
            val body =  gson.fromJson(response.body!!.string(), MapCollecter::class.java)


            when(body.status){
                null->{errorDialog.invoke()}
                200->{mapList(body.data,true,true)}
                else ->{errorDialog.invoke()}
            }

        }

        // The keyword is URL-encoded as UTF-8 and the result count is capped at 20. The
        // coordinates are appended in Double's default text form.
        h.get( resources.getString(R.string.MAP_KEYWORD_URL)+"?brand_id=16&keyword="+URLEncoder.encode(word, "UTF-8")+"&limit=20&lat="+latlng.latitude+"&lng="+latlng.longitude, callback)

    }


    /**
     * Rebuilds the list and markers from one search result on the UI thread. list holds Gson maps
     * with string lat, lng and id and an optional name, wait_num and wait_time. A null list leaves
     * the screen unchanged. flg moves the camera to the first result, and flg2 also puts nowmaker
     * there. Distances are measured from the camera centre, or from the new centre after that
     * move.
     */
    fun mapList(list:java.util.ArrayList<Any>?,flg:Boolean,flg2:Boolean){

        if(list != null){
            runOnUiThread {
                findViewById<LinearLayout>(R.id.map_list).removeAllViews()
                deleteMaker()
                val layout_id = R.layout.map_list
                val wait_ext = resources.getString(R.string.wait_ext)
                val km =  resources.getString(R.string.km)
                val now = mMap.cameraPosition
                var sourse = LatLng(now.target.latitude,now.target.longitude)
                var index = 0
                var camera_flg =flg
                // The element cast is unchecked. A result whose lat, lng, id or name is not a
                // string fails at the as String cast.
                for (map in list as ArrayList<LinkedTreeMap<String,Any?>>){

                    val map_lat =  (map.get("lat")as String).toDouble()
                    val map_lng =  (map.get("lng")as String).toDouble()

                    val shop_latlng = LatLng(map_lat,map_lng)
                    // Only the first result gets here, because camera_flg is cleared at once.
                    // list_flg is cleared before moveCamera, so the camera idle caused by this
                    // move does not start a new listing.
                    if(camera_flg){
                        camera_flg = false
                        list_flg = false

                        if(mMap.maxZoomLevel > 11){
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng( (map.get("lat")as String).toDouble() ,  (map.get("lng")as String).toDouble())))
                        }else{
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng( (map.get("lat")as String).toDouble() ,  (map.get("lng")as String).toDouble())))
                        }
                        val now_camera = mMap.cameraPosition

                    // Later distances are measured from the first result's position rather than
                    // from the old centre.
                    sourse = LatLng(now_camera.target.latitude,now_camera.target.longitude)


                        if(flg2){
                            nowmaker?.remove()
                            nowmaker =mMap.addMarker(MarkerOptions().position(LatLng(now_camera.target.latitude,now_camera.target.longitude)))

                        }
                    }


                    // The label index follows the result order. The first shop becomes ① and the
                    // 20th becomes ⑳.
                    createMaker(shop_latlng, numstring.get(index),  map["id"] as String)

                    // Great-circle distance in metres, rounded to a whole number, for example
                    // 1567.
                    val distance = Math.round(SphericalUtil.computeDistanceBetween(sourse,shop_latlng))
                    // A missing wait_num or wait_time is shown as "-". A present wait_num gets the
                    // wait_ext suffix.
                    val wait_num:String =  if(map.get("wait_num") !=null){ map.get("wait_num").toString()+wait_ext }else{"-"}
                    val wait_time:String =  if(map.get("wait_time") !=null){ map.get("wait_time").toString() }else{"-"}

                    var wait_num_text = wait_num
                    var wait_time_text =  wait_time
                    // A reservation stop or a shop system flag of "1" replaces the wait count with
                    // "-", and the wait time is kept.
                    if("1" ==map.get("resv_stop_flg") ){
                        wait_num_text = "-"

                    }else{
                        if ("1"==map.get("shop_sys_run_flg")){
                            wait_num_text = "-"
                            wait_time_text =  wait_time
                        }
                    }




                    // Metres to kilometres, truncated to one decimal place. For example, 1567
                    // becomes 1.567, then "1.5" plus the km string. BigDecimal is built from the
                    // Float's text, so the truncation works on the printed digits.
                    val distance_m = distance/1000.0f
                    val zws:String  = distance_m.toString()
                    val big_decimal = BigDecimal(zws)
                    val shop_goukei = createList(numstring.get(index),(map.get("name")as String),wait_num_text,wait_time_text,big_decimal.setScale(1, RoundingMode.DOWN).toPlainString()+km,layoutInflater.inflate(layout_id, findViewById(R.id.map_list), false))
                    // The row tag holds the shop id, and the name view's tag holds the label. The
                    // click handler reads both and passes them to detailCreater, as a marker tap
                    // does.
                    shop_goukei.tag=map.get("id")


                    shop_goukei.setOnClickListener {
                        val mapid =it.tag as String
                        val shop_name = it.findViewById<TextView>(R.id.map_shop_name_text).tag as String
                        detailCreater(mapid,shop_name)
                    }


                    findViewById<LinearLayout>(R.id.map_list).addView(shop_goukei)

                    index += 1
                }
            }
        }


    }


    /**
     * Lists up to 20 shops around latlng, with a search distance chosen from the current zoom, and
     * does nothing when latlng is null. The list panel is shown, a nowmaker is placed at the
     * camera centre, and the response is drawn by mapList without moving the camera.
     */
    fun listCreater(latlng:LatLng?){
        if(latlng !=null){
            findViewById<ConstraintLayout>(R.id.shop_detail).visibility = View.GONE
            findViewById<TextView>(R.id.list_back).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.header).visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.map_shop_list).visibility = View.VISIBLE


            val h = HttpRespository()

            h.setErrorDialog(
               {

            },errorDialog)

            val callback = h.createCallBack { response ->

                val gson = Gson()
                val body =  gson.fromJson(response.body!!.string(), MapCollecter::class.java)


                // A 200 status passes the data to mapList with both flags false, so the camera and
                // nowmaker stay where they are. A null or other status shows errorDialog.
                when(body.status){
                    null->{errorDialog.invoke()}
                    200->{mapList(body.data,false,false)}
                    else ->{errorDialog.invoke()}
                }






          }
            //マップから距離を取得して（ここで変換）検索
            var distance ="15000"
            //検索

            val now = mMap.cameraPosition

            // The first band below the zoom wins. For example, zoom 9.5 gives "80000" and zoom
            // 12.3 gives "10000". Zoom 13 and above falls back to "15000", the same value as the
            // 10 to 11 band.
            when {
                now.zoom < 5 ->distance ="240000"
                now.zoom < 8 ->distance ="180000"
                now.zoom < 10 ->distance ="80000"
                now.zoom < 11 ->distance ="15000"
                now.zoom < 12 ->distance ="12000"
                now.zoom < 13 ->distance ="10000"
                else ->distance="15000"
            }


        // The query carries the same brand_id and limit as the keyword search, plus the chosen
        // distance.
        val url = resources.getString(R.string.MAP_KEYWORD_URL)+"?brand_id=16&lat="+latlng.latitude+"&lng="+latlng.longitude+"&distance="+distance+"&limit=20"
        h.get( url, callback)

        //到達中間値取得

            nowmaker?.remove()
                // The marker is placed at the camera centre at the time of the request. In the
                // usual calls from the idle handler and reBack, that is also the search centre.
                val now_camera = mMap.cameraPosition
                nowmaker =mMap.addMarker(MarkerOptions().position(LatLng(now_camera.target.latitude,now_camera.target.longitude)))

        }
    }

    /**
     * Opens cls with the shop id and name as extras, using request code 0 and no transition
     * animation. The detail panel's three buttons all go through here.
     */
    fun prefClick(shop_id:String?,shop_name:String?,cls:Class<*>){
        val intent = IntentRespository(this, cls)
        intent.putExtra(SHOP_ID, shop_id)
        intent.putExtra(SHOP_NAME, shop_name)
        startActivityForResult(intent, 0)
        overridePendingTransition(0, 0)
    }


    /**
     * Collapses the list when the tapped handle v is visible. The list is slid down by the lister
     * width passed through getDp, and all panels are hidden. list_down is then swapped for
     * list_up, which marker taps and ListUp use as the collapsed-state flag.
     */
    fun ListMove(v:View){

        // With fillAfter the list stays drawn at its slid position.
        if(v.visibility ==View.VISIBLE){
            // With fillAfter set, the list stays drawn at its slid position after the animation
            // ends.
            val anim = TranslateAnimation(0.0f,0.0f,0.0f, getDp(findViewById<ConstraintLayout>(R.id.lister).width.toFloat()))
            anim.fillAfter = true
            anim.duration = 200
            findViewById<ConstraintLayout>(R.id.lister).startAnimation(anim)
            v.startAnimation(anim)
            findViewById<ConstraintLayout>(R.id.shop_detail).visibility = View.GONE
            findViewById<TextView>(R.id.list_back).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.header).visibility = View.GONE
            findViewById<ScrollView>(R.id.map_shop_list).visibility = View.GONE

            v.visibility =View.GONE
            findViewById<ImageView>(R.id.list_up).visibility =View.VISIBLE
            findViewById<ImageView>(R.id.list_down).visibility =View.GONE
        }
    }


    /**
     * Expands the list when v, the list_up handle, is visible. The list and list_down slide up
     * from lifter to 0 over 200 ms, the header and list are shown, and the detail panel is closed.
     * Hiding list_up here is what lets detailCreater open the panel afterwards.
     */
    fun ListUp(v:View){
        if(v.visibility ==View.VISIBLE){
            val anim = TranslateAnimation(0.0f,0.0f, lifter,0.0f)
            anim.fillAfter = true
            anim.duration = 200
            v.visibility =View.GONE
            findViewById<ConstraintLayout>(R.id.shop_detail).visibility = View.GONE
            findViewById<TextView>(R.id.list_back).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.header).visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.map_shop_list).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.lister).startAnimation(anim)
                    findViewById<ImageView>(R.id.list_down).startAnimation(anim)
                    findViewById<ImageView>(R.id.list_down).visibility =View.VISIBLE


        }
    }

}
