/*
 * Prepares the KeyManager's RSA key pair. It loads the stored Base64 keys when keyManager reports
 * stored ones; otherwise it generates a pair and saves both encodings to preferences. Any
 * exception leaves the fields as set so far and returns quietly.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.util.Base64;

import java.security.KeyPair;

class RsaKeyInitTask implements Runnable {
    final Context context;
    final KeyManager keyManager;

    RsaKeyInitTask(KeyManager keyManager, Context context) {
        this.keyManager = keyManager;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            if (this.keyManager.hasStoredKeys(this.context)) {
                this.keyManager.publicKey = KeyManager.decodePublicKey(this.keyManager, Prefs.getString(this.context, "pref_key_rsa_public", ""));
                this.keyManager.privateKey = KeyManager.decodePrivateKey(this.keyManager, Prefs.getString(this.context, "pref_key_rsa_private", ""));
                // Flag 2 is Base64.NO_WRAP, the same form that is saved on generation below, so
                // each string field holds one unbroken line.
                this.keyManager.publicKeyString = Base64.encodeToString(this.keyManager.publicKey.getEncoded(), 2);
                this.keyManager.privateKeyString = Base64.encodeToString(this.keyManager.privateKey.getEncoded(), 2);
                return;
            }
            // The fields are filled before saving, so a failed save still leaves keys in memory
            // but none stored for the next run.
            KeyPair keyPair = this.keyManager.generateKeyPair();
            this.keyManager.publicKey = keyPair.getPublic();
            this.keyManager.privateKey = keyPair.getPrivate();
            String pub = Base64.encodeToString(keyPair.getPublic().getEncoded(), 2);
            String priv = Base64.encodeToString(keyPair.getPrivate().getEncoded(), 2);
            this.keyManager.publicKeyString = pub;
            this.keyManager.privateKeyString = priv;
            Prefs.putString(this.context, "pref_key_rsa_public", pub);
            Prefs.putString(this.context, "pref_key_rsa_private", priv);
        } catch (Exception e) {
        }
    }
}
