/*
 * Shows the stored profile and notice at once and then replaces them with the server's replies. It
 * also keeps the connect button and the mode and node lines in step with the VPN service.
 * onCreateView binds the views and click handlers. onViewCreated fills them and adds
 * serviceObserver to Remote.broadcasts, and onDestroyView removes it, so start and stop
 * announcements reach only a live view. MainApplication.connectStatus is shared with the host: the
 * button reads it to choose connect or disconnect, and this fragment sets it whenever the state it
 * shows changes.
 */
package com.misano.squid.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.misano.squid.Connect
import com.misano.squid.MainActivity
import com.misano.squid.MainApplication
import com.misano.squid.ProxyActivity
import com.misano.squid.R
import com.misano.squid.StoreActivity
import com.misano.squid.common.Global
import com.misano.squid.databinding.FragmentHomeBinding
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.remote.Remote
import com.misano.squid.util.withClash
import kotlinx.coroutines.launch

/**
 * 首页: plan, traffic, days left, notice, the connect button and the current mode and node.
 */
class HomeFragment : Fragment() {
    /**
     * Parses the profile JSON that MainApplication.userProfile holds, so the screen can fill in
     * before the network answers.
     */
    val gson = Gson()

    /**
     * These are set only in onCreateView. Touching one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var connectBtn: MaterialButton
    lateinit var currentModeTextView: TextView
    lateinit var currentNodeTextView: TextView
    lateinit var planTextView: TextView
    lateinit var usedText: TextView
    lateinit var usedUnitText: TextView
    lateinit var totalText: TextView
    lateinit var totalUnitText: TextView
    lateinit var trafficDivideText: TextView
    lateinit var refreshTrafficButton: Button
    lateinit var refreshDayButton: Button
    lateinit var daysText: TextView
    lateinit var daysUnitText: TextView
    lateinit var resetDayText: TextView
    lateinit var noticeTitle: TextView
    lateinit var noticeDate: TextView

    /**
     * Told of each start and stop of the VPN service.
     */
    private val serviceObserver: (Boolean) -> Unit = ::updateCurrentNodeDisplay

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentHomeBinding.inflate(inflater, container, false)
        connectBtn = binding.connect
        currentModeTextView = binding.modeText
        currentNodeTextView = binding.proxyText
        planTextView = binding.subscribe
        usedText = binding.usedText
        usedUnitText = binding.usedUnitText
        totalText = binding.totalText
        totalUnitText = binding.totalUnitText
        trafficDivideText = binding.trafficDivideText
        refreshTrafficButton = binding.refreshTrafficBtn
        refreshDayButton = binding.refreshDayBtn
        daysText = binding.daysText
        daysUnitText = binding.daysUnitText
        resetDayText = binding.resetDayText
        noticeTitle = binding.noticeTitle
        noticeDate = binding.noticeDate

        // A tap while connecting or disconnecting does nothing.
        connectBtn.setOnClickListener {
            // A hard cast: a host other than MainActivity, or no host at all, throws here.
            val host = activity as MainActivity
            when (MainApplication.connectStatus) {
                Connect.DISCONNECTED -> host.onConnectClick()
                // Passes the same observer object that onViewCreated registered, so the host gets
                // the very instance Remote.broadcasts holds.
                Connect.CONNECTED -> host.onDisconnectClick(serviceObserver)
                else -> {}
            }
        }
        binding.proxyPart.setOnClickListener { startActivity(ProxyActivity.getIntent(requireContext())) }
        binding.sideMenu.setOnClickListener { SettingDrawerFragment().show(parentFragmentManager, "setting") }
        // These three views all open the store screen.
        listOf(binding.sideShopping, refreshTrafficButton, refreshDayButton).forEach {
            it.setOnClickListener { startActivity(StoreActivity.getIntent(requireContext())) }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored profile and notice show at once; the server's follow.
        homeFragmentProfileUpdate(this, gson.fromJson(MainApplication.userProfile, UserProfileResponse::class.java))
        // The server's profile comes back through HomeFragmentProfileCallback, which holds this
        // fragment.
        MainApplication.remoteApi.getUserProfile(HomeFragmentProfileCallback(this))
        // The reply can arrive after the fragment has left its activity. isAdded then skips both
        // the saving and the view updates.
        MainApplication.remoteApi.getNotices { notice, _ ->
            if (notice != null && isAdded) {
                persistNotice(this, notice)
                noticeTitle.text = notice.latest.content
                noticeDate.text = notice.latest.release_date
            }
        }

        // From here until onDestroyView, each start and stop announcement calls
        // updateCurrentNodeDisplay.
        Remote.broadcasts.addObserver(serviceObserver)
        // When the service was already running before this view existed, its start announcement
        // came too early to reach the observer. So the status and button are set here directly,
        // and onResume asks the engine for the mode.
        if (Remote.broadcasts.clashRunning) {
            MainApplication.connectStatus = Connect.CONNECTED
            showConnectButton(true)
        } else {
            // Puts the status, button and text into the disconnected state, exactly as a stop
            // announcement would.
            updateCurrentNodeDisplay(false)
        }
    }

    // The node and mode may change on another screen, so they are read again on each resume.
    override fun onResume() {
        super.onResume()
        if (Remote.broadcasts.clashRunning) {
            val host = activity as MainActivity
            // withClash moves the query to an IO thread. The launch is in Global, not a view
            // scope, so leaving the screen does not cancel it.
            Global.launch { withClash { updateModeDisplay(this, this@HomeFragment, host) } }
        }
    }

    override fun onDestroyView() {
        // Removed before the view goes away, so that a later announcement does not write to this
        // view's text fields.
        Remote.broadcasts.removeObserver(serviceObserver)
        super.onDestroyView()
    }

    /**
     * true (the service started): shows the mode and node once the engine answers; false (the
     * service stopped): shows the disconnected state.
     */
    fun updateCurrentNodeDisplay(connected: Boolean) {
        // With no MainActivity attached there is nothing to update, and the call returns quietly.
        val host = activity as? MainActivity ?: return
        if (connected) {
            // The connected display is filled by the suspending overload, which runs off the main
            // thread in Global.
            Global.launch { updateCurrentNodeDisplay(host) }
        } else {
            // Resetting the status makes the next tap take the DISCONNECTED branch and call
            // onConnectClick.
            MainApplication.connectStatus = Connect.DISCONNECTED
            showConnectButton(false)
            currentModeTextView.text = ""
            currentNodeTextView.text = "未连接"
        }
    }

    private fun showConnectButton(connected: Boolean) {
        connectBtn.text = if (connected) "断开" else "连接"
        // Red for the disconnect action and the primary colour for connect. A null theme resolves
        // the colour without a theme.
        connectBtn.backgroundTintList = resources.getColorStateList(
            if (connected) R.color.disconnectRed else R.color.colorPrimary, null
        )
        // Leaves the button enabled in both states, so it always accepts the next tap.
        connectBtn.isEnabled = true
    }
}
