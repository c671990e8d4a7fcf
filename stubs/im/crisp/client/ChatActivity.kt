// Stand-in for the customer-service chat screen of the Crisp SDK (im.crisp:crisp-sdk), which no
// registry here serves and whose chat service cannot be had: it opens and says what it is.
package im.crisp.client

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class ChatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "在线客服"
        setContentView(TextView(this).apply {
            text = "在线客服\n（客服聊天服务在此环境中不可用）"
            gravity = Gravity.CENTER
        })
    }
}
