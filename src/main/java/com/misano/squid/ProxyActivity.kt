/*
 * Shows the proxy nodes of the group that matches the current tunnel mode ("SELECT" for Rule,
 * "GLOBAL" for Global), lets the user switch between those two modes from the menu, and runs a
 * latency test. Each Clash query runs on Dispatchers.IO inside withClash, and its result is posted
 * back with runOnUiThread into refreshRecycleView, which filters the nodes and reuses one adapter.
 * The URL test click and the mode handlers both read and toggle the two menu items, so they rely
 * on onCreateOptionsMenu having assigned them first.
 */
package com.misano.squid

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misano.squid.adapter.ProxyAdapter
import com.misano.squid.common.Global
import com.misano.squid.common.log.Log
import com.misano.squid.core.Clash
import com.misano.squid.core.model.ProxyGroup
import com.misano.squid.core.model.ProxySort
import com.misano.squid.core.model.TunnelState
import com.misano.squid.util.withClash

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ProxyActivity : AppCompatActivity() {
  lateinit var proxyRecycleView: RecyclerView
  lateinit var currentNodeTextView: TextView
  lateinit var urlTestTextView: TextView
  lateinit var urlTestProgress: ProgressBar
  /**
   * Created by the first refreshRecycleView call and updated in place after that; onDestroy clears
   * it.
   */
  private var currentAdapter: ProxyAdapter? = null
  /**
   * Assigned in onCreateOptionsMenu; the URL test click handler touches them, so they must be set
   * before that button is used.
   */
  lateinit var ruleModeCheckItem: MenuItem
  lateinit var globalModeCheckItem: MenuItem
  /**
   * onCreate already loads the list, so the first onResume only clears this flag and later resumes
   * reload.
   */
  private var isInitialLoad = true  // 添加一个标志位来跟踪是否是第一次加载

  companion object {
    fun getIntent(context: Context): Intent {
      return Intent(context, ProxyActivity::class.java)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_proxy)

    proxyRecycleView = findViewById(R.id.nodeListMainPart)
    currentNodeTextView = findViewById(R.id.currentNodeTextView)
    urlTestTextView = findViewById(R.id.urlTest)
    urlTestProgress = findViewById(R.id.urlTestProgress)
    // Tints the indeterminate spinner white so it matches the text it replaces while a test runs.
    urlTestProgress.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    // 设置 "URL测试" 按钮点击事件
    urlTestTextView.setOnClickListener {
      // On API 21 and below the test is refused with a toast and the UI is left unchanged.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
        Toast.makeText(
          this@ProxyActivity,
          "该功能暂不支持Android 5.0 及以下系统，请通过重新连接来触发延迟测试", Toast.LENGTH_SHORT
        ).show()
        return@setOnClickListener
      }
      // 1. 获取当前节点选择信息
      Global.launch(Dispatchers.IO) {
        withClash {
          // Hides the button, shows the spinner and disables both mode items, so the mode can't be
          // switched while the group chosen below is being tested.
          runOnUiThread {
            urlTestTextView.visibility = View.GONE
            urlTestProgress.visibility = View.VISIBLE
            globalModeCheckItem.isEnabled = false
            ruleModeCheckItem.isEnabled = false
          }
          val tunnelState = queryTunnelState()
          // Only Rule and Global map to a group; any other mode shows an error toast, restores the
          // button and re-enables the mode items.
          val groupName = when (tunnelState.mode) {
            TunnelState.Mode.Rule -> "SELECT"
            TunnelState.Mode.Global -> "GLOBAL"
            else -> {
              runOnUiThread {
                Toast.makeText(this@ProxyActivity, "软件内部错误，请联系客服", Toast.LENGTH_SHORT).show()
                urlTestTextView.visibility = View.VISIBLE
                urlTestProgress.visibility = View.GONE
                globalModeCheckItem.isEnabled = true
                ruleModeCheckItem.isEnabled = true
              }
              // Leaves only the withClash block; the outer coroutine then ends with the UI already
              // restored above.
              return@withClash
            }
          }

          // 2. 触发 URL 测试
          val job = Global.launch(Dispatchers.IO) {
            while (isActive) {
              // Waiting comes first, so the first refresh lands about one second in; delay is also
              // the point where cancellation stops the loop.
              delay(1000)

              try {
                withClash {
                  val gp = queryProxyGroup(groupName, ProxySort.Default)
                  runOnUiThread {
                    Log.d("Real-time updating proxy latency data")
                    refreshRecycleView(proxyRecycleView, gp)
                  }
                }
              } catch (e: Exception) {
                Log.e("Error updating proxy list during health check: " + e.message)
              }
            }
          }
          try {
            healthCheck(groupName)
          } catch (throwable: Throwable) {
            // Stops the poller, shows the final group data and restores the controls, then
            // rethrows so the failure still leaves the launched coroutine.
            job.cancel()
            val gp = queryProxyGroup(groupName, ProxySort.Default)
            runOnUiThread {
              urlTestTextView.visibility = View.VISIBLE
              urlTestProgress.visibility = View.GONE
              globalModeCheckItem.isEnabled = true
              ruleModeCheckItem.isEnabled = true
              refreshRecycleView(proxyRecycleView, gp)
            }
            throw throwable
          }
          // Success path: same cleanup as the failure branch, using one last query so the list
          // shows the final latencies.
          job.cancel()
          val gp = queryProxyGroup(groupName, ProxySort.Default)
          runOnUiThread {
            urlTestTextView.visibility = View.VISIBLE
            urlTestProgress.visibility = View.GONE
            globalModeCheckItem.isEnabled = true
            ruleModeCheckItem.isEnabled = true
            refreshRecycleView(proxyRecycleView, gp)
          }
        }
      }
    }

    // refreshRecycleView sets a fresh LinearLayoutManager again when it first creates the adapter.
    proxyRecycleView.layoutManager = LinearLayoutManager(this)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(false)
    loadProxyList()
  }

  override fun onResume() {
    super.onResume()
    // Reloads on every later resume, so selections changed on another screen show up here.
    if (!isInitialLoad) {
      Log.d("ProxyActivity onResume: refreshing proxy list data")
      // 添加刷新节点状态的代码
      loadProxyList()
    } else {
      isInitialLoad = false
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Clean up resources or listeners if needed
    currentAdapter = null
  }

  // Extract proxy list loading logic into a separate method for reuse
  private fun loadProxyList() {
    // Unlike the URL test, this touches no menu item, so it doesn't depend on onCreateOptionsMenu
    // having run; it also updates the current node label from the group's now value.
    Global.launch(Dispatchers.IO) {
      withClash {
        val tunnelState = queryTunnelState()
        val groupName = when (tunnelState.mode) {
          TunnelState.Mode.Rule -> "SELECT"
          TunnelState.Mode.Global -> "GLOBAL"
          else -> {
            runOnUiThread {
              Toast.makeText(this@ProxyActivity, "软件内部错误，请联系客服", Toast.LENGTH_SHORT).show()
            }
            return@withClash
          }
        }
        val pg = queryProxyGroup(groupName, ProxySort.Default)
        runOnUiThread {
          currentNodeTextView.text = "当前节点：${pg.now}"
          refreshRecycleView(proxyRecycleView, pg)
        }
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        //点击返回箭头，返回主页面
        finish()
        true
      }

      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.proxy_option_new, menu)
    menu?.let {
      ruleModeCheckItem = it.findItem(R.id.modeRule)
      globalModeCheckItem = it.findItem(R.id.modeGlobal)
      // Syncs the check marks with the engine's actual mode; any mode other than Rule or Global
      // leaves both unchecked.
      Global.launch(Dispatchers.IO) {
        withClash {
          val mode = queryTunnelState().mode
          runOnUiThread {
            Log.d("mode: $mode")
            when (mode) {
              TunnelState.Mode.Rule -> {
                globalModeCheckItem.isChecked = false
                ruleModeCheckItem.isChecked = true
              }

              TunnelState.Mode.Global -> {
                ruleModeCheckItem.isChecked = false
                globalModeCheckItem.isChecked = true
              }

              else -> {
                Log.d("未知模式：$mode")
                ruleModeCheckItem.isChecked = false
                globalModeCheckItem.isChecked = false
              }
            }
          }
        }
      }
      // 设置点击事件监听器
      ruleModeCheckItem.setOnMenuItemClickListener {
        // Writes Rule into the session override, locks both mode items and the URL test during the
        // switch, carries the node over, then refreshes the list and unlocks.
        Global.launch(Dispatchers.IO) {
          withClash {
            queryOverride(Clash.OverrideSlot.Session).also { session ->
              session.mode = TunnelState.Mode.Rule
              patchOverride(Clash.OverrideSlot.Session, session)
            }
            runOnUiThread {
              globalModeCheckItem.isChecked = false
              ruleModeCheckItem.isChecked = true
              globalModeCheckItem.isEnabled = false
              ruleModeCheckItem.isEnabled = false
              urlTestTextView.isEnabled = false

            }

            // Copies GLOBAL's selected node into SELECT so the same node stays in use after the
            // switch; for example, if GLOBAL's now is "A", SELECT is set to "A".
            patchSelector(
              "SELECT",
              queryProxyGroup("GLOBAL", ProxySort.Default).now
            )
            val result = queryProxyGroup("SELECT", ProxySort.Default)
            runOnUiThread {
              refreshRecycleView(proxyRecycleView, result)
              globalModeCheckItem.isEnabled = true
              ruleModeCheckItem.isEnabled = true
              urlTestTextView.isEnabled = true
            }
          }
        }
        // Returning true marks the click as handled, so onOptionsItemSelected is not called for
        // it.
        true
      }
      globalModeCheckItem.setOnMenuItemClickListener {
        Global.launch(Dispatchers.IO) {
          withClash {
            queryOverride(Clash.OverrideSlot.Session).also { session ->
              session.mode = TunnelState.Mode.Global
              patchOverride(Clash.OverrideSlot.Session, session)
            }
            runOnUiThread {
              ruleModeCheckItem.isChecked = false
              globalModeCheckItem.isChecked = true
              globalModeCheckItem.isEnabled = false
              ruleModeCheckItem.isEnabled = false
              urlTestTextView.isEnabled = false
            }
            // Mirror of the Rule switch: SELECT's current node becomes GLOBAL's selection.
            patchSelector(
              "GLOBAL",
              queryProxyGroup("SELECT", ProxySort.Default).now
            )
            val result = queryProxyGroup("GLOBAL", ProxySort.Default)
            runOnUiThread {
              refreshRecycleView(proxyRecycleView, result)
              globalModeCheckItem.isEnabled = true
              ruleModeCheckItem.isEnabled = true
              urlTestTextView.isEnabled = true
            }
          }
        }
        true
      }
    }
    // True makes the inflated menu visible.
    return true
  }

  //更新recycleView
  @SuppressLint("NotifyDataSetChanged")
  private fun refreshRecycleView(recycleView: RecyclerView, proxyGroup: ProxyGroup) {
    // Callers already post here from the UI thread; runOnUiThread then runs the block at once
    // instead of queueing it.
    runOnUiThread {
      // 将代理组中的代理过滤
      val validProxies = proxyGroup.proxies.filterNot { proxy ->
        proxy.name.contains("勿选") ||
          proxy.name == "SELECT" ||
          proxy.name == "REJECT" ||
          proxy.name == "DIRECT"
      }

      // 如果 currentAdapter 已经存在，则更新其数据
      currentAdapter?.let { adapter ->
        adapter.updateData(validProxies, proxyGroup.now)
      } ?: run {
        // 如果 currentAdapter 还没有初始化，则创建一个新的适配器
        currentAdapter = ProxyAdapter(this, validProxies, proxyGroup.now).also {
          recycleView.adapter = it
        }
        recycleView.layoutManager = LinearLayoutManager(this)
      }
    }
  }
}
