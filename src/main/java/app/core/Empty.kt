/*
 * Declares a member-less singleton object whose only content is its identity.
 */
package app.core

object Empty
