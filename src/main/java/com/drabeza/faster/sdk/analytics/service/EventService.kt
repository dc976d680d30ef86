package com.drabeza.faster.sdk.analytics.service

/**
 * Event tracking of [AnalyticsService]. The game sends no analytics events of its own, so it
 * offers nothing yet.
 */
class EventService internal constructor()
