/*
 * Narrows a tenant scope to one app by slug and wraps the result.
 */
package ai.torlatia.sdk

import ai.torlatia.sdk.data.TenantScope

class KotlinTenantScope internal constructor(private val delegate: TenantScope) {

    fun app(appSlug: String): KotlinAppScope = KotlinAppScope(delegate.app(appSlug))
}
