// Stand-in for the Play services Api token (play-services-base needs the Play services app at run time): names an API added to a client.
package com.google.android.gms.common.api;

public final class Api {
}
