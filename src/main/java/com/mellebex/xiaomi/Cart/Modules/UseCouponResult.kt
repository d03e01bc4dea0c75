/*
 * Carries the coupon choice made during order settlement; coupon use defaults to on.
 */
package com.mellebex.xiaomi.Cart.Modules

class UseCouponResult {
    /**
     * 订单结算中使用的优惠券的ID
     */
    var userPromotionId = ""

    /**
     * 用户是否选中优惠券的标志
     */
    var isUserSelectCoupon = false

    /**
     * 是否使用优惠券
     */
    var isUseCoupon = true
}
