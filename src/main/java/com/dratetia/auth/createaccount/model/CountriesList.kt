package com.dratetia.auth.createaccount.model

import java.util.ArrayList

/**
 * <p>
 * Create Account Api Service response countries data class
 * </p>
 *
 */
data class CountriesList(val createAccountCountries: ArrayList<Country>)
