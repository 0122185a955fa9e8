/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package burgerking.id.android.dialogs

interface DialogMarker
