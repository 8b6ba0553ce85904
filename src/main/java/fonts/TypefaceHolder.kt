/*
 * Lambda-compatible callback that receives a Typeface, or null.
 */
package fonts

import android.graphics.Typeface

fun interface TypefaceHolder {
    fun onTypeface(typeface: Typeface?)
}
