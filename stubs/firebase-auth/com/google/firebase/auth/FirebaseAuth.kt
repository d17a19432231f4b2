// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which Maven Central does not
// serve. Firebase Auth is a Google sign-in service; this stand-in reaches no server and signs nobody in:
// currentUser stays null, signInWithCredential does nothing, signOut does nothing. It holds only the
// members that ui/settings/SettingsViewModel calls.
package com.google.firebase.auth

/** An auth credential as GoogleAuthProvider builds it; carried, never checked. */
class AuthCredential internal constructor(val provider: String, val idToken: String?, val accessToken: String?)

/** A signed-in Firebase user; with this stand-in there never is one. */
abstract class FirebaseUser {
    abstract fun delete()
}

class FirebaseAuth private constructor() {
    /** Always null: nobody is signed in. */
    val currentUser: FirebaseUser? get() = null

    /** Signs nobody in: the stand-in has no Firebase project to ask. */
    fun signInWithCredential(credential: AuthCredential) {}

    fun signOut() {}

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential("google.com", idToken, accessToken)
}
