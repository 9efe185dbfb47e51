/*
 * Declares a class with no properties or methods, so its instances carry no data.
 */
package br.gov.tordetra.cnhe.entities

class CRLVItemTerceiro
