/*
 * Carries one flag telling subscribers whether the user is now logged in or out.
 */
package net.evvavan.imgurbrowser.events;

/**
 * EventBusHolder class for login status
 */
public class LoginEvent {
    private boolean mLogin;

    public LoginEvent(boolean login) {
        this.mLogin = login;
    }

    public boolean isLogin() {
        return mLogin;
    }
}
