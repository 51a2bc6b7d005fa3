/*
 * Inflates activity_main with no parent and exposes its root; the private constructor leaves
 * inflate as the only entry point.
 */
package online.minevo.subject1.databinding

import android.view.LayoutInflater
import android.view.View
import online.minevo.subject1.R

class ActivityMainBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
