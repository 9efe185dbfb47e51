/*
 * Serializable container of WalletDocument objects, at most one per type, with two timestamps kept
 * as text in the SIMPLE_DATE_FORMAT pattern. addDocument refuses a type that is already present
 * and stamps lastDocument. updateLastValidation stamps lastValidation, and the AsDate getters
 * parse either value back into a Date. Lookups walk the list and match through WalletDocument.is.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet;

import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletDocumentAlreadyExistsException;
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletDocumentNotFoundException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

public class Wallet implements Serializable {

	static final long serialVersionUID = 2367027534670740090L;
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String lastValidation = "";
	private String lastDocument = "";

	/**
	 * Stays null until something calls getDocuments. toString reads the field directly and prints
	 * null in that case.
	 */
	private List<WalletDocument> documents;

	private String getCurrentDateTime(){
		return SIMPLE_DATE_FORMAT.format(new Date());
	}

	private Date getDate(String strdate) throws ParseException {
		return SIMPLE_DATE_FORMAT.parse(strdate);
	}

	private List<WalletDocument> getDocuments(){
		if (documents == null) {
			documents = new ArrayList<WalletDocument>();
		}
		return documents;
	}

	private void updateLastDocument(){
		this.lastDocument = getCurrentDateTime();
	}

	public void updateLastValidation(){
		this.lastValidation = getCurrentDateTime();
	}

	/**
	 * Adiciona documento na carteira
	 *
	 * @param document o documento
	 * @throws WalletDocumentAlreadyExistsException
	 */
	@SneakyThrows
	public void addDocument(WalletDocument document) {
		// Duplicates are judged by type alone. @SneakyThrows lets the exception escape even if it
		// is checked.
		if (containsDocument(document.getType())) {
			throw new WalletDocumentAlreadyExistsException();
		}

		getDocuments().add(document);
		// lastDocument records when the latest document was added, not when one was read.
		updateLastDocument();
	}

	/**
	 *
	 * @param type o tipo do documento a ser encontrado
	 * @return <code>true</code> caso o documento seja encontrado
	 */
	public boolean containsDocument(String type) {
		// Linear scan that compares each document's getType with type through equals; a null type
		// never matches.
		for (WalletDocument document : getDocuments()) {
			if (document.is(type)) {
				return true;
			}
		}
		return false;
	}

    /**
	 * Obtém o documento
	 * 
	 * @param type o tipo do documento a ser obtido
	 * @return o documento
	 * @throws WalletDocumentNotFoundException
	 */
	@SneakyThrows
	public WalletDocument getDocument(String type) {
		// Checking first means a missing type throws WalletDocumentNotFoundException instead of
		// returning null.
		if (!containsDocument(type)) {
			throw new WalletDocumentNotFoundException();
		}

		for (WalletDocument document : getDocuments()) {
			if (document.is(type)) {
				return document;
			}
		}

		return null;
	}

	public String getLastDocument() {
		return lastDocument;
	}

	public Date getLastDocumentAsDate() {
		Date returnDate;

		// A string that doesn't match yyyy-MM-dd HH:mm:ss gives null instead of an exception.
		try {
			return getDate(lastDocument);
		} catch (ParseException e) {
			returnDate = null;
		}

		return returnDate;
	}

	public String getLastValidation() {
		return lastValidation;
	}

	public Date getLastValidationAsDate() {
		Date returnDate;

		try {
			return getDate(lastValidation);
		} catch (ParseException e) {
			returnDate = null;
		}

		return returnDate;
	}

	@Override
	public String toString() {
		return "Wallet{" +
				"lastDocument='" + lastDocument + '\'' +
				", lastValidation=" + lastValidation +
				", documents=" + documents +
				'}';
	}
}
