package tw.com.norvato;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Signature;

import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.spongycastle.operator.RuntimeOperatorException;

/**
 * ContentSigner that collects the data written to it and signs it with SHA1withRSA through the
 * "CHT" provider. One instance holds one buffer, so concurrent use would mix data from different
 * callers.
 */
class ChtContentSigner implements ContentSigner {
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private ChtRsaPrivateKey privateKey;

	public ChtContentSigner(ChtRsaPrivateKey privateKey) {
		// When the check reports tampering, construction fails with the shared licenseExpired
		// exception.
		if (LicenseGuard.isTampered()) {
			throw TokenException.licenseExpired;
		}
		this.privateKey = privateKey;
	}

	/**
	 * The stack trace goes to standard output, not to a logger.
	 */
	public void logException(Exception e) {
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		System.out.println("exception: " + errors.toString());
	}

	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		// This must name the same algorithm that getSignature uses. If it did not, the algorithm
		// identifier would not describe the signature bytes.
		return new DefaultSignatureAlgorithmIdentifierFinder()
				.find("SHA1withRSA");
	}

	@Override
	public OutputStream getOutputStream() {
		// Data written to this stream accumulates until getSignature is called. Callers must write
		// all of the content to be signed before asking for the signature.
		return buffer;
	}

	@Override
	public byte[] getSignature() {
		try {

			byte[] toBeSignedData = buffer.toByteArray();

			// The "CHT" provider must be registered. If it is not, the exception is caught below
			// and rethrown as a RuntimeOperatorException.
			Signature signer = Signature.getInstance("SHA1withRSA", "CHT");

			signer.initSign(privateKey);

			signer.update(toBeSignedData);

			byte[] signature = signer.sign();
			// The buffer is replaced after signing, so the next signature starts from empty input
			// instead of from the data already signed.
			buffer = new ByteArrayOutputStream();

			return signature;

		} catch (Exception ex) {
			logException(ex);
			buffer = new ByteArrayOutputStream();
			throw new RuntimeOperatorException("exception obtaining signature: " + ex.getMessage(), ex);

		}

	}

}
