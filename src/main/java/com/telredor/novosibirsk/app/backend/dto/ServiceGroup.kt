/*
 * Describes a group of services referenced by integer ids. Only the services list is non-nullable.
 */
package com.telredor.novosibirsk.app.backend.dto

data class ServiceGroup(
        val title: String?, val description: String?, val listType: String?, val services: List<Int>, val contentUrl: String?, val path: String?)
