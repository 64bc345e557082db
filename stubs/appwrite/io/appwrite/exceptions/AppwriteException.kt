// Stand-in for the Appwrite SDK that keeps accounts in memory.
package io.appwrite.exceptions

/**
 * Only a message here; Appwrite's exception also carries code, type and response.
 */
class AppwriteException(message: String) : Exception(message)
