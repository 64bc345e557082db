/*
 * Application subclass with no members, so it keeps the default Application behavior.
 */
package com.rennotra

import android.app.Application

class RennoTraApp : Application()
