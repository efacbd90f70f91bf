/*
 * Keeps the login credentials encrypted at rest: they are turned into JSON with Gson, encrypted
 * with an AES/CBC/PKCS7 key held in the Android Keystore, and saved Base64-encoded in the default
 * shared preferences together with the IV. A lazily created shared instance fixes the key alias, a
 * random UUID stored in preferences on first use. Both register and getSecureCredentials first run
 * prepareSecureStore, which loads the keystore, creates the key if it is absent and sets up the
 * shared cipher for one direction; encrypting saves a new IV that the next decryption reads back.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings("WeakerAccess")
public final class SecureStore {

    private static final String KEYSTORE = "AndroidKeyStore";
    /**
     * Also used verbatim as the preferences key under which the generated alias is saved.
     */
    private static final String KEY_ALIAS_BASE = "eClinicalOS_%s_MyClinicalDiary";
    private static final String PREFERENCES_KEY_CREDENTIALS = "myclinicaldiary_auth_credentials";
    private static final String PREFERENCES_KEY_IV = "myclinicaldiary_auth_iv";
    private static SecureStore sharedInstance;
    /**
     * Set up anew by each prepareSecureStore call and then used by encryptString or decryptString.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    private final String keyAlias;
    private final SharedPreferences sharedPreferences;

    private SecureStore() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Optional.ofNullable(MyClinicalDiary.INSTANCE)
                .map(Context::getApplicationContext).orElse(null));
        // Reusing the saved alias keeps the same keystore key across launches; on first use a name
        // such as eClinicalOS_<random UUID>_MyClinicalDiary is generated and saved.
        keyAlias = Optional.ofNullable(sharedPreferences.getString(KEY_ALIAS_BASE, null))
                .orElseGet(() -> {
                    String keyAlias = String.format(KEY_ALIAS_BASE, UUID.randomUUID());
                    sharedPreferences.edit().putString(KEY_ALIAS_BASE, keyAlias).apply();
                    return keyAlias;
                });
    }

    /**
     * Removes only the ciphertext; the IV, the alias and the keystore key stay, so a later
     * register reuses the same key.
     */
    public static void clearSavedCredentials() {
        PreferenceManager.getDefaultSharedPreferences(Optional.ofNullable(MyClinicalDiary.INSTANCE)
                .map(Context::getApplicationContext).orElse(null))
                .edit()
                .remove(PREFERENCES_KEY_CREDENTIALS)
                .apply();
    }

    public static SecureStore getSharedInstance() {
        return Optional.ofNullable(sharedInstance).orElseGet(() -> sharedInstance = new SecureStore());
    }

    public static boolean userRegistered(@NonNull Context context) {
        // Reports registration from the presence of non-empty ciphertext, without trying to
        // decrypt it.
        return TextUtils.isNotEmpty(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREFERENCES_KEY_CREDENTIALS, null));
    }

    public LoginCredentials getSecureCredentials() {
        prepareSecureStore(Cipher.DECRYPT_MODE);
        String secureString = sharedPreferences.getString(PREFERENCES_KEY_CREDENTIALS, "");
        // A failed decryption gives null, and Gson returns null for null input, so callers receive
        // null rather than an exception.
        String clearText = decryptString(secureString);
        return GsonUtils.getGson().fromJson(clearText, LoginCredentials.class);
    }

    public boolean register(LoginCredentials dataToStore) {
        // Runs left to right and stops at the first false: a failing setup skips the null check
        // and the write.
        return prepareSecureStore(Cipher.ENCRYPT_MODE)
                && dataToStore != null
                && addCredentialsToPrefs(dataToStore);
    }

    private boolean addCredentialsToPrefs(LoginCredentials dataToStore) {
        String encryptedString = encryptString(GsonUtils.getGson().toJson(dataToStore));
        // A failed encryption keeps the stored credentials and reports the failure.
        if (encryptedString == null) {
            return false;
        }
        sharedPreferences.edit().putString(PREFERENCES_KEY_CREDENTIALS, encryptedString).apply();
        return true;
    }

    private boolean createNewKey() {
        try {
            // The key is generated only once per alias; later calls reuse the stored one.
            if (!keyStore.containsAlias(keyAlias)) {
                KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);

                KeyGenParameterSpec keyGenSpec = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(false)
                        .build();

                keyGen.init(keyGenSpec);
                keyGen.generateKey();
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    private String decryptString(String base64input) {
        try {
            byte[] encryptedDataBase64 = Base64.decode(base64input, Base64.NO_WRAP);
            // Decoding without line wrapping matches encryptString, and both sides use the
            // platform default charset for the bytes.
            return new String(cipher.doFinal(encryptedDataBase64));
        } catch (Exception e) {
            return null;
        }
    }

    private String encryptString(String string) {
        try {
            byte[] encryptedData = cipher.doFinal(string.getBytes());
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean initCipher(@CipherMode int cipherMode) {
        try {
            cipher = Cipher.getInstance(String.format("%s/%s/%s", KeyProperties.KEY_ALGORITHM_AES, KeyProperties.BLOCK_MODE_CBC, KeyProperties.ENCRYPTION_PADDING_PKCS7));
            keyStore.load(null);
            // Keystore entries have no password, hence the null.
            SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
            if (cipherMode == Cipher.ENCRYPT_MODE) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                // Each encryption gets a fresh IV from the keystore, and the saved IV always
                // belongs to the most recent encryption setup, which decryption relies on.
                sharedPreferences.edit().putString(PREFERENCES_KEY_IV, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)).apply();
            } else if (cipherMode == Cipher.DECRYPT_MODE) {
                // Rebuilds the IV saved by the last encryption setup; ciphertext and IV must come
                // from the same one.
                byte[] iv = Base64.decode(sharedPreferences.getString(PREFERENCES_KEY_IV, ""), Base64.NO_WRAP);
                IvParameterSpec ivParams = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean initKeyStore() {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE);
            keyStore.load(null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            return false;
        }
        return true;
    }

    private boolean prepareSecureStore(@CipherMode int cipherMode) {
        // Stops at the first failing step, so no cipher is set up without a loaded keystore and a
        // key.
        return initKeyStore() && createNewKey() && initCipher(cipherMode);
    }

    @IntDef({Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE, Cipher.WRAP_MODE, Cipher.UNWRAP_MODE})
    @Retention(RetentionPolicy.SOURCE)
    @interface CipherMode {}
}
