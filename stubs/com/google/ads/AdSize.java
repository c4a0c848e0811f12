// Stand-in for the old Google AdMob banner SDK, which no registry serves here (see README).
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
