package net.evvavan.imgurbrowser.account.login;

/**
 * Interface used to notify a user that auth is finished
 */
public interface AuthenticationCallback {
    /**
     * Used to mark that the authentication was successful
     */
    public void authenticated();

    /**
     * Used to mark that the authentication failed
     */
    public void error();
}
