package com.lorbefen.mall.event;

/**
 * Posted after login, register or bind. loginContext holds the "loginContext" extra of the screen
 * that asked for the login, or HomeFragment.TAG.
 */
public class LoginEvent {
    public String loginContext;

    public LoginEvent(String loginContext) {
        this.loginContext = loginContext;
    }
}
