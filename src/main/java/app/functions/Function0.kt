/*
 * Callable interface with no parameters and result R, invoked with call syntax.
 */
package app.functions

interface Function0<out R> : kotlin.Function<R> {
	operator fun invoke(): R
}
