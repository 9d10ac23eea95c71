/*
 * Stand-in for Fabric's Kit, the type of what Fabric.with is given (Crashlytics). Fabric is not
 * served by a registry reached here.
 */
package io.fabric.sdk.android;

/**
 * No abstract members here, unlike Fabric's Kit.
 */
public abstract class Kit
{
}
