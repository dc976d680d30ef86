/*
 * Part of the Faster server stand-in (see FasterServerStandIn): the billing routes.
 */
package com.drabeza.faster.server

class BillingRoutes(server: FasterServerStandIn)
