// Stand-in for Realm: the proxy interface that Realm generates for WebCall, under the short
// name WebCall implements, with the accessors WebCall overrides.
package io.realm;

public interface bs {
}
