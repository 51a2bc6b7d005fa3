/*
 * Declares an empty interface with no members.
 */
package online.minevo.subject1.mainActivity

interface ActivityCallbacks
