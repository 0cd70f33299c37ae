/*
 * Supplies rows for a country spinner, reusing views through a holder kept in each view's tag. Row
 * text is the country's name and code. The arrow and divider are shown only at position 0. getItem
 * returns null and getItemId returns 0 for every position, so the country behind a selection can
 * be found only through its position in countryList.
 */
package com.dratetia.auth.signinhelp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dratetia.auth.signinhelp.model.Country
import com.dratetia.auth.utils.hide
import com.dratetia.auth.utils.show
import com.dratetia.etext.R

class CountrySpinnerAdapter(internal var context: Context, private val countryList: List<Country>) : BaseAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(postition: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        // A null convertView means a new row: it is inflated, its holder is filled, and the holder
        // is stored in the tag. Otherwise the cached holder is reused.
        val view = when (convertView == null) {
            true -> {
                val convertView = mInflater.inflate(R.layout.auth_country_header, parent, false)
                holder = ViewHolder()
                holder.countryName = convertView.findViewById(R.id.country_name_header) as TextView
                holder.spinnerArrow = convertView.findViewById(R.id.spinner_image) as ImageView
                holder.spinnerDivider = convertView.findViewById(R.id.spinnerDivider) as View
                convertView.tag = holder
                convertView
            }
            else -> {
                // Assumes any recycled view came from this adapter. A view without a ViewHolder
                // tag would fail this cast.
                holder = convertView!!.tag as ViewHolder
                convertView
            }
        }
        // The name and code are joined by two spaces, for example "France" and "+33" give "France
        // +33".
        holder.countryName.text = countryList[postition].countryName + "  " + countryList[postition].countryCode
        // Both branches set visibility because a recycled view keeps whatever state its previous
        // position left it in.
        when (postition) {
            0 -> {
                holder.spinnerArrow.show()
                holder.spinnerDivider.show()
            }
            else -> {
                holder.spinnerArrow.hide()
                holder.spinnerDivider.hide()
            }
        }
        return view
    }

    override fun getCount(): Int {
        return countryList.size
    }

    /**
     * Gives no item object, so code that reads the selected item gets null.
     */
    override fun getItem(postition: Int): Any? {
        return null
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    private class ViewHolder {
        lateinit var countryName: TextView
        lateinit var spinnerArrow: ImageView
        lateinit var spinnerDivider: View
    }
}
