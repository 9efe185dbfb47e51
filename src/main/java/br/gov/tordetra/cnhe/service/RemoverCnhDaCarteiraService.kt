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

interface RemoverCnhDaCarteiraService {
    /**
     * The return type is written as e.b_2 because the imported annotation e.q.b_2 already takes
     * the simple name b_2 in this file.
     */
    @b_2("usuario/{ni}/documentos/cnh")
    fun removerCnh(@p("ni") ni: String,
                   @h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                   @h("X-ALIAS") alias: String = getDeviceName(),
                   @h("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                   @h("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.getInstance()
    ).token
    ): e.b_2<DefaultResponse>
}
