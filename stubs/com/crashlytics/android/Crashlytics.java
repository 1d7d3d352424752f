/*
 * Stand-in for the Crashlytics kit of the Fabric SDK, which no registry serves. It collects
 * nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
