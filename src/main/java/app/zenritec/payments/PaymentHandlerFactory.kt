/*
 * Builds the payment handler that works with a given activity.
 */
package app.zenritec.payments

import app.zenritec.MainActivity

interface PaymentHandlerFactory {
    fun create(activity: MainActivity): PaymentHandler
}
