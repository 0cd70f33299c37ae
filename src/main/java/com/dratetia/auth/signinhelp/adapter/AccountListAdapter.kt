/*
 * Shows accounts in a RecyclerView, one row per AccountInfos with its user name, a last-accessed
 * line and a reset button. Rows are inflated once per holder in onCreateViewHolder and refilled
 * for each position in onBindViewHolder. Subclasses decide what a reset tap does by implementing
 * onClick.
 */
package com.dratetia.auth.signinhelp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dratetia.auth.createaccount.model.AccountInfos
import com.dratetia.etext.R

abstract class AccountListAdapter(
    var accountList: List<AccountInfos>,
    var context: Context?
) : RecyclerView.Adapter<AccountListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.account_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return accountList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val accountInfo = accountList[position]
        // The listener captures this position's accountInfo. A tap is forwarded only when resetUrl
        // contains "reset-pw/"; otherwise it does nothing.
        holder.reset.setOnClickListener {
            if (accountInfo.resetUrl.contains("reset-pw/")) {
                onClick(accountInfo)
            }
        }
        holder.accountName.text = accountInfo.userName
        // With a null context the safe calls yield null, so the TextView is set to empty text
        // rather than throwing.
        holder.lastAccessed.text = context?.resources?.getString(R.string.auth_last_accessed, accountInfo.lastLoginStatus)
    }

    /**
     * Called only from the reset button listener, after the URL check has passed.
     */
    protected abstract fun onClick(accountInfo: AccountInfos)

    /**
     * Each view lookup runs once per holder, so binding a recycled row does no further
     * findViewById calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var reset: Button = itemView.findViewById(R.id.reset_account_password)
        var accountName: TextView = itemView.findViewById(R.id.account_name)
        var lastAccessed: TextView = itemView.findViewById(R.id.last_accessed_date)
    }
}
