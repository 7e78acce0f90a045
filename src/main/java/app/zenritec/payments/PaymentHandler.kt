/*
 * Common entry point that starts a purchase of a SKU for a user.
 */
package app.zenritec.payments

interface PaymentHandler {
    fun startPurchase(userId: String, sku: String)
}
