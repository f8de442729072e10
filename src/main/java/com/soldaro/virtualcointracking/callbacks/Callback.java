/*
 * Declares a single-method listener that receives one String, named err, when invoked.
 */
package com.soldaro.virtualcointracking.callbacks;

public interface Callback {
    void onResult(String err);
}
