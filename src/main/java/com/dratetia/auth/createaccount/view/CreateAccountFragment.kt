package com.dratetia.auth.createaccount.view

/**
 * Top-level constant, shared by everything in the package that refers to COUNTRY.
 */
const val COUNTRY = "Country"
