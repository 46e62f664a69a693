/*
 * Bundles a device type, a push token and an id into one mutable value object.
 */
package com.calroza.sports.push

data class DeviceTokenRequest(var deviceType: String,
                              var sportsDeviceToken: String,
                              var id: String)
