/*
 * Part of the Faster server stand-in (see FasterServerStandIn): the analytics routes.
 */
package com.drabeza.faster.server

class AnalyticsRoutes(server: FasterServerStandIn)
