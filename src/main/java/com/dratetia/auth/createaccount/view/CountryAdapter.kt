/*
 * Supplies country names to a spinner from a fixed list, reusing row views through a holder stored
 * in each view's tag.
 */
package com.dratetia.auth.createaccount.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dratetia.auth.createaccount.model.Country
import com.dratetia.etext.R

import java.util.ArrayList

class CountryAdapter(
    val context: Context,
    private val countryList: ArrayList<Country>
) : BaseAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    private inner class ViewHolder {
        lateinit var countryName: TextView
    }

    override fun getView(postition: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // A recycled row already carries its holder, so only new rows are inflated and looked up.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.country_list_item, parent, false)
            holder = ViewHolder()
            holder.countryName = view.findViewById(R.id.country_name)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        holder.countryName.text = countryList[postition].countryName
        return view
    }

    /**
     * getItem returns null and every id is 0, so callers must index their own copy of the list, as
     * CreateAccountFragment does with countriesList.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return countryList.size
    }
}
