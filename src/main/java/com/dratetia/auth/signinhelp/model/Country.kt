/*
 * Pairs a country name with its code for spinner display.
 */
package com.dratetia.auth.signinhelp.model

data class Country(val countryName: String, val countryCode: String)
