/*
 * Does the same as MenuFragment2 without any logging: inflates fragment_menu, empties menu_body
 * and appends seven menu_part rows in call order.
 */
package com.velvitor.hamanavi.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.velvitor.hamanavi.R

class MenuFragment3 : Fragment() {
    var test = true

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_menu, container, false)
        val linear = view.findViewById<LinearLayout>(R.id.menu_body)
        // Removes the children defined in XML; without this the seven rows would be added after
        // them.
        linear.removeAllViews()
        // Inflating with linear as root but not attaching gives each row LinearLayout params from
        // its XML, and each addView appends one row after the previous one.
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        return view
    }
}
