/*
 * Public entry point that forwards to the internal controller; call init first to choose the
 * environment, or pushes go to the cert host.
 */
package com.melvivik.writer.base.tool.autobahn

import com.melvivik.writer.lib.core.model.PWEnvironment

object AutobahnService {

    fun init(environment: PWEnvironment) {
        ApiControllerAutobahn.setEnvironment(environment)
    }

    fun pushUserLoadContentEvent(request: AutobahnRequest, callBack: CallBackAutobahn? = null) {
        ApiControllerAutobahn.pushUserLoadContentEvent(request, callBack)
    }
}
