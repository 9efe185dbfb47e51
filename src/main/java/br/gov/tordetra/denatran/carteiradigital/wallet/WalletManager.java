/*
 * Reads and writes a Wallet as a file holding its Java serialization, encrypted with a key built
 * from a secret string. open decrypts and deserializes an existing file, or returns a new empty
 * Wallet when the file is absent. close stamps the validation time, serializes, encrypts and
 * overwrites the file. updateValidation combines both steps for a file that must already exist.
 * Every failure is wrapped in a WalletException whose type names the step that failed.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet;

import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletException;
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletExceptionType;
import br.gov.tordetra.denatran.carteiradigital.wallet.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public final class WalletManager {
	private final String CHARSET_NAME = "UTF-8";
	/**
	 * Not final, so getInstance(String) can set it on a fresh instance; the shared instance keeps
	 * Blowfish.
	 */
	private String ALGORITHM = "Blowfish";
	/**
	 * Shared instance returned by getInstance() with the default algorithm.
	 */
	private static WalletManager instance = new WalletManager();

	private WalletManager() {
	}

	private byte[] decrypt(String key, byte[] data) throws WalletException {
		try {
			// The key bytes are the secret's UTF-8 encoding, so the same string must be passed to
			// open and close.
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(CHARSET_NAME), ALGORITHM);
			// Only the algorithm name is given, so mode and padding are the provider's defaults.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Any failure here, such as an unknown algorithm or bad data, becomes a DECRYPT
			// WalletException.
			throw new WalletException("Falha ao descriptografar dados", WalletExceptionType.DECRYPT, e);
		}
	}

	private byte[] encrypt(String key, byte[] data) throws WalletException {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(CHARSET_NAME), ALGORITHM);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new WalletException("Falha ao criptografar dados", WalletExceptionType.ENCRYPT, e);
		}
	}

	/**
	 * Obtém uma instância do gerenciador de carteiras com o algoritmo informado.
	 * Caso seja necessário configurar o algoritmo.
	 *
	 * @param algorithm o algoritmo de criptografia
	 * @return gerenciador de carteiras
	 */
	public static WalletManager getInstance(String algorithm) {
		// Builds a new manager on every call instead of returning the shared one.
		WalletManager walletManager = new WalletManager();
		walletManager.ALGORITHM = algorithm;
		return walletManager;
	}

	/**
	 * Obtém uma instância do gerenciador de carteiras.
	 * Deve ser utilizado sempre que não for necessário configurar o algoritmo para
	 * realizar a manipulação no arquivo
     *
	 * @return o gerenciador de carteira
	 */
	public static WalletManager getInstance() {
		return instance;
	}

	/**
	 * Abre a carteira
	 * 
	 * @param path    o caminho do arquivo de carteira
	 * @param secret  a chave secreta
	 * @return a carteira
	 * @throws WalletException
	 */
	@SneakyThrows
	public Wallet open(String path, String secret) {
		Wallet wallet;

		File f = new File(path);
		// A missing file isn't an error here: the caller gets an empty Wallet, and nothing is
		// written until close.
		if (!f.exists()) {
			wallet = new Wallet();
		} else {
			try {
				byte[] cipherData = decrypt(secret, FileUtils.asByteArray(f));
				ByteArrayInputStream bais = new ByteArrayInputStream(cipherData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// The cast assumes the decrypted stream holds a Wallet.
				wallet = (Wallet) ois.readObject();
				ois.close();
			} catch (IOException e) {
				throw new WalletException("Falha ao ler carteira", WalletExceptionType.FILE_IO, e);
			} catch (ClassNotFoundException e) {
				throw new WalletException("Falha ao processar conteúdo da carteira", WalletExceptionType.WALLET_CLASS, e);
			}
		}
		return wallet;
	}

	/**
	 * Fecha a carteira
	 * 
	 * @param wallet  a carteira
	 * @param path    o caminho do arquivo de carteira
	 * @param secret  a chave secreta
	 * @throws WalletException
	 */
	@SneakyThrows
	public void close(Wallet wallet, String path, String secret){
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 ObjectOutputStream oos = new ObjectOutputStream(baos)) {
				// Stamped before serialization, so the saved file carries the new lastValidation.
				wallet.updateLastValidation();
				oos.writeObject(wallet);
				// The flush pushes buffered object data into baos before its bytes are read.
				oos.flush();
				byte[] cipherData = encrypt(secret, baos.toByteArray());
				// The file is opened, and so emptied, only once the data is encrypted.
				try (FileOutputStream fos = new FileOutputStream(path)) {
					fos.write(cipherData);
					fos.flush();
				}
			} catch (IOException e) {
				throw new WalletException("Falha ao gravar arquivo", WalletExceptionType.FILE_IO, e);
			}
	}

	/**
	 * Atualiza a data da última validação
	 *
	 * @param path o caminho do arquivo de carteira
	 * @param secret a chave secreta
	 */
	@SneakyThrows
	public void updateValidation(String path, String secret) {
		// Unlike open, a missing file throws WALLET_NOT_FOUND instead of creating a wallet.
		File f = new File(path);
		if (!f.exists()) {
			throw new WalletException("Carteira não encontrada", WalletExceptionType.WALLET_NOT_FOUND);
		}

		try {
			byte[] cipherData = decrypt(secret, FileUtils.asByteArray(f));
			try (ByteArrayInputStream bais = new ByteArrayInputStream(cipherData);
				 ObjectInputStream ois = new ObjectInputStream(bais)){
				Wallet wallet = (Wallet) ois.readObject();
				wallet.updateLastValidation();
				// Re-encrypts the wallet and rewrites the same path with the same secret; close
				// also stamps the time again.
				close(wallet, path, secret);
			}
		} catch (IOException e) {
			throw new WalletException("Falha ao ler carteira", WalletExceptionType.FILE_IO, e);
		} catch (ClassNotFoundException e) {
			throw new WalletException("Falha ao processar conteúdo da carteira", WalletExceptionType.WALLET_CLASS, e);
		}
	}
}
