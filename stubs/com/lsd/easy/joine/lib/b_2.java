package com.lsd.easy.joine.lib;

/**
 * Stand-in for the Wi-Fi provisioning helper's listener for a plug's report (not served), names as
 * the code calls them: made with the address that d() of WifiAdmin gives and a listener b_3 that
 * is told a result a_2. a() opens, c() receives in the background, d() stops, b() closes. The
 * bodies are plain until the plug setup is built (its networking is specified there).
 */
public class b_2 {

    /**
     * A plug's report: a is 0 when a plug answered and -1 on a timeout, b the plug's MAC in 12
     * hex digits.
     */
    public static class a_2 {
        public int a;
        public String b;
    }

    public interface b_3 {
        void a(a_2 result);
    }

    private final String address;
    private final b_3 listener;

    public b_2(String address, b_3 listener) {
        this.address = address;
        this.listener = listener;
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
