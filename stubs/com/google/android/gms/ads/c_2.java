/* Stand-in: the ad service's request under its shortened name; its builder a builds with a(). */
package com.google.android.gms.ads;

public class c_2 extends AdRequest {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
