package com.Login;

/** Gets the account server's reply to a registration (or the error), on the main thread. */
public interface GetRegisterCallBack {
    void done(String returnedUser);
}
