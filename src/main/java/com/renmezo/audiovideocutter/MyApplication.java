package com.renmezo.audiovideocutter;

import android.app.Application;

import b.a.b.a.g;
import b.a.b.a.n;
import b.a.b.a.t.b_2;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        g instance = g.a(this);
        try {
            // The listener overrides only forward or are empty; exceptions during registration are
            // printed and do not stop application startup.
            instance.a(new n() {
                @Override
                public void b() {
                    super.b();
                }

                @Override
                public void n() {
                    super.n();
                }

                @Override
                public void a() {
                }

                @Override
                public void c() {
                }
            });
        } catch (b_2 e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
