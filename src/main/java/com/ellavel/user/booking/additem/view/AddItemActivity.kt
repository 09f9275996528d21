/*
 * Hosts a two-page tabbed screen for adding items, with a tab row kept in step with a ViewPager
 * whose pages come from AddItemViewPagerAdapter. onCreate opens Realm instances through three
 * controllers and reads an AddItemLocationInfo from the launching intent. It then builds the tabs,
 * and only after that the adapter, which is given the tab count and that location info. Selecting
 * a tab moves the pager and hides the keyboard, paging moves the tab, and permission results are
 * passed on to the fragments that show their menu.
 */
package com.ellavel.user.booking.additem.view

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.booking.additem.adapter.AddItemViewPagerAdapter
import com.ellavel.user.booking.additem.model.AddItemLocationInfo
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_add_item.*

class AddItemActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mContext: Context
    var realmController: FewItemsRealmController? = null
    var realm: Realm? = null
    var realmControllerHouseHolds: HouseHoldsRealmController? = null
    var realmHouseHolds: Realm? = null
    var realmControllerItemInfo: ItemInfoRealmController? = null
    var realmItemInfo: Realm? = null
    private var addItemLocationInfo: AddItemLocationInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_item)
        mContext = this
        initialization()
        onClickListenerInit()
        // Tabs must be added before the adapter is built, since the adapter takes tabCount;
        // swapping these two calls would pass a count without these two tabs.
        tabInit()
        setAddItemViewPagerAdapter()
        tabLayout_add_item.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

                // The pager follows the tab here, and the page-change listener added in
                // setAddItemViewPagerAdapter moves the tab when the user swipes, so either control
                // keeps both in step.
                view_pager_add_item.currentItem = tab!!.position
                AppUtils.hideKeyboard(this@AddItemActivity, iv_add_item_back_arrow)

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * This method defines the on Click Listener
     */
    private fun onClickListenerInit() {
        iv_add_item_back_arrow.setOnClickListener(this)
    }

    /**
     * This method Initializes Realm and reads the location info passed in the intent
     */
    private fun initialization() {
        realmController = FewItemsRealmController()
        realm = realmController?.getRealm()
        realmControllerHouseHolds = HouseHoldsRealmController()
        realmHouseHolds = realmControllerHouseHolds?.getRealm()
        realmControllerItemInfo = ItemInfoRealmController()
        realmItemInfo = realmControllerItemInfo?.getRealm()
        intent.extras
        // The cast throws if the extra is missing or of another type, so the launching intent must
        // carry an AddItemLocationInfo under this key.
        addItemLocationInfo = intent.getSerializableExtra("location_info_pojo") as AddItemLocationInfo
    }

    /**
     * This method is used to set adapter to ViewPager
     */
    private fun setAddItemViewPagerAdapter() {
        val adapter = AddItemViewPagerAdapter(this, supportFragmentManager, tabLayout_add_item.tabCount,
                addItemLocationInfo!!)
        view_pager_add_item.adapter = adapter

        view_pager_add_item.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout_add_item))
    }

    /**
     * This method is used to Customized Tabs
     */
    private fun tabInit() {
        tabLayout_add_item.addTab(tabLayout_add_item.newTab().setText(getString(R.string.item_title)))
        tabLayout_add_item.addTab(tabLayout_add_item.newTab().setText(getString(R.string.house_hold)))

        // Spreads the tabs to fill the available width of the tab row.
        tabLayout_add_item.tabGravity = TabLayout.GRAVITY_FILL
    }

    /**
     * The fragments ask for permissions through this activity, so the answer is handed on to the
     * page on show, the one that asked
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only fragments with menu visibility set receive the result; if none qualify, the result
        // reaches no fragment.
        supportFragmentManager.fragments.filter { it.isMenuVisible }.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    /**
     * This method triggers when clicked on the UI
     */
    override fun onClick(v: View?) {
        // A null view or any other id matches no branch and is ignored.
        when (v?.id) {
            iv_add_item_back_arrow.id -> {
                finish()
            }
        }
    }
}
