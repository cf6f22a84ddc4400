/*
 * Holds a status, a count and an untyped list; all start null.
 */
package com.velvitor.hamanavi.Collector

class MapCollecter {
    var status:Int? = null
        private set
    var data: ArrayList<Any>? = null
        private set
    var count:Int? = null
        private set
    }
