// Stand-in for the Appwrite SDK that keeps accounts in memory.
package io.appwrite

import java.util.UUID

object ID {
    fun unique(): String = UUID.randomUUID().toString().replace("-", "")
}
