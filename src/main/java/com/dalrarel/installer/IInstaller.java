/*
 * Abstraction for installing a package file, reporting completion through a callback.
 */
package com.dalrarel.installer;

public interface IInstaller {
    void installPackage(String path, IInstallerCallback callback);
}
