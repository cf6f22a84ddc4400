/*
 * Stateless helpers that get file extensions and URL parameters, build spinner label arrays and
 * turn date strings into display text or a Calendar. The date helpers parse yyyy-MM-dd or
 * yyyy-MM-dd HH:mm:ss text with SimpleDateFormat and pass its exceptions on to the caller.
 */
package com.velvitor.hamanavi.Commons

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Utils {

    /**
     * ファイル拡張子取得
     * @param str
     * @return 拡張子
     */
    fun getExt(str: String?) : String {
        // null gives ""; text without a dot comes back whole, and "a.b.png" gives "png".
        if (str == null) {
            return ""
        }
        val urlary = str.split(".")
        val last = urlary.size - 1
        return urlary[last]
    }

    /**
     * URLのパラメータ取得
     *
     * @return string
     */
    fun getParam(str: String) : String {
        // Expects at least one "=". It returns the piece after the first "=" up to any second one,
        // so "id=5" gives "5".
        val urlary = str.split("=")
        return urlary[1]
    }

    /**
     * 年リスト
     *
     * @return array
     */
    fun spinnerYear() : Array<String?>  {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val minus = 80
        // 見出し用の要素を1つ挿入するため、年数より1つ多く確保する
        val ret = arrayOfNulls<String>(year - 1900 + 2)
        var add = 0
        for(i in 0..year - 1900){
            // On the pass where i is 80, the header takes index 80 and add moves 1980 and later up
            // one slot. Years 1900–1979 keep indexes 0–79, and the current year lands on the last
            // index.
            if(i == minus) {
                ret[i] = "年"
                add = 1
            }
            ret[i + add] = (1900 + i).toString() + "年"
        }
        return ret
    }

    /**
     * 月リスト
     *
     * @return array
     */
    fun spinnerMonth() : Array<String?>  {
        val ret = arrayOfNulls<String>(12 + 1)
        // Index 0 holds the heading, so month n sits at index n; spinnerDay uses the same layout.
        ret[0] = "月"
        for(i in 1..12){
            ret[i] = (i).toString() + "月"
        }
        return ret
    }

    /**
     * 日リスト
     *
     * @return array
     */
    fun spinnerDay() : Array<String?>  {
        val ret = arrayOfNulls<String>(31 + 1)
        ret[0] = "日"
        for(i in 1..31){
            ret[i] = (i).toString() + "日"
        }
        return ret
    }

    fun HHmm(string: String?) : String {
        // A null input returns "(00:00)" without parsing.
        if(string == null) {
            //TODO: ちゃんとt対応すべし
            return "(00:00)"
        }
        return  HHmm(string,"(", ")")
    }
    fun HHmm(string: String?, s1: String, s2: String) : String {
        // Parsing throws ParseException when the text does not begin with the expected pattern; a
        // time of 09:05:30 yields "(09:05)" through the one-argument overload.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE).parse(string)
        return s1 + SimpleDateFormat("HH:mm", Locale.JAPANESE).format(date) + s2
    }

    fun Day(string: String?) : String{
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE).parse(string)
        // Gives the day of the month without a leading zero, so a date ending in "-07" gives "7".
        return SimpleDateFormat("d", Locale.JAPANESE).format(date)
    }

    /*
     * 日付を「yyyy年 M月 d日」形式に変換して返す
     */
    fun Wareki(string: String?) : String{
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE).parse(string)
        // The output keeps a trailing space after 日.
        return SimpleDateFormat("yyyy年 M月 d日 ", Locale.JAPANESE).format(date)
    }

    fun isNumber(string : String?) : Boolean {
        if(string == null) return false
        // Any text Integer.parseInt rejects, including values outside the Int range, gives false.
        try {
            Integer.parseInt(string)
        } catch (e : Exception) {
            return false
        }
        return true;
    }
    fun retCalender(string: String?) : Calendar {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE).parse(string)
        // The Calendar starts in the default time zone and locale and is then set to the parsed
        // instant.
        val cal = Calendar.getInstance()
        cal.time = date
        return cal
    }

    fun Ymd(d: Date) : String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE).format(d)
    }
}
