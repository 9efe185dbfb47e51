/*
 * Integer ids that name data-binding variables: 0 is _all, and each other variable name has its
 * own fixed number.
 */
package br.gov.tordetra.cnhe;

/**
 * Binding variable ids, as the data-binding build step generates them (names in alphabetical
 * order). The layouts name their variable "item".
 */
public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int selecionado = 2;

  public static final int texto = 3;
}
