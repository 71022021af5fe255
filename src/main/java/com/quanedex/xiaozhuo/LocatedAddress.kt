package com.quanedex.xiaozhuo

/** A location fix and what the system's geocoder says about it (empty texts when it knows nothing) */
data class LocatedAddress(
    val latitude: Double,
    val longitude: Double,
    val province: String,
    val city: String,
    val name: String,
    val address: String
)
