// Stand-in for a Fabric kit, which can't be had here.
package io.fabric.sdk.android;

public abstract class Kit {
}
