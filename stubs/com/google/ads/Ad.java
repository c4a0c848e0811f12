// Stand-in for the old Google AdMob banner SDK, which no registry serves here (see README).
package com.google.ads;

public interface Ad {
    void stopLoading();
}
