/*
 * Pairs a status string with a Data payload nested one level down.
 */
package com.dratetia.auth.createaccount.model

data class CreateEscrowResponse( val status:String,val data:Data)
