/*
 * Shows a lead's properties as a swipeable carousel of detail pages, reloaded from the API every
 * time the screen resumes. onCreate builds an empty carousel and wires the add button. onResume
 * shows a progress dialog and requests the list, and the properties callback dismisses the dialog
 * and rebuilds the carousel from the result. The inner adapter turns each PropertyDetailsModel
 * into fragment arguments, and a page-change listener keeps the "n of total" label current.
 */
package org.elritec.homescape.partner.coreModules.propertyModule

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import java.util.ArrayList
import org.elritec.homescape.partner.R
import org.elritec.homescape.partner.coreModules.appModule.BaseActivity
import org.elritec.homescape.partner.dataModels.ApiCoreModel
import org.elritec.homescape.partner.dataModels.PropertyDetailsModel
import org.elritec.homescape.partner.databinding.ActivityPropertyDetailsBinding
import org.elritec.homescape.partner.utils.Commons
import org.elritec.homescape.partner.utils.CustomViewPagerTransformer

class PropertyDetailsActivity : BaseActivity(), PropertyApiHelper.getProperties {
    lateinit var binding: ActivityPropertyDetailsBinding
    lateinit var viewPager: ViewPager
    lateinit var adapter: CustomPagerAdapter
    private lateinit var progress: AlertDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_property_details)
        // Starting with an empty list makes sure viewPager and adapter exist before the add button
        // or the API callback touch them.
        initCarousal(ArrayList())
        binding.fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showNoPropertyUI(false)
                adapter.addProperty()
                // addProperty has already raised the count, so count - 1 selects the new page:
                // with 3 pages the count becomes 4 and index 3 is shown.
                viewPager.currentItem = adapter.count - 1
            }
        })
    }

    override fun onResume() {
        super.onResume()
        initViews()
    }

    private fun initViews() {
        manageApiProgress(true)
        // The screen needs a "leadId" intent extra; the non-null assertion throws if it is absent.
        PropertyApiHelper(this).getProperties(intent.getStringExtra("leadId")!!)
    }

    /**
     * Each call replaces the adapter with one over the given list and adds another page-change
     * listener to the same pager.
     */
    fun initCarousal(properties: ArrayList<PropertyDetailsModel>) {
        viewPager = binding.vpProperties
        adapter = CustomPagerAdapter(supportFragmentManager, properties)
        viewPager.setPageTransformer(true, CustomViewPagerTransformer())
        viewPager.setPadding(20, 150, 20, 100)    //hard coded values here. Change it accordingly.
        viewPager.setPageMargin(50)
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = adapter
        // For 3 properties the label starts as "1 of 3"; an empty list leaves it blank.
        if (properties.size > 0)
            binding.tvPropPageNo.text = "1 of " + properties.size
        else
            binding.tvPropPageNo.text = ""
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // The label reads adapter.count, so added blank pages are counted: position 0 of 4
                // shows "1 of 4".
                binding.tvPropPageNo.text = (position + 1).toString() + " of " + adapter.count.toString()
            }
        })
    }

    inner class CustomPagerAdapter(fm: FragmentManager, val properties: ArrayList<PropertyDetailsModel>) : FragmentStatePagerAdapter(fm) {
        /**
         * The count is kept apart from the list size, and addProperty raises both together so
         * getItem never indexes past the list.
         */
        private var pageCount: Int = properties.size

        override fun getItem(position: Int): Fragment {
            val fragment = PropertyDetailsFragment()
            val property = properties[position]
            val bundle = Bundle()
            bundle.putString("name", property.name)
            bundle.putString("address", property.address)
            bundle.putString("map", property.map_json)
            bundle.putString("area", property.area)
            bundle.putString("identifier", property.identifier)
            bundle.putString("info", property.info)
            bundle.putString("uuid", property.uuid)
            bundle.putString("status", property.status)
            bundle.putInt("floor", property.floor)
            bundle.putString("panel_type", property.panel_type)
            bundle.putString("structure_type", property.structure_type)
            // Every page gets the owning lead's id from the activity intent.
            bundle.putString("lead_uuid", intent.getStringExtra("leadId"))
            // Only pages whose model has isEdit set, such as those created by addProperty, get the
            // "edit" marker.
            if (property.isEdit)
                bundle.putString("edit", "edit")
            fragment.arguments = bundle
            return fragment
        }

        override fun getCount(): Int {
            return pageCount
        }

        fun addProperty() {
            pageCount += 1
            val property = PropertyDetailsModel()
            property.isEdit = true
            properties.add(property)
            // This makes the pager read getCount again and build a fragment for the new last item.
            notifyDataSetChanged()
        }
    }

    override fun properties(list: ApiCoreModel.GetProperties) {
        manageApiProgress(false)
        if (list.payload.data.size > 0) {
            initCarousal(list.payload.data)
            showNoPropertyUI(false)
        } else {
            // childCount counts page views attached to the pager, not adapter items; with an empty
            // result and no pages, one blank editable page is added for the user to fill in.
            if (viewPager.childCount == 0) {
                showNoPropertyUI(false)
                adapter.addProperty()
                viewPager.currentItem = viewPager.childCount - 1
            } else
                showNoPropertyUI(false)
        }
    }

    fun manageApiProgress(status: Boolean) {
        if (status)
            // The dialog is kept so the false branch can dismiss it, which means a call with true
            // must come first or the lateinit field is unset.
            progress = Commons().showProgressDialog(this)
        else {
            if (progress.isShowing)
                progress.dismiss()
        }
    }

    private fun showNoPropertyUI(status: Boolean) {
        val llNoProp = findViewById<LinearLayout>(R.id.ll_no_results)
        if (status)
            llNoProp.visibility = View.VISIBLE
        else {
            llNoProp.visibility = View.GONE
        }
    }
}
