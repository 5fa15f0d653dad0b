/*
 * Checks that the manifest registers AuthenticationService for the account-authenticator action in
 * this package. Binding it must return a binder that declares the IAccountAuthenticator interface,
 * the form AccountManager talks to.
 */
package com.zenrimex.cyvabex.accountsync;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {

    /** The account manager finds the service by its action and gets an authenticator's binder. */
    @Test
    public void bindingGivesTheAuthenticator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own services.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        assertEquals(AuthenticationService.class.getName(), info.serviceInfo.name);

        // onBind is called with the same action intent, as the account manager binds it.
        IBinder binder = Robolectric.buildService(AuthenticationService.class, bind).create().get().onBind(bind);
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }
}
