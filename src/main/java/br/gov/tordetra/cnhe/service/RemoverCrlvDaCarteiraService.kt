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

interface RemoverCrlvDaCarteiraService {
    /**
     * Both ni and renavam fill path segments and are matched by name, not position. The annotation
     * and the return type share the simple name b_2 and differ only by package.
     */
    @b_2("usuario/{ni}/documentos/crlv/{renavam}")
    fun removerCrlv(@p("ni") ni: String,
                    @p("renavam") renavam: String,
                    @h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                    @h("X-ALIAS") alias: String = getDeviceName(),
                    @h("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                    @h("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.getInstance()
    )
                        .token
    ): e.b_2<DefaultResponse>
}
