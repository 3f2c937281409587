/*
 * Writes a private key and its certificate into a new JKS keystore file, creating the target
 * directory first. jksGenerator builds the keystore in memory, adds one key entry under the given
 * alias, and stores the keystore with the store password; the entry itself is protected by the
 * separate key password. main runs that flow with fixed file paths and passwords, then reads the
 * stored certificate back out.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.framework.Log;
import cn.org.bjca.utils.GetPathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * jks证书仓库生成
 */
public class JKSUtil extends Log {

    public JKSUtil() {
        super("JKSUtil");
    }

    /**
     * 根据私钥和证书，生成jks仓库
     */
    public void jksGenerator(String filePath,String jksAlias,
                             PrivateKey privateKey, String keyPassword,String storePassword,
                             X509Certificate cert) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException {
        String dirPath;
        // KeyStore requires a certificate chain for a private key entry; this one holds only the
        // given certificate, so no issuer certificates are stored.
        X509Certificate[] caCertChain = new X509Certificate[1];
        caCertChain[0] = cert;
        KeyStore ks1 = KeyStore.getInstance("JKS");
        // load(null, null) initialises an empty keystore; without it setKeyEntry throws
        // KeyStoreException because the store is uninitialised.
        ks1.load(null,null);
        ks1.setKeyEntry(jksAlias, privateKey, keyPassword.toCharArray(), caCertChain);
        dirPath = GetPathUtil.getDirPathFromFilePath(filePath);
        GetPathUtil.confirmDir(dirPath);
        // The stream is closed by try-with-resources, and an existing file at filePath is
        // overwritten.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            ks1.store(fos, storePassword.toCharArray());
        }
    }


    public static void main(String[] args){

        try {
            JKSUtil jksU = new JKSUtil();
            cn.org.bjca.utils.FileUtil fileUtil = new cn.org.bjca.utils.FileUtil("");

            byte[] cert =  fileUtil.readFile("c:/123.der");
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            InputStream ois = new ByteArrayInputStream(cert);
            X509Certificate x509Cert = (X509Certificate) oCf.generateCertificate(ois);

            KeyPairUtil keyPairUtil = new KeyPairUtil("");
            keyPairUtil.generatorKeyPair();
            PrivateKey privateKey = keyPairUtil.getPrivateKey();


            // Round-trips the key through Java serialization, so the stored key is a deserialized
            // copy of the generated one.
            ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutStream);
            oos.writeObject(privateKey);
            byte[] realPrivateKeyObjByte = byteArrayOutStream.toByteArray();
            InputStream in = new ByteArrayInputStream(realPrivateKeyObjByte);
            ObjectInputStream oIn = new ObjectInputStream(in);
            PrivateKey privateKeyO = (PrivateKey) oIn.readObject();


            jksU.jksGenerator("c:/test.jks","testKey",privateKeyO,"111111","111111",x509Cert);

            // Reopens the written file with the store password and exports the certificate under
            // the alias, which shows the entry can be read back.
            KeyStore keyStore = KeyStore.getInstance("JKS");
            FileInputStream oFis = new FileInputStream("c:/test.jks");
            keyStore.load(oFis, "111111".toCharArray());
            Certificate certGet = keyStore.getCertificate("testKey");
            byte[] certGetByte = certGet.getEncoded();

            fileUtil.writeFile(certGetByte,"c:/test2.der");

        } catch (Exception e) {
            e.printStackTrace();
        }



    }



}
