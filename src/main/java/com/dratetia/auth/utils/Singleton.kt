/*
 * Builds one shared instance lazily from the creator, with double-checked locking so only the
 * first caller's argument is used; later arguments are ignored and the creator is released once
 * run.
 */
package com.dratetia.auth.utils

open class Singleton<out T: Any, in A>(creator: (A) -> T){
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T{
        val checkInstance = instance
        if (checkInstance != null){
            return checkInstance
        }

        return synchronized(this){
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null){
                checkInstanceAgain
            }else{
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
