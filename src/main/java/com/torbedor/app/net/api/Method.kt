/*
 * Decides how httpGeneric sends params: as the query for GET, as a form for POST.
 */
package com.torbedor.app.net.api

enum class Method { GET, POST }
