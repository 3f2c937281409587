package cn.org.bjca.jni.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import cn.org.bjca.exception.HashException;
import cn.org.bjca.framework.SuperUtil;
import evtetro.BjcaApiEngine;

/**
 * Digests for the JNI engine path, in the engine's hash codes: 3 = SHA-1, 2 = SHA-256. The engine
 * has no hash call, so the digest is computed in Java.
 */
public class HashUtil extends SuperUtil {

    public HashUtil(String appName) {
        super(appName);
    }

    /** Digest of the first len bytes of data. */
    public byte[] BJS_HashBytes(BjcaApiEngine engine, long hashAlg, byte[] data, int len) throws HashException {
        if (hashAlg != 3 && hashAlg != 2) {
            errorlog("unknown hash algorithm " + hashAlg);
            debuglog("unknown hash algorithm " + hashAlg);
            throw new HashException("unknown hash algorithm " + hashAlg);
        }
        // cn.org.bjca.utils.HashUtil reads 2 as SHA-256 and any other code as SHA-1
        byte[] digest = new cn.org.bjca.utils.HashUtil(applicationName).BJS_HashBytes(hashAlg, Arrays.copyOf(data, len));
        if (digest == null) {
            errorlog("hash failed");
            debuglog("hash failed");
            throw new HashException("hash failed");
        }
        return digest;
    }

    /** Digest of the whole file (cn.org.bjca.utils.HashUtil's BJS_HashFile follows the configuration, not the code). */
    public byte[] BJS_HashFile(BjcaApiEngine engine, int hashAlg, String filePath) throws HashException {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(filePath));
        } catch (IOException e) {
            errorlog("cannot read " + filePath, e);
            debuglog("cannot read " + filePath, e);
            throw new HashException("cannot read " + filePath, e);
        }
        return BJS_HashBytes(engine, hashAlg, data, data.length);
    }
}
