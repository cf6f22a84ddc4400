/*
 * Shows the entry screen for a shop search. A keyboard action on the word field opens
 * SearchActivity with the typed text, and two image buttons open the prefecture and map screens.
 * The layout and footer depend on the stored login flag, and the back key routes through Back().
 */
package com.velvitor.hamanavi.Activity.Shop

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.velvitor.hamanavi.Activity.MapsActivity
import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.Commons.FormParts
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.IntentRespository

class ShopActivity: ParentActivity() {
    private val PAGE_CATEGORY = 2

    /**
     * A view-based Back, for example from a layout click, forwards to the no-argument Back().
     */
    override fun Back(v: View) {
        Back()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (getPreBoolean(this.LOGIN)) {
            setLayout(R.layout.commons_template,  R.layout.content_shop)
            footerListener(PAGE_CATEGORY)
        } else {
            setLayout(R.layout.commons_no_logintemplate,  R.layout.content_shop)
            footerNoListener(PAGE_CATEGORY)
        }

        hiddenKeyBord()

        val keyWord = findViewById<EditText>(R.id.search_word_txt)
        // The lambda passes the EditText as the View argument, but shopSearch ignores it and reads
        // the field by id.
        keyWord.setOnEditorActionListener(FormParts.editTextDone( fun () {
            val keyWord = this.findViewById<EditText>(R.id.search_word_txt)
            shopSearch(keyWord)
        } )
        )

        val pageTitle = findViewById<TextView>(R.id.page_title)
        pageTitle.setText(resources.getString(R.string.P7_title))


        val prefSearch = findViewById<ImageView>(R.id.pref_search_btn)
        prefSearch.setOnClickListener {
            intenter(PrefActivity::class.java)
        }

        val mapSearch = findViewById<ImageView>(R.id.map_search_btn)
        mapSearch.setOnClickListener {
            intenter(MapsActivity::class.java)
        }
    }


    fun shopSearch(v: View) {
        val intent  = IntentRespository(this, SearchActivity::class.java)
        intent.putExtra(this.SEARCH_WORD, findViewById<EditText>(R.id.search_word_txt).text.toString() )
        // Request code 0 is used, and overridePendingTransition(0, 0) turns off the open
        // animation.
        startActivityForResult(intent, 0)
        overridePendingTransition(0, 0)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            // For the back key, Back() runs and then the call still falls through to
            // super.onKeyDown, so the default back handling also runs.
            KeyEvent.KEYCODE_BACK ->{
                Back()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
