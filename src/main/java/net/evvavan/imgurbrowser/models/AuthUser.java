package net.evvavan.imgurbrowser.models;

/**
 * The signed-in user's tokens, stored by LoginManager in user.json.
 */
public class AuthUser {
    public String token;
    public String username;
    public String refresh_token;

    public String getUsername() {
        return username;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
