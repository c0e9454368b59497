// Stand-in for the host's secure entry: a secret stored under an alias.
package com.dorsadex.bot.service;

public class SecureEntryDTO {
    private final String alias;
    private final String login;
    private final String password;

    public SecureEntryDTO(String alias, String login, String password) {
        this.alias = alias;
        this.login = login;
        this.password = password;
    }

    public String getAlias() {
        return alias;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
