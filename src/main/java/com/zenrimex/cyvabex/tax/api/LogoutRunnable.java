/*
 * A single stateless instance that calls LoginManager.logout; ResponseHandlerTask posts it after a
 * 401 response.
 */
package com.zenrimex.cyvabex.tax.api;

import com.cyvabex.ui.LoginManager;

class LogoutRunnable implements Runnable {
  private static final LogoutRunnable INSTANCE = new LogoutRunnable();

  private LogoutRunnable() {
  }

  public static Runnable getInstance() {
    return INSTANCE;
  }

  @Override
  public void run() {
    LoginManager.logout();
  }
}
