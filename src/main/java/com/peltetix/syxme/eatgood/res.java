/*
 * Single-method callback through which http hands its String array result back.
 */
package com.peltetix.syxme.eatgood;

public interface res {
    void processFinish(String[] output);
}
