// Stand-in for Anko (not served here): the two view helpers the app uses.
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

/** Write-only: sets the view's background from a drawable resource. */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource cannot be read")
    set(value) = setBackgroundResource(value)

const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT
