/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.licensing.client;

/**
 * A license acquired from a license manager.
 */
public interface ILicense {
}
