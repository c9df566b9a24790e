/*
 * Adds an Activity extension that finds a NavController by view id.
 */
@file:JvmName("a_2")

package androidx.navigation

import android.app.Activity

fun Activity.findNavController(viewId: Int): NavController =
        Navigation.findNavController(this, viewId)
