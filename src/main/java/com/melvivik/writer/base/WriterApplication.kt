package com.melvivik.writer.base

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.google.firebase.firestore.FirebaseFirestore
import com.melvivik.writer.base.conf.ConfigurationsCommon
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.tool.autobahn.AutobahnService
import com.melvivik.writer.base.tool.services.authentication.ServiceAuthentication
import com.melvivik.writer.base.tool.services.note.ServiceNoteAdd
import com.melvivik.writer.base.tool.services.project.ServiceProject
import com.melvivik.writer.base.util.bl.SharedPreferenceHelper
import com.melvivik.writer.base.util.ui.ApplicationLifecycleHelper
import com.melvivik.writer.lib.WriterLibApplication
import com.melvivik.writer.lib.authentication.model.PWUserProfile
import com.melvivik.writer.lib.authentication.net.PWAuthenticationService
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.citation.net.PWCitationGenerationService
import com.melvivik.writer.lib.citation.net.PWCitationSearchService
import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectDetails
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.wg.net.PWWritersGuideService

/**
 * WriterApplication
 * Holds the application-wide state of Writer: the environment and account type the flavour sets,
 * the bound services, the SDK services, the default project, the signed-in user's profile and the
 * selected citation. WriterProdApplication extends it and sets its production values after
 * super.onCreate().
 */
open class WriterApplication : WriterLibApplication() {

    // region Member Variables

    private var mWriterEnvironment = PWEnvironment.PRODUCTION
    private var mAccountType: String? = null
    private var mFirestore: FirebaseFirestore? = null

    private var mServiceAuthentication: ServiceAuthentication? = null
    private var mServiceProject: ServiceProject? = null
    var serviceNoteAdd: ServiceNoteAdd? = null
        private set

    var isServiceAuthenticationAvailable = false
        private set
    private var mServiceProjectAvailable = false
    var isServiceNoteAddAvailable = false
        private set

    // A project list or summary asked for before ServiceProject was bound is sent once it is.
    private var mPendingProjectList: Boolean? = null
    private var mPendingProjectSummaries: Boolean? = null

    private var mDefaultProject: PWProject? = null
    private var mUserProfile: PWUserProfile? = null

    /**
     * The citation picked from the search results, read by the screen that adds it to a project.
     */
    var citationSearch: PWCitationBase? = null
        private set

    /**
     * Every SDK service asks this for the token of the signed-in account.
     */
    private val mAuthorizationCallBack = object : PWAuthorizationCallBack {
        override fun getToken(): String? = AuthenticationHelper.blockingGetAuthToken(false, true, null)
    }

    // endregion

