/*
 * Shows each policy from the shared LoginViewModel in turn in a WebView, and asks the ViewModel to
 * accept all of them once the list runs out. The iterator taken from getPolicyInfo is the cursor:
 * the first page appears when the activity is created, each Agree tap advances it, and Decline
 * opens the confirmation dialog. A message code observer hides the spinner and maps some codes to
 * dialogs. The WebView client keeps the page and buttons hidden until a load finishes, using
 * isPageLoaded to decide when to reveal them.
 */
package com.dratetia.auth.login.view

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.login.model.PolicyId
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.isEmailValid
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R

class EulaPolicyFragment : Fragment() {

    private lateinit var viewModel: LoginViewModel
    /**
     * Advanced only by showPolicy, so each policy is shown once, in list order.
     */
    private lateinit var iterator: Iterator<PolicyId>
    /**
     * Cleared in onPageStarted and set in shouldOverrideUrlLoading; onPageFinished reveals the
     * page and buttons only while it is false.
     */
    private var isPageLoaded = false
    private val mailTo = "mailto"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_eula_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeWebView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(activity!!).get(LoginViewModel::class.java)
        // Throws if the ViewModel has no policy info; the iterator must exist before showPolicy or
        // the Agree button runs.
        iterator = viewModel.getPolicyInfo()!!.iterator()
        observeMessageCode()
        // Shows the first policy, or accepts right away if the list is empty.
        showPolicy()
    }

    /**
     * Steps back through WebView history and returns true, or returns false when there is none so
     * the caller handles the back press.
     */
    fun canWebViewGoBack(): Boolean {
        if (requireView().findViewById<WebView>(R.id.webView).canGoBack()) {
            requireView().findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        return false
    }

    private fun initializeWebView() {
        setupToolbar(getString(R.string.auth_privacy_policy))
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.webView).webViewClient = getWebViewClient()

        // Agree moves to the next policy; acceptance is only sent after the last one.
        requireView().findViewById<MaterialButton>(R.id.btnAgree).setOnClickListener(View.OnClickListener {
            showPolicy()
        })
        requireView().findViewById<MaterialButton>(R.id.btnDecline).setOnClickListener(View.OnClickListener {
            showDialog(EulaPolicyDialogFragment(), "decline_eula_policy")
        })
    }

    private fun showPolicy() {
        if (iterator.hasNext()) {
            startPolicyPage(iterator.next().url)
        } else {
            // The spinner stays up until the message code observer hides it.
            requireView().findViewById<View>(R.id.progressBar).show()
            viewModel.acceptEulaPolicies()
        }
    }

    private fun startPolicyPage(url: String) {
        requireView().findViewById<View>(R.id.progressBar).show()
        // The WebView stays hidden until onPageFinished shows it.
        requireView().findViewById<WebView>(R.id.webView).gone()
        // Absolute http or https URLs load as given; anything else, including an empty string, is
        // treated as a path under the base URL, e.g. "policy/eula" loads base URL plus
        // "policy/eula".
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
        } else {
            requireView().findViewById<WebView>(R.id.webView).loadUrl(Environment.getBaseUrl() + url)
        }
    }

    private fun observeMessageCode() {
        viewModel.messageCode().observe(viewLifecycleOwner, Observer<Int> {
            // Every emitted code hides the spinner, including -1 from the dialog, even when no
            // branch below matches.
            requireView().findViewById<View>(R.id.progressBar).gone()
            when (it) {
                109 -> {
                    val fragment = CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.http_network_error),
                        getString(R.string.http_check_network_conn)
                    )
                    showDialog(fragment, "offline_dialog")
                }
                126 -> {
                    showDialog(EulaPolicyDialogFragment(), "decline_eula_policy")
                }
                120 -> {
                    val fragment = CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.error_msg_title),
                        getString(R.string.eula_policy_error_description),
                        1
                    )
                    // Not cancelable, so the user must answer through the dialog's button.
                    fragment.isCancelable = false
                    showDialog(fragment, "offline_dialog")
                }
            }
        })
    }

    private fun getWebViewClient() = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString() ?: ""
            return when {
                // Valid mailto links are handed to an e-mail app
                url.startsWith(mailTo) && isEmailValid(url.replace("$mailTo:", "")) -> {
                    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(mailTo, url.replace("$mailTo:", ""), null))
                    startActivity(Intent.createChooser(emailIntent, null))
                    isPageLoaded = true
                    // Returning true stops the WebView from trying to load the mailto link itself.
                    true
                }
                else -> {
                    isPageLoaded = true
                    view?.loadUrl(url)
                    false
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            isPageLoaded = false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Reveals the page and both buttons only when no intercepted link has set the flag
            // since the last page start.
            if (!isPageLoaded) {
                requireView().findViewById<View>(R.id.progressBar)?.gone()
                view?.show()
                requireView().findViewById<MaterialButton>(R.id.btnAgree)?.show()
                requireView().findViewById<MaterialButton>(R.id.btnDecline)?.show()
            }
        }
    }
}
