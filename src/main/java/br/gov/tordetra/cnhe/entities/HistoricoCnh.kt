/*
 * Carries a licence history record and flattens it into an Android Parcel so it can be passed
 * between components. writeToParcel writes the three strings first and then, for each nested
 * object, an int marker (1 present, 0 null) followed by that object's own parcel data. The nested
 * Creator reads the same sequence back in the same order. Any change to fields or their order has
 * to be made in both methods, or every later read will land on the wrong bytes.
 */
package br.gov.tordetra.cnhe.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class HistoricoCnh(
    val numeroRegistro: String?,
    val numeroFormularioCNH: String?,
    val cpf: String?,
    val dadosIdentificador: DadosIdentificador?,
    val pid: Pid?,
    val habilitacaoEstrangeira: HabilitacaoEstrangeira?,
    val habilitacao: Habilitacao?,
    val bloqueios: List<Bloqueio>?,
    val imagens: Imagens?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument is not forwarded, and nested objects are always written with flags 0;
     * only the presence markers and the nested data reach the parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(numeroRegistro)
        dest.writeString(numeroFormularioCNH)
        dest.writeString(cpf)
        // The 1/0 marker lets createFromParcel tell a null child apart from a present one before
        // it calls that child's CREATOR.
        if (dadosIdentificador != null) {
            dest.writeInt(1)
            dadosIdentificador.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (pid != null) {
            dest.writeInt(1)
            pid.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (habilitacaoEstrangeira != null) {
            dest.writeInt(1)
            habilitacaoEstrangeira.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (habilitacao != null) {
            dest.writeInt(1)
            habilitacao.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // The list is written as marker, count, then each item. A list of two gives 1, 2, item,
        // item. An empty list gives 1, 0, so on reading it comes back as an empty list rather than
        // null.
        if (bloqueios != null) {
            dest.writeInt(1)
            dest.writeInt(bloqueios.size)
            for (b in bloqueios) {
                b.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        if (imagens != null) {
            dest.writeInt(1)
            imagens.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

    }

    class Creator : Parcelable.Creator<HistoricoCnh> {
        /**
         * Reads fields in exactly the order writeToParcel wrote them, checking each marker before
         * building a nested object.
         */
        override fun createFromParcel(source: Parcel): HistoricoCnh {

            var listBloqueios:ArrayList<Bloqueio>?

            val _numeroRegistro = source.readString()
            val _numeroFormularioCNH = source.readString()
            val _cpf = source.readString()
            var _dadosIdentificador: DadosIdentificador? = null
            if (source.readInt() != 0) {
                _dadosIdentificador = DadosIdentificador.CREATOR.createFromParcel(source)
            }
            var _pid: Pid? = null
            if (source.readInt() != 0) {
                _pid = Pid.CREATOR.createFromParcel(source)
            }
            var _habilitacaoEstrangeira: HabilitacaoEstrangeira? = null
            if (source.readInt() != 0) {
                _habilitacaoEstrangeira = HabilitacaoEstrangeira.CREATOR.createFromParcel(source)
            }
            var _habilitacao: Habilitacao? = null
            if (source.readInt() != 0) {
                _habilitacao = Habilitacao.CREATOR.createFromParcel(source)
            }

            var _bloqueios: MutableList<Bloqueio>? = null

            // The second readInt is the item count written by writeToParcel. It is used both to
            // presize the ArrayList and as the loop counter.
            if (source.readInt() != 0) {
                var i = source.readInt()
                listBloqueios = ArrayList<Bloqueio>(i)
                // Counts down from the stored size, so a count of 0 leaves the list empty and the
                // loop body never runs.
                while (i != 0) {
                    val bloqueio : Bloqueio = Bloqueio.CREATOR.createFromParcel(source)
                    listBloqueios.add(bloqueio)
                    i--
                }
                _bloqueios = listBloqueios
            }
            var _imagens: Imagens? = null
            if (source.readInt() != 0) {
                _imagens = Imagens.CREATOR.createFromParcel(source)
            }
            return HistoricoCnh(
                _numeroRegistro,
                _numeroFormularioCNH,
                _cpf,
                _dadosIdentificador,
                _pid,
                _habilitacaoEstrangeira,
                _habilitacao,
                _bloqueios,
                _imagens
            )
        }

        override fun newArray(size: Int): Array<HistoricoCnh?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @Suppress("DEPRECATED")
        @JvmField
        val CREATOR = Creator()
    }
}
