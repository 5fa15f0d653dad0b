// Stand-in for PermissionsDispatcher's GrantableRequest (permissions.dispatcher), which no
// registry here serves: a request held until its permissions are granted.
package permissions.dispatcher;

public interface GrantableRequest {

    void grant();
}
