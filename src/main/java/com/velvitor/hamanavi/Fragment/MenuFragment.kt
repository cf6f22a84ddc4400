/*
 * Inflates fragment_menu as it is, without attaching it to the container, and logs a marker at
 * error level each time the view is created.
 */
package com.velvitor.hamanavi.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.velvitor.hamanavi.R

class MenuFragment : Fragment() {
    var test = true

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        Log.e("test", "test333333")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

}
