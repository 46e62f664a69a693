/*
 * Read-only employee record where name, designation, doj and phone may be null; all other fields
 * are required.
 */
package com.calroza.sports.responses.login

data class Employee(
    val displayName: String?,
    val designation: DesignationObject?,
    val isVendor: String,
    val id: String,
    val projectRoleId: String,
    val email: String,
    val doj: String?,
    val phoneNumber: String?,
    val company: Company
)
