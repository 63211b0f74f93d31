/*
 * Holds the fixed tables the client works from. These are every API operation with its HTTP method
 * and path template, the known error codes with their status and message, and the same operations
 * grouped by context.
 */
package ai.torlatia.sdk

data class Route(val context: String, val operationId: String, val method: String, val path: String)

data class ErrorInfo(val status: Int, val message: String)

object Routes {
  /**
   * Shared prefix of the table routes. TorlaTiaClient.request fills its {tenant}, {app} and
   * {table} slots.
   */
  private const val TABLE = "/tenants/{tenant}/apps/{app}/tables/{table}"

  val ALL = listOf(
    Route("apps", "createApp", "POST", "/tenants/{tenant}/apps"),
    Route("data", "getTableSchema", "GET", "$TABLE/schema"),
    Route("data", "listRows", "GET", "$TABLE/rows"),
    Route("data", "countRows", "POST", "$TABLE/rows/count"),
    Route("data", "getRow", "GET", "$TABLE/rows/{id}"),
    Route("data", "insertRow", "POST", "$TABLE/rows"),
    Route("data", "insertRows", "POST", "$TABLE/rows/bulk"),
    Route("data", "updateRow", "PATCH", "$TABLE/rows/{id}"),
    Route("data", "deleteRow", "DELETE", "$TABLE/rows/{id}"),
  )
}

object ErrorCodes {
  val ALL = mapOf(
    "UNAUTHORIZED" to ErrorInfo(401, "No token, or a bad one."),
    "NOT_FOUND" to ErrorInfo(404, "No such resource."),
  )
}

object ContextRoutes {
  val ALL = Routes.ALL.groupBy { it.context }
}
