/*
 * Reports which payment options are on through three Boolean flags, beside online_pay_id, code and
 * success.
 */
package com.misano.squid.model.response

data class PaymentMethodConfigResponse(
    val code: Int,
    val online_pay_id: Int,
    val success: Boolean,
    val support_alipay: Boolean,
    val support_balance_pay: Boolean,
    val support_wxpay: Boolean
)
