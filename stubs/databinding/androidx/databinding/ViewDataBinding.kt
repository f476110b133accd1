// Stand-in for the androidx data-binding runtime, which no package registry serves: the base of the
// binding classes, holding the inflated layout's root view.
package androidx.databinding

import android.view.View

/**
 * Only root here; the androidx class also binds variables and lifecycle owners.
 */
abstract class ViewDataBinding(val root: View)
