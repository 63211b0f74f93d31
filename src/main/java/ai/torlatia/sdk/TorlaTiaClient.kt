/*
 * Sends one blocking HTTP call per named operation. request looks the operation up in Routes,
 * fills its path, and adds the query, JSON body and token header. It then parses the JSON answer
 * or throws on an error status. A Builder fixes the base URL, token, token type and default tenant
 * once, and Apps and TenantScope both call back into request.
 */
package ai.torlatia.sdk

import ai.torlatia.sdk.data.TenantScope
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * Picks the header that carries the token. BEARER sends "Authorization: Bearer <token>", and
 * API_KEY sends the bare token as X-Api-Key.
 */
enum class TokenType(val header: String, val prefix: String) {
  BEARER("Authorization", "Bearer "),
  API_KEY("X-Api-Key", ""),
}

/** The blocking Java client of the platform API. */
class TorlaTiaClient private constructor(
  private val baseUrl: String,
  private val token: String?,
  private val tokenType: TokenType,
  private val defaultTenantId: String?,
) {
  private val http = HttpClient.newHttpClient()
  private val json = ObjectMapper()

  class Builder {
    private var baseUrl = "https://api.platform.example"
    private var token: String? = null
    private var tokenType = TokenType.BEARER
    private var defaultTenantId: String? = null

    fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
    fun token(token: String) = apply { this.token = token }
    fun tokenType(tokenType: TokenType) = apply { this.tokenType = tokenType }
    fun defaultTenantId(defaultTenantId: String) = apply { this.defaultTenantId = defaultTenantId }
    fun build() = TorlaTiaClient(baseUrl, token, tokenType, defaultTenantId)
  }

  companion object {
    private val PARAM = Regex("\\{(\\w+)}")

    @JvmStatic
    fun builder() = Builder()
  }

  /**
   * Keeps only the last four characters, so "secret-1234" gives "****1234". With no token it gives
   * an empty string.
   */
  fun redactedToken(): String = token?.let { "****" + it.takeLast(4) } ?: ""

  fun tenant(tenantSlug: String) = TenantScope(this, tenantSlug)

  fun apps() = Apps()

  inner class Apps {
    fun create(body: Map<String, Any?>) = request("createApp", emptyMap(), emptyMap(), body)
  }

  fun request(operationId: String, pathParams: Map<String, String>, query: Map<String, String>, body: Any?): Any? {
    val route = requireNotNull(Routes.ALL.find { it.operationId == operationId }) { "Unknown operation: $operationId" }
    // Caller path params are added after the default tenant, so a given "tenant" overrides it.
    // With tenant acme, app shop, table orders and id 7, the route $TABLE/rows/{id} becomes
    // /tenants/acme/apps/shop/tables/orders/rows/7.
    val params = mapOf("tenant" to defaultTenantId) + pathParams
    val path = PARAM.replace(route.path) { encode(params[it.groupValues[1]]) }
    val search = query.entries.joinToString("&") { encode(it.key) + "=" + encode(it.value) }
    val sent = HttpRequest.BodyPublishers.ofString(body?.let(json::writeValueAsString).orEmpty())
    val request = HttpRequest.newBuilder(URI(baseUrl + path + if (query.isEmpty()) "" else "?$search"))
      .header("Content-Type", "application/json")
      .method(route.method, sent)
    token?.let { request.header(tokenType.header, tokenType.prefix + it) }
    val response = http.send(request.build(), HttpResponse.BodyHandlers.ofString())
    // An empty body becomes null. Any other body is read into plain maps, lists and values.
    val answer = response.body().ifEmpty { null }?.let { json.readValue(it, Any::class.java) }
    // Any status of 400 or more throws IllegalStateException. Its message names the code field of
    // the body and that code's ErrorInfo, such as "createApp failed with 401: UNAUTHORIZED
    // ErrorInfo(status=401, ...)".
    check(response.statusCode() < 400) {
      val code = (answer as? Map<*, *>)?.get("code")
      "$operationId failed with ${response.statusCode()}: $code ${ErrorCodes.ALL[code]}"
    }
    return answer
  }

  private fun encode(value: String?) = URLEncoder.encode(value, Charsets.UTF_8)
}