    // region Life Cycle Methods

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Registered at start so foreground checks see the first activity resume.
        ApplicationLifecycleHelper.init(this)
    }

    // endregion

    // region Values set by the flavour

    val writerEnvironment: PWEnvironment
        get() = mWriterEnvironment

    fun setWriterEnvironment(environment: PWEnvironment) {
        mWriterEnvironment = environment
    }

    /**
     * The sign-in library is initialised here, since the account type is known only once the
     * flavour sets it.
     */
    fun setAccountType(accountType: String) {
        mAccountType = accountType
        val config = EnvironmentConfig(AUTH_CLIENT_ID, ConfigurationsCommon.URL_PRIVACY_POLICY, ConfigurationsCommon.URL_TERMS_OF_USE)
        val environmentConfig = HashMap<EnvironmentType, EnvironmentConfig>()
        EnvironmentType.values().forEach { environmentConfig[it] = config }
        AuthenticationHelper.initializeAuthentication(this, accountType, accountType, environmentConfig,
                BuildConfig.allowEnvSelection, BuildConfig.DEBUG)
        AuthenticationHelper.enableCreateAccount(true)
        AuthenticationHelper.enableSignInHelp(true)
    }

    val firestore: FirebaseFirestore?
        get() = mFirestore

    fun setFirestore(firestore: FirebaseFirestore) {
        mFirestore = firestore
    }

    // endregion

    // region Bound Services

    val serviceAuthentication: ServiceAuthentication?
        get() = mServiceAuthentication

    @get:JvmName("getServiceProjectProperty")
    val serviceProject: ServiceProject?
        get() = mServiceProject

    fun getServiceProject(): ServiceProject? = mServiceProject

    @get:JvmName("isServiceProjectAvailableProperty")
    val isServiceProjectAvailable: Boolean
        get() = mServiceProjectAvailable

    fun isServiceProjectAvailable(): Boolean = mServiceProjectAvailable

    private val mConnectionAuthentication = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG, "[WriterApplication:onServiceConnected] Name: " + name?.className)
            val serviceAuthentication = (service as ServiceAuthentication.BinderAuthentication).getAuthenticationService()
            mServiceAuthentication = serviceAuthentication
            isServiceAuthenticationAvailable = true
            // Its statuses go out on the action ActivitySplash listens for; the bound status sent
            // before this mode was set is sent again on it.
            serviceAuthentication.setServiceMode(ServiceConst.ServiceMode(ServiceConst.ServiceMode.SERVICE_MODE_AUTH_VALIDATE))
            serviceAuthentication.getServiceStatus()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mServiceAuthentication = null
            isServiceAuthenticationAvailable = false
        }
    }

    private val mConnectionProject = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG, "[WriterApplication:onServiceConnected] Name: " + name?.className)
            mServiceProject = (service as ServiceProject.BinderProject).getProjectService()
            mServiceProjectAvailable = true
            mServiceProject?.getServiceStatus()
            mPendingProjectList?.let { requestProjectList(it) }
            mPendingProjectSummaries?.let { requestProjectSummaries(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mServiceProject = null
            mServiceProjectAvailable = false
        }
    }

    private val mConnectionNoteAdd = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG, "[WriterApplication:onServiceConnected] Name: " + name?.className)
            serviceNoteAdd = (service as ServiceNoteAdd.BinderNoteAdd).getNotebookService()
            isServiceNoteAddAvailable = true
            // The bound status went out before the add mode was set; it is sent again on the add
            // action ActivityNoteAdd listens for.
            serviceNoteAdd?.setServiceMode(ServiceConst.ServiceMode(1140))
            serviceNoteAdd?.getServiceStatus()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            serviceNoteAdd = null
            isServiceNoteAddAvailable = false
        }
    }

    fun initializeServiceAuthentication() {
        bindService(Intent(this, ServiceAuthentication::class.java), mConnectionAuthentication, Context.BIND_AUTO_CREATE)
    }

    fun releaseServiceAuthentication() {
        if (isServiceAuthenticationAvailable) {
            unbindService(mConnectionAuthentication)
        }
        mServiceAuthentication = null
        isServiceAuthenticationAvailable = false
    }

    fun initializeServiceProject() {
        bindService(Intent(this, ServiceProject::class.java), mConnectionProject, Context.BIND_AUTO_CREATE)
    }

    fun releaseServiceProject() {
        if (mServiceProjectAvailable) {
            unbindService(mConnectionProject)
        }
        mServiceProject = null
        mServiceProjectAvailable = false
    }

    fun initializeServiceNoteAdd() {
        bindService(Intent(this, ServiceNoteAdd::class.java), mConnectionNoteAdd, Context.BIND_AUTO_CREATE)
    }

    fun releaseServiceNoteAdd() {
        if (isServiceNoteAddAvailable) {
            unbindService(mConnectionNoteAdd)
        }
        serviceNoteAdd = null
        isServiceNoteAddAvailable = false
    }

    // endregion

    // region SDK Services

    fun initializeAuthenticationService() {
        PWAuthenticationService.init(mWriterEnvironment, mAuthorizationCallBack)
    }

    fun initializeProjectService() {
        PWProjectService.init(mWriterEnvironment, mAuthorizationCallBack)
    }

    fun initializeCitationService() {
        PWCitationSearchService.init(mWriterEnvironment, mAuthorizationCallBack)
        PWCitationGenerationService.init(mWriterEnvironment, mAuthorizationCallBack)
    }

    fun initializeWritersGuideService() {
        PWWritersGuideService.init(mWriterEnvironment, mAuthorizationCallBack)
    }

    fun initializeAutobahnService() {
        AutobahnService.init(mWriterEnvironment)
    }

    // endregion

    // region Projects

    /**
     * Kept in memory and in the shared preferences, so it outlives the process.
     */
    @get:JvmName("getDefaultProjectProperty")
    val defaultProject: PWProject?
        get() {
            if (mDefaultProject == null) {
                mDefaultProject = SharedPreferenceHelper.retrieveDefaultProject(this)
            }
            return mDefaultProject
        }

    fun getDefaultProject(): PWProject? = defaultProject

    fun setDefaultProject(project: PWProject) {
        mDefaultProject = project
        SharedPreferenceHelper.storeDefaultProject(this, project)
    }

    fun setDefaultProject(projectDetails: PWProjectDetails) {
        projectDetails.project?.let { setDefaultProject(it) }
    }

    fun clearDefaultProject() {
        mDefaultProject = null
        SharedPreferenceHelper.clearDefaultProject(this)
    }

    fun requestProjectList(shouldRefresh: Boolean) {
        val service = mServiceProject
        if (mServiceProjectAvailable && service != null) {
            mPendingProjectList = null
            service.requestProjectList(shouldRefresh)
        } else {
            mPendingProjectList = shouldRefresh
            initializeServiceProject()
        }
    }

    fun requestProjectSummaries(shouldRefresh: Boolean) {
        val service = mServiceProject
        if (mServiceProjectAvailable && service != null) {
            mPendingProjectSummaries = null
            service.requestProjectSummary(shouldRefresh)
        } else {
            mPendingProjectSummaries = shouldRefresh
            initializeServiceProject()
        }
    }

    /**
     * Keeps the default project in step with a fresh project list by taking its listed copy.
     */
    fun processProjectList(projectSummaries: ArrayList<PWProjectSummary>?) {
        val current = defaultProject ?: return
        projectSummaries?.firstOrNull { it.project?.getProjectId() == current.getProjectId() }?.project?.let { setDefaultProject(it) }
    }

    // endregion

    // region User Profile

    fun storeUserProfile(userProfile: PWUserProfile) {
        mUserProfile = userProfile
    }

    val smsUserId: Int
        get() = mUserProfile?.smsUserId ?: 0

    fun getSMSUserId(): Int = smsUserId

    val pwUserId: Int
        get() = mUserProfile?.userId ?: 0

    fun getPWUserId(): Int = pwUserId

    val pwModuleId: String?
        get() = mUserProfile?.moduleId

    fun getPWModuleId(): String? = pwModuleId

    fun getPWInstitutionId(): String? = mUserProfile?.institutionId

    fun getPWInstitutionName(): String? = mUserProfile?.institutionName

    fun getPWUserType(): String? = mUserProfile?.userType

    // endregion

    // region Other Methods

    fun storeSelectedCitation(citation: PWCitationBase) {
        citationSearch = citation
    }

    /**
     * The version name, or with fullVersion the name, build and environment (shown after five
     * taps on the version statement).
     */
    fun getApplicationVersionString(fullVersion: Boolean = false): String {
        return if (fullVersion) {
            "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}) ${mWriterEnvironment.name}"
        } else {
            BuildConfig.VERSION_NAME
        }
    }

    val isApplicationInForeground: Boolean
        get() = ApplicationLifecycleHelper[this]?.isForeground ?: false

    fun isActivityInForeground(activity: Activity): Boolean {
        val helper = ApplicationLifecycleHelper[this]
        return helper != null && helper.isForeground && helper.foregroundActivityName == activity.componentName.className
    }

    /**
     * Drops what belongs to the signed-in user: the default project, the profile, the selected
     * citation and the project lists ServiceProject holds.
     */
    fun clearDefaults() {
        clearDefaultProject()
        mUserProfile = null
        citationSearch = null
        mServiceProject?.resetStoredProjectList()
    }

    /**
     * Runs once the sign-in, subscription and update checks have passed, before the home screen.
     */
    fun initializeApplicationDefaults() {
        initializeProjectService()
        initializeCitationService()
        initializeWritersGuideService()
        initializeAutobahnService()
    }

    fun updateLastLoginValidatedTimeInMills() {
        SharedPreferenceHelper.setSharedPreferenceLong(this, SharedPreferenceHelper.S_PREF_KEY_LAST_LOGIN_VALIDATED_TIME_IN_MILLS, System.currentTimeMillis())
    }

    // endregion

    companion object {

        private val TAG = WriterApplication::class.java.simpleName

        /**
         * The client id the sign-in library sends with its requests.
         */
        private const val AUTH_CLIENT_ID = "writer-android"

        /**
         * Set in onCreate, so it is there before any activity, service or receiver runs.
         */
        @get:JvmName("getInstanceProperty")
        lateinit var instance: WriterApplication
            private set

        fun getInstance(): WriterApplication = instance
    }

}
