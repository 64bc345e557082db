// Stand-in for the Appwrite SDK that keeps accounts in memory: the endpoint and project are not used.
package io.appwrite

import android.content.Context

class Client(context: Context) {
    fun setEndpoint(endpoint: String): Client = this

    fun setProject(project: String): Client = this
}
