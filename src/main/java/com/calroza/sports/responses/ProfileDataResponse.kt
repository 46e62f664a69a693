/*
 * Wraps a message and a status flag around a ViewProfileEntity.
 */
package com.calroza.sports.responses

import com.calroza.sports.ui.viewprofile.model.ViewProfileEntity

data class ProfileDataResponse(
   var message: String,
   var status: Boolean,
   var entity: ViewProfileEntity
)
