/*
 * Lists notices fetched from the server and marks the ones that are new since the last load.
 * onCreate reads the LOGIN preference to choose the logged-in or guest template and footer, then
 * getInfo posts getMyJson to the info URL behind a progress dialog. Each response row is inflated
 * into the inifolist layout and opens NewsActivity with its info_id when tapped. The ids shown are
 * stored in the read_info preference for the next load to compare against.
 */
package com.velvitor.hamanavi.Activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.velvitor.hamanavi.Collector.ListCollecter
import com.velvitor.hamanavi.Dialog.ProgressDialogFragment
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.HttpRespository
import com.velvitor.hamanavi.Respository.IntentRespository

class InfoActivity : ParentActivity() {

    private val PAGE_CATEGORY = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(getPreBoolean(LOGIN)){
            setLayout(R.layout.commons_template, R.layout.content_info)
            this.footerListener(PAGE_CATEGORY)

        }else{
            setLayout(R.layout.commons_no_logintemplate, R.layout.content_info)
            this.footerNoListener(PAGE_CATEGORY)

        }


        this.findViewById<TextView>(R.id.page_title)
            .setText(resources.getString(R.string.P14_labelx1))


        getInfo()


    }

    fun getInfo(){


        //お知らせ配列をリストビューに配置

        var respository: HttpRespository = HttpRespository()

        val fragment =ProgressDialogFragment()
        fragment.show(supportFragmentManager, TEMP_DAIALOG_TAG)

        respository.setErrorDialog({
            fragment.close()
        }, errorDialog)


        val callback = respository.createCallBack { it ->

            val gson = Gson()

            val col = gson.fromJson(
                it.body!!.string(),
                ListCollecter::class.java
            )

            if(OK_RESPONSE==col.err_flg){

                val data = col.data
                // If the flag is OK but data is null, only the dialog is closed and the list keeps
                // whatever it showed before.
                if (data != null) {

                    // read_info holds ids joined with "-", for example "12-15-". Splitting that
                    // gives ["12","15",""], so the trailing empty entry never matches a real id.
                    var list = this.getPreString("read_info").split("-")

                    this@InfoActivity.runOnUiThread {
                        var inforist: LinearLayout
                        inforist =
                            this@InfoActivity.findViewById<LinearLayout>(R.id.inifolist)
                        var layout: View
                        // Clearing first keeps repeated getInfo calls from stacking duplicate
                        // rows.
                        inforist.removeAllViews()
                        var info_read_list: String = ""

                        for (map in data) {
                            layout = layoutInflater.inflate(
                                R.layout.include_info,
                                inforist,
                                false
                            )


                            layout.findViewById<TextView>(R.id.infodate).text =
                                map.get("view_start_day")
                            layout.findViewById<TextView>(R.id.infotext).text =
                                map.get("info_title")
                            // The infonew label stays visible only for ids not yet in the list
                            // saved by the previous load.
                            if (list.contains(map.get("info_id"))) {
                                // INVISIBLE rather than GONE, so the label still takes up its
                                // space in the row.
                                layout.findViewById<TextView>(R.id.infonew)
                                    .visibility =
                                    View.INVISIBLE
                            }


                            layout.setOnClickListener {

                                // map is captured per row, so each click sends that row's own
                                // info_id as the "id" extra.
                                val intent = IntentRespository(this, NewsActivity::class.java)
                                intent.putExtra("id", map.get("info_id"))
                                startActivity(intent)
                            }

                            // The saved list is rebuilt from the current response only, so ids the
                            // server no longer returns drop out of read_info.
                            info_read_list += map.get("info_id") + "-";
                            inforist.addView(layout)
                        }

                        // Saving after the loop means this load's new marks reflect the previous
                        // visit, and every notice listed now counts as seen next time.
                        this.setPrefarence("read_info", info_read_list);

                        fragment.close()
                    }

                } else {
                    fragment.close()
                }
            } else{
                fragment.close()
                errorDialog()

            }


        }






        var json = getMyJson()

        var url = resources.getString(R.string.INFO_URL)
        var j = Gson().toJson(json)


        respository.postJson(url,j,callback)

    }

}
