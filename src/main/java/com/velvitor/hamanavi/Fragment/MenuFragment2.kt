/*
 * Inflates fragment_menu, clears everything the layout put in menu_body and fills it with seven
 * new menu_part rows. It logs a marker before building the view and the finished view afterwards.
 */
package com.velvitor.hamanavi.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.velvitor.hamanavi.R

class MenuFragment2 : Fragment() {
    var test = true

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        Log.e("test", "test22222")
        val view = inflater.inflate(R.layout.fragment_menu, container, false)
        val linear = view.findViewById<LinearLayout>(R.id.menu_body)
        // Clearing first makes the seven rows the only children, whatever the XML placed in
        // menu_body.
        linear.removeAllViews()
        // Each row takes its layout params from menu_body but is not attached on inflation, so
        // addView attaches it exactly once. This uses the fragment's layoutInflater, not the
        // inflater argument.
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        linear.addView(layoutInflater.inflate(R.layout.menu_part, linear, false))
        // Logs the view's default toString at error level.
        Log.e("aa", view.toString())
        return view
    }
}
