package com.lorvono.bank;

import android.app.Application;

/** Keeps its instance for helpers without a context, such as CommonUtils. */
public class BankApplication extends Application {

    private static BankApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BankApplication getInstance() {
        return instance;
    }
}
