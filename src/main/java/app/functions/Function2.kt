/*
 * Callable interface with two parameters, P1 and P2, and result R, invoked with call syntax.
 */
package app.functions

interface Function2<in P1, in P2, out R> : kotlin.Function<R> {
	operator fun invoke(p1: P1, p2: P2): R
}
