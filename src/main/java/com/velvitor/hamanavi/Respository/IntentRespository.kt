/*
 * Subclasses Intent so that the platform constructors are available under this type. Each
 * constructor forwards its arguments unchanged to the matching Intent constructor.
 */
package com.velvitor.hamanavi.Respository

import android.content.Context
import android.content.Intent
import android.net.Uri

class IntentRespository: Intent {
    constructor(intent: Intent) : super(intent)

    constructor(action: String) : super(action)
    constructor(action: String, uri: Uri) : super(action, uri)
    constructor(action: String, uri: Uri, packageContext: Context, cls: Class<*>) : super(action, uri, packageContext, cls)
    constructor(packageContext: Context, cls: Class<*>) : super(packageContext, cls)
    constructor() : super()
}
