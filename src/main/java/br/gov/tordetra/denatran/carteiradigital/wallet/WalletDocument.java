/*
 * Abstract wallet document holding binary items keyed by integer index; subclasses supply the type
 * string that Wallet uses to tell documents apart. addItem refuses an index that is already
 * present, and getItem refuses one that is absent, both by throwing exceptions.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet;

import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletItemAlreadyExistsException;
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletItemNotFoundException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public abstract class WalletDocument implements Serializable {

	static final long serialVersionUID = 2367027534670740091L;

	/**
	 * Created lazily by getItems, which every item method goes through.
	 */
	private Map<Integer, byte[]> items;

	private Map<Integer, byte[]> getItems(){
		if (items == null) {
			items = new HashMap<>();
		}
		return items;
	}

    /**
     * Adiciona um item ao documento
     * 
     * @param index o índice do item a ser adicionado
     * @param item o item a ser adicionado
     */
	@SneakyThrows
	public void addItem(Integer index, byte[] item) {
		// A null index is accepted once, since HashMap allows a null key.
		if (containsItem(index)) {
			throw new WalletItemAlreadyExistsException();
		}
		getItems().put(index, item);
	}

    /**
     * Retorna <code>true</code> caso seja encontrado um item
     *
     * @param index o índice do item a ser encontrado
     * @return <code>true</code> caso o item seja encontrado
     */
	public boolean containsItem(Integer index) {
		return getItems().containsKey(index);
	}

	/**
	 * Obtém o item
	 * 
	 * @param index o índice do item a ser obtido
	 * @return o item
	 * @throws WalletItemNotFoundException
	 */
	@SneakyThrows
	public byte[] getItem(Integer index) {
		if (!containsItem(index)) {
			// Because the check uses the key, a stored null array is returned, while an absent
			// index throws.
			throw new WalletItemNotFoundException();
		}
		return getItems().get(index);
	}

	public abstract String getType();

	public boolean is(String type){
		// getType must not return null, or this throws NullPointerException.
		return getType().equals(type);
	}

	@Override
	public String toString() {
		return "WalletDocument{" +
				"type=" + getType() +
				'}';
	}
}
