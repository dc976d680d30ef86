/*
 * Part of the Faster server stand-in (see FasterServerStandIn): the account routes.
 */
package com.drabeza.faster.server

class AccountRoutes(server: FasterServerStandIn)
