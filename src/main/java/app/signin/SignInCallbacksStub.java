/*
 * Passes a fixed interface descriptor to the inherited stub constructor and adds no behaviour.
 */
package app.signin;

import app.ipc.SignInCallbackStub;

public class SignInCallbacksStub extends SignInCallbackStub implements SignInCallbacks {

	public SignInCallbacksStub() {
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}
}
