package com.melvivik.writer

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.lib.core.model.PWEnvironment

/** WriterProdApplication
 * This class is used to set values to the production Writer application.
 */
class WriterProdApplication : WriterApplication() {

    // firebase analytics
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * super.onCreate() runs first, so the base class is set up before the production values below
     * are applied to it.
     */
    override fun onCreate() {
        super.onCreate()

        // set common values in WriterApplication immediately they are required
        setWriterEnvironment(PWEnvironment.PRODUCTION)
        setAccountType(ACCOUNT_TYPE)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // getInstance() returns the default Firebase app's shared Firestore instance, which the
        // base class holds for later use.
        val firestoreDB = FirebaseFirestore.getInstance()
        setFirestore(firestoreDB)

    }   // end of onCreate method

    companion object {

        const val ACCOUNT_TYPE = "com.melvivik.writer.prod"

    }   // end of companion object

}   // end of WriterProdApplication class
