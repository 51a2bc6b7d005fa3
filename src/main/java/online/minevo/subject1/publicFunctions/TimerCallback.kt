/*
 * Declares the single callback a timer calls when time runs out.
 */
package online.minevo.subject1.publicFunctions

interface TimerCallback {
    fun onTimeUp()
}
