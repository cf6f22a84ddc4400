/*
 * Adds a list of string maps, map, to the common ColmCollecter fields.
 */
package com.velvitor.hamanavi.Collector

class ShopDetailCollecter : ColmCollecter() {
    var map:ArrayList<HashMap<String,String>>? = null
        private set
}
