/*
 * Closes and clears ApiClient's shared progress dialog; with none open it does nothing.
 */
package com.zenrimex.cyvabex.tax.api;

class DismissProgressTask implements Runnable {
  @Override
  public void run() {
    if (ApiClient.progressDialog != null) {
      ApiClient.progressDialog.dismiss();
      ApiClient.progressDialog = null;
    }
  }
}
