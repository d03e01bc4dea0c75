/*
 * Holds one shopping-cart entry's product, count, pricing, display text and attributes, and the
 * secondary constructor builds a field-by-field copy of another entry.
 */
package com.mellebex.xiaomi.Cart.Modules

import org.json.JSONObject

class CartItem() {
    /**
     * Reading workId or prodType before it is assigned, including inside the copy constructor,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var workId: String
    lateinit var prodType: String
    var count: Int = 0
    var updateTime: Long = 0
    var attributes: JSONObject? = null
    var prodName: String = ""
    var originalPrice: String = ""
    var price: String = ""
    var warningHint: String = ""
    var prodDetail: String = ""
    var prodHintText: String = ""
    var thumbnailUri: String = ""

    constructor(cartItem: CartItem) : this() {
        this.workId = cartItem.workId
        this.prodType = cartItem.prodType
        this.count = cartItem.count
        this.updateTime = cartItem.updateTime
        // Only the reference is copied, so both items share one attributes JSONObject and changes
        // made through either show in both.
        this.attributes = cartItem.attributes
        this.prodName = cartItem.prodName
        this.originalPrice = cartItem.originalPrice
        this.price = cartItem.price
        this.warningHint = cartItem.warningHint
        this.prodDetail = cartItem.prodDetail
        this.prodHintText = cartItem.prodHintText
        this.thumbnailUri = cartItem.thumbnailUri
    }
}
