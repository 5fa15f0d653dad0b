/*
 * Realm transaction that finds the first RecommendContact with the stored uid whose isNew flag is
 * set and clears it; nothing changes when none matches.
 */
package com.zenrimex.cyvabex.data2;

import io.realm.Realm;

final class ClearNewFlagTransaction implements Realm.Transaction {
  private final String uid;

  @Override
  public final void execute(Realm realm) {
    String uid = this.uid;


    RecommendContact recommendContact = realm.where(RecommendContact.class).equalTo("uid", uid).equalTo("isNew", Boolean.valueOf(true)).findFirst();
    if(recommendContact != null)
      recommendContact.setNew(false);

  }

  ClearNewFlagTransaction(String uid) {
    this.uid = uid;
  }
}
