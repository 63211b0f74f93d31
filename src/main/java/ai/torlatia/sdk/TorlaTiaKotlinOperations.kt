/*
 * Declares nine holder classes in one object. Each keeps only the TorlaTiaKotlinClient it was
 * built with and adds no operations of its own.
 */
package ai.torlatia.sdk

object TorlaTiaKotlinOperations {
  class Apps(val client: TorlaTiaKotlinClient)
  class Identity(val client: TorlaTiaKotlinClient)
  class Tenants(val client: TorlaTiaKotlinClient)
  class Authz(val client: TorlaTiaKotlinClient)
  class Audit(val client: TorlaTiaKotlinClient)
  class Gateway(val client: TorlaTiaKotlinClient)
  class Cost(val client: TorlaTiaKotlinClient)
  class Data(val client: TorlaTiaKotlinClient)
  class Deployments(val client: TorlaTiaKotlinClient)
}
