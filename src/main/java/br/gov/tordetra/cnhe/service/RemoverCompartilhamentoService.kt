package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import e.q.b_2
import e.q.h
import e.q.p

interface RemoverCompartilhamentoService {
    /**
     * Only the id is required. Any default header can be replaced by passing it explicitly, for
     * example a token other than the stored one.
     */
    @b_2("crlv/compartilhamento/{id}")
    fun removerCompartilhamento(@p("id") id: String,
                                @h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                                @h("X-ALIAS") alias: String = getDeviceName(),
                                @h("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                                @h("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.getInstance()
    ).token
    ): e.b_2<DefaultResponse>
}
