/*
 * Stand-in for the FS SDK's DigestSig: a SHA1withRSA signature with a PKCS#1 key, and a PKCS#7
 * (CMS SignedData, no signed attributes) built around a signature made beforehand. Done with
 * spongycastle.
 */
package com.fs.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bc.asn1.pkcs.RSAPrivateKeyStructure;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import standin.crypto.SdkCrypto;

public class DigestSig {

	public static byte[] enginePureSign_RSAwithSHA1(byte[] data, RSAPrivateKeyStructure key) throws Exception {
		return SdkCrypto.sign(key.toPrivateKey(), "SHA1withRSA", data);
	}

	/**
	 * certificate: 簽章者憑證 DER；signature: 對 data 的 SHA1withRSA 簽章；attached: 是否內含本文
	 */
	public static byte[] composePKCS7(byte[] data, byte[] certificate, final byte[] signature, boolean attached) throws Exception {
		X509Certificate cert = SdkCrypto.certificate(certificate);
		final AlgorithmIdentifier algorithm = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA1withRSA");
		ContentSigner presigned = new ContentSigner() {
			private final ByteArrayOutputStream sink = new ByteArrayOutputStream();

			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return algorithm;
			}

			public OutputStream getOutputStream() {
				return sink;
			}

			public byte[] getSignature() {
				return signature;
			}
		};
		JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().setProvider(SdkCrypto.PROVIDER).build());
		builder.setDirectSignature(true);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(builder.build(presigned, cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		return gen.generate(new CMSProcessableByteArray(data), attached).getEncoded();
	}
}
