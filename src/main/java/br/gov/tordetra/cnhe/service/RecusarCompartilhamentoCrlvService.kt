package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import e.b_2
import e.q.h
import e.q.l
import e.q.p

interface RecusarCompartilhamentoCrlvService {
    /**
     * The id fills the {id} path segment. The Authorization default builds a PreferencesStore when
     * the call is made, not when the interface is created.
     */
    @l("crlv/compartilhamento/{id}/recusar")
    fun recusarCompartilhamentoCrlv(@p("id") id: String,
                                    @h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                                    @h("X-ALIAS") alias: String = getDeviceName(),
                                    @h("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                                    @h("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.getInstance()
    ).token
    ): b_2<DefaultResponse>
}
