/*
 * Holds a person's identification data, all of it nullable, including a nested Documento and
 * Endereco. The data is parcelled by hand: strings are written directly, and each nested object is
 * preceded by an int flag so that a null can be restored. createFromParcel must read in the same
 * order writeToParcel writes.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class DadosIdentificador(

    val nome: String?,
    val nomeMae: String?,
    val identificador: Documento?,
    val dataNascimento: String?,
    val sexo: String?,
    val nacionalidade: String?,
    val localidadeNascimento: String?,
    val endereco: Endereco?

): Parcelable {

    override fun describeContents(): Int = 0

    /**
     * A nested object is written as 1 followed by its own fields, inline in the same parcel, or as
     * a single 0 when it is null. The reader checks this flag to decide whether to build the
     * object.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nome)
        dest.writeString(nomeMae)
        if (identificador != null) {
            dest.writeInt(1)
            identificador.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(dataNascimento)
        dest.writeString(sexo)
        dest.writeString(nacionalidade)
        dest.writeString(localidadeNascimento)
        if (endereco != null) {
            dest.writeInt(1)
            endereco.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<DadosIdentificador> {

        /**
         * When the presence flag is non-zero, reading is handed to the nested type's CREATOR at
         * the current parcel position. That type must therefore read exactly the fields its
         * writeToParcel wrote, or every later field shifts.
         */
        override fun createFromParcel(source: Parcel): DadosIdentificador {

            return DadosIdentificador(
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) Documento.CREATOR.createFromParcel(source) else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) Endereco.CREATOR.createFromParcel(source) else null
            )

        }

        override fun newArray(size: Int): Array<DadosIdentificador?> = arrayOfNulls(size)

    }

}
