/*
 * Declares three parameter types and result R, but no invoke operator.
 */
package app.functions

interface Function3<in P1, in P2, in P3, out R> : kotlin.Function<R> {
}
