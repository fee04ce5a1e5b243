package com.telredor.novosibirsk.app.analytics

/**
 * Names the screen a fragment shows, for the analytics screen views.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Analytics(val screen: String)
