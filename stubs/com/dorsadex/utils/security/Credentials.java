// Stand-in for the host's user credentials.
package com.dorsadex.utils.security;

public class Credentials {
    private final String username;

    public Credentials(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
