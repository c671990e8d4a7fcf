/*
 * Signs a user in, then sets up a single active proxy profile before handing over to MainActivity.
 * A tap sends the credentials from an IO coroutine. A non-blank token leads to onLoginSuccess,
 * which stores the token and requests the user profile. A returned profile leads to
 * onGetUserProfileSuccess, which stores it and builds the profile through the service client.
 * Reported errors and a failed download clear the stored token and profile and re-enable the
 * button, and all view and Toast work is posted with runOnUiThread.
 */
package com.misano.squid

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.misano.squid.common.Global
import com.misano.squid.common.constants.SubscriptionStore
import com.misano.squid.common.log.Log
import com.misano.squid.model.payload.UserDataPayload
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.remote.Remote
import com.misano.squid.service.model.Profile
import io.sentry.Sentry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    lateinit var loginBtn: Button
    private lateinit var accountInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var forgetTextView: TextView
    private lateinit var registerTextView: TextView
    /**
     * Serializes the fetched user profile to JSON for MainApplication.saveUserProfile.
     */
    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        loginBtn = findViewById(R.id.login_btn)
        accountInput = findViewById(R.id.account_input)
        passwordInput = findViewById(R.id.password_input)
        forgetTextView = findViewById(R.id.forgot_btn)
        registerTextView = findViewById(R.id.register_btn)

        loginBtn.setOnClickListener {
            val account = accountInput.text.toString()
            val password = passwordInput.text.toString()

            // Blank also covers whitespace-only input, so "  " in either field shows the toast and
            // sends no request.
            if (account.isBlank() || password.isBlank()) {
                Log.d("email is blank or password is blank")
                Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Disabling the button stops repeated taps from starting a second login while one is
            // pending; the error branches below restore the label and enabled state.
            loginBtn.isEnabled = false
            loginBtn.text = "登录中..."

            Global.launch(Dispatchers.IO) {
                MainApplication.remoteApi.loginUser(
                    UserDataPayload(
                        account,
                        password,
                        5,
                        MainApplication.deviceID,
                        MainApplication.phoneDeviceName,
                        Build.MANUFACTURER + " " + Build.MODEL,
                        "Android " + Build.VERSION.RELEASE
                    )
                ) { token, e ->
                    run {
                        // A non-blank token is used even if an error is also passed; if the token
                        // is blank and e is null, neither branch runs and the callback returns
                        // without changing anything.
                        if (!token.isNullOrBlank()) return@loginUser onLoginSuccess(token)

                        e?.run {
                            Log.e("remoteApi.loginUser error: ${e.message}")
                            MainApplication.resetToken()
                            MainApplication.resetUserProfile()
                            runOnUiThread {
                                Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_SHORT)
                                    .show()
                                loginBtn.text = "登录"
                                loginBtn.isEnabled = true
                            }
                        }
                    }
                }
            }
        }

        // Both links are built by appending a path to MainApplication.siteUrl and opened with
        // ACTION_VIEW by whatever app handles the URL.
        forgetTextView.setOnClickListener {
            val url = "${MainApplication.siteUrl}/resetPassword"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        registerTextView.setOnClickListener {
            val url = "${MainApplication.siteUrl}/register"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

    /**
     * Only called with a token the login callback has already checked as non-blank; it is saved
     * before getUserProfile is called.
     */
    internal fun onLoginSuccess(token: String) {
        MainApplication.saveToken(token)

        MainApplication.remoteApi.getUserProfile { response, e ->
            run {
                // Because the token is never blank here, the branch depends on response alone;
                // when response and e are both null, nothing happens.
                if (response != null && !token.isBlank()) {
                    // Launched on IO because onGetUserProfileSuccess is a suspend function that
                    // talks to the service client.
                    Global.launch(Dispatchers.IO) { onGetUserProfileSuccess(response) }
                } else if (e != null) {
                    runOnUiThread {
                        Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_SHORT).show()
                        loginBtn.text = "登录"
                        loginBtn.isEnabled = true
                    }

                    MainApplication.resetToken()
                    MainApplication.resetUserProfile()
                }
            }
        }
    }

    /**
     * Makes up to two passes over MainApplication.entryPoints. For each entry point it builds the
     * profile from that entry point, and if anything throws, it retries at once with
     * userProfile.sublink before moving on. Example: with three entry points that all fail, it
     * makes six entry-point attempts and six sublink attempts before showing the failure toast.
     */
    internal suspend fun onGetUserProfileSuccess(userProfile: UserProfileResponse) {
        // The profile JSON is saved before the download and is reset again if the download fails.
        MainApplication.saveUserProfile(gson.toJson(userProfile))
        // The subscription failover falls back to this link when every entry point fails.
        SubscriptionStore.writeSubLink(this, userProfile.sublink)

        val serviceClient = Remote.service.remote.get()

        runOnUiThread {
            Toast.makeText(this, "正在下载节点...", Toast.LENGTH_SHORT).show()
        }

        var success = false
        for (i in 1..2) {
            if (success) break

            // Read again at the start of each pass; an empty list means no attempts are made and
            // success stays false.
            val entryPoints = MainApplication.entryPoints
            for (entryPoint in entryPoints) {
                try {
                    // Existing profiles are deleted before each attempt, so repeated attempts do
                    // not pile up profiles.
                    val existedProfiles = serviceClient.profile().queryAll()
                    for (profile in existedProfiles) {
                        serviceClient.profile().delete(profile.uuid)
                    }

                    // With entry point E and sub_code C, the URL is E/api/client/v1/s/C.
                    val url = "$entryPoint/api/client/v1/s/${userProfile.sub_code}"

                    val uuid = serviceClient.profile().create(Profile.Type.Url, "MisaNo", url)
                    serviceClient.profile().patch(uuid, "MisaNo", url, 28800000L)
                    serviceClient.profile().commit(uuid)

                    // The profile is read back by uuid after create, patch and commit, to confirm
                    // it exists.
                    val update = serviceClient.profile().queryByUUID(uuid)
                    // A missing profile is handled like any other failure: the throw lands in the
                    // catch below and triggers the sublink attempt.
                    if (update == null) {
                        Log.e("download profile failed")
                        throw Exception("profile is null")
                    }

                    success = true
                    serviceClient.profile().setActive(update)

                    // Opening MainActivity and finishing this activity are posted to the UI thread
                    // before the success toast that is posted after the loops.
                    runOnUiThread {
                        this@LoginActivity.startActivity(MainActivity.getIntent(this@LoginActivity))
                        this.finish()
                    }

                    // Leaves the entry-point loop; the success check at the top of the outer loop
                    // then ends the passes.
                    break
                } catch (e: Exception) {
                    // Fall back to the subscription link from the user profile
                    try {
                        val existedProfiles = serviceClient.profile().queryAll()
                        for (profile in existedProfiles) {
                            serviceClient.profile().delete(profile.uuid)
                        }

                        val uuid = serviceClient.profile()
                            .create(Profile.Type.Url, "MisaNo", userProfile.sublink)
                        serviceClient.profile().patch(uuid, "MisaNo", userProfile.sublink, 28800000L)
                        serviceClient.profile().commit(uuid)

                        val update = serviceClient.profile().queryByUUID(uuid)
                        if (update == null) {
                            Log.e("download profile failed")
                            throw Exception("profile is null")
                        }

                        success = true
                        serviceClient.profile().setActive(update)

                        runOnUiThread {
                            this@LoginActivity.startActivity(MainActivity.getIntent(this@LoginActivity))
                            this.finish()
                        }

                        // This break exits the entry-point loop even though it sits inside a
                        // catch, so a sublink success stops further entry points from being tried.
                        break
                    } catch (ex: Exception) {
                        // Reached only when both the entry-point attempt and the sublink attempt
                        // have failed; the loop then moves on to the next entry point.
                        Sentry.captureMessage("download profile failed")
                    }
                }
            }
        }

        // On failure, the button is restored and the saved token and profile are reset.
        if (!success) {
            runOnUiThread {
                Toast.makeText(this@LoginActivity, "节点配置下载失败", Toast.LENGTH_SHORT).show()
                loginBtn.text = "登录"
                loginBtn.isEnabled = true
            }

            MainApplication.resetToken()
            MainApplication.resetUserProfile()
        } else {
            runOnUiThread {
                loginBtn.text = "登录"
                loginBtn.isEnabled = true

                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
