/*
 * Callable interface with one parameter P1 and result R, invoked with call syntax.
 */
package app.functions

interface Function1<in P1, out R> : kotlin.Function<R> {
	operator fun invoke(p1: P1): R
}
