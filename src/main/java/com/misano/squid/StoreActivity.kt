/*
 * Shows the store screen to main accounts only; sub accounts get a toast and the activity closes
 * at once. onCreate sets up a custom action bar and a two-tab ViewPager2 fed by StorePagerAdapter.
 * It then parses the cached profile JSON from MainApplication to show the balance. The up arrow
 * finishes the activity.
 */
package com.misano.squid

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.misano.squid.adapter.StorePagerAdapter
import com.misano.squid.model.response.UserProfileResponse

class StoreActivity : AppCompatActivity() {
    lateinit var balanceTextView: TextView
    private val gson = Gson()

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, StoreActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning before setContentView means balanceTextView is never assigned for sub
        // accounts, so nothing after this point may run for them.
        if (MainApplication.isSubAccount) {
            Toast.makeText(this, getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setContentView(R.layout.activity_store)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.actionbar_store)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The !! throws if there is no action bar or the custom view has no tv_balance, so this
        // must come after setCustomView.
        balanceTextView = supportActionBar?.customView?.findViewById<TextView>(R.id.tv_balance)!!

        // Setup ViewPager2 with TabLayout
        val viewPager: ViewPager2 = findViewById(R.id.view_pager)
        val adapter = StorePagerAdapter(this)
        viewPager.adapter = adapter

        val tabLayout: TabLayout = findViewById(R.id.tab_layout)
        // Position 0 gets the first label and every other position gets the second; attach() needs
        // the pager's adapter to be set already.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            when (position) {
                0 -> tab.text = "基础套餐"
                else -> tab.text = "加餐包"
            }
        }.attach()

        // Load user balance from the stored profile
        val cachedProfile = MainApplication.userProfile
        val userProfileResponse = gson.fromJson(cachedProfile, UserProfileResponse::class.java)
        // credit is held in hundredths, so 1234 shows as 12.34元, while 1200 shows as 12.0元 because
        // Double formatting keeps one decimal.
        balanceTextView.text = "${userProfileResponse.credit.toDouble() / 100}元"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
