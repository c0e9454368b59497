// Stand-in for the host's database connection settings.
package com.dorsadex.utils.security;

public class DatabaseProperties {
    private final String url;
    private final String username;
    private final String password;

    public DatabaseProperties(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
