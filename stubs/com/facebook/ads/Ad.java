package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad type (the served SDK loads its code at run time
 * and can't run here).
 */
public interface Ad {
    void destroy();
}
