/*
 * A bottom sheet that summarises one goods item, lets the user check a coupon, and offers payment
 * buttons chosen by a remote payment-method config. All work happens in onCreateView. It binds the
 * views, fills them from the constructor arguments, wires the coupon check, and then asks the
 * server which payment methods apply. Each supported method gets a click handler. Alipay or wxpay
 * opens a PaymentDrawerFragment with the returned QR URL and payment serial. Balance pay updates
 * the host StoreActivity's balance label, refreshes the active profile and the stored user profile
 * in the background, and then closes this sheet.
 */
package com.misano.squid.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.misano.squid.MainApplication
import com.misano.squid.R
import com.misano.squid.StoreActivity
import com.misano.squid.common.Global
import com.misano.squid.common.log.Log
import com.misano.squid.model.payload.BalancePayPayload
import com.misano.squid.model.payload.OnlinePayPayload
import com.misano.squid.model.payload.ValidateCouponPayload
import com.misano.squid.remote.Remote
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor values are only read in onCreateView. A typeText of "addon" changes the traffic
 * label, an empty expire_time_text keeps the layout's default days text, and finalAmount is
 * printed exactly as given.
 */
class ConfirmDrawerFragment(var typeText: String, val productName: String, val price: String,
                            val goods_id: Int, val traffic: String, val expire_time_text: String,
                            val finalAmount: Number): BottomSheetDialogFragment() {

    /**
     * Each view field is assigned from the inflated layout in onCreateView. Reading one before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var productNameTextView: TextView
    lateinit var priceTextView: TextView
    lateinit var trafficTextLabelView: TextView
    lateinit var trafficTextView: TextView
    lateinit var daysTextView: TextView
    lateinit var finalAmountTextView: TextView

    lateinit var couponEditText: EditText
    lateinit var couponValidateButton: AppCompatButton

    lateinit var alipayButton: AppCompatButton
    lateinit var wxpayButton: AppCompatButton
    lateinit var balancePayButton: AppCompatButton

    /**
     * Used only to turn the refreshed user profile into a JSON string before it is saved.
     */
    private val gson = Gson()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the bottom sheet dialog adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_confirm_drawer, container, false)

        productNameTextView = view.findViewById(R.id.tv_confirm_product_name)
        priceTextView = view.findViewById(R.id.tv_confirm_price)
        trafficTextLabelView = view.findViewById(R.id.tv_confirm_traffic_label)
        trafficTextView = view.findViewById(R.id.tv_confirm_traffic)
        daysTextView = view.findViewById(R.id.tv_confirm_days)
        finalAmountTextView = view.findViewById(R.id.tv_confirm_final_amount)

        couponEditText = view.findViewById(R.id.et_confirm_coupon)
        couponValidateButton = view.findViewById(R.id.btn_confirm_coupon_validate)
        alipayButton = view.findViewById(R.id.btn_confirm_alipay)
        wxpayButton = view.findViewById(R.id.btn_confirm_wxpay)
        balancePayButton = view.findViewById(R.id.btn_confirm_balance_pay)

        productNameTextView.text = productName
        priceTextView.text = "${price}元"
        // Only the exact string "addon" swaps the label; every other type keeps the label from the
        // layout.
        if (typeText == "addon") {
            trafficTextLabelView.text = "内含流量："
        }
        trafficTextView.text = traffic
        // An empty string leaves the days view with whatever text the layout defines.
        if (expire_time_text != "") {
            daysTextView.text = expire_time_text
        }
        finalAmountTextView.text = "$finalAmount" + "元"


        // The coupon check sends the goods id with the current field text. The result only changes
        // how the field and button look; the pay payloads read the field text again later.
        couponValidateButton.setOnClickListener {
            MainApplication.remoteApi.validateCoupon(
                ValidateCouponPayload(goods_id, couponEditText.text.toString())
            ) { response, error ->
                if (error != null) {
                    // requireContext throws when the fragment is detached, so the toast is shown
                    // only while it is added. Otherwise a warning is logged.
                    if (isAdded) {
                        Toast.makeText(requireContext(), error.message, Toast.LENGTH_SHORT).show()
                    } else {
                        Log.w("ConfirmDrawerFragment is not added")
                    }
                    // The red border is set whether or not the fragment is still added.
                    couponEditText.setBackgroundResource(R.drawable.border_line_red)
                } else {
                    // A non-null response with no error locks the coupon field and button, so the
                    // accepted code cannot be edited before paying. A null response with no error
                    // leaves the UI unchanged.
                    if (response != null) {
                        couponEditText.isEnabled = false
                        couponEditText.alpha = 0.5f
                        couponEditText.setBackgroundResource(R.drawable.border_line_2)
                        couponValidateButton.setText("已使用")
                        couponValidateButton.isEnabled = false
                        couponValidateButton.alpha = 0.5f
                        couponValidateButton.setBackgroundResource(R.drawable.border_line_2)
                        couponValidateButton.setTextColor(
                            ContextCompat.getColor(couponValidateButton.context, R.color.colorPrimary))
                    }
                }
            }
        }

        // The config is requested once per view creation. Until it answers, the three pay buttons
        // have no click listeners and keep their layout visibility, and an error leaves them that
        // way.
        MainApplication.remoteApi.getPaymentMethodConfig { response, error ->
            if (error != null) {
                if (isAdded) {
                    Toast.makeText(requireContext(), error.message, Toast.LENGTH_SHORT).show()
                } else {
                    Log.w("ConfirmDrawerFragment is not added")
                }
            } else {
                if (response != null) {
                    // Each method is handled on its own: if supported, its button gets a listener
                    // and becomes VISIBLE; if not, it becomes GONE.
                    if (response.support_alipay) {
                        alipayButton.setOnClickListener {
                            // The coupon text is read when the button is tapped, so the sent code
                            // is whatever the field holds at that moment, even an empty string.
                            MainApplication.remoteApi.onlinePay(
                                OnlinePayPayload(goods_id, couponEditText.text.toString(), "alipay")
                            ) { onlinePayResponse, onlinePayError ->
                                if (onlinePayError != null) {
                                    if (isAdded) {
                                        Toast.makeText(requireContext(), onlinePayError.message, Toast.LENGTH_SHORT).show()
                                    } else {
                                        Log.w("ConfirmDrawerFragment is not added")
                                    }
                                } else {
                                    // On success the next sheet is opened only while this fragment
                                    // is still added; a null response with no error does nothing.
                                    if (isAdded) {
                                        if (onlinePayResponse != null) {
                                            // The QR code URL and payment serial from the server
                                            // are all the next sheet receives.
                                            val paymentDrawerFragment = PaymentDrawerFragment(onlinePayResponse.qr_code_url,
                                                onlinePayResponse.payment_sn)
                                            // This shows on the activity's fragment manager rather
                                            // than this fragment's child manager. The new sheet
                                            // therefore stays after dismiss() below removes this
                                            // one. The cast requires the context to be a
                                            // FragmentActivity.
                                            paymentDrawerFragment.show((context as FragmentActivity).supportFragmentManager,
                                                paymentDrawerFragment.tag)

                                            // Close the ConfirmDrawerFragment
                                            dismiss()
                                        }
                                    } else {
                                        Log.w("ConfirmDrawerFragment is not added")
                                    }
                                }
                            }
                        }

                        alipayButton.visibility = View.VISIBLE
                    } else {
                        alipayButton.visibility = View.GONE
                    }

                    // This mirrors the alipay branch and differs only in the method string
                    // "wxpay".
                    if (response.support_wxpay) {
                        wxpayButton.setOnClickListener {
                            MainApplication.remoteApi.onlinePay(
                                OnlinePayPayload(goods_id, couponEditText.text.toString(), "wxpay")
                            ) { onlinePayResponse, onlinePayError ->
                                if (onlinePayError != null) {
                                    if (isAdded) {
                                        Toast.makeText(requireContext(), onlinePayError.message, Toast.LENGTH_SHORT).show()
                                    } else {
                                        Log.w("ConfirmDrawerFragment is not added")
                                    }
                                } else {
                                    if (isAdded) {
                                        if (onlinePayResponse != null) {
                                            val paymentDrawerFragment = PaymentDrawerFragment(onlinePayResponse.qr_code_url,
                                                onlinePayResponse.payment_sn)
                                            paymentDrawerFragment.show((context as FragmentActivity).supportFragmentManager,
                                                paymentDrawerFragment.tag)

                                            // Close the ConfirmDrawerFragment
                                            dismiss()
                                        }
                                    } else {
                                        Log.w("ConfirmDrawerFragment is not added")
                                    }
                                }
                            }
                        }

                        wxpayButton.visibility = View.VISIBLE
                    } else {
                        wxpayButton.visibility = View.GONE
                    }

                    if (response.support_balance_pay) {
                        // Balance pay sends no method string and returns the new balance instead
                        // of a QR code.
                        balancePayButton.setOnClickListener {
                            MainApplication.remoteApi.balancePay(
                                BalancePayPayload(goods_id, couponEditText.text.toString())
                            ) { balancePayResponse, balancePayError ->
                                if (balancePayError != null) {
                                    if (isAdded) {
                                        Toast.makeText(requireContext(), balancePayError.message, Toast.LENGTH_SHORT).show()
                                    } else {
                                        Log.w("ConfirmDrawerFragment is not added")
                                    }

                                } else {
                                    // The balance is divided by 100 before display. For example,
                                    // 1250 shows as "12.5元". The cast requires the host activity
                                    // to be a StoreActivity.
                                    if (balancePayResponse != null) {
                                        (activity as StoreActivity).balanceTextView.text =
                                            "${balancePayResponse.balance.toDouble() / 100}元"
                                        Toast.makeText(requireContext(), "支付成功", Toast.LENGTH_SHORT).show()

                                        // 更新当前配置
                                        Global.launch(Dispatchers.IO) {
                                            // This runs on the IO dispatcher, away from the main
                                            // thread.
                                            val serviceClient = Remote.service.remote.get()
                                            // queryActive may return null when no profile is
                                            // active, and then the update is skipped.
                                            val active = serviceClient.profile().queryActive()
                                            if (active != null) {
                                                // The active profile is updated by its uuid so it
                                                // reflects the newly bought plan.
                                                serviceClient.profile().update(active.uuid)
                                            }

                                            // 更新套餐信息
                                            MainApplication.remoteApi.getUserProfile { getUserProfileResponse, getUserProfileError ->
                                                if (getUserProfileError != null) {
                                                    // A failure here is only logged; the stored profile
                                                    // keeps its old value.
                                                    Log.e("remoteApi.getUserProfile error: ${getUserProfileError.message}")
                                                } else {
                                                    if (getUserProfileResponse != null) {
                                                        // The response is saved as a JSON string, so readers
                                                        // of the saved profile must parse it back.
                                                        MainApplication.saveUserProfile(gson.toJson(getUserProfileResponse))
                                                    }
                                                }
                                            }
                                        }

                                        // Close the ConfirmDrawerFragment
                                        dismiss()
                                    }
                                }
                            }
                        }

                        // The sheet is dismissed right after the background job is launched. It
                        // does not wait for the profile refresh to finish.
                        balancePayButton.visibility = View.VISIBLE
                    } else {
                        balancePayButton.visibility = View.GONE
                    }
                }
            }
        }

        // The returned view holds the click listeners set above, and the payment config callback
        // may set more after this returns.
        return view
    }
}
