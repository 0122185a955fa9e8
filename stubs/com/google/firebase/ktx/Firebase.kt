// Stand-in for Firebase's KTX entry object (Firebase is not served): the receiver of Firebase.analytics/firestore/dynamicLinks.
package com.google.firebase.ktx

object Firebase
