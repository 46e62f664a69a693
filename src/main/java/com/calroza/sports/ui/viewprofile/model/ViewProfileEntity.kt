/*
 * Groups an employee, their location and an image URL that may be null, for the profile view.
 */
package com.calroza.sports.ui.viewprofile.model

import com.calroza.sports.responses.login.Employee

data class ViewProfileEntity (var employee: Employee, var location: Location, var imageUrl: String?)
