/*
 * Exposes an app scope's data factory through its Kotlin wrapper.
 */
package ai.torlatia.sdk

import ai.torlatia.sdk.data.AppScope

class KotlinAppScope internal constructor(private val delegate: AppScope) {

    fun data(): KotlinAppDataFactory = KotlinAppDataFactory(delegate.data())
}
