// Stand-in for the Appwrite SDK that keeps accounts in memory.
package io.appwrite.models

/**
 * Only id, email and prefs; Appwrite's User carries many more fields.
 */
data class User<T>(val id: String, val email: String, val prefs: T)
