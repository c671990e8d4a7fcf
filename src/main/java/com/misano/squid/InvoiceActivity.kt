/*
 * Shows the invoice list from the remote API, with placeholder rows while loading and a separate
 * no-data panel when there is nothing to show. Sub accounts get a toast and the screen closes
 * before any layout is set. Each onResume calls refetchInvoices, whose callback picks the list or
 * the no-data panel and then removes the placeholders. savedItems keeps the last non-empty result,
 * so a failed request still shows earlier invoices, and onPause restores the placeholders only
 * when nothing is cached.
 */
package com.misano.squid

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.misano.squid.adapter.InvoiceAdapter
import com.misano.squid.model.Invoice
import com.misano.squid.model.response.InvoicesResponse
import com.skydoves.androidveil.VeilRecyclerFrameView

class InvoiceActivity : AppCompatActivity() {
    /**
     * Invoice list that can show placeholder rows over its content while data loads.
     */
    lateinit var invoiceRecycleView: VeilRecyclerFrameView
    lateinit var invoiceListNoDataView: LinearLayout

    /**
     * Replaced only by a non-empty response, never cleared by an empty one.
     */
    var savedItems = emptyList<Invoice>()
    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, InvoiceActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The return skips the rest of setup, so the views are never bound for sub accounts.
        if (MainApplication.isSubAccount) {
            Toast.makeText(this, getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setContentView(R.layout.activity_invoice)
        invoiceRecycleView = findViewById(R.id.invoiceListMainPart)
        invoiceListNoDataView = findViewById(R.id.invoiceListNoDataPart)
        invoiceRecycleView.setLayoutManager(LinearLayoutManager(this))

        // Fifteen placeholder rows are shown until unVeil is called in the fetch callback.
        invoiceRecycleView.addVeiledItems(15)
        invoiceRecycleView.veil()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Sets the starting visibility; the refetch from onResume then replaces it.
        if (savedItems.isNotEmpty()) {
            invoiceRecycleView.setAdapter(InvoiceAdapter(this@InvoiceActivity, savedItems))
            invoiceRecycleView.visibility = View.VISIBLE
            invoiceListNoDataView.visibility = View.GONE
        } else {
            invoiceRecycleView.visibility = View.GONE
            invoiceListNoDataView.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    fun refetchInvoices() {

        // Show the loading placeholder while nothing has been loaded yet
        if(savedItems.isEmpty()) {
            invoiceRecycleView.veil()
            invoiceRecycleView.visibility = View.VISIBLE
            invoiceListNoDataView.visibility = View.GONE
        }


        // Example: with 3 cached invoices, an empty response shows the no-data panel but keeps the
        // 3, so a later failed request shows them again.
        MainApplication.remoteApi.getInvoices { response: InvoicesResponse?, e: Throwable? ->
            if (e != null) {
                Toast.makeText(this@InvoiceActivity, e.message, Toast.LENGTH_SHORT).show()
                if (savedItems.isNotEmpty()) {
                    invoiceRecycleView.setAdapter(InvoiceAdapter(this@InvoiceActivity, savedItems))
                    invoiceRecycleView.visibility = View.VISIBLE
                    invoiceListNoDataView.visibility = View.GONE
                }else{
                    invoiceRecycleView.visibility = View.GONE
                    invoiceListNoDataView.visibility = View.VISIBLE
                }
            } else if (response != null && response.data.isNotEmpty()) {
                invoiceRecycleView.setAdapter(InvoiceAdapter(this@InvoiceActivity, response.data))
                savedItems = response.data
                invoiceRecycleView.visibility = View.VISIBLE
                invoiceListNoDataView.visibility = View.GONE
            } else {
                invoiceRecycleView.visibility = View.GONE
                invoiceListNoDataView.visibility = View.VISIBLE
            }
            // Runs on every branch, so the placeholders are removed whether the request succeeds
            // or fails.
            invoiceRecycleView.unVeil()
        }
    }

    override fun onResume() {
        super.onResume()
        refetchInvoices()
    }

    /**
     * With nothing cached, the placeholders are put back so the screen reopens in its loading
     * state.
     */
    override fun onPause() {
        super.onPause()
        if(savedItems.isEmpty()) {
            invoiceRecycleView.veil()
            invoiceRecycleView.visibility = View.VISIBLE
            invoiceListNoDataView.visibility = View.GONE
        }
    }
}
