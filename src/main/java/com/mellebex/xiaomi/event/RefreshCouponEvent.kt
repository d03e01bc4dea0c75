package com.mellebex.xiaomi.event

/**
 * 在兑换优惠券后扔出去
 */
class RefreshCouponEvent {

}
