/*
 * Describes the latest published app version, with update text, a store link and whether the
 * update is required.
 */
package com.rennotra.data.model

data class AppVersionInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val title: String,
    val message: String,
    val playStoreUrl: String,
    val required: Boolean,
    val updatedAt: String
) {
    /**
     * The comparison is strict, so equal codes return false: latest 12 against current 12 is not
     * newer.
     */
    fun isNewerThan(currentVersionCode: Int): Boolean =
        latestVersionCode > currentVersionCode
}
