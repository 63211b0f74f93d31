/*
 * Runs against the base URL in the first argument. It creates an app, inserts two rows into
 * orders, prints every row as it streams in, then prints the row count.
 */
import ai.torlatia.sdk.TorlaTiaKotlinClient
import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) = runBlocking<Unit> {
  val client = TorlaTiaKotlinClient(args[0], token = "example-token", defaultTenantId = "acme")
  println("app: " + client.apps.create(mapOf("name" to "shop")))
  val orders = client.tenant("acme").app("shop").data().table("orders")
  orders.insertMany(listOf(mapOf("item" to "cake", "qty" to 1), mapOf("item" to "jam", "qty" to 3)))
  orders.listAll().collect { println("row: " + it.row) }
  println("count: " + orders.count())
}
