// Stand-in for com.skyhope.showmoretextview.ShowMoreTextView (a library not served here): a plain TextView
// that shows its whole text.
package com.skyhope.showmoretextview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ShowMoreTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
