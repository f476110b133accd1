// Stand-in for the androidx data-binding runtime, which no package registry serves. inflate makes the
// binding class that data binding generates for the layout: row_fun_data -> <package>.databinding.RowFunDataBinding.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val view = inflater.inflate(layoutId, parent, false)
        if (attachToParent) parent!!.addView(view)
        val context = inflater.context
        // Reflection on the layout name picks the binding class, where androidx uses its generated
        // mapper.
        val className = context.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } + "Binding"
        @Suppress("UNCHECKED_CAST")
        return Class.forName("${context.packageName}.databinding.$className")
            .getConstructor(View::class.java).newInstance(view) as T
    }
}
