package com.Login;

/** A user of the account server: the email is the name, with its password. */
public class User {
    final String email;
    final String password;

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
