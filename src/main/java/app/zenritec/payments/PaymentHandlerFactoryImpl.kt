/*
 * Factory that always returns a new MyketPaymentHandler for the activity.
 */
package app.zenritec.payments

import app.zenritec.MainActivity

class PaymentHandlerFactoryImpl : PaymentHandlerFactory {
    override fun create(activity: MainActivity): PaymentHandler = MyketPaymentHandler(activity)
}
