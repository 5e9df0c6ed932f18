package com.lorbefen.mall.event;

/**
 * Posted after login, register or bind. loginCotext (spelt as its readers spell it) is the
 * loginContext extra of the screen that asked for the login, or HomeFragment.TAG.
 */
public class LoginEvent {
    public String loginCotext;

    public LoginEvent(String loginCotext) {
        this.loginCotext = loginCotext;
    }
}
