// Stand-in for Realm: the proxy interface that Realm generates for WebCall, under the short
// name WebCall implements, with the accessors WebCall overrides.
package io.realm;

public interface bs {
    String realmGet$wid();

    String realmGet$url();

    void realmSet$url(String url);

    int realmGet$type();

    void realmSet$type(int type);

    String realmGet$pwd();

    void realmSet$pwd(String pwd);

    String realmGet$name();

    void realmSet$name(String name);

    String realmGet$thumbnail();

    void realmSet$thumbnail(String thumbnail);

    String realmGet$thumbnailLocal();

    void realmSet$thumbnailLocal(String thumbnailLocal);

    String realmGet$label();

    void realmSet$label(String label);

    String realmGet$description();

    void realmSet$description(String description);

    RealmList realmGet$logs();

    boolean realmGet$removed();

    void realmSet$removed(boolean removed);

    long realmGet$timestamp();

    void realmSet$timestamp(long timestamp);
}
