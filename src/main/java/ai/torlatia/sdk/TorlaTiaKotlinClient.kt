/*
 * Builds one Java client from the constructor arguments and wraps it for Kotlin callers. Delegate
 * calls that block are moved onto Dispatchers.IO, and their map results are cast to Map<String,
 * Any>. The operation groups each receive this client instance. The catalog getters read the
 * static Routes, ErrorCodes and ContextRoutes catalogs instead of calling the delegate.
 */
package ai.torlatia.sdk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Idiomatic Kotlin wrapper over the Java {@link TorlaTiaClient}. Catalog accessors return Kotlin
 * lists and maps directly.
 */
class TorlaTiaKotlinClient(
    baseUrl: String = "https://api.platform.example",
    token: String? = null,
    tokenType: TokenType? = null,
    defaultTenantId: String? = null,
) {
    /**
     * Only non-null optional arguments reach the builder, so any unset value keeps the builder's
     * own default, while baseUrl is always set.
     */
    private val delegate: TorlaTiaClient = TorlaTiaClient.builder()
        .baseUrl(baseUrl)
        .apply {
            token?.let { token(it) }
            tokenType?.let { tokenType(it) }
            defaultTenantId?.let { defaultTenantId(it) }
        }
        .build()

    /**
     * Apps is an inner class so its calls can reach this client's private delegate, while
     * appsRoutes is a separate group that is handed the client itself.
     */
    val apps: Apps = Apps()
    val appsRoutes: TorlaTiaKotlinOperations.Apps = TorlaTiaKotlinOperations.Apps(this)
    val identity: TorlaTiaKotlinOperations.Identity = TorlaTiaKotlinOperations.Identity(this)
    val tenants: TorlaTiaKotlinOperations.Tenants = TorlaTiaKotlinOperations.Tenants(this)
    val authz: TorlaTiaKotlinOperations.Authz = TorlaTiaKotlinOperations.Authz(this)
    val audit: TorlaTiaKotlinOperations.Audit = TorlaTiaKotlinOperations.Audit(this)
    val gateway: TorlaTiaKotlinOperations.Gateway = TorlaTiaKotlinOperations.Gateway(this)
    val cost: TorlaTiaKotlinOperations.Cost = TorlaTiaKotlinOperations.Cost(this)
    val data: TorlaTiaKotlinOperations.Data = TorlaTiaKotlinOperations.Data(this)
    val deployments: TorlaTiaKotlinOperations.Deployments = TorlaTiaKotlinOperations.Deployments(this)

    /** The route catalog. */
    fun getRoutes(): List<Route> = Routes.ALL

    fun getErrorCodes(): Map<String, ErrorInfo> = ErrorCodes.ALL

    fun getContextRoutes(): Map<String, List<Route>> = ContextRoutes.ALL

    fun redactedToken(): String = delegate.redactedToken()

    /**
     * Each call builds a new KotlinTenantScope wrapper, and none is cached here.
     */
    fun tenant(tenantSlug: String): KotlinTenantScope = KotlinTenantScope(delegate.tenant(tenantSlug))

    /**
     * Emits each route in the catalog as a cold flow. Cold and finite: collection completes
     * when the catalog is exhausted.
     */
    fun routeFlow(): Flow<Route> = flow {
        // The catalog is read when collection starts, so each collector walks every route again
        // from the first.
        for (route in getRoutes()) emit(route)
    }

    /** Operations on apps. */
    inner class Apps {
        /**
         * The result is cast to Map<String, Any>, so a non-map result from the delegate throws
         * ClassCastException inside the coroutine.
         */
        suspend fun create(body: Map<String, Any?>): Map<String, Any> =
            withContext(Dispatchers.IO) { delegate.apps().create(body) as Map<String, Any> }
    }

    /** Generic dispatcher. Mirrors {@link TorlaTiaClient#request}. */
    suspend fun request(
        operationId: String,
        pathParams: Map<String, String> = emptyMap(),
        query: Map<String, String> = emptyMap(),
        body: Map<String, Any?>? = null,
    ): Map<String, Any> =
        withContext(Dispatchers.IO) { delegate.request(operationId, pathParams, query, body) as Map<String, Any> }
}
