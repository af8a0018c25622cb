/*
 * Receives the result of an install as an integer error code.
 */
package com.dalrarel.installer;

public interface IInstallerCallback {
    void finishInstall(int error);
}
