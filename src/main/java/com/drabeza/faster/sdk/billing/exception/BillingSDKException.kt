/*
 * Root of billing errors, passing its message and cause to FasterSDKException.
 */
package com.drabeza.faster.sdk.billing.exception

import com.drabeza.faster.sdk.exception.FasterSDKException

open class BillingSDKException(message: String, cause: Throwable? = null) :
    FasterSDKException(message, cause)
