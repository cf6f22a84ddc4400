/*
 * Lists prefectures grouped by region: prefListCreate pairs each region container in content_pref
 * with a string array resource, and setList turns every string into a tappable pref_part row.
 * Tapping a row passes that string unchanged under PREF to CityActivity, which shows it and sends
 * it to the server. As in CityActivity, the LOGIN preference decides which template and footer
 * handler are used.
 */
package com.velvitor.hamanavi.Activity.Shop

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.velvitor.hamanavi.Activity.ParentActivity
import com.velvitor.hamanavi.R
import com.velvitor.hamanavi.Respository.IntentRespository

/** --------------------------------------
都道府県選択画面
 ---------------------------------------- */
class PrefActivity : ParentActivity() {
    //フッター区分
    private val PAGE_CATEGORY = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (getPreBoolean(LOGIN)) {
            setLayout(R.layout.commons_template, R.layout.content_pref)
            super.footerListener(PAGE_CATEGORY)
        } else {
            setLayout(R.layout.commons_no_logintemplate, R.layout.content_pref)
            super.footerNoListener(PAGE_CATEGORY)
        }

        val page_title: TextView = findViewById(R.id.page_title)
        // The title uses the same P8_title string as CityActivity.
        page_title.text = resources.getString(R.string.P8_title)

        //-------------------
        //都道府県リスト生成
        //-------------------
        prefListCreate()
    }


    /**----------------------------------------
    都道府県リストに追加
    @param list リスト領域
    @param listId 表示都道府県ID
    ------------------------------------------*/
    fun setList(list: LinearLayout, listId: Int) {
        //リスト作成
        list.removeAllViews()
        val template_id = R.layout.pref_part
        // The array is read from resources, so the row order matches the order of items in that
        // resource.
        val prefList = resources.getStringArray(listId)

        prefList.forEach { value ->
            val tmp = layoutInflater.inflate(template_id, list, false)
            tmp.findViewById<TextView>(R.id.pref_name).text = value
            tmp.setOnClickListener {
                // The click handler captures the row's own string, so the prefecture name, not a
                // code, is what CityActivity receives.
                prefClick(value)
            }
            list.addView(tmp)
        }
    }

    /**----------------------------------------
    都道府県リンククリック遷移
    @param prefName 都道府県名
    ------------------------------------------*/
    fun prefClick(prefName : String){
        //インテントリポジトリ作成
        val respository = IntentRespository(this, CityActivity::class.java)

        //データセット
        respository.putExtra(PREF, prefName)

        //インテント実行
        startActivityForResult(respository, 0)
        // Zero for both animations makes the switch to CityActivity appear without a transition.
        overridePendingTransition(0, 0)
    }

    /**----------------------------------------
    都道府県リスト作成
    ------------------------------------------*/
    fun prefListCreate(){

        //東北リスト
        val tohoku = findViewById<LinearLayout>(R.id.tohoku_list)
        // Each container must be paired with its matching array; swapping IDs would put
        // prefectures under the wrong region section.
        setList(tohoku, R.array.tohoku_list)

        //関東リスト
        val kanto = findViewById<LinearLayout>(R.id.kanto_list)
        setList(kanto, R.array.kanto_list)

        //中部リスト
        val thubu = findViewById<LinearLayout>(R.id.thubu_list)
        setList(thubu, R.array.thubu_list)

        //近畿リスト
        val kinki = findViewById<LinearLayout>(R.id.kinki_list)
        setList(kinki, R.array.kinki_list)

        //中国リスト
        val thugoku = findViewById<LinearLayout>(R.id.thugoku_list)
        setList(thugoku, R.array.thugoku_list)

        //四国リスト
        val shikoku = findViewById<LinearLayout>(R.id.shikoku_list)
        setList(shikoku, R.array.shikoku_list)

        //九州リスト
        val kyusyu = findViewById<LinearLayout>(R.id.kyusyu_list)
        setList(kyusyu, R.array.kyusyu_list)

        //北海道リスト
        val hokkai = findViewById<LinearLayout>(R.id.hokkai_list)
        // Each call clears and fills only its own container, so calling prefListCreate again
        // rebuilds the lists without duplicates.
        setList(hokkai, R.array.hokkai_list)
    }


}
